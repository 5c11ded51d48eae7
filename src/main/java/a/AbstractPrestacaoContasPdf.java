/*
 * Fills the body of the standard PDF with an accountability-report layout: a file-name line, then
 * a "Quantificadores" heading with the table from addContagem, then a "Qualificadores" heading
 * with the table from addSomagem, and finally a footer with today's date as dd/MM/yyyy. Subclasses
 * supply both tables and the file name.
 */
package a;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;
import java.util.Date;

public abstract class AbstractPrestacaoContasPdf extends AbstractPdfDocument {

	

	public AbstractPrestacaoContasPdf(final String fileName, final String titulo) {
		super(fileName, titulo);
	}
	
	@Override
	public void createPdf() throws DocumentException, IOException{    
		
		Paragraph p2 = para("Prestação de contas: " + getNomeArquivoPrestacaoContas());
		p2.setSpacingAfter(30f);
		document.add(p2);
		
		Paragraph tqt = para("Quantificadores");
		tqt.setSpacingAfter(5f);
		document.add(tqt);
		
		document.add(addContagem());
		
		Paragraph tql = para("Qualificadores");
		tql.setSpacingAfter(5f);
		document.add(tql);
		
		document.add(addSomagem());

		Paragraph pFooter = new Paragraph("Gerado em: " + formatDateTime("dd/MM/yyyy",
			new Date()));
		pFooter.setSpacingBefore(30f);
		document.add(pFooter);
		
	 }
	
	public abstract String getMes();
	
	public abstract PdfPTable addContagem();	
	
	public abstract PdfPTable addSomagem();
	

}
