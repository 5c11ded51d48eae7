/*
 * End-to-end tests of the submission package. The main test zips the month's XML files, writes the
 * CVD PDF and the hash file, and bundles these three into a plain zip and then into a
 * password-protected one. It then checks the hash text, the PDF's totals, which files remain in
 * the export folder, and that the nested archives open again. The other tests check that GerarCVD
 * fails with IllegalStateException when it cannot write its file, and that the protected zip
 * refuses another password.
 */
package bramezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import b.SenhaZip;
import b.ZipWriter;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;

public class PrestacaoContasTest {

    @Test
    public void gerarPCDeixaCVDEArquivoComSenha() throws Exception {
        String pasta = MesDeTeste.preparar();
        String exportacao = FileOperation.getPastaExportacao(MesDeTeste.CHAVE);
        // Clearing the export folder lets the final listing hold only files made here.
        for (File f : new File(exportacao).listFiles()) {
            f.delete();
        }

        // os mesmos passos de MainViewController.handleGerarPC
        File arquivoZip = new File(exportacao + FileOperation.BARRA + "arquivos.zip");
        ZipWriter z = new ZipWriter();
        z.compactar(arquivoZip, new File(pasta).listFiles());
        // finalizar closes the stream; until then the zip is not complete, so it must run before
        // the archive is hashed or read.
        z.finalizar();
        String nomeArqCVD = FileOperation.getNomeArquivoCVD(MesDeTeste.CHAVE, MesDeTeste.MES);
        new GerarCVD(MesDeTeste.CHAVE, MesDeTeste.MES, "123 - Prefeitura Municipal de Exemplo", nomeArqCVD, pasta).go();
        File arquivoHash = FileOperation.geraHash(MesDeTeste.CHAVE, arquivoZip, "123012014BM.zip");
        String hash = new String(Files.readAllBytes(arquivoHash.toPath()), "UTF-8");
        // The MD5 is computed separately so that the check below can confirm that the hash file
        // holds this hex digest, then the package name, then VERSAO_SAGRES.
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(arquivoZip.toPath())));
        File arquivoDados = new File(exportacao + FileOperation.BARRA + "dados.zip");
        String nomeArquivoPC = FileOperation.getNomeArquivoPC(MesDeTeste.CHAVE, MesDeTeste.MES);
        ZipWriter zip = new ZipWriter();
        // Entries are stored by file name only, so the three files unpack side by side into one
        // folder.
        zip.compactar(arquivoDados, new File[]{arquivoZip, arquivoHash, new File(nomeArqCVD)});
        zip.finalizar();
        zip.compactar(nomeArquivoPC, arquivoDados.getAbsolutePath(), new SenhaZip().gerarSenha());
        arquivoHash.delete();
        arquivoDados.delete();
        arquivoZip.delete();
        FileOperation.excluirXSD();

        assertEquals(md5 + "123012014BM.zip" + MainViewController.VERSAO_SAGRES, hash);
        String cvd = PdfTextExtractor.getTextFromPage(new PdfReader(nomeArqCVD), 1);
        for (String texto : new String[]{"Unidade Gestora: 123 - Prefeitura Municipal de Exemplo",
            "123012014BM.zip", "Empenhos 2", "Valor empenhado 1750.00", "Contratos 1", "Valor dos contratos 12000.00",
            "Contas bancárias 1", "Saldo das contas 30500.75", "Lançamentos 1", "Valor lançado 1500.50"}) {
            assertTrue(cvd, cvd.contains(texto));
        }
        String[] restantes = new File(exportacao).list();
        Arrays.sort(restantes);
        assertArrayEquals(new String[]{"123012014BM.zip", "cvd12320141.pdf"}, restantes);

        File abertos = new File("aberto");
        // Opening runs in reverse order: the protected zip yields dados.zip, which yields
        // arquivos.zip, hash.txt and the PDF, and arquivos.zip yields the XML files.
        new ZipWriter().descompactar(new File(nomeArquivoPC), "dados.zip", abertos.getPath(), new SenhaZip().gerarSenha());
        new ZipWriter().descompactar(new File(abertos, "dados.zip"), abertos.getPath());
        new ZipWriter().descompactar(new File(abertos, "arquivos.zip"), abertos.getPath());
        for (String nome : new String[]{"hash.txt", "cvd12320141.pdf", "EmpenhoseRP.xml", "LancamentosContabeis.xml"}) {
            assertTrue(nome, new File(abertos, nome).exists());
        }
    }

    @Test(expected = IllegalStateException.class)
    public void cvdQueNaoPodeSerGravadoFalha() {
        // Using the working directory, an existing folder, as the CVD file name gives GerarCVD a
        // target it cannot write.
        String pasta = new File("").getAbsolutePath();
        new GerarCVD(MesDeTeste.CHAVE, MesDeTeste.MES, "123", pasta, pasta).go();
    }

    @Test
    public void arquivoComSenhaNaoAbreComOutraSenha() throws Exception {
        File origem = new File("origem.txt");
        Files.write(origem.toPath(), "dados".getBytes("UTF-8"));
        new ZipWriter().compactar("pc.zip", origem.getPath(), new SenhaZip().gerarSenha());
        // Extraction with a different password must throw ZipException; reaching fail means the
        // archive was not encrypted.
        try (ZipFile zip = new ZipFile("pc.zip", "outra".toCharArray())) {
            zip.extractAll("outra");
            fail("abriu com outra senha");
        } catch (net.lingala.zip4j.exception.ZipException ex) {
        }
    }
}
