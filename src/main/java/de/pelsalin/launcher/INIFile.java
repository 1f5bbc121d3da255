/*
 * Keeps settings as key=value lines in a text file beside the first class path entry, and creates
 * the file when it is missing; lines starting with # are comments. Each call rereads or rewrites
 * the file. Only SetTempValue values live in memory: GetValue checks them first, but they are
 * never saved.
 */
package de.pelsalin.launcher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

public class INIFile {

	private String path;
	/**
	 * In-memory overrides that GetValue checks first, so a key set here also stops
	 * SetValueIfNotExist from writing that key to the file.
	 */
	private HashMap<String, String> tmp_values = new HashMap<String, String>();

	public INIFile(String path) {
		this.path = GetAbsolutePath(path);
		File f = new File(this.path);
		if(!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public INIFile(File file) {
		
		this.path = file.getAbsolutePath();
		if(!file.exists()) {
			try {
				// Unlike the String constructor, this one also creates any missing parent folders
				// before creating the file.
				file.getAbsoluteFile().getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String GetAbsolutePath(String path) {
		// With class path "/opt/app/launcher.jar" and path "launcher.ini" the result is
		// "/opt/app/launcher.ini"; only the entry before the first path separator counts.
		File jarFile = new File(System.getProperty("java.class.path").split(File.pathSeparator)[0]);  
		File jarFolder = jarFile.getAbsoluteFile().getParentFile(); 
		
		return jarFolder.toString()+File.separator+path;
	}
	
	public String GetValue(String key) {
		
		if(this.tmp_values.containsKey(key)) {
			return this.tmp_values.get(key);
		}
		
		try {
			List<String> lines = Files.readAllLines(Paths.get(this.path));
			
			for(String line : lines) {
				
				if(line.startsWith("#")) {
					continue; //Comment
				} else {
				
					// Limit 2 keeps later = signs in the value, so "url=a=b" gives key "url" and
					// value "a=b"; a line without = gives one part and is skipped.
					String[] splits = line.split("=",2);
					if(splits.length == 2) {
						
						if(splits[0].equalsIgnoreCase(key)) {
							return splits[1];
						}
					}
				}
			}
			
			return null;
		} catch(Exception ex) {
			
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public void SetTempValue(String key, String value) {
		this.tmp_values.put(key, value);
	}
	
	public void SetValue(String key, String value) {
		
		try {
			//Load Data
			List<String> lines = Files.readAllLines(Paths.get(this.path));
			
			boolean found = false;
			for(int i = 0;i < lines.size(); i++) {
				String line = lines.get(i);
				
				String[] splits = line.split("=",2);
				if(splits.length == 2) {
					
					if(splits[0].equalsIgnoreCase(key)) {
						//Value found...
						lines.set(i, key+"="+value);
						found = true;
						break;
					}
				}
			}
			
			FileWriter fw;
			// The replaced line uses the caller's spelling of the key, and the whole file is then
			// rewritten with \n line endings; a new key is only appended.
			if(found) {
				//Replace exist value...
				fw = new FileWriter(this.path,false);
				
				for(String line : lines) {
					fw.write(line+"\n");
				}
				
			} else {
				//Insert a new Value...
				fw = new FileWriter(this.path,true);
				fw.write(key+"="+value+"\n");
			}
			fw.close();
			
		} catch(Exception ex) {
			
			ex.printStackTrace();
		}
	}
	
	public void AddComment(String comment) {
		AddComment(comment,0);
	}
	
	public void AddComment(String comment, int new_lines) {
		
		try {

			FileWriter fw = new FileWriter(this.path,true);
			for(int i = 0; i < new_lines; i++) {
				fw.write("\n");
			}
			fw.write("#"+comment+"\n");
			fw.close();
		} catch(Exception ex) {
			
		}
	}
	
	public void AddCommentIfNotExist(String comment) {
		AddCommentIfNotExist(comment,0);
	}
	
	public void AddCommentIfNotExist(String comment, int new_lines) {
		
		try {

			List<String> lines = Files.readAllLines(Paths.get(this.path));
			
			for(String line : lines) {
				// Compares the whole line ignoring case, so "#Settings" counts as present for the
				// comment "settings".
				if(line.equalsIgnoreCase("#"+comment)) {
					return; //Comment already exist...
				}
			}
			
			AddComment(comment,new_lines);
		} catch(Exception ex) {
			
		}
		
	}
	
	public void SetValueIfNotExist(String key, String value) {
		if(GetValue(key) == null) {
			SetValue(key,value);
		}
	}

	public HashMap<String, String> getDataSet() {
		
		HashMap<String, String> retval = new HashMap<String,String>();
		
		try {
			//Load Data
			List<String> lines = Files.readAllLines(Paths.get(this.path));
			
			for(String line : lines) {
				
				if(line.startsWith("#")) {
					continue; //Comment
				} else {
				
					String[] splits = line.split("=",2);
					if(splits.length == 2) {
						
						// Keys keep their case and later duplicates overwrite earlier ones: for
						// "a=1" then "a=2" this map holds "2", while GetValue("a") returns "1".
						retval.put(splits[0],splits[1]);
					}
				}
			}
			
			return retval;
		} catch(Exception ex) {
			
			
		}
		
		return retval;
	}
	
	
}
