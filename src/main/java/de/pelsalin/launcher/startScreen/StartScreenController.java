/*
 * Drives a launcher window in which a WebView shows a game list page, loaded from the host and
 * saved to a local cache, or loaded from that cache when the online load fails. After a successful
 * load, the controller puts itself into the page as `app` and runs HandleClick. HandleClick reads
 * the active game button and compares the page's version with the local gameversion file, then
 * sets a button mode that UpdateButtons draws on the FX thread. Install and update download into
 * game.zip, then unpack or rename it, and FinishInstall writes the version file. The game folder,
 * host and settings file are static and shared.
 */
package de.pelsalin.launcher.startScreen;

import de.pelsalin.io.jfx.MessageBox;
import de.pelsalin.launcher.INIFile;
import de.pelsalin.launcher.download.DownloadFinishedEvent;
import de.pelsalin.launcher.download.DownloadProcess;
import de.pelsalin.launcher.download.UnZip;

import java.awt.Desktop;
import java.awt.MouseInfo;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker.State;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.DirectoryChooser;

import netscape.javascript.JSObject;

import org.w3c.dom.NodeList;

public class StartScreenController implements Initializable {

	/**
	 * Set in initialize, so it points at the controller initialized most recently.
	 */
	public static StartScreenController current;

	@FXML
	AnchorPane pane;

	@FXML
	WebView webView;
	private WebEngine webEngine;

	@FXML
	Button installButton, updateButton, startAnywayButton, startButton;

	@FXML
	ProgressBar progressBar;

	@FXML
	Text statusText;

	@FXML
	ImageView deleteButton;

	enum ButtonMode {
		START, UPDATE, INSTALL
	};
	enum Mode {
		CACHED, ONLINE
	};
	/**
	 * Only while ONLINE does a successful load write the rendered page to the cache.
	 */
	private Mode displayMode = Mode.CACHED;

	/**
	 * Null means no game is selected or its state could not be read; UpdateButtons then shows no
	 * action buttons.
	 */
	private ButtonMode buttonMode = null;
	private String gamename;

	private static String appdata_folder = System.getenv("APPDATA") + "/DevForce/";
	/**
	 * Paths are built by plain string concatenation, so this must end with a separator;
	 * setGameFolder appends "/" for that reason.
	 */
	private static String game_folder = appdata_folder;
	private static String host = "https://www.launcher-host.example";

	private String version;

	private static INIFile ini = new INIFile(new File(appdata_folder + "launcher/settings.cfg"));

	public void initialize(URL location, ResourceBundle resources) {
		current = this;
		// buttonMode is still null here, so this only hides every button until a game is chosen.
		UpdateButtons();

		String val = ini.GetValue("gamepath");
		if (val != null) {
			game_folder = val;
		}
		val = ini.GetValue("host");
		if (val != null) {
			host = val;
		}

		// Ordner erstellen
		new File(appdata_folder + "launcher/cache").mkdirs();
		System.out.println(appdata_folder + "launcher");
		System.out.println(game_folder);
		progressBar.setVisible(false);
		statusText.setVisible(false);

		webEngine = webView.getEngine();
		webEngine.setUserDataDirectory(new File(appdata_folder + "launcher"));

		webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<State>() {
			@Override
			public void changed(ObservableValue<? extends State> observable, State oldValue, State newValue) {
				switch (newValue) {
				case SUCCEEDED:
					progressBar.setVisible(false);

					if (displayMode == Mode.ONLINE) {
						// Removed after the first successful online load, so later loads in this
						// engine neither rewrite the cache nor run AddListenersToPage again.
						webEngine.getLoadWorker().stateProperty().removeListener(this);
						// Saves the live DOM after scripts ran, not the raw server response.
						String html = (String) webEngine.executeScript("document.documentElement.outerHTML");

						try {
							PrintWriter out = new PrintWriter(appdata_folder + "launcher/cache/cachedsite.html");
							out.println(html);

							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					AddListenersToPage();

					break;

				case FAILED:
					System.out.println("Falling back to cached version...");
					if (new File(appdata_folder + "launcher/cache/cachedsite.html").exists()) {
						// The cached file is loaded through the same engine, so this listener also
						// handles its outcome.
						LoadCachedVersion();
					} else {
						MessageBox.show(AlertType.ERROR, "Fehler beim Laden des Launchers.");
						System.exit(0);
					}

					break;
				default:
					break;
				}
			}
		});

		LoadOnlineVersion();
	}

	public void LoadCachedVersion() {
		displayMode = Mode.CACHED;

		try {
			// Turned into a file URL; if that fails, it goes back to the online page.
			webView.getEngine().load(new File(appdata_folder + "launcher/cache/cachedsite.html").toURI().toURL().toExternalForm());
		} catch (MalformedURLException e) {
			LoadOnlineVersion();
		}
	}

	public void LoadOnlineVersion() {
		displayMode = Mode.ONLINE;
		webView.getEngine().load(host + "/page/launcher.php");
	}

	private void AddListenersToPage() {
		JSObject window = (JSObject) webEngine.executeScript("window");
		// Exposes this controller as window.app so page scripts can call its public methods; the
		// direct HandleClick call below matches the buttons to whatever button the page already
		// marks active.
		window.setMember("app", this);
		webEngine.executeScript("app.HandleClick();");
	}

	public void HandleClick() {
		// Cleared first so a page with no active button also clears the earlier choice.
		gamename = null;
		buttonMode = null;

		// Finde heraus welches Spiel geklickt worden ist
		NodeList btns = webEngine.getDocument().getElementsByTagName("button");
		for (int i = 0; i < btns.getLength(); i++) {
			// Every button must carry class and id attributes. If several are active, the last one
			// wins, and the first four characters of its id are dropped, e.g. "xxxxpong" gives
			// "pong".
			if (btns.item(i).getAttributes().getNamedItem("class").getTextContent().contains("active")) {
				gamename = btns.item(i).getAttributes().getNamedItem("id").getTextContent().substring(4);
			}
		}

		// Rejects names that resolve to game_folder itself or outside it, such as "..", because
		// isWithin needs a longer path under the base.
		if (gamename != null && !isWithin(new File(game_folder), new File(game_folder + gamename))) {
			gamename = null;
		}

		// Lese die Current-Version ein
		if (gamename != null) {
			// Takes the first run of digits and dots, e.g. "Version 1.4.2" gives "1.4.2"; with no
			// match, version keeps its earlier value.
			Pattern v_pattern = Pattern.compile("([\\d.]+)");

			Matcher m = v_pattern.matcher(webEngine.getDocument().getElementById(gamename + "_version").getTextContent());
			if (m.find()) {
				version = m.group(1);
			}

		}

		if (gamename != null) {
			// Remove folder if no gameversion file exists
			if (new File(game_folder + gamename).isDirectory() && !new File(game_folder + gamename + "/gameversion").exists()) {
				deleteFolder(new File(game_folder + gamename));
			}

			if (new File(game_folder + gamename).isDirectory()) {

				try {
					// Any failure reading the file or parsing a part as an int is swallowed, which
					// leaves buttonMode null and no buttons shown.
					BufferedReader br = new BufferedReader(new FileReader(new File(game_folder + gamename + "/gameversion")));
					String local_version = br.readLine();
					br.close();

					String[] local_splits = local_version.split("\\.");
					String[] online_splits = version.split("\\.");

					int parts = local_splits.length > online_splits.length ? local_splits.length : online_splits.length;

					// Example: local "1.2" and online "1.10" give parts 2; the first parts are
					// equal, then 10 vs 2 differ and 10 < 2 is false, so UPDATE. Equal versions
					// never differ and keep true, so START.
					boolean up_to_date = true;

					// The first part that differs decides; a missing part counts as 0
					for (int i = 0; i < parts; i++) {
						int online_part = i < online_splits.length ? Integer.parseInt(online_splits[i]) : 0;
						int local_part = i < local_splits.length ? Integer.parseInt(local_splits[i]) : 0;
						if (online_part != local_part) {
							up_to_date = online_part < local_part;
							break;
						}
					}

					if (up_to_date) {
						buttonMode = ButtonMode.START;
					} else {
						buttonMode = ButtonMode.UPDATE;
					}

				} catch (Exception e) {
				}
			} else {
				// No folder means nothing is installed.
				buttonMode = ButtonMode.INSTALL;
			}
		}

		UpdateButtons();
	}

	public void UpdateButtons() {
		// Runs later on the FX thread, so callers on other threads, such as the download
		// callbacks, can use it.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				installButton.setVisible(false);
				startButton.setVisible(false);
				updateButton.setVisible(false);
				startAnywayButton.setVisible(false);
				deleteButton.setVisible(false);

				// Re-enables all buttons, undoing the disabling done in PerformInstall.
				installButton.setDisable(false);
				startButton.setDisable(false);
				updateButton.setDisable(false);
				startAnywayButton.setDisable(false);

				if (buttonMode != null) {
					switch (buttonMode) {
					case START:
						startButton.setVisible(true);
						deleteButton.setVisible(true);
						break;
					case UPDATE:
						updateButton.setVisible(true);
						startAnywayButton.setVisible(true);
						deleteButton.setVisible(true);
						break;
					case INSTALL:
						installButton.setVisible(true);
						break;

					default:
						break;
					}
				}
			}
		});
	}

	public void StartButton() {
		// Uses the first .exe found in the game folder or one level below it, and starts it with
		// the game folder as its working directory.
		File executable = FindFile(game_folder + gamename, "exe", false);

		if (executable != null) {
			try {
				ProcessBuilder proc = new ProcessBuilder(executable.getAbsolutePath());
				proc.directory(new File(game_folder + gamename));
				proc.start();
			} catch (IOException e) {
				e.printStackTrace();
				MessageBox.show(AlertType.ERROR, "Start war nicht erfolgreich!");
			}
		} else {
			MessageBox.show(AlertType.ERROR, "Start war nicht erfolgreich!");
		}

	}

	public void UpdateButton() {
		PerformInstall();
	}

	public void UninstallButton() {
		// Only on confirmation is the folder removed and the mode set back to INSTALL.
		if (MessageBox.showConfirmMessage(AlertType.CONFIRMATION, "Deinstallieren", "Soll das Programm wirklich deinstalliert werden?")) {
			deleteFolder(new File(game_folder + gamename));
			buttonMode = ButtonMode.INSTALL;
			UpdateButtons();
		}
	}

	public void OpenStartAnywayContext() {
		Point p = MouseInfo.getPointerInfo().getLocation();
		// Opens the context menu from FXML at the pointer's screen position.
		startAnywayButton.getContextMenu().show(startAnywayButton, p.getX(), p.getY());
	}

	public void PerformInstall() {
		// The page's path text is appended straight to host, e.g. "/files/pong.zip" gives host +
		// "/files/pong.zip".
		String downloadpath = host + webEngine.getDocument().getElementById(gamename + "_path").getTextContent();

		try {
			new File(game_folder + gamename).mkdirs();
			// Always saves to game.zip, whatever the real file type; the finish handler sorts this
			// out.
			final DownloadProcess dp = new DownloadProcess(progressBar, statusText, new URL(downloadpath), game_folder + gamename + "/game.zip");
			webView.setDisable(true);
			progressBar.setProgress(0);
			progressBar.setVisible(true);
			statusText.setText("0 %");
			statusText.setVisible(true);
			installButton.setDisable(true);
			startButton.setDisable(true);
			updateButton.setDisable(true);
			startAnywayButton.setDisable(true);

			dp.addDownloadFinishedListener(new DownloadFinishedEvent() {
				public void onDownloadFinished() {
					// Checks the path element again when the download ends: a .zip target is
					// unpacked into the game folder, and any other file is renamed below.
					if (webEngine.getDocument().getElementById(gamename + "_path").getTextContent().endsWith(".zip")) {
						Platform.runLater(new Runnable() {
							public void run() {
								statusText.setText("Unzipping files...");
							}
						});
						UnZip.unZipIt(game_folder + gamename + "/game.zip", game_folder + gamename);
					} else {
						String[] splits = webEngine.getDocument().getElementById(gamename + "_path").getTextContent().split("\\/");
						// The last path segment names the file, e.g. ".../setup.exe" becomes the
						// game folder plus "/setup.exe"; isWithin keeps the rename inside the game
						// folder.
						File target = new File(game_folder + gamename + "/" + splits[splits.length - 1]);
						if (isWithin(new File(game_folder + gamename), target)) {
							new File(game_folder + gamename + "/game.zip").renameTo(target);
						}
						FinishInstall();
					}
				}

				public void onDownloadFailed() {
					// Puts the UI back; UpdateButtons re-enables the buttons under the current
					// mode.
					webView.setDisable(false);
					statusText.setVisible(false);
					progressBar.setVisible(false);
					UpdateButtons();
					MessageBox.show(AlertType.ERROR, "Download war nicht erfolgreich!");
				}
			});

			dp.start();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void FinishInstall() {
		statusText.setText("Deleting temp files...");
		// Writes the version read by HandleClick. A later HandleClick finds this file equal to the
		// page version and chooses START.
		new File(game_folder + gamename + "/game.zip").delete();
		statusText.setText("Generating version file...");
		try {
			PrintWriter out = new PrintWriter(game_folder + gamename + "/gameversion");
			out.println(version);
			out.close();
		} catch (Exception e) {
		}

		webView.setDisable(false);
		statusText.setVisible(false);
		progressBar.setVisible(false);
		buttonMode = ButtonMode.START;
		UpdateButtons();
	}

	/**
	 * isSub limits the search to one level of subfolders. listFiles returns null for a missing or
	 * non-directory path, which this loop does not guard against. The order of hits follows the
	 * order listFiles returns.
	 */
	public File FindFile(String dirName, String extension, boolean isSub) {
		File dir = new File(dirName);
		File[] fList = dir.listFiles();
		for (File file : fList) {
			if (file.isFile()) {
				if (file.getName().endsWith("." + extension))
					return file;
			} else if (file.isDirectory() && !isSub) {
				file = FindFile(file.getAbsolutePath(), extension, true);
				if (file != null) {
					return file;
				}
			}
		}

		return null;
	}

	public static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// The trailing separator stops "/games/pong2" from counting as inside "/games/pong";
			// the length check below excludes the base itself.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * Deletes children depth first, because File.delete fails on a directory that is not empty;
	 * delete failures are ignored.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}

	public void exit() {
		System.exit(0);
	}

	public void openTempFolder() {
		openFolder(appdata_folder);
	}

	public void openGameFolder() {
		openFolder(game_folder);
	}

	private static void openFolder(String folder) {
		// Off the JavaFX thread: on Linux, Desktop waits for the GTK lock that the JavaFX thread holds
		new Thread(() -> {
			try {
				Desktop.getDesktop().open(new File(folder));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
	}

	public void setGameFolder() {
		DirectoryChooser dc = new DirectoryChooser();
		dc.setInitialDirectory(new File(game_folder));
		// Returns null on cancel, which leaves the folder unchanged.
		File file = dc.showDialog(webView.getScene().getWindow());
		if (file != null && file.exists()) {
			// Stored with a trailing "/" both in the settings file and in the shared field, so the
			// concatenated paths stay valid.
			ini.SetValue("gamepath", file.getAbsolutePath() + "/");
			game_folder = file.getAbsolutePath() + "/";
		}
	}
}
