/*
 * Checks that ValidadorCPFCNPJ accepts correctly checked CPF and CNPJ numbers and rejects each
 * listed malformed or wrongly checked one.
 */
package b;

import static org.junit.Assert.fail;

import org.junit.Test;

public class ValidadorCPFCNPJTest {

    @Test
    public void aceitaCPFeCNPJComDigitosCorretos() {
        // For 52998224725, the first nine digits weighted 10 down to 2 sum to 295; 295 mod 11 is
        // 9, so the first check digit is 11 - 9 = 2.
        new ValidadorCPFCNPJ("52998224725").validar();
        new ValidadorCPFCNPJ("11144477735").validar();
        new ValidadorCPFCNPJ("11222333000181").validar();
    }

    @Test
    public void recusaDigitosErradosTamanhoETextoInvalidos() {
        String[] invalidos = {"52998224715", "52998224724", "11222333000191", "11222333000182",
            "11111111111", "5299822472", "529.982.247-25", "", null};
        for (String numero : invalidos) {
            try {
                new ValidadorCPFCNPJ(numero).validar();
                fail("aceitou " + numero);
            } catch (ErroValidacao ex) {
            }
        }
    }
}
