/*
 * Validates the prepared month's XML files against their descriptors and XSDs, preparing a fresh
 * copy before each test and removing the XSDs after it. One test checks that a clean month has no
 * errors and the expected count and sum for EmpenhoseRP. Another edits values to confirm that each
 * failure is reported with its source line. The last deletes a file to get a single error saying
 * it does not exist.
 */
package bramezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ValidacaoTest {

    private String pasta;

    @Before
    public void preparar() throws Exception {
        pasta = MesDeTeste.preparar();
    }

    @After
    public void limpar() {
        FileOperation.excluirXSD();
    }

    /**
     * Finds the descriptor whose arquivo matches and validates it with the test month and the
     * key's UG parsed as an integer ("123" gives 123). It fails the test if no descriptor matches.
     */
    private XML validar(String arquivo) {
        for (DescritorArquivo d : GerarCVD.descritoresXML()) {
            if (d.arquivo.equals(arquivo)) {
                XML xml = new XML(d, pasta, FileOperation.pastaXSD());
                xml.validar(MesDeTeste.MES, Integer.valueOf(MesDeTeste.CHAVE.getUg()));
                return xml;
            }
        }
        throw new AssertionError("sem descritor: " + arquivo);
    }

    private List<String> erros(XML xml) {
        List<String> r = new ArrayList<>();
        for (XML.Erro e : xml.getErros()) {
            r.add(e.getMensagem());
        }
        return r;
    }

    @Test
    public void mesValidoNaoTemErrosEContaESoma() {
        assertEquals(4, GerarCVD.descritoresXML().size());
        for (String arquivo : MesDeTeste.ARQUIVOS) {
            assertEquals(arquivo, "", validar(arquivo).getErros().toString());
        }
        XML xml = validar("EmpenhoseRP");
        // Two records summing to 1750.00 match the "Empenhos 2" and "Valor empenhado 1750.00"
        // lines that the CVD test expects.
        assertEquals("[2]", xml.getConta().values().toString());
        assertEquals("[1750.00]", xml.getSoma().values().toString());

        FileOperation.excluirXSD();
        // Checks directly that excluirXSD removes the XSD folder.
        assertFalse(new File(FileOperation.pastaXSD()).exists());
    }

    @Test
    public void cadaFalhaDaUmErroComSuaLinha() throws Exception {
        MesDeTeste.alterar("EmpenhoseRP", "<CodigoUG>123<", "<CodigoUG>124<");
        MesDeTeste.alterar("EmpenhoseRP", "<MesCompetencia>1<", "<MesCompetencia>2<");
        MesDeTeste.alterar("EmpenhoseRP", "<Modalidade>Ordinario<", "<Modalidade>Outra<");
        // Changing the last digit breaks the credor's CPF check digit.
        MesDeTeste.alterar("EmpenhoseRP", "11144477735", "11144477736");
        List<String> erros = erros(validar("EmpenhoseRP"));

        assertTrue(erros.toString(), erros.contains("Linha 4: Código da UG diferente da chave: 124"));
        assertTrue(erros.toString(), erros.contains("Linha 5: Mês de competência diferente do selecionado: 2"));
        assertTrue(erros.toString(), erros.contains("Linha 19: CPF/CNPJ do credor Inválido: 11144477736"));
        assertTrue(erros.toString(), erros.stream().anyMatch(e -> e.startsWith("Linha 11: ") && e.contains("Outra")));

        // A blank UG code and a non-numeric month must still be reported as mismatches, each
        // showing the value it found.
        MesDeTeste.alterar("ContasCorrentes", "<CodigoUG>123<", "<CodigoUG> <");
        MesDeTeste.alterar("ContasCorrentes", "<MesCompetencia>1<", "<MesCompetencia>um<");
        erros = erros(validar("ContasCorrentes"));

        assertTrue(erros.toString(), erros.contains("Linha 4: Código da UG diferente da chave: "));
        assertTrue(erros.toString(), erros.contains("Linha 5: Mês de competência diferente do selecionado: um"));
    }

    @Test
    public void arquivoAusenteNaoExiste() {
        // Deleting the file after preparar shows that a missing file yields exactly one error.
        new File(pasta, "ContasCorrentes.xml").delete();
        List<String> erros = erros(validar("ContasCorrentes"));

        assertEquals(1, erros.size());
        assertTrue(erros.get(0), erros.get(0).endsWith("ContasCorrentes.xml) não existe"));
    }
}
