/*
 * Describes one data file by grouping attribute entries by the check applied to them: counting,
 * summing, CPF/CNPJ checks, CPF comparisons, competence-month checks and UG code checks. Each add
 * method appends a new Atributo, holding a description and an address, to its own list. The lists
 * keep insertion order and allow duplicates, and because they are public, callers can also read or
 * change them directly.
 */
package bramezo;

import java.util.ArrayList;
import java.util.List;

public class DescritorArquivo {

    public String arquivo;
    public List<Atributo> contar = new ArrayList<Atributo>();
    public List<Atributo> somar = new ArrayList<Atributo>();
    public List<Atributo> checarCPFCNPJ = new ArrayList<Atributo>();
    public List<Atributo> compararCPF = new ArrayList<Atributo>();
    public List<Atributo> checarMesCompetencia = new ArrayList<Atributo>();
    public List<Atributo> checarCodigoUG = new ArrayList<Atributo>();

    public void addSomar(String descricao, String endereco) {
        somar.add(new Atributo(descricao, endereco));
    }

    public void addContar(String descricao, String endereco) {
        contar.add(new Atributo(descricao, endereco));
    }

    public void addChecarCPFCNPJ(String descricao, String endereco) {
        checarCPFCNPJ.add(new Atributo(descricao, endereco));
    }

    public void addCompararCPF(String descricao, String endereco) {
        compararCPF.add(new Atributo(descricao, endereco));
    }

    public void addChecarMesCompetencia(String descricao, String endereco) {
        checarMesCompetencia.add(new Atributo(descricao, endereco));
    }

    public void addChecarCodigoUG(String descricao, String endereco) {
        checarCodigoUG.add(new Atributo(descricao, endereco));
    }

    /**
     * As an inner class, each Atributo holds a reference to its DescritorArquivo, so code outside
     * this class needs an outer instance to create one.
     */
    public class Atributo {
        public String descricao;
        public String endereco;

        public Atributo(String descricao, String endereco) {
            this.descricao = descricao;
            this.endereco = endereco;
        }
    }
}
