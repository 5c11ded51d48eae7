/*
 * Test fixture: preparar creates the UG's folders, empties the month's import folder, copies the
 * four XML files from classpath resources under /mes/ and then copies the XSDs. alterar edits one
 * of those files by plain text replacement.
 */
package bramezo;

import br.gov.pi.tce.sagres.chave.ChaveInstalacao;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Prepara, na pasta de trabalho dos testes, os schemas e um mês válido da UG 123
 * (a chave é criada diretamente, depois da verificação da chave de instalação)
 */
class MesDeTeste {

    static final ChaveInstalacao CHAVE = new ChaveInstalacao("123", "Prefeitura Municipal de Exemplo", "2014", "1");
    static final int MES = 1;
    static final String[] ARQUIVOS = {"EmpenhoseRP", "CadastrosAuxiliares", "ContasCorrentes", "LancamentosContabeis"};

    static String preparar() throws Exception {
        FileOperation.criarDiretoriosUG(CHAVE.getUg());
        String pasta = FileOperation.getPastaImportacao(CHAVE, MES);
        // Files.copy from a stream fails if the target already exists, so the folder is emptied
        // first, which also drops files left by other tests.
        for (File f : new File(pasta).listFiles()) {
            f.delete();
        }
        for (String arquivo : ARQUIVOS) {
            Files.copy(MesDeTeste.class.getResourceAsStream("/mes/" + arquivo + ".xml"), Paths.get(pasta, arquivo + ".xml"));
        }
        FileOperation.copiarXSD(null);
        return pasta;
    }

    /**
     * String.replace changes every occurrence, so the search text must match only the element
     * meant to change.
     */
    static void alterar(String arquivo, String de, String para) throws IOException {
        Path p = Paths.get(FileOperation.getPastaImportacao(CHAVE, MES), arquivo + ".xml");
        String texto = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        Files.write(p, texto.replace(de, para).getBytes(StandardCharsets.UTF_8));
    }
}
