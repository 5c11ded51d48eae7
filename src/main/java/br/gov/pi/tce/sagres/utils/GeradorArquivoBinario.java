/*
 * Writes one object with Java serialization to a ".dat" file, creates the target directory first
 * when it is missing, and returns the written File.
 */
package br.gov.pi.tce.sagres.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class GeradorArquivoBinario {
    
    public static Object gravaObjeto(String path, String nomeArquivo, Object obj) throws FileNotFoundException, IOException{
        try {
            if(pathNaoExiste(path)) {
                criar(path);
            }           
            
        } catch(IOException i) {
            throw i;
        }
        
        // The path is joined without a separator, so it must end with one: path "dados/" and name
        // "x" give "dados/x.dat". Any earlier file with that name is deleted first, and obj must
        // be Serializable or writeObject throws.
        File arquivoSelecionado = new File(path + nomeArquivo + ".dat");
        arquivoSelecionado.delete();
        FileOutputStream out = new FileOutputStream(arquivoSelecionado);
	ObjectOutputStream s = new ObjectOutputStream(out);
        s.writeObject(obj);
	s.flush();
	s.close();
        out.close();
        return arquivoSelecionado;        
    }
    
    private static void criar(String path) throws IOException{
       File diretorio = new File(path);
       diretorio.mkdirs();     
    }
    
    private static boolean pathNaoExiste(String path) {
        File diretorio = new File(path);
        return !diretorio.exists();
    }
}
