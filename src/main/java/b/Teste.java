/*
 * Returns a fixed string from its single instance method.
 */
package b;

public class Teste {
	
	public String getTeste(){
		return "TESTE123";
	}

}
