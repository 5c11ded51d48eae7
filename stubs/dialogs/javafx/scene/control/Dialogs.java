/*
 * Stand-in da classe Dialogs da antiga biblioteca de diálogos do JavaFX 2, que
 * nenhum repositório serve: só os membros que o Validador Sagres chama, sobre o
 * Alert do JavaFX. Os argumentos são dono, mensagem, cabeçalho e título.
 */
package javafx.scene.control;

import javafx.stage.Window;

public class Dialogs {

    public enum DialogResponse {
        OK, CANCEL
    }

    public enum DialogOptions {
        OK_CANCEL
    }

    public static void showErrorDialog(Window owner, String message, String masthead, String title) {
        criar(Alert.AlertType.ERROR, owner, message, masthead, title).showAndWait();
    }

    public static void showInformationDialog(Window owner, String message, String masthead, String title) {
        criar(Alert.AlertType.INFORMATION, owner, message, masthead, title).showAndWait();
    }

    /**
     * Ignores options, unlike the library, where they choose the buttons shown.
     */
    public static DialogResponse showConfirmDialog(Window owner, String message, String masthead, String title, DialogOptions options) {
        return criar(Alert.AlertType.CONFIRMATION, owner, message, masthead, title).showAndWait()
                .filter(b -> b == ButtonType.OK).isPresent() ? DialogResponse.OK : DialogResponse.CANCEL;
    }

    private static Alert criar(Alert.AlertType tipo, Window owner, String message, String masthead, String title) {
        Alert alert = new Alert(tipo, message);
        if (owner != null && owner.isShowing()) {
            alert.initOwner(owner);
        }
        alert.setHeaderText(masthead);
        alert.setTitle(title);
        return alert;
    }
}
