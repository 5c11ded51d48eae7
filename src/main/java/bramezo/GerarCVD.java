/*
 * Builds the two tables of a data validation receipt and the descriptor list they depend on. go()
 * creates an anonymous AbstractPrestacaoContasPdf from the receipt file name and title, and
 * answers its callbacks from this object's fields. The descriptors come from parsing the main
 * import XML named by FileOperation.getArquivoXMLPrincipal(). Each descriptor then drives an XML
 * object that reads its data file from pastaImportacao and counts or sums the configured element
 * paths. The descriptor list is rebuilt separately for each table.
 */
package bramezo;

import a.AbstractPrestacaoContasPdf;

import br.gov.pi.tce.sagres.chave.ChaveInstalacao;

import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class GerarCVD {

    public final ChaveInstalacao chave;
    /**
     * Index into FileOperation.MESES, also used to build the accounts file name, so it must be a
     * valid index of that array.
     */
    public final int mes;
    public final String ug;
    public final String nomeArquivoCVD;
    /**
     * Folder of the data files: a descriptor named X is read from this folder as X.xml.
     */
    private final String pastaImportacao;

    public GerarCVD(ChaveInstalacao chave, int mes, String ug, String nomeArquivoCVD, String pastaImportacao) {
        this.chave = chave;
        this.mes = mes;
        this.ug = ug;
        this.nomeArquivoCVD = nomeArquivoCVD;
        this.pastaImportacao = pastaImportacao;
    }

    public void go() {
        // Only the anonymous subclass is constructed here; each time the table methods below run,
        // they re-read the descriptors and data files.
        new AbstractPrestacaoContasPdf(nomeArquivoCVD, "Comprovante de Validação de Dados - CVD") {

            @Override
            public String getUnidadeGestora() {
                return ug;
            }

            @Override
            public String getMes() {
                return FileOperation.MESES[mes];
            }

            @Override
            public String getNomeArquivoPrestacaoContas() {
                return FileOperation.getNomeArquivoPC(chave, mes);
            }

            // Two-column table: a header row, then for each descriptor a bold row spanning both
            // columns with its file name, then one row per counted rule (description,
            // right-aligned count), or a single spanning "Vazio" row when no configured path
            // matched. Rows follow the order in which each rule's path was first matched.
            @Override
            public PdfPTable addContagem() {
                Font fontBold = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
                Font font = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
                PdfPTable tableConta = new PdfPTable(2);
                tableConta.addCell(new PdfPCell(new Paragraph("Elemento")));
                tableConta.addCell(new PdfPCell(new Paragraph("Nº de Registros")));

                List<DescritorArquivo> xmlsConta = GerarCVD.descritoresXML();

                for (DescritorArquivo arqDescritor : xmlsConta) {
                    Paragraph p = new Paragraph(arqDescritor.arquivo, fontBold);

                    PdfPCell cell2 = new PdfPCell(p);
                    cell2.setColspan(2);
                    tableConta.addCell(cell2);

                    // contar
                    XML xml = new XML(arqDescritor, pastaImportacao, FileOperation.pastaXSD());
                    // Only counting runs here, with no schema validation, so a file that validar()
                    // would reject is still counted.
                    xml.contar();
                    HashMap<DescritorArquivo.Atributo, Integer> c = xml.getConta();
                    if (!c.isEmpty()) {
                        for (final HashMap.Entry<DescritorArquivo.Atributo, Integer> h : c.entrySet()) {
                            tableConta.addCell(new PdfPCell(new Paragraph(h.getKey().descricao, font)));
                            // The initializer block of this anonymous PdfPCell subclass sets right
                            // alignment before the cell is added to the table.
                            tableConta.addCell(new PdfPCell(new Paragraph(h.getValue().toString(), font)) {
                                {
                                    setHorizontalAlignment(Element.ALIGN_RIGHT);
                                }
                            });
                        }
                    } else {
                        tableConta.addCell(new PdfPCell(new Paragraph("Vazio", font)) {
                            {
                                setColspan(2);
                            }
                        });
                    }
                }
                return tableConta;
            }

            // Unlike addContagem, a descriptor gets its bold heading only when at least one summed
            // path matched, so files with no totals leave no rows. Totals print through
            // BigDecimal.toString() and keep the largest scale among the added values: 10.50 plus
            // 2 shows as 12.50.
            @Override
            public PdfPTable addSomagem() {
                Font fontBold = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
                Font font = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
                PdfPTable tableSoma = new PdfPTable(2);
                tableSoma.addCell(new PdfPCell(new Paragraph("Elemento")));
                tableSoma.addCell(new PdfPCell(new Paragraph("Total")));

                List<DescritorArquivo> xmlsSoma = GerarCVD.descritoresXML();

                for (DescritorArquivo arqDescritor : xmlsSoma) {
                    // somar
                    XML xml = new XML(arqDescritor, pastaImportacao, FileOperation.pastaXSD());
                    xml.somar();
                    HashMap<DescritorArquivo.Atributo, BigDecimal> c = xml.getSoma();
                    if (!c.isEmpty()) {
                        Paragraph p = new Paragraph(arqDescritor.arquivo, fontBold);
                        tableSoma.addCell(new PdfPCell(p) {
                            {
                                setColspan(2);
                            }
                        });
                        for (final HashMap.Entry<DescritorArquivo.Atributo, BigDecimal> h : c.entrySet()) {
                            tableSoma.addCell(new PdfPCell(new Paragraph(h.getKey().descricao, font)));
                            tableSoma.addCell(new PdfPCell(new Paragraph(h.getValue().toString(), font)) {
                                {
                                    setHorizontalAlignment(Element.ALIGN_RIGHT);
                                }
                            });
                        }
                    }
                }
                return tableSoma;
            }
        };
    }

    /**
     * Returns a new list on each call, in document order of the arquivo elements; if parsing fails
     * partway, it holds only descriptors whose closing tag was reached.
     */
    public static List<DescritorArquivo> descritoresXML() {
        List<DescritorArquivo> r = new ArrayList<>();
        parseDocument(r);
        return r;
    }

    private static void parseDocument(List<DescritorArquivo> retorno) {
        //get a factory
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            //get a new instance of parser
            SAXParser sp = spf.newSAXParser();
            String arqXML = FileOperation.getArquivoXMLPrincipal();
            // Element names match regardless of case, and all data comes from attributes;
            // character content is ignored.
            sp.parse(arqXML, new DefaultHandler() {

                DescritorArquivo content;
                StringBuilder nomeArquivo;

                //Event Handlers
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    // Each arquivo start replaces the current descriptor and the rule elements
                    // below attach to it, so a rule element before the first arquivo would reach a
                    // null descriptor.
                    if (qName.equalsIgnoreCase("arquivo")) {
                        content = new DescritorArquivo();
                        content.arquivo = attributes.getValue("nome");
                    }
                    if (qName.equalsIgnoreCase("Somar")) {
                        content.addSomar(attributes.getValue("descricao"), attributes.getValue("endereco"));
                    }
                    if (qName.equalsIgnoreCase("Contar")) {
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
            // Failures are only printed; the caller gets the list as filled so far, with no sign
            // that parsing failed.
            System.out.println("ParserConfig error");
        } catch (SAXException se) {
            System.out.println("SAXException : xml not well formed");
            System.out.println(se.getMessage());
        } catch (IOException ioe) {
            System.out.println("IO error");
        }
    }

}
