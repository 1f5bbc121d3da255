/*
 * Drives the launcher window that ApplicationStartup builds against a local host serving a game
 * list with three games: one zip, one plain file and one whose download is missing. Each test
 * writes a settings file naming the host, opens the window on the JavaFX thread, then waits until
 * the visible buttons read as expected. Dialogs are answered by finding the open dialog pane and
 * firing one of its buttons. Installed games are checked under APPDATA/DevForce/NAME, each with a
 * gameversion file.
 */
package de.pelsalin.launcher.startScreen;

import static de.pelsalin.launcher.LauncherTestSupport.onFx;
import static de.pelsalin.launcher.LauncherTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelsalin.launcher.LauncherTestSupport;
import de.pelsalin.launcher.startup.ApplicationStartup;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The launcher's window as ApplicationStartup builds it, against a host on this machine. */
class StartScreenControllerTest {

	/**
	 * The script marks the clicked button active and calls app.HandleClick. zipgame starts active,
	 * and each game has version and path paragraphs keyed by its name. lostgame's path is not
	 * served.
	 */
	private static final String PAGE = "<html><head><script>function select(btn) {"
			+ " var all = document.getElementsByTagName('button');"
			+ " for (var i = 0; i < all.length; i++) { all[i].className = 'game'; }"
			+ " btn.className = 'game active'; app.HandleClick(); }</script></head><body>"
			+ "<button id='btn_zipgame' class='game active' onclick='select(this)'>zipgame</button>"
			+ "<p id='zipgame_version'>Version 2.0</p><p id='zipgame_path'>/games/zipgame-2.0.zip</p>"
			+ "<button id='btn_plaingame' class='game' onclick='select(this)'>plaingame</button>"
			+ "<p id='plaingame_version'>Version 1.0.1</p><p id='plaingame_path'>/games/plaingame-1.0.exe</p>"
			+ "<button id='btn_lostgame' class='game' onclick='select(this)'>lostgame</button>"
			+ "<p id='lostgame_version'>Version 1.0</p><p id='lostgame_path'>/games/lostgame-1.0.zip</p>"
			+ "</body></html>";
	/**
	 * Served as a game executable; run by sh, it creates a file named started in its working
	 * folder, so the test can see in which folder the game was started.
	 */
	private static final String SCRIPT = "#!/bin/sh\ntouch started\n";
	private static final File appdata = new File(System.getenv("APPDATA"), "DevForce");

	private static HttpServer host;
	private Stage stage;

	@BeforeAll
	static void startHost() throws Exception {
		LauncherTestSupport.startFx();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The zip holds only bin/zipgame.exe, so extraction must create the bin folder itself.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("bin/zipgame.exe"));
			out.write(SCRIPT.getBytes(StandardCharsets.UTF_8));
		}
		Map<String, byte[]> files = new HashMap<>();
		files.put("/page/launcher.php", PAGE.getBytes(StandardCharsets.UTF_8));
		files.put("/games/zipgame-2.0.zip", zip.toByteArray());
		files.put("/games/plaingame-1.0.exe", SCRIPT.getBytes(StandardCharsets.UTF_8));
		host = LauncherTestSupport.serve(files);
	}

	@AfterAll
	static void stopHost() {
		host.stop(0);
	}

	@BeforeEach
	void emptyAppdata() {
		// Each test starts with no installed games, no settings and no cached page.
		StartScreenController.deleteFolder(appdata);
	}

	@AfterEach
	void closeWindow() throws Exception {
		onFx(() -> {
			stage.close();
			return null;
		});
	}

	private StartScreenController open(String hostAddress) throws Exception {
		new File(appdata, "launcher").mkdirs();
		// Written before the window is built, so the launcher reads this host address.
		Files.writeString(new File(appdata, "launcher/settings.cfg").toPath(), "host=" + hostAddress + "\n");
		stage = onFx(() -> {
			Stage window = new Stage();
			new ApplicationStartup().start(window);
			return window;
		});
		// The controller is read from the static current that building the window leaves set.
		return StartScreenController.current;
	}

	private static String hostAddress() {
		return "http://127.0.0.1:" + host.getAddress().getPort();
	}

	private static File game(String path) {
		return new File(appdata, path);
	}

	/** Waits until exactly these buttons show, by their texts, the delete image as "+Löschen". */
	private static void waitForButtons(StartScreenController app, String shown) throws Exception {
		// Visible buttons are joined by their texts in the order install, update, start anyway,
		// start; the delete button, shown as an image, adds +Löschen. The check runs on the JavaFX
		// thread and is repeated until it matches or 30 seconds pass.
		waitUntil(() -> shown.equals(Stream.of(app.installButton, app.updateButton, app.startAnywayButton, app.startButton)
				.filter(Button::isVisible).map(Button::getText).collect(Collectors.joining(" "))
				+ (app.deleteButton.isVisible() ? " +Löschen" : "")));
	}

	private static void fire(Button button) throws Exception {
		onFx(() -> {
			button.fire();
			return null;
		});
	}

	private static void click(StartScreenController app, String game) throws Exception {
		// Clicking through the page runs its select script, so the launcher gets the same
		// HandleClick call as from a user's click.
		onFx(() -> app.webView.getEngine().executeScript("document.getElementById('btn_" + game + "').click()"));
	}

	/** Answers the open dialog, if there is one, on the JavaFX thread; returns its text or null. */
	private static String answerDialog(ButtonType answer) {
		// A copy is iterated, since firing a button closes the dialog and changes the window list.
		for (Window window : new ArrayList<>(Window.getWindows())) {
			DialogPane pane = (DialogPane) window.getScene().getRoot().lookup(".dialog-pane");
			if (pane != null) {
				((Button) pane.lookupButton(answer)).fire();
				return pane.getContentText();
			}
		}
		return null;
	}

	/** Runs the action on the JavaFX thread and answers the dialog it opens; returns the dialog's text. */
	private static String answeringDialog(ButtonType answer, Runnable action) throws Exception {
		String[] text = new String[1];
		onFx(() -> {
			// Queued before the action runs: the dialog's showAndWait runs a nested event loop
			// that processes this answer, so text[0] is set by the time the action returns.
			Platform.runLater(() -> text[0] = answerDialog(answer));
			action.run();
			return null;
		});
		return text[0];
	}

	@Test
	void opensTheGameListAndCachesIt() throws Exception {
		StartScreenController app = open(hostAddress());
		waitForButtons(app, "Installieren");
		assertEquals("PelsaLinLauncher v1.0.1", stage.getTitle());
		// The loaded page is also saved to the cache, for use while the host is down.
		assertTrue(Files.readString(game("launcher/cache/cachedsite.html").toPath()).contains("btn_plaingame"));
		click(app, "plaingame");
		waitUntil(() -> app.webView.getEngine().getDocument().getElementById("btn_plaingame").getAttributes()
				.getNamedItem("class").getTextContent().contains("active"));
	}

	@Test
	void withTheHostDownTheCachedPageIsShown() throws Exception {
		game("launcher/cache").mkdirs();
		Files.writeString(game("launcher/cache/cachedsite.html").toPath(), PAGE);
		// A server is started and stopped to get a port where nothing is listening.
		HttpServer down = LauncherTestSupport.serve(Map.of());
		down.stop(0);
		StartScreenController app = open("http://127.0.0.1:" + down.getAddress().getPort());
		waitForButtons(app, "Installieren");
		assertTrue(onFx(() -> app.webView.getEngine().getLocation().endsWith("cachedsite.html")));
	}

	@Test
	void installsAZipAndAPlainFileThenUpdates() throws Exception {
		StartScreenController app = open(hostAddress());
		waitForButtons(app, "Installieren");
		fire(app.installButton);
		waitForButtons(app, "Starten +Löschen");
		assertEquals(SCRIPT, Files.readString(game("zipgame/bin/zipgame.exe").toPath()));
		assertEquals("2.0", Files.readString(game("zipgame/gameversion").toPath()).trim());
		// The downloaded archive is gone after extraction.
		assertFalse(game("zipgame/game.zip").exists());

		click(app, "plaingame");
		waitForButtons(app, "Installieren");
		fire(app.installButton);
		waitForButtons(app, "Starten +Löschen");
		assertEquals(SCRIPT, Files.readString(game("plaingame/plaingame-1.0.exe").toPath()));
		// gameversion holds the page's version without the word Version.
		assertEquals("1.0.1", Files.readString(game("plaingame/gameversion").toPath()).trim());

		// The first part that differs decides, a missing part counts as 0.
		Files.writeString(game("plaingame/gameversion").toPath(), "2.0.0\n");
		// 2.0.0 is newer than the page's 1.0.1, so no update is offered.
		click(app, "plaingame");
		waitForButtons(app, "Starten +Löschen");
		// 1.0 reads as 1.0.0, older than 1.0.1, so the update is offered.
		Files.writeString(game("plaingame/gameversion").toPath(), "1.0\n");
		click(app, "plaingame");
		waitForButtons(app, "Aktualisieren Trotzdem starten +Löschen");

		// An older version on disk offers the update; Aktualisieren installs the page's version.
		Files.writeString(game("zipgame/gameversion").toPath(), "1.9\n");
		click(app, "zipgame");
		waitForButtons(app, "Aktualisieren Trotzdem starten +Löschen");
		fire(app.updateButton);
		waitForButtons(app, "Starten +Löschen");
		assertEquals("2.0", Files.readString(game("zipgame/gameversion").toPath()).trim());
	}

	@Test
	void aFailedDownloadSaysSoAndGivesTheWindowBack() throws Exception {
		StartScreenController app = open(hostAddress());
		waitForButtons(app, "Installieren");
		click(app, "lostgame");
		fire(app.installButton);
		String[] text = new String[1];
		// The error dialog opens later, so the test polls until it can answer it with OK.
		waitUntil(() -> (text[0] = answerDialog(ButtonType.OK)) != null);
		assertEquals("Download war nicht erfolgreich!", text[0]);
		waitForButtons(app, "Installieren");
		assertFalse(onFx(() -> app.webView.isDisabled() || app.installButton.isDisabled() || app.progressBar.isVisible()));
	}

	@Test
	void startsTheGameInItsFolderAndUninstallsOnlyWhenConfirmed() throws Exception {
		// A version file without an executable counts as installed, but starting it fails.
		game("zipgame/bin").mkdirs();
		Files.writeString(game("zipgame/gameversion").toPath(), "2.0\n");
		StartScreenController app = open(hostAddress());
		waitForButtons(app, "Starten +Löschen");
		assertEquals("Start war nicht erfolgreich!", answeringDialog(ButtonType.OK, app.startButton::fire));

		File exe = game("zipgame/bin/zipgame.exe");
		Files.writeString(exe.toPath(), SCRIPT);
		exe.setExecutable(true);
		fire(app.startButton);
		waitUntil(() -> game("zipgame/started").exists());

		// Delete is reached through its mouse-click handler, called with a null event, not through
		// fire.
		Runnable delete = () -> app.deleteButton.getOnMouseClicked().handle(null);
		// Cancel leaves the game in place, while OK removes its whole folder.
		assertEquals("Soll das Programm wirklich deinstalliert werden?", answeringDialog(ButtonType.CANCEL, delete));
		assertTrue(exe.exists());
		answeringDialog(ButtonType.OK, delete);
		assertFalse(game("zipgame").exists());
		waitForButtons(app, "Installieren");
	}
}
