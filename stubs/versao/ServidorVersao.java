/*
 * Stand-in do servidor de versões do TCE-PI, que não pode ser acessado daqui.
 * Responde a GET /WebServiceSagres/versao/ com HTTP/1.0 cuja última linha é a
 * versão recebida e fecha a conexão.
 * Uso: java stubs/versao/ServidorVersao.java PORTA VERSAO
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ServidorVersao {

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String versao = args[1];
        try (ServerSocket servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Servidor de versões em " + servidor.getLocalSocketAddress() + ", versão " + versao);
            while (true) {
                try (Socket cliente = servidor.accept()) {
                    BufferedReader entrada = new BufferedReader(new InputStreamReader(cliente.getInputStream(), StandardCharsets.UTF_8));
                    String pedido = entrada.readLine();
                    for (String linha = pedido; linha != null && !linha.isEmpty(); ) {
                        linha = entrada.readLine();
                    }
                    String resposta = pedido != null && pedido.startsWith("GET /WebServiceSagres/versao/ ")
                            ? "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n" + versao + "\r\n"
                            : "HTTP/1.0 404 Not Found\r\n\r\n";
                    OutputStream saida = cliente.getOutputStream();
                    saida.write(resposta.getBytes(StandardCharsets.UTF_8));
                    saida.flush();
                    // fecha a saída e lê o resto do pedido antes de fechar, para não perder a resposta
                    cliente.shutdownOutput();
                    while (entrada.read() != -1) {
                    }
                }
            }
        }
    }
}
