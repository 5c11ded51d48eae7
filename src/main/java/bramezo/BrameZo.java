/*
 * Starts the JavaFX application: loads MainView.fxml, adds the stylesheet, sets the window title
 * and keeps the primary stage in a static field exposed through getStage().
 */
package bramezo;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;

public class BrameZo extends Application {
    
    public static Window stage;
    
    public static Window getStage() {
        return stage;
    }
    
    @Override
    public void start(Stage primaryStage) throws Exception {
        Parent root = FXMLLoader.load(getClass().getResource("MainView.fxml"));
        Scene scene = new Scene(root);
        scene.getStylesheets().add("css/styleSheet.css");
        primaryStage.setScene(scene);
        primaryStage.setTitle("Validador Sagres");
        // stage stays null until start runs, so getStage() returns null before then.
        stage = primaryStage;
        primaryStage.show();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
    
}
