/*
 * Opens plain list windows: one with a validated file's counts and sums as "description: value"
 * lines, one with an invalid file's errors. Each call builds a new non-modal 600×400 Stage holding
 * a ListView of those lines.
 */
package bramezo;

import java.math.BigDecimal;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

/**
 * Janelas com os totais de um arquivo validado e com os erros de um arquivo inválido
 */
public class Results {

    public void showTotais(XML xml) {
        ObservableList<String> linhas = FXCollections.observableArrayList();
        // Counts are listed before sums; order within each follows the iteration order of the map
        // returned.
        for (Map.Entry<DescritorArquivo.Atributo, Integer> h : xml.getConta().entrySet()) {
            linhas.add(h.getKey().descricao + ": " + h.getValue());
        }
        for (Map.Entry<DescritorArquivo.Atributo, BigDecimal> h : xml.getSoma().entrySet()) {
            linhas.add(h.getKey().descricao + ": " + h.getValue());
        }
        mostrar("Totais", linhas);
    }

    public void showErros(XML.ListErro erros) {
        ObservableList<String> linhas = FXCollections.observableArrayList();
        for (XML.Erro erro : erros) {
            linhas.add(erro.toString());
        }
        mostrar("Erros", linhas);
    }

    private void mostrar(String titulo, ObservableList<String> linhas) {
        Stage stage = new Stage();
        stage.setTitle(titulo);
        // Each call creates a separate window; none is reused or closed here.
        stage.setScene(new Scene(new ListView<>(linhas), 600, 400));
        stage.show();
    }
}
