/*
 * Parses an XML file with SAX inside the constructor and reports each element when it closes to
 * overridable onElement hooks, with its slash-joined path from the root, its trimmed text and its
 * line. Three parallel deques act as one stack of open elements, pushed in startElement and popped
 * in endElement. For elements whose path equals endereco ignoring case, onElement(value) returning
 * false stops parsing by throwing Parada, which the catch swallows like any read error. Since
 * hooks run during construction, a subclass's own field initializers have not yet run when they
 * are called.
 */
package bramezo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Leitor SAX simples: ao ser criado, lê o arquivo e chama onElement para cada
 * elemento, com o seu endereço (nomes desde a raiz unidos por "/"), o seu texto
 * e a sua linha. Um arquivo ausente ou ilegível é lido como vazio.
 */
public class XmlTiny {

    public XmlTiny(File arquivo, final String endereco) {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(arquivo, new DefaultHandler() {

                Locator locator;
                Deque<String> caminho = new ArrayDeque<>();
                Deque<StringBuilder> textos = new ArrayDeque<>();
                Deque<Integer> linhas = new ArrayDeque<>();

                @Override
                public void setDocumentLocator(Locator locator) {
                    this.locator = locator;
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Example: <a><b> gives "a", then "a/b"; qName is used, so namespace prefixes
                    // stay in the path.
                    caminho.addLast(caminho.isEmpty() ? qName : caminho.getLast() + "/" + qName);
                    textos.addLast(new StringBuilder());
                    linhas.addLast(locator.getLineNumber());
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    // Text goes only to the innermost open element, so a parent's value excludes
                    // its children's text; the parser may deliver text in pieces, hence appending.
                    textos.getLast().append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    String path = caminho.removeLast();
                    String value = textos.removeLast().toString().trim();
                    int linha = linhas.removeLast();
                    onElement(path, value);
                    onElement(path, value, linha);
                    // Both general hooks run for every element before this check, so they also see
                    // the element that stops the reading.
                    if (path.equalsIgnoreCase(endereco) && !onElement(value)) {
                        throw new Parada();
                    }
                }
            });
        } catch (IOException | SAXException | ParserConfigurationException ex) {
            // arquivo ausente, ilegível ou leitura interrompida
        }
    }

    /**
     * Default keeps reading; returning false stops right after the current matching element.
     */
    public boolean onElement(String value) {
        return true;
    }

    public void onElement(String path, String value) {
    }

    public void onElement(String path, String value, int lineNumber) {
    }

    /**
     * Lets a stop travel out of the parser as a SAXException.
     */
    private static class Parada extends SAXException {
    }
}
