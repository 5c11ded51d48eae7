/*
 * Writes a string to one file as UTF-8, creating it if absent and replacing any earlier content.
 */
package bramezo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ArquivoTexto {

    private final File arquivo;

    public ArquivoTexto(File arquivo) {
        this.arquivo = arquivo;
    }

    public void gravar(String texto) throws IOException {
        Files.write(arquivo.toPath(), texto.getBytes(StandardCharsets.UTF_8));
    }
}
