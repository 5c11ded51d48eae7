/*
 * Reads a serialized byte array from the given file, takes its first 12 bytes as the GCM nonce and
 * the rest as ciphertext with tag, and decrypts it once, in the constructor, with an AES key made
 * from the SHA-256 digest of a fixed string. The decrypted bytes are kept in dados, and
 * descriptografa later splits them into a ChaveInstalacao. A file without a byte array, or one
 * that fails decryption, ends as ChaveInvalidaException, so an instance exists only when
 * decryption succeeded.
 */
package br.gov.pi.tce.sagres.chave;

import b.ChaveInvalidaException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Lê a chave de instalação (.dat) emitida pelo TCE-PI: um byte[] gravado por
 * GeradorArquivoBinario, com o vetor de inicialização (12 bytes) seguido dos
 * dados "ug;nomeUg;ano;mesInicioVigencia" cifrados com AES/GCM.
 */
public class ChaveManager {

    private static final String SEGREDO = "TCE-PI/SAGRES-2014/chave-de-instalacao";
    private static final int TAMANHO_IV = 12;

    private final byte[] dados;

    public ChaveManager(String arquivo) throws FileNotFoundException, IOException, ClassNotFoundException, ChaveInvalidaException {
        Object obj;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(arquivo))) {
            obj = in.readObject();
        }
        // An array of 12 bytes or fewer leaves no room for ciphertext after the nonce, so it is
        // rejected before any decryption.
        if (!(obj instanceof byte[]) || ((byte[]) obj).length <= TAMANHO_IV) {
            throw new ChaveInvalidaException("Arquivo '" + arquivo + "' não contém uma chave de instalação");
        }
        byte[] cifrado = (byte[]) obj;
        try {
            // SHA-256 yields 32 bytes, so the cipher runs as AES-256.
            byte[] segredo = MessageDigest.getInstance("SHA-256").digest(SEGREDO.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(segredo, "AES"),
                    new GCMParameterSpec(128, Arrays.copyOf(cifrado, TAMANHO_IV)));
            // GCM checks the 128-bit tag while decrypting; wrong or altered data throws here, so
            // dados only ever holds text that passed the check.
            dados = cipher.doFinal(cifrado, TAMANHO_IV, cifrado.length - TAMANHO_IV);
        } catch (GeneralSecurityException ex) {
            throw new ChaveInvalidaException("Chave de instalação inválida: " + arquivo);
        }
    }

    public ChaveInstalacao descriptografa() throws UnsupportedEncodingException {
        // Fewer than four fields raises ArrayIndexOutOfBoundsException, and extra ones are
        // ignored; split drops trailing empty strings, so "a;b;c;" yields three fields and fails.
        String[] campos = new String(dados, "UTF-8").split(";");
        return new ChaveInstalacao(campos[0], campos[1], campos[2], campos[3]);
    }
}
