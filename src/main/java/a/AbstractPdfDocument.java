/*
 * Builds a PDF report from a fixed template. The constructor opens a document on the given file,
 * writes a standard header, then adds whatever the subclass writes in createPdf, and closes the
 * document, so the whole file is written during construction. Because init runs inside the
 * constructor, subclass overrides of createPdf, getUnidadeGestora and
 * getNomeArquivoPrestacaoContas are called before the subclass constructor body runs, and they
 * cannot rely on fields set there. Document and I/O failures are logged and rethrown as
 * IllegalStateException naming the file.
 */
package a;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractPdfDocument {

    
    /**
     * Subclasses add their content to this document inside createPdf; it is open only between open
     * and close in init.
     */
    public Document document;
    
    public AbstractPdfDocument(final String fileName, final String titulo) {
    	init(fileName, titulo);
    }
    
    /**
     * Cabeçalho padrão
     */
    public void header(final String titulo) throws DocumentException, IOException {
    	
		// Insere logotipo
	    Image image = Image.getInstance("resource/LogoTCEgd.gif");
	    // Absolute coordinates are in points from the page's bottom-left corner, so the logo sits
	    // near the top left; scaleToFit shrinks it into a 70 by 65 box and keeps its aspect ratio.
	    image.setAbsolutePosition(70, 750);
	    image.scaleToFit(70, 65);
	    document.add(image);

	    // Linhas de informações
	    Paragraph pTitulo1 = new Paragraph("AUDITORIA GERAL EXEMPLO");
	    // The three centered title lines use the default font, unlike the lines built with para.
	    pTitulo1.setAlignment(Paragraph.ALIGN_CENTER);
	    document.add(pTitulo1);
	    Paragraph pTitulo2 = new Paragraph("Validador SAGRES 2014");
	    pTitulo2.setAlignment(Paragraph.ALIGN_CENTER);
	    document.add(pTitulo2);
	    Paragraph pTitulo3= new Paragraph(titulo);
	    pTitulo3.setAlignment(Paragraph.ALIGN_CENTER);
	    document.add(pTitulo3);

	    // Unidade Gestora
	    Paragraph p1 = para("Unidade Gestora: " + getUnidadeGestora());
	    // Leaves 30 points between the title block and the managing-unit line, whose text comes
	    // from the subclass.
	    p1.setSpacingBefore(30f);
	    document.add(p1);
	    
    }
    
    /**
     * Método base para inicialização do pdf
     */
    private void init(final String fileName, final String titulo) {
	try {
	    document = new Document();
	    PdfWriter.getInstance(document, new FileOutputStream(fileName));
	    document.open();
	    
	    // The header must be written before createPdf so that it appears at the top, and both need
	    // the document already open.
	    this.header(titulo);
	    createPdf();

	    // Closing writes out the finished PDF; it is skipped when header or createPdf throws.
	    document.close();
	} catch (DocumentException ex) {
	    Logger.getLogger(AbstractPrestacaoContasPdf.class.getName()).log(Level.SEVERE, null, ex);
	    throw new IllegalStateException("Não foi possível gerar o arquivo " + fileName, ex);
	} catch (IOException ex) {
	    Logger.getLogger(AbstractPrestacaoContasPdf.class.getName()).log(Level.SEVERE, null, ex);
	    throw new IllegalStateException("Não foi possível gerar o arquivo " + fileName, ex);
	}
    }
    
    /**
     * Aqui devem ser definidos os dados que serão exportados no pdf
     */
    public abstract void createPdf()  throws DocumentException, IOException;

	/**
	 * Formatar a data no formato desejado
	 * 
	 * @param masc
	 *            , mascara da formatação
	 * @param data
	 */
	public static String formatDateTime(String masc, Date data) {
		// Any failure, such as an invalid pattern or a null date, gives an empty string instead of
		// an exception; mask "dd/MM/yyyy" gives a two-digit day and month and a four-digit year.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(masc);
			return sdf.format(data);
		} catch (Exception e) {
			return "";
		}
	}

	public Paragraph para(String texto) {
	    Paragraph p = new Paragraph(texto);
	    // Each paragraph built here gets Times Roman at size 24 in blue; it is used for the
	    // managing-unit line and for the section headings in subclasses.
	    Font f1 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 24);
	    f1.setColor(BaseColor.BLUE);
	    p.setFont(f1);
	    return p;
	}
    
    public abstract String getUnidadeGestora();
    
    public abstract String getNomeArquivoPrestacaoContas();
}
