/*
 * Runs a one-connection loopback HTTP server on a free port and points VersaoSagres at it through
 * system properties. It then checks that the version comes from the response's last line, and that
 * getVersao returns null once the server is closed even though the properties still name its port.
 */
package b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class VersaoSagresTest {

    @Test
    public void leAUltimaLinhaDaRespostaDoServidor() throws Exception {
        try (ServerSocket servidor = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try (Socket cliente = servidor.accept()) {
                    OutputStream saida = cliente.getOutputStream();
                    saida.write("HTTP/1.0 200 OK\r\n\r\n1.01\r\n".getBytes("UTF-8"));
                    // Shutting down output marks the end of the reply, and draining the request
                    // before closing keeps the client from losing the response.
                    cliente.shutdownOutput();
                    cliente.getInputStream().readAllBytes();
                } catch (Exception ex) {
                }
            });
            t.start();
            System.setProperty("sagres.versao.host", "127.0.0.1");
            System.setProperty("sagres.versao.porta", String.valueOf(servidor.getLocalPort()));
            assertEquals("1.01", new VersaoSagres().getVersao());
        }
        // sem servidor não há versão: o programa avisa que não pôde verificar
        assertNull(new VersaoSagres().getVersao());
    }
}
