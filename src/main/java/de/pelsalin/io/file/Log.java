/*
 * Writes messages to the console, to a log file, or to both, depending on two switches fixed at
 * construction and a per-call Type. The file is created once, named after the time of
 * construction, and every print opens it in append mode and closes it again. Write errors are
 * printed to the console and never thrown.
 */
package de.pelsalin.io.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging into Console and File
 */
public class Log {
    
    /**
     * Set only when file logging is enabled; it stays null otherwise.
     */
    private String path;
    /**
     * Put directly in front of the file name, so it needs a trailing separator: "logs/" gives a
     * file inside logs, while "logs" makes "logs" part of the file name.
     */
    private String logfolder = "";
    
    private boolean AllowConsole = false;
    private boolean AllowFile = false;
    
    public enum Type {
        BOTH,
        CONSOLE,
        FILE
    }
    
    public Log(boolean AllowConsole, boolean AllowFile, String logfolder) {
        // The folder must be set before CreateLogger, which builds the path from it.
        this.logfolder = logfolder;
        this.CreateLogger(AllowConsole, AllowFile);
    }
    
    public Log(boolean AllowConsole, boolean AllowFile) {
        this.CreateLogger(AllowConsole, AllowFile);
    }
    
    public Log() {
        this.CreateLogger(true, true);
    }
    
    public Log(String logfolder) {
        this.logfolder = logfolder;
        this.CreateLogger(true, true);
    }
    
    private void CreateLogger(boolean AllowConsole, boolean AllowFile) {
        this.AllowFile = AllowFile;
        this.AllowConsole = AllowConsole;
        if(AllowFile) {
            // Loggers created in the same second get the same name and so append to one shared
            // file.
            this.path = logfolder + new SimpleDateFormat("dd.MM.yyyy HH-mm-ss").format(new Date()) + ".log";
            File f = new File(path);
            new File(logfolder).mkdirs();
            if(!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public void print(Object message) {
        this.print(message, Type.BOTH);
    }
    
    public void print(Object message, Type logType) {
        if(AllowFile) {
            if(logType == Type.BOTH || logType == Type.FILE) {
                File f = new File(path);
                // Opened in append mode and closed after each message, so earlier lines stay on
                // disk even if the program stops abruptly.
                try (BufferedWriter output = new BufferedWriter(new FileWriter(f, true))) {
                    output.write(message.toString());
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        if(AllowConsole) {
            if(logType == Type.BOTH || logType == Type.CONSOLE) {
                // A sink that is disabled is skipped whatever Type asks for, so asking for FILE on
                // a console-only logger prints nothing.
                System.out.print(message);
            }
        }
    }
    
    public void println(Object message) {
        this.print(message.toString() + "\n", Type.BOTH);
    }
    
    public void println(Object message, Type logType) {
        this.print(message.toString() + "\n", logType);
    }
    
    public File GetFile() {
        // Only usable with file logging on; otherwise path is null and the File constructor throws
        // a NullPointerException.
        return new File(path);
    }
    
    public String GetLogFolder() {
        return logfolder;
    }
    
    public void printException(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        // The trace already ends with a line break, so println adds a blank line after it.
        this.println(sw.toString(), Type.BOTH);
    }
    
}
