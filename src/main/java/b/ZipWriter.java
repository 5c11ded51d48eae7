package b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipWriter {

    private ZipOutputStream saida;

    /**
     * Grava os arquivos, pelos seus nomes, num zip simples; finalizar() o fecha
     */
    public void compactar(File zip, File[] arquivos) throws IOException {
        saida = new ZipOutputStream(new FileOutputStream(zip));
        for (File arquivo : arquivos) {
            saida.putNextEntry(new ZipEntry(arquivo.getName()));
            Files.copy(arquivo.toPath(), saida);
            saida.closeEntry();
        }
    }

    public void finalizar() {
        try {
            if (saida != null) {
                saida.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        saida = null;
    }

    /**
     * Cria em destino um zip protegido por senha com o arquivo origem
     */
    public void compactar(String destino, String origem, String senha) throws IOException {
        new File(destino).delete();
        ZipParameters parametros = new ZipParameters();
        parametros.setEncryptFiles(true);
        parametros.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zip = new ZipFile(destino, senha.toCharArray())) {
            zip.addFile(origem, parametros);
        }
    }

    /**
     * Extrai um arquivo de um zip protegido por senha para a pasta destino
     */
    public void descompactar(File zip, String arquivo, String destino, String senha) throws IOException {
        try (ZipFile z = new ZipFile(zip, senha.toCharArray())) {
            z.extractFile(arquivo, destino);
        }
    }

    /**
     * Extrai todos os arquivos do zip para a pasta destino
     */
    public void descompactar(File zip, String destino) throws IOException {
        try (ZipFile z = new ZipFile(zip)) {
            z.extractAll(destino);
        }
    }
}
