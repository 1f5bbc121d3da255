/*
 * Opens modal JavaFX alerts: show only waits for the dialog to close, while showConfirmMessage
 * also sets a title and reports the user's choice.
 */
package de.pelsalin.io.jfx;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

/**
 * Simple JavaFX message dialogs; each call waits until the dialog is closed.
 */
public class MessageBox {
    
    public static void show(AlertType type, String text) {
        Alert alert = new Alert(type, text);
        alert.showAndWait();
    }
    
    public static boolean showConfirmMessage(AlertType type, String title, String text) {
        Alert alert = new Alert(type, text);
        alert.setTitle(title);
        Optional<ButtonType> result = alert.showAndWait();
        // Closing the dialog without a button, or choosing any button other than OK, gives false.
        return result.isPresent() && result.get() == ButtonType.OK;
    }
}
