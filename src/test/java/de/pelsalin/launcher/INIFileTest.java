/*
 * Checks the launcher's INIFile: it creates its file and missing folders when constructed, matches
 * keys regardless of case, and keeps temporary values out of the file.
 */
package de.pelsalin.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class INIFileTest {

	@TempDir
	Path folder;

	@Test
	void createsTheSettingsFileWithItsFolderAndKeepsValues() throws Exception {
		File file = folder.resolve("DevForce/launcher/settings.cfg").toFile();
		INIFile ini = new INIFile(file);
		assertTrue(file.isFile());

		ini.SetValue("gamepath", "/spiele/");
		ini.SetValue("GamePath", "/andere/");
		// gamepath already exists in another case, so nothing changes.
		ini.SetValueIfNotExist("gamepath", "/nie/");
		ini.AddCommentIfNotExist("Launcher");
		ini.AddCommentIfNotExist("launcher");
		ini.SetTempValue("host", "http://localhost");
		assertEquals("/andere/", ini.GetValue("GAMEPATH"));
		assertEquals("http://localhost", ini.GetValue("host"));
		// The temporary host value is not in the file.
		assertEquals(List.of("GamePath=/andere/", "#Launcher"), Files.readAllLines(file.toPath()));
		assertEquals(Map.of("GamePath", "/andere/"), ini.getDataSet());
	}

	@Test
	void aNameIsKeptBesideTheProgram() {
		String classPath = System.getProperty("java.class.path");
		// Only the first class path entry, the jar, decides the folder of the settings file.
		System.setProperty("java.class.path", folder.resolve("launcher.jar") + File.pathSeparator + "lib/other.jar");
		try {
			new INIFile("settings.ini");
			assertEquals(folder.resolve("settings.ini").toString(), INIFile.GetAbsolutePath("settings.ini"));
			assertTrue(folder.resolve("settings.ini").toFile().isFile());
		} finally {
			// Restored in finally, so later tests see the real class path even if an assertion
			// fails.
			System.setProperty("java.class.path", classPath);
		}
	}
}
