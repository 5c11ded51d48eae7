/*
 * Checks and summarises one data XML file against the rules in its DescritorArquivo. The
 * constructor pairs the file with a same-named .xsd in the schema folder. validar() runs the unit
 * code, month and CPF/CNPJ checks, then, if both files exist, validates against the schema and
 * fills the count and sum maps. Errors collect in one ListErro read through getErros(). Each pass
 * over the file uses an XmlTiny subclass whose onElement compares the element path with the
 * descriptor's addresses, ignoring case.
 */
package bramezo;

import b.ErroValidacao;
import b.ValidadorCPFCNPJ;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XML {

    private final File xmlFile;
    private final File xsdFile;
    /**
     * Never cleared, so calling validar() twice repeats every entry.
     */
    private ListErro lstErros = new ListErro();
    /**
     * Both maps keep rules in the order their path first matched and are never reset, so each
     * contar() or somar() call adds onto earlier results; validar() followed by contar() counts
     * every element twice.
     */
    private HashMap<DescritorArquivo.Atributo, Integer> contadores = new LinkedHashMap<>();
    private HashMap<DescritorArquivo.Atributo, BigDecimal> acumuladores = new LinkedHashMap<>();
    private DescritorArquivo descritorArquivo;

    public XML(DescritorArquivo descritorArquivo, String xmlFolder, String xsdFolder) {

        // carregar o arquivo xml
        xmlFile = new File(xmlFolder
                + FileOperation.BARRA
                + descritorArquivo.arquivo + ".xml");

        // carregar o arquivo xsd
        xsdFile = new File(xsdFolder
                + FileOperation.BARRA
                + descritorArquivo.arquivo + ".xsd");

        // carregar o descritor
        this.descritorArquivo = descritorArquivo;
    }

    public HashMap<DescritorArquivo.Atributo, BigDecimal> getSoma() {
        return acumuladores;
    }

    public HashMap<DescritorArquivo.Atributo, Integer> getConta() {
        return contadores;
    }

    /**
     * Missing files go to a separate list so the schema step can be skipped. The three content
     * checks are called regardless and write straight to lstErros.
     */
    public void validar(int mes, int ug) {
        ListErro he = new ListErro();
        if (!xmlFile.exists()) {
            he.addErro(TipoErro.FATAL_ERROR, "arquivo xml (" + xmlFile.getAbsolutePath() + ") não existe");
        }
        if (!xsdFile.exists()) {
            he.addErro(TipoErro.FATAL_ERROR, "arquivo xsd (" + xsdFile.getAbsolutePath() + ") não existe");
        }
        checkCodigoUG(lstErros, ug);
        checkMesCompetencia(lstErros, mes);
        checkCPFCNPJ(lstErros);

        // Schema errors and warnings are recorded without stopping, and the sums and counts are
        // still built. A fatal error is rethrown by MyErrorHandler, comes back as a second entry
        // prefixed "SAX: " and skips them.
        if (he.isEmpty()) {
            try {
                Schema schema = loadSchema();
                Validator validator = schema.newValidator();
                validator.setErrorHandler(new MyErrorHandler(lstErros));

                SAXSource source = new SAXSource(criarLeitorXML(), new InputSource(xmlFile.getAbsolutePath()));
                validator.validate(source);

                somar();
                contar();
            } catch (IOException e) {
                lstErros.addErro(TipoErro.FATAL_ERROR, "arquivo (" + xmlFile.getAbsolutePath() + ") erro:" + e.getMessage());
            } catch (SAXException e) {
                lstErros.addErro(TipoErro.FATAL_ERROR, "SAX: " + e.getMessage());
            } catch (ParserConfigurationException e) {
                lstErros.addErro(TipoErro.FATAL_ERROR, "SAX: " + e.getMessage());
            }
        } else {
            lstErros.addAll(he);
        }
    }

    /**
     * Namespace-aware reader with external general and parameter entities and external DTD loading
     * turned off, so validation does not fetch them.
     */
    private XMLReader criarLeitorXML() throws ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return spf.newSAXParser().getXMLReader();
    }

    public void getElement(String element) {

    }

    /**
     * Increments a rule's count on each onElement call whose path equals its address. A rule whose
     * path never occurs gets no entry at all, not a zero.
     */
    public void contar() {
        new XmlTiny(xmlFile, null) {
            @Override
            public void onElement(String path, String value) {
                for (final DescritorArquivo.Atributo elemento : descritorArquivo.contar) {
                    if (path.equalsIgnoreCase(elemento.endereco)) {
                        if (contadores.containsKey(elemento)) {
                            Integer v = contadores.get(elemento);
                            contadores.put(elemento, ++v);
                        } else {
                            contadores.put(elemento, 1);
                        }
                    }
                }
            }
        };
    }

    public void somar() {
        new XmlTiny(xmlFile, null) {
            @Override
            public void onElement(String path, String value) {
                // A path listed under two summing rules adds to both. Values are trimmed first, so
                // " 12.50 " adds 12.50, and an unparsable value still creates the rule's entry at
                // zero.
                BigDecimal valor = BigDecimal.ZERO;
                for (final DescritorArquivo.Atributo elemento : descritorArquivo.somar) {

                    if (path.equalsIgnoreCase(elemento.endereco)) {
                        valor = BigDecimal.ZERO;
                        // valor não numérico é somado como zero
                        try {
                            valor = new BigDecimal(value.trim());
                        } catch (Exception ex) {
                        }
                        if (acumuladores.containsKey(elemento)) {
                            BigDecimal v = acumuladores.get(elemento);

                            v = v.add(valor);
                            acumuladores.put(elemento, v);
                        } else {
                            acumuladores.put(elemento, valor);

                        }
                    }
                }
            }
        };
    }

    // retornar a lista de mensagens de erro
    public ListErro getErros() {
        return lstErros;
    }

    // retornar o schema xsd
    public Schema loadSchema() throws SAXException {
        // Define schema language.
        String language = "http://www.w3.org/2001/XMLSchema";

        // Get Schema instance and prepare it for use.
        SchemaFactory factory = SchemaFactory.newInstance(language);
        Schema schema = factory.newSchema(xsdFile);
        return schema;
    }

    /**
     * tipo ranks severity from 0 (fatal) to 2 (warning); the caption prefixes each Erro's text, as
     * in "Aviso: Linha 4: ...".
     */
    public enum TipoErro {
        FATAL_ERROR(0, "Erro Fatal"),
        ERROR(1, "Erro"),
        WARNING(2, "Aviso");
        int tipo;
        private String caption;

        TipoErro(int tipo, String caption) {
            this.tipo = tipo;
            this.caption = caption;
        }

        public int getValue() {
            return tipo;
        }

        @Override
        public String toString() {
            return caption;
        }
    }

    /**
     * An inner class, so it needs an enclosing XML instance. toString puts each error on its own
     * line with a trailing newline, and an empty list gives an empty string.
     */
    public class ListErro extends ArrayList<Erro> {

        public void addErro(TipoErro erro, String mensagem) {
            this.add(new Erro(erro, mensagem));
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            for (Erro e : this) {
                s.append(e.toString() + "\n");
            }
            return s.toString();
        }
    }

    public class Erro {

        private TipoErro tipoErro;
        private String mensagem;

        public Erro(TipoErro tipoErro, String mensagem) {
            this.tipoErro = tipoErro;
            this.mensagem = mensagem;
        }

        public TipoErro getTipoErro() {
            return tipoErro;
        }

        public void setTipoErro(TipoErro tipoErro) {
            this.tipoErro = tipoErro;
        }

        public String getMensagem() {
            return mensagem;
        }

        public void setMensagem(String mensagem) {
            this.mensagem = mensagem;
        }

        @Override
        public String toString() {
            return tipoErro.toString() + ": " + mensagem;
        }
    }

    /**
     * Each matching value that ValidadorCPFCNPJ rejects becomes a fatal error with its line
     * number; values are passed untrimmed.
     */
    private void checkCPFCNPJ(ListErro lstErros) {
        new XmlTiny(xmlFile, null) {
            @Override
            public void onElement(String path, String value, int lineNumber) {
                for (final DescritorArquivo.Atributo elemento : descritorArquivo.checarCPFCNPJ) {
                    if (path.equalsIgnoreCase(elemento.endereco)) {
                        try {
                            new ValidadorCPFCNPJ(value).validar();
                        } catch (ErroValidacao ex) {
                            lstErros.addErro(TipoErro.FATAL_ERROR, "Linha " + lineNumber + ": " + elemento.descricao + " Inválido: " + value);
                        }
                    }
                }
            }
        };
    }

    /**
     * The value must be 1 to 9 plain digits equal to mes: for mes 3, "03" passes while " 3" and
     * "3.0" fail. The digit limit keeps Integer.valueOf within int range, and the || skips parsing
     * text that does not match.
     */
    private void checkMesCompetencia(ListErro lstErros, int mes) {
        new XmlTiny(xmlFile, null) {
            @Override
            public void onElement(String path, String value, int lineNumber) {
                for (final DescritorArquivo.Atributo elemento : descritorArquivo.checarMesCompetencia) {
                    if (path.equalsIgnoreCase(elemento.endereco)) {
                        if (!value.matches("\\d{1,9}") || Integer.valueOf(value) != mes) {
                            lstErros.addErro(TipoErro.FATAL_ERROR, "Linha " + lineNumber + ": " + elemento.descricao + ": " + value);
                        }
                    }
                }
            }
        };
    }

    /**
     * Same rule as the month check, applied to the unit code: for codigo 1234, "001234" passes and
     * "1234a" fails.
     */
    private void checkCodigoUG(ListErro lstErros, int codigo) {
        new XmlTiny(xmlFile, null) {
            @Override
            public void onElement(String path, String value, int lineNumber) {
                for (final DescritorArquivo.Atributo elemento : descritorArquivo.checarCodigoUG) {
                    if (path.equalsIgnoreCase(elemento.endereco)) {
                        if (!value.matches("\\d{1,9}") || Integer.valueOf(value) != codigo) {
                            lstErros.addErro(TipoErro.FATAL_ERROR, "Linha " + lineNumber + ": " + elemento.descricao + ": " + value);
                        }
                    }
                }
            }
        };
    }

    public class MyErrorHandler implements ErrorHandler {

        private final ListErro lstErros;

        public MyErrorHandler(ListErro lstErros) {
            this.lstErros = lstErros;
        }

        /**
         * Drops everything up to and including the first colon and keeps the leading space:
         * "abc-1: Bad value" becomes " Bad value". A message with no colon stays whole.
         */
        private String retirarLixo(String s) {
            if (s.contains(":")) {
                s = s.substring(s.indexOf(":") + 1, s.length());
            }
            return s;
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            lstErros.addErro(TipoErro.FATAL_ERROR, "Linha " + e.getLineNumber() + ": " + retirarLixo(e.getMessage()));
            throw e; // re-throw Exception to stop parsing
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            lstErros.addErro(TipoErro.ERROR, "Linha " + e.getLineNumber() + ": " + retirarLixo(e.getMessage()));
        }

        @Override
        public void warning(SAXParseException e) throws SAXException {
            lstErros.addErro(TipoErro.WARNING, "Linha " + e.getLineNumber() + ": " + retirarLixo(e.getMessage()));
        }
    }
}
