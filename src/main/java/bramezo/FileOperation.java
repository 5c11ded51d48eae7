/*
 * Static helpers for the application's folder layout and file packaging, rooted at the working
 * directory. The layout has a Banco folder for key files, a folder per UG with exportacao and
 * importacao/1 to 14 subfolders, a resource folder and an xsd folder. ChaveInstalacao supplies the
 * UG and year used in export file names. gerarResource and main pack the listed XSD files into
 * resource1.zip, wrap that file into resource.zip and copy it to a target folder; copiarXSD
 * reverses both steps into the xsd folder and excluirXSD removes the result. geraHash writes an
 * MD5 digest of an export zip.
 */
package bramezo;

import b.ZipWriter;

import br.gov.pi.tce.sagres.chave.ChaveInstalacao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.ZipException;

public class FileOperation {
	
	public final static String BARRA = System.getProperty("file.separator");
	private final static String USER_FOLDER = System.getProperty("user.dir");
	/**
	 * USER_FOLDER and APP_FOLDER both read user.dir, so every folder built from them depends on
	 * the directory the program is started from.
	 */
	private final static String APP_FOLDER = System.getProperty("user.dir");
	private final static String RESOURCE_FOLDER = APP_FOLDER + BARRA + "resource";
	public final static String BANCO_FOLDER = USER_FOLDER + BARRA + "Banco";
	
	/**
	 * These names are resolved against RESOURCE_FOLDER_XSD when packing and against pastaXSD when
	 * deleting; Importar.xml is also the main XML returned by getArquivoXMLPrincipal.
	 */
	public final static String[] arquivosXSD = {"EmpenhoseRP.xsd",
	    "CadastrosAuxiliares.xsd",
	    "ContasCorrentes.xsd",
	    "LancamentosContabeis.xsd",
	    "tabelasInternas.xsd",
	    "Genericos.xsd",
	    "Importar.xml"};
	
	/**
	 * Fourteen entries, with index 0 for month 1; the last two match importacao subfolders 13 and
	 * 14 created by criarDiretoriosUG.
	 */
	public final static String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio",
		"Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro", "M13", "M14"};
	
	/**
	 * Fixed Windows absolute paths: RESOURCE_FOLDER_XSD is where gerarResource and main read the
	 * XSD files, and TARGET_FOLDER_XSD is where main copies the result.
	 */
	private final static String RESOURCE_FOLDER_XSD = "C:\\Sagres2014\\SagresCadastro\\xsd";
	private final static String TARGET_FOLDER_XSD = "C:\\Sagres2014\\SagresCadastro\\xsd\\resource";
	private final static String TARGET_VALIDATOR_FOLDER_XSD = "C:\\Sagres2014\\sagresvalidador\\resource";	
	
    public static void criarPastaBanco() throws IOException {
    	
    	File theDir = new File(BANCO_FOLDER);
		
		if (!theDir.exists()) {
			
			// mkdirs also creates missing parent folders; a false result means the folder could
			// not be created and is reported as IOException.
			boolean result = theDir.mkdirs();

			if(!result) {
				throw new IOException("Impossível cria a pasta: " + BANCO_FOLDER);
			}
    	}
		
	}
    
    /**
     * Copies the key file into the Banco folder under its own name only when no file of that name
     * is there, and returns true exactly when a copy was made, so an existing copy is never
     * overwritten. The Banco folder must already exist, as criarPastaBanco ensures.
     */
    public static boolean copiarChave(String arquivoChave) throws IOException {
    	File fo = new File(arquivoChave);
    	
    	String arqDest = BANCO_FOLDER  + BARRA
    					 + fo.getName();
    	
    	File fd = new File(arqDest);
    	
    	boolean r = fd.exists();
    	
    	if(!r) {
    		copyFile(fo, fd);
    	}
    	
    	return !r;
    }
    
    public static void copyFile(File sourceFile, File destFile)
	throws IOException {
    	// createNewFile throws IOException when the destination's folder does not exist.
    	if(!destFile.exists()) {
    		destFile.createNewFile();
    	}

    	FileChannel source = null;
    	FileChannel destination = null;

    	try {
    		source = new RandomAccessFile(sourceFile, "r").getChannel();
    		destination = new FileOutputStream(destFile).getChannel();

    		// The whole source is sent in one transferTo call from position 0 over its full size,
    		// and FileOutputStream replaces any earlier content of destFile.
    		long position = 0;
    		long count = source.size();

    		source.transferTo(position, count, destination);
    	} finally {
    		// Both channels are closed even when opening the destination or the transfer fails.
    		if(source != null) {
    			source.close();
    		}
    		if(destination != null) {
    			destination.close();
    		}
    	}
    }
    
    /**
     * mkdir creates only the last level, so path/ug must already exist, as criarDiretoriosUG makes
     * it; the File is returned whether or not creation succeeded.
     */
    public static File pastaExportacao(String path, ChaveInstalacao chave) {
    	File f = new File(path + BARRA + chave.getUg() + BARRA + "exportacao");
		
		if(!f.exists()){
			f.mkdir();
		}
    	return f;
    }
    
    public static String pastaXMLUG(ChaveInstalacao chave) {
    	// The trailing separator lets callers append names directly.
    	return USER_FOLDER + BARRA + chave.getUg() + BARRA;
    }
    
    /**
     * The name is cvd followed by UG, year and month. Unlike getNomeArquivoPC, the month is not
     * zero-padded, so month 3 ends the name in 3.pdf.
     */
    public static String getNomeArquivoCVD(ChaveInstalacao chave,  int mes){
	return pastaXMLUG(chave) +
               "exportacao" + BARRA +
               "cvd" + chave.getUg() +
               chave.getAno() + mes +
               ".pdf";
    
    }
    
    public static void criarDiretoriosUG(String ug){
	
	// Folders are created parent first because mkdir does not create parents.
	File dir = new File(USER_FOLDER + BARRA + ug);
	if(!dir.exists()){
	    dir.mkdir();
	}
	
	File exportacao = new File(dir.getAbsolutePath() + BARRA + "exportacao");
	
	if(!exportacao.exists()){
	    exportacao.mkdir();
	}
	
	File importacao = new File(dir.getAbsolutePath() + BARRA + "importacao");
	
	if(!importacao.exists()){
	    importacao.mkdir();
	}
	
	// f runs from 1 to 14, making one importacao subfolder per MESES entry, named by the unpadded
	// number that getPastaImportacao expects.
	for(int f=1; f<15; f++){
		File mes = new File(importacao.getAbsolutePath() + BARRA + String.valueOf(f));
		if(!mes.exists()){
		    mes.mkdir();
		}
	}
    }
    
    public static String getPastaExportacao(ChaveInstalacao chave){
    	return  pastaExportacao(USER_FOLDER, chave).getAbsolutePath();
    }
    
    public static String getNomeArquivoPC(ChaveInstalacao chave, int mes){
    	chave.getMesInicioVigencia();
		return getPastaExportacao(chave)+BARRA +
    		   chave.getUg() +
    		   (mes>=10?  mes : "0"+ mes) +
    		   chave.getAno() +
    		   "BM.zip";
    }
    
    public static String getArquivoXMLPrincipal(){
    	return  pastaXSD() + "Importar.xml";
    }
    
    /**
     * Matches the unpadded month folders made by criarDiretoriosUG, so mes 3 gives
     * .../importacao/3.
     */
    static String getPastaImportacao(ChaveInstalacao chave, int mes){
    	return  pastaXMLUG(chave)+
            	"importacao" + BARRA +
                mes;
    }
    
    public void gerarResource() {
    	// These locals shadow the static fields with the same names, so this method reads from
    	// user.dir/xsd/resource and copies to a different fixed target than main.
    	String RESOURCE_FOLDER = APP_FOLDER + BARRA + "xsd\\resource\\";
    	String TARGET_FOLDER_XSD = "C:\\Sagres2014\\sagresvalidador\\resource\\";
    	
    	String arquivoDados = RESOURCE_FOLDER + BARRA + "resource1.zip";
    	String arquivoDadosFonteFim = RESOURCE_FOLDER + BARRA + "resource.zip";
    	String arquivoDadosAlvoFim = TARGET_FOLDER_XSD + BARRA + "resource.zip";
    	
    	List<File> fls = new ArrayList<File>();
        for(String fileName : arquivosXSD){       	
            fileName = RESOURCE_FOLDER_XSD + BARRA+ fileName;
            fls.add(new File(fileName));
        }

         ZipWriter zip = new ZipWriter();
         try {
            // Packing has two stages: the XSD files go into resource1.zip, which finalizar
            // completes before the overload with a third string argument reads it back to produce
            // resource.zip. copiarXSD passes the same string to unpack it.
            zip.compactar(new File(arquivoDados), fls.toArray(new File[0]));
            zip.finalizar();

            zip.compactar(arquivoDadosFonteFim, arquivoDados, "123");
            
            File resourceSource = new File(arquivoDadosFonteFim);
    		File resourceTarget = new File(arquivoDadosAlvoFim);
    		
    		copyFile(resourceSource, resourceTarget);
         } catch(ZipException ex) {
            System.out.println(" ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
            ex.printStackTrace();
         } catch(IOException ex) {
            System.out.println("  ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
            ex.printStackTrace();
         }
    }
    
    public static void main(String args[]) {
    	
    	    	    	
    	// Same steps as gerarResource, but main uses the static folders: the zips go in
    	// user.dir/resource and the copy goes to TARGET_FOLDER_XSD.
    	String arquivoDados = RESOURCE_FOLDER + BARRA + "resource1.zip";
    	String arquivoDadosFonteFim = RESOURCE_FOLDER + BARRA + "resource.zip";
    	String arquivoDadosAlvoFim = TARGET_FOLDER_XSD + BARRA + "resource.zip";
    	
    	
    	List<File> fls = new ArrayList<File>();
		    for(String fileName : arquivosXSD){       	
		        fileName = RESOURCE_FOLDER_XSD + BARRA+ fileName;
		        fls.add(new File(fileName));
		    }

         ZipWriter zip = new ZipWriter();
         try {
            zip.compactar(new File(arquivoDados), fls.toArray(new File[0]));
            zip.finalizar();

            zip.compactar(arquivoDadosFonteFim, arquivoDados, "123");
            
            File resourceSource = new File(arquivoDadosFonteFim);
    		File resourceTarget = new File(arquivoDadosAlvoFim);
    		
    		copyFile(resourceSource, resourceTarget);
         } catch(ZipException ex) {
            System.out.println(" ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
            ex.printStackTrace();
         } catch(IOException ex) {
            System.out.println("  ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
            ex.printStackTrace();
         }
	}
    
    public static void copiarXSD(MainViewController mainView) throws ZipException, DataFormatException, IOException{
    	String arq = RESOURCE_FOLDER +  BARRA + "resource.zip";
    	String xsdFolder = pastaXSD();
    	
    	if(!new File(xsdFolder).exists()){
    		new File(xsdFolder).mkdirs();
    	}
    	System.out.println("Arquivo zip: " + arq);
    	System.out.println("xsdFolder: " + xsdFolder);
    	
    	ZipWriter zip = new ZipWriter();
    	String arquivoZip = "resource1.zip";
        // Reverses the packing: the resource1.zip entry is extracted from resource.zip into the
        // resource folder using the same third argument, its contents go into the xsd folder, and
        // the intermediate file is then deleted. Errors propagate to the caller, and the
        // intermediate file stays when extraction throws.
        zip.descompactar(new File(arq), arquivoZip, RESOURCE_FOLDER + BARRA, "123");
        zip.descompactar(new File(RESOURCE_FOLDER + BARRA + arquivoZip), xsdFolder);
        new File(RESOURCE_FOLDER + BARRA + arquivoZip).delete(); // delete o arquivo temporario 
    	
    }

    public static void excluirXSD(){
    	for(String fileName : arquivosXSD){       	
    		fileName = pastaXSD() + fileName;
    		new File(fileName).delete();
        }
    	// Importar.xml is also in arquivosXSD, so it is normally already gone by this point; the
    	// folder is removed only if nothing else is left in it, since File.delete does not remove
    	// non-empty directories.
    	new File(getArquivoXMLPrincipal()).delete();
    	new File(pastaXSD()).delete();
    }
    
    public static String pastaXSD() {
    	return APP_FOLDER + BARRA + "xsd"+ BARRA;
    }
    
    /**
     * Reads exactly the first 16 bytes, the length of an MD5 digest, so a shorter array throws.
     * Each byte is masked to 0..255 and split into its high and low hex digit, so byte -1 becomes
     * 255 and gives "ff" and byte 10 gives "0a", for 32 lowercase hex characters in all.
     */
    public static String converteMd5(byte[] codigo) {
    	String hexDigits = "0123456789abcdef";
    	StringBuffer sbuffer = new StringBuffer();
    	for(int i = 0; i < 16; i++) {
    		int j = codigo[i] & 0xFF;
    		sbuffer.append(hexDigits.charAt(j / 16));
    		sbuffer.append(hexDigits.charAt(j % 16));
    	}
    	return String.valueOf(sbuffer);
    }
    
    /**
     * Returns hash.txt in the UG export folder, or null when MD5 is unavailable or reading or
     * writing fails.
     */
    public static File geraHash(ChaveInstalacao chave, File arquivoZip, String nomeArquivo) {
		try {
		    File saida = new File(getPastaExportacao(chave) + BARRA + "hash.txt");
		    // The whole zip is loaded into memory before hashing.
		    byte[] arq = Files.readAllBytes(arquivoZip.toPath());
		    MessageDigest md5 = MessageDigest.getInstance("MD5");
		    byte[] resultado = md5.digest(arq);

		    String hash = converteMd5(resultado);
		    ArquivoTexto arqTexto = new ArquivoTexto(saida);
		    // Hash, file name and version are joined with no separator, so the hash is the first
		    // 32 characters of the written text.
		    arqTexto.gravar(hash + nomeArquivo + MainViewController.VERSAO_SAGRES);
		    return saida;

		}  catch (NoSuchAlgorithmException ex) {
		  return null;
		} catch (IOException ex) {
			System.out.println("Não foi possível gerar o arquivo Hash com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
		    return null;
		}
    }
}
