/*
 * Watches layoutX and layoutY of each node in a list and, when either changes, plays a 300 ms
 * TranslateTransition that puts the node back where it was on screen and slides it to its new
 * place. observe registers the current nodes and a list listener that attaches or detaches
 * per-node listeners as the list changes. The map ouvintes keeps each node's listener so it can be
 * removed when the node leaves the list.
 */
package bramezo;

import java.util.HashMap;
import java.util.Map;

import javafx.animation.TranslateTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Anima a mudança de posição dos nós de uma lista, deslizando-os do lugar antigo para o novo
 */
public class LayoutAnimator {

    /**
     * One listener per node, attached to both its X and Y properties.
     */
    private final Map<Node, ChangeListener<Number>> ouvintes = new HashMap<>();

    public void observe(ObservableList<Node> nodes) {
        for (Node node : nodes) {
            observar(node);
        }
        nodes.addListener(new ListChangeListener<Node>() {
            @Override
            public void onChanged(Change<? extends Node> c) {
                while (c.next()) {
                    // Removals are handled before additions, so a node removed and added in the
                    // same change ends with a fresh listener.
                    for (Node node : c.getRemoved()) {
                        ChangeListener<Number> ouvinte = ouvintes.remove(node);
                        if (ouvinte != null) {
                            node.layoutXProperty().removeListener(ouvinte);
                            node.layoutYProperty().removeListener(ouvinte);
                        }
                    }
                    for (Node node : c.getAddedSubList()) {
                        observar(node);
                    }
                }
            }
        });
    }

    private void observar(final Node node) {
        ChangeListener<Number> ouvinte = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> prop, Number antigo, Number novo) {
                // Example: layoutX going from 100 to 40 with translateX at 0 gives delta 60, so
                // the node starts at 60 translation, still showing at 100, and slides to 40;
                // adding the current translation keeps a running slide continuous.
                double delta = antigo.doubleValue() - novo.doubleValue();
                TranslateTransition t = new TranslateTransition(Duration.millis(300), node);
                // The same listener serves both properties, so comparing the source picks the
                // axis.
                if (prop == node.layoutXProperty()) {
                    t.setFromX(node.getTranslateX() + delta);
                    t.setToX(0);
                } else {
                    t.setFromY(node.getTranslateY() + delta);
                    t.setToY(0);
                }
                t.play();
            }
        };
        ouvintes.put(node, ouvinte);
        node.layoutXProperty().addListener(ouvinte);
        node.layoutYProperty().addListener(ouvinte);
    }
}
