package b;

/**
 * Verifica um CPF (11 dígitos) ou CNPJ (14 dígitos) pelos dígitos verificadores
 */
public class ValidadorCPFCNPJ {

    private final String numero;

    public ValidadorCPFCNPJ(String numero) {
        this.numero = numero;
    }

    public void validar() throws ErroValidacao {
        // Rejects anything but exactly 11 or 14 digits, and any number made of one repeated digit,
        // such as 11111111111.
        if (numero == null || !numero.matches("\\d{11}|\\d{14}") || numero.matches("(\\d)\\1*")) {
            throw new ErroValidacao();
        }
        // CPF uses 10..2 for the first digit and 11..2 for the second. CNPJ uses 5..2,9..2 and
        // then 6..2,9..2. Offset 1 skips the first weight.
        int[] pesos = numero.length() == 11
                ? new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2}
                : new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        int n = numero.length() - 2;
        if (digito(n, pesos, 1) != numero.charAt(n) - '0' || digito(n + 1, pesos, 0) != numero.charAt(n + 1) - '0') {
            throw new ErroValidacao();
        }
    }

    // dígito verificador dos primeiros n algarismos, com os pesos a partir de inicio
    private int digito(int n, int[] pesos, int inicio) {
        int soma = 0;
        for (int i = 0; i < n; i++) {
            soma += (numero.charAt(i) - '0') * pesos[inicio + i];
        }
        int resto = soma % 11;
        // A remainder of 0 or 1 gives digit 0. For 529982247, the sum is 295 and 295 % 11 = 9, so
        // the digit is 11 - 9 = 2.
        return resto < 2 ? 0 : 11 - resto;
    }
}
