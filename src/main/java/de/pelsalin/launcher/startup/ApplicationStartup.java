/*
 * Starts the JavaFX launcher: main hands control to the JavaFX runtime, which calls start to build
 * the start-screen window from FXML, size and title it, and publish the icon in a static field.
 */
package de.pelsalin.launcher.startup;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class ApplicationStartup extends Application {

	public final static String version = "1.0.1";

	public static Image imgLogo;

	public static void main(String[] args) {
		// Command-line arguments are not passed on; the JavaFX runtime always receives an empty
		// array.
		launch(new String[0]);
	}

	@Override
	public void start(Stage stage) throws Exception {
		// The name is relative, so icon.png is looked up in this class's own package; imgLogo
		// stays null until start reaches this line.
		imgLogo = new Image(this.getClass().getResourceAsStream("icon.png"));

		FXMLLoader fxmlLoader = new FXMLLoader(
				this.getClass().getResource("/de/pelsalin/launcher/startScreen/StartScreen.fxml"));
		Parent root = fxmlLoader.load();
		Scene scene = new Scene(root);

		stage.setTitle("PelsaLinLauncher v" + version);
		stage.setWidth(1280);
		stage.setHeight(720);
		stage.setScene(scene);
		stage.getIcons().add(imgLogo);

		stage.show();
	}
}
