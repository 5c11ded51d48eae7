/*
 * Checked exception that only passes its message up to Exception.
 */
package b;

public class ChaveInvalidaException extends Exception {

    public ChaveInvalidaException(String mensagem) {
        super(mensagem);
    }
}
