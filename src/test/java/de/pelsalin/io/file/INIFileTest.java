/*
 * Checks the io INIFile, whose file is expected beside the jar named first on the class path, and
 * which of its writes reach that file. Before each test the class path points at a jar in a
 * temporary folder, and it is restored afterwards.
 */
package de.pelsalin.io.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class INIFileTest {
    
    @TempDir
    Path folder;
    private final String classPath = System.getProperty("java.class.path");
    private Path file;
    
    /** The program runs from folder/app.jar (and a library), so its settings file is folder/settings.ini. */
    @BeforeEach
    void runFromAJarInTheFolder() {
        System.setProperty("java.class.path", folder.resolve("app.jar") + File.pathSeparator + "lib/other.jar");
        file = folder.resolve("settings.ini");
    }
    
    @AfterEach
    void restoreClassPath() {
        System.setProperty("java.class.path", classPath);
    }
    
    @Test
    void keepsSettingsBesideTheProgram() throws Exception {
        assertEquals(file.toString(), INIFile.GetAbsolutePath("settings.ini"));
        INIFile ini = new INIFile("settings.ini");
        // A value that contains '=' is accepted.
        ini.SetValue("Server", "a=b");
        ini.SetValue("port", "1");
        // Keys match regardless of case: SERVER replaces the Server line, takes its spelling and
        // keeps its place before port.
        ini.SetValue("SERVER", "c");
        assertEquals("c", ini.GetValue("server"));
        assertEquals(List.of("SERVER=c", "port=1"), Files.readAllLines(file));
        assertNull(ini.GetValue("missing"));
    }
    
    @Test
    void tempValuesCommentsAndTheDataSet() throws Exception {
        INIFile ini = new INIFile("settings.ini");
        ini.AddCommentIfNotExist("Einstellungen");
        // Comments are compared regardless of case, so this adds nothing.
        ini.AddCommentIfNotExist("einstellungen", 1);
        ini.SetValue("port", "1");
        // The temporary value is seen by GetValue but is never written; the file still holds
        // port=1.
        ini.SetTempValue("port", "2");
        assertEquals("2", ini.GetValue("port"));
        // port exists, so only host is added.
        ini.SetValueIfNotExist("port", "3");
        ini.SetValueIfNotExist("host", "localhost");
        // The 1 goes with the empty line that the file shows before #Ende.
        ini.AddComment("Ende", 1);
        
        assertEquals(List.of("#Einstellungen", "port=1", "host=localhost", "", "#Ende"), Files.readAllLines(file));
        Map<String, String> expected = new HashMap<>();
        expected.put("port", "1");
        expected.put("host", "localhost");
        // The data set holds the saved values, not the temporary port=2.
        assertEquals(expected, ini.getDataSet());
    }
}
