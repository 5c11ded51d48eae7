/*
 * Exercises key loading and copying. ChaveManager must reject a file holding no serialized object
 * with IOException, and serialized objects of other types with ChaveInvalidaException.
 * FileOperation.copiarChave copies a key into the database folder and returns false on a repeated
 * call, while copyFile overwrites an existing copy.
 */
package br.gov.pi.tce.sagres.chave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import b.ChaveInvalidaException;

import br.gov.pi.tce.sagres.utils.GeradorArquivoBinario;

import bramezo.FileOperation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

public class ChaveManagerTest {

    private static final String PASTA = "chaves" + FileOperation.BARRA;

    @Test(expected = IOException.class)
    public void recusaArquivoSemObjetoSerializado() throws Exception {
        new File(PASTA).mkdirs();
        Files.write(new File(PASTA + "texto.dat").toPath(), "não é uma chave".getBytes("UTF-8"));
        new ChaveManager(PASTA + "texto.dat");
    }

    @Test
    public void recusaObjetoQueNaoEChave() throws Exception {
        // The seed 1 keeps the random bytes the same on every run.
        byte[] aleatorio = new byte[64];
        new Random(1).nextBytes(aleatorio);
        Object[] objetos = {"não é uma chave", aleatorio};
        for (Object obj : objetos) {
            // Both objects go to the same objeto.dat, which the constructor then reads.
            GeradorArquivoBinario.gravaObjeto(PASTA, "objeto", obj);
            try {
                new ChaveManager(PASTA + "objeto.dat");
                fail("aceitou " + obj);
            } catch (ChaveInvalidaException ex) {
            }
        }
    }

    @Test
    public void copiaChaveParaBancoUmaSoVez() throws Exception {
        GeradorArquivoBinario.gravaObjeto(PASTA, "ug", "conteúdo");
        FileOperation.criarPastaBanco();
        File copia = new File(FileOperation.BANCO_FOLDER, "ug.dat");
        // Removing any earlier copy means the first copiarChave call starts with no copy, so it
        // must return true.
        copia.delete();

        assertTrue(FileOperation.copiarChave(PASTA + "ug.dat"));
        assertEquals(new File(PASTA + "ug.dat").length(), copia.length());
        assertFalse(FileOperation.copiarChave(PASTA + "ug.dat"));

        // Filling the copy with 1000 zero bytes changes its length, so equal lengths afterwards
        // show that copyFile replaced the content.
        Files.write(copia.toPath(), new byte[1000]);
        FileOperation.copyFile(new File(PASTA + "ug.dat"), copia);
        assertEquals(new File(PASTA + "ug.dat").length(), copia.length());
    }
}
