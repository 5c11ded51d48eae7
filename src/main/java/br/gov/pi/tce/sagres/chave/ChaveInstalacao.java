/*
 * Holds the four text fields decoded from an installation key; the full constructor sets them
 * once, and with no setters they are only read afterwards.
 */
package br.gov.pi.tce.sagres.chave;

public class ChaveInstalacao {

    private String ug;
    private String nomeUg;
    private String ano;
    private String mesInicioVigencia;

    public ChaveInstalacao() {
    }

    /**
     * Values are stored as given, unchecked; ChaveManager.descriptografa passes them in the order
     * of the decoded text.
     */
    public ChaveInstalacao(String ug, String nomeUg, String ano, String mesInicioVigencia) {
        this.ug = ug;
        this.nomeUg = nomeUg;
        this.ano = ano;
        this.mesInicioVigencia = mesInicioVigencia;
    }

    public String getUg() {
        return ug;
    }

    public String getNomeUg() {
        return nomeUg;
    }

    public String getAno() {
        return ano;
    }

    public String getMesInicioVigencia() {
        return mesInicioVigencia;
    }
}
