/*
 * Keeps key=value settings in a text file next to the program's class path location, re-reading
 * the file on each lookup and writing it at once on each change. Lines starting with "#" are
 * comments, a line is split at its first "=", and keys match case-insensitively. A separate
 * in-memory map can shadow file values for GetValue without ever being written. Read and write
 * errors are printed or ignored and never thrown.
 */
package de.pelsalin.io.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

/**
 * Class for managing INI-Files. Key = Value Data / # = Comment
 */
public class INIFile {
    
    private String path;
    /**
     * Values set with SetTempValue live only here; they are checked before the file and are never
     * saved.
     */
    private HashMap<String, String> tmp_values;
    
    public INIFile(String path) {
        tmp_values = new HashMap<>();
        this.path = GetAbsolutePath(path);
        File f = new File(this.path);
        if(!f.exists()) {
            try {
                // Creates an empty file so later reads find a file; a failure is only printed.
                f.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public static String GetAbsolutePath(String path) {
        // The name is resolved against the parent folder of the first class path entry and joined
        // with the file separator: a class path of lib/app.jar with name settings.ini points to
        // the settings.ini file beside app.jar.
        File jarFile = new File(System.getProperty("java.class.path").split(File.pathSeparator)[0]);
        File jarDir = jarFile.getAbsoluteFile().getParentFile();
        return jarDir.toString() + File.separator + path;
    }
    
    public String GetValue(String key) {
        // The map lookup matches case exactly, unlike the case-insensitive file search below.
        if(tmp_values.containsKey(key)) {
            return tmp_values.get(key);
        }
        
        try {
            List<String> lines = Files.readAllLines(Paths.get(path));
            for(String line : lines) {
                if(!line.startsWith("#")) {
                    // The limit of 2 keeps any further "=" in the value, so "url=a=b" yields
                    // "a=b"; nothing is trimmed, so "key = v" has the key "key ".
                    String[] splits = line.split("=", 2);
                    if(splits.length == 2) {
                        if(splits[0].equalsIgnoreCase(key)) {
                            // The first matching line wins, even if the key appears again later.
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
        // Shadows a file value for the same key in GetValue until the object is discarded.
        tmp_values.put(key, value);
    }
    
    public void SetValue(String key, String value) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(path));
            boolean found = false;
            for(int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // Comment lines are not skipped here, so a line "#key=v" only matches a key that
                // itself begins with "#".
                String[] splits = line.split("=", 2);
                if(splits.length == 2) {
                    if(splits[0].equalsIgnoreCase(key)) {
                        // Only the first matching line is replaced, and it is rewritten using the
                        // case of the key passed in.
                        lines.set(i, key + "=" + value);
                        found = true;
                        break;
                    }
                }
            }
            FileWriter f = null;
            if(found) {
                // When a key was found the whole file is rewritten with "\n" line ends; otherwise
                // the new pair is appended.
                f = new FileWriter(path, false);
                for(String line : lines) {
                    f.write(line + "\n");
                }
            } else {
                f = new FileWriter(path, true);
                f.write(key + "=" + value + "\n");
            }
            f.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void AddComment(String comment) {
        this.AddComment(comment, 0);
    }
    
    public void AddComment(String comment, int empty_lines) {
        FileWriter f = null;
        try {
            f = new FileWriter(path, true);
            // Zero or a negative count writes no blank lines before the comment.
            for(int i = 0; i < empty_lines; i++) {
                f.write("\n");
            }
            f.write("#" + comment + "\n");
            f.close();
        } catch(Exception e) { }
    }
    
    public void AddCommentIfNotExist(String comment) {
        this.AddCommentIfNotExist(comment, 0);
    }
    
    public void AddCommentIfNotExist(String comment, int empty_lines) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(path));
            for(String line : lines) {
                // Compares whole lines case-insensitively with "#" plus the text; if the file
                // cannot be read, the catch skips adding the comment.
                if(line.equalsIgnoreCase("#" + comment)) {
                    return;
                }
            }
            this.AddComment(comment, empty_lines);
        } catch(Exception e) { }
    }
    
    public void SetValueIfNotExist(String key, String value) {
        // GetValue consults temp values too, so a temp value for the key stops the write; a file
        // that cannot be read yields null and the write is tried anyway.
        if(this.GetValue(key) == null) {
            this.SetValue(key, value);
        }
    }
    
    public HashMap<String, String> getDataSet() {
        HashMap<String, String> retval = new HashMap<>();
        try {
            List<String> lines = Files.readAllLines(Paths.get(path));
            for(String line : lines) {
                if(!line.startsWith("#")) {
                    String[] splits = line.split("=", 2);
                    if(splits.length == 2) {
                        // Keys keep their case, temp values are left out, and a later duplicate
                        // overwrites an earlier one, while GetValue returns the first one.
                        retval.put(splits[0], splits[1]);
                    }
                }
            }
            return retval;
        } catch(Exception ex) { }
        return retval;
    }
}
