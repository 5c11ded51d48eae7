/*
 * Unchecked exception type that adds no fields or constructors of its own.
 */
package b;

public class ErroValidacao extends RuntimeException {

}
