/*
 * Extracts a zip file into a folder entry by entry, then, on the JavaFX thread, tells the current
 * start screen that installation is finished.
 */
package de.pelsalin.launcher.download;

import de.pelsalin.launcher.startScreen.StartScreenController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.application.Platform;

public class UnZip {

	public static void unZipIt(String zipFile, String outputFolder) {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(outputFolder, entry.getName());
				// Entries that isWithin does not place inside the output folder are skipped rather
				// than written.
				if (!StartScreenController.isWithin(new File(outputFolder), target)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// A file's entry can come without an entry for its folder, so parent folders
					// are made here.
					target.getParentFile().mkdirs();
					Files.copy(zis, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Queued even after an IOException, so FinishInstall also follows a failed extraction.
		Platform.runLater(new Runnable() {
			public void run() {
				StartScreenController.current.FinishInstall();
			}
		});
	}
}
