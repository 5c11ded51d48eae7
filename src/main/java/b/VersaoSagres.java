/*
 * Fetches a version string over a raw socket by sending a minimal HTTP/1.0 GET and returning the
 * last line received. Host and port come from the sagres.versao.host and sagres.versao.porta
 * system properties, with port 80 as the default. Connection errors are printed, not thrown, and
 * the method then returns the last line read, or null if none was read.
 */
package b;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VersaoSagres {

    public String getVersao() throws UnknownHostException, IOException {
        Socket socket = null;
        Scanner entrada = null;
        PrintStream saida = null;
        String s = null;
        try {
            socket = new Socket(System.getProperty("sagres.versao.host", "versao.servidor.example"),
                    Integer.getInteger("sagres.versao.porta", 80));
            entrada = new Scanner(socket.getInputStream());
            saida = new PrintStream(socket.getOutputStream());
            // println adds a line separator after the embedded newline, and this produces the
            // blank line that ends the request headers.
            saida.println("GET /WebServiceSagres/versao/ HTTP/1.0\n");

            // Under HTTP/1.0 the server closes the connection after responding, so the loop ends
            // at end of stream and s keeps only the final line.
            while (entrada.hasNext()) {
                s = entrada.nextLine();
            }
            entrada.close();
            saida.close();
            try {
                socket.close();
                return s;
            } catch (IOException ex) {
                Logger.getLogger(VersaoSagres.class.getName()).log(Level.SEVERE, null, ex);
                return s;
            }
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            System.out.println("Servidor desconhecido.");
        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("Erro ao enviar/receber dados.");
        }

        System.out.println(s);
        return s;
    }
}
