package b;

/**
 * Senha do arquivo da prestação de contas, a mesma que o TCE-PI usa para abri-lo
 */
public class SenhaZip {

    private static final String SENHA = "Sagres2014#PC";

    public String gerarSenha() {
        return SENHA;
    }
}
