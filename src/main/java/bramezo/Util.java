/*
 * Command-line check of the import descriptor file: parses xml/Importar.xml under the working
 * directory into DescritorArquivo objects and prints each file name with its summing and counting
 * rules. The parsing handler works like GerarCVD's, except that this class builds the file path
 * itself and prints no message detail for SAX errors.
 */
package bramezo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Util {

    /**
     * Paths are built once per instance from the JVM's working directory and separator: with a
     * working directory of /opt/app on Unix, the file is /opt/app/xml/Importar.xml.
     */
    private final String USER_DIR = System.getProperty("user.dir");
    private String BARRA = System.getProperty("file.separator");
    private final String XML_PRINCIPAL = USER_DIR + BARRA + "xml" + BARRA + "Importar.xml";

    /**
     * Each arquivo element starts a new descriptor that the following rule elements add to. The
     * descriptor joins the list only at its closing tag, so after a parse error the list keeps
     * only entries that were fully closed.
     */
    private void parseDocument(List<DescritorArquivo> retorno) {
        //get a factory
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            //get a new instance of parser
            SAXParser sp = spf.newSAXParser();
            sp.parse(XML_PRINCIPAL, new DefaultHandler() {

                DescritorArquivo content;
                StringBuilder nomeArquivo;

                //Event Handlers
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    // Matching ignores case, so Somar and somar both count as summing rules; a
                    // rule element outside any arquivo would reach a null descriptor.
                    if (qName.equalsIgnoreCase("arquivo")) {
                        content = new DescritorArquivo();
                        content.arquivo = attributes.getValue("nome");
                    }
                    if (qName.equalsIgnoreCase("somar")) {
                        content.addSomar(attributes.getValue("descricao"), attributes.getValue("endereco"));
                    }
                    if (qName.equalsIgnoreCase("contar")) {
                        content.addContar(attributes.getValue("descricao"), attributes.getValue("endereco"));
                    }
                    if (qName.equalsIgnoreCase("ChecarCPFCNPJ")) {
                        content.addChecarCPFCNPJ(attributes.getValue("descricao"), attributes.getValue("endereco"));
                    }
                    if (qName.equalsIgnoreCase("CompararCPF")) {
                        content.addCompararCPF(attributes.getValue("descricao"), attributes.getValue("endereco"));
                    }
                    if (qName.equalsIgnoreCase("ChecarMesCompetencia")) {
                        content.addChecarMesCompetencia(attributes.getValue("descricao"), attributes.getValue("endereco"));
                    }
                    if (qName.equalsIgnoreCase("ChecarCodigoUG")) {
                        content.addChecarCodigoUG(attributes.getValue("descricao"), attributes.getValue("endereco"));
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (qName.equalsIgnoreCase("arquivo")) {
                        //add it to the list
                        retorno.add(content);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                }
            });
        } catch (ParserConfigurationException pce) {
            // Failures are printed without detail and the method returns normally, so main still
            // prints whatever was collected.
            System.out.println("ParserConfig error");
        } catch (SAXException se) {
            System.out.println("SAXException : xml not well formed");
        } catch (IOException ioe) {
            System.out.println("IO error");
        }
    }

    /**
     * Checking rules (CPF/CNPJ, month, unit code) are parsed but not printed; a descriptor with no
     * summing or counting rules prints only its name.
     */
    public static void main(String args[]) {
        List<DescritorArquivo> retorno = new ArrayList<>();
        new Util().parseDocument(retorno);

        for (DescritorArquivo descritorArquivo : retorno) {
            System.out.println(descritorArquivo.arquivo);

            if (!descritorArquivo.somar.isEmpty()) {
                System.out.println("SOMAGEM");
                for (DescritorArquivo.Atributo s : descritorArquivo.somar) {
                    System.out.println(s.descricao + ": " + s.endereco);
                }
            }
            if (!descritorArquivo.contar.isEmpty()) {
                System.out.println("CONTAGEM");
                for (DescritorArquivo.Atributo s : descritorArquivo.contar) {
                    System.out.println(s.descricao + ": " + s.endereco);
                }
            }
        }
    }

}
