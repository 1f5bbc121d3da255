/*
 * Checks that DownloadProcess saves a 300000-byte file from a local HTTP server to a path.
 * Afterwards the bar must show full progress, the text must read 100.0 %, and the finished
 * listener must have been called.
 */
package de.pelsalin.launcher.download;

import static de.pelsalin.launcher.LauncherTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelsalin.launcher.LauncherTestSupport;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ProgressBar;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadProcessTest {

	@TempDir
	Path folder;

	@Test
	void downloadsTheWholeFileWithProgressAndAFinishedEvent() throws Exception {
		LauncherTestSupport.startFx();
		byte[] data = new byte[300000];
		// A fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(data);
		HttpServer server = LauncherTestSupport.serve(Map.of("/spiele/mein spiel.bin", data));
		// JavaFX controls are created on the JavaFX thread through onFx.
		ProgressBar progressBar = onFx(ProgressBar::new);
		Text statusText = onFx(Text::new);
		Path target = folder.resolve("game.zip");
		CountDownLatch finished = new CountDownLatch(1);

		// The space in the path is sent as %20.
		URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/spiele/mein spiel.bin");
		DownloadProcess download = new DownloadProcess(progressBar, statusText, url, target.toString());
		download.addDownloadFinishedListener(finished::countDown);
		download.start();

		// The finished listener releases the latch; waiting at most 30 seconds keeps a stuck
		// download from hanging the test.
		assertTrue(finished.await(30, TimeUnit.SECONDS));
		server.stop(0);
		assertArrayEquals(data, Files.readAllBytes(target));
		assertEquals(1.0, onFx(progressBar::getProgress));
		assertEquals("100.0 %", onFx(statusText::getText));
	}
}
