package b;

import static org.junit.Assert.fail;

import org.junit.Test;

public class cTest {

    @Test
    public void aceitaCPFeCNPJComDigitosCorretos() {
        new c("52998224725").f();
        new c("11144477735").f();
        new c("11222333000181").f();
    }

    @Test
    public void recusaDigitosErradosTamanhoETextoInvalidos() {
        String[] invalidos = {"52998224715", "52998224724", "11222333000191", "11222333000182",
            "11111111111", "5299822472", "529.982.247-25", "", null};
        for (String numero : invalidos) {
            try {
                new c(numero).f();
                fail("aceitou " + numero);
            } catch (ErroValidacao ex) {
            }
        }
    }
}
