/*
 * Checks that a file log writes lines and exception traces to a file in the given folder, named by
 * date and time, and that a console-only log creates no folder at all.
 */
package de.pelsalin.io.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTest {
    
    @TempDir
    Path folder;
    
    @Test
    void writesLinesAndTracesToADatedFile() throws Exception {
        Log log = new Log(false, true, folder + "/logs/");
        log.println("Start");
        // Typed CONSOLE, so it must not reach the file; the text begins with Start and then 42.
        log.print("nur Konsole", Log.Type.CONSOLE);
        log.println(42, Log.Type.FILE);
        log.printException(new IllegalStateException("kaputt"));
        
        File file = log.GetFile();
        assertEquals(folder.resolve("logs").toFile(), file.getParentFile());
        // Date with dots, then a space and the time with dashes, then .log.
        assertTrue(file.getName().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d-\\d\\d-\\d\\d\\.log"));
        String text = Files.readString(file.toPath());
        assertTrue(text.startsWith("Start\n42\njava.lang.IllegalStateException: kaputt\n"));
        // The trace's frames follow its first line.
        assertTrue(text.contains("at de.pelsalin.io.file.LogTest."));
    }
    
    @Test
    void aConsoleLogWritesNoFile() {
        Log log = new Log(true, false, folder + "/logs/");
        log.println("Hallo");
        assertFalse(folder.resolve("logs").toFile().exists());
    }
}
