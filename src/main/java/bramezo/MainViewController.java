/*
 * Main-window controller for a JavaFX desktop tool that validates a month's XML files for a
 * selected management unit (UG) and then packages them. At startup it loads installation keys from
 * the bank folder into the UG combo. It also checks the remote latest version and keeps asking for
 * a key file until one UG is loaded. Validation copies XSD files, checks that CPFs match across
 * files, and validates each file into a result row, filling mapErros and temErro. statusBotoes
 * then enables either package generation or the PDF inconsistency report, which reads mapErros, so
 * validation must run first. Changing the UG or month clears the results and disables both buttons
 * again.
 */
package bramezo;

import a.AbstractPdfDocument;

import b.SenhaZip;
import b.VersaoSagres;
import b.ZipWriter;
import b.ChaveInvalidaException;

import br.gov.pi.tce.sagres.chave.ChaveInstalacao;
import br.gov.pi.tce.sagres.chave.ChaveManager;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.awt.Desktop;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.zip.DataFormatException;
import java.util.zip.ZipException;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Dialogs;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.effect.Reflection;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.transform.Rotate;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.log4j.Logger;

/**
 * FXML injects the annotated fields before initialize runs; the handle* methods are bound as
 * actions in the view.
 */
public class MainViewController implements Initializable {

    /**
     * Total locked width, in PDF points, of every table in the inconsistency report.
     */
    private final int WIDTH = 520;
    /**
     * Compared against the remote latest version in initialize and shown in the status bar; a
     * mismatch only warns and does not block use.
     */
    public static String VERSAO_SAGRES = "1.01";
    public static String DATA_ATUALIZACAO = "30/03/2014";

    /**
     * log4j logger used for compression, CVD and file-opening failures; other catches log through
     * java.util.logging instead.
     */
    private Logger logger = Logger.getLogger(MainViewController.class);
    
    @FXML
    private Label label;
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private VBox box;
    @FXML
    private GridPane grid;
    /**
     * The injected instance is discarded by fillUGs, which puts a new combo in the grid;
     * afterwards items are ChaveInst wrappers.
     */
    @FXML
    private ComboBox cbUnidadeGestora;
    /**
     * Holds FileOperation.MESES in order, so selected index + 1 is the month number used
     * everywhere.
     */
    @FXML
    private ComboBox cbMes;
    @FXML
    private TextField txtAno;
    @FXML
    private HBox statusBar;
    @FXML
    private Button btnValidar;
    @FXML
    private Button btnGerarPC;
    @FXML
    private Button btnIUG;
    @FXML
    private TabPane tabPane2;
    @FXML
    private Button btnRelErro;
    /**
     * Reset at the start of each validation; set when there is no data, the user cancels, or any
     * file fails in linha; decides which button statusBotoes enables.
     */
    private boolean temErro;
    private boolean status = true;

    /**
     * Filled only with files that failed validation; LinkedHashMap keeps validation order for the
     * PDF report; null until the first validation that gets past the CPF check.
     */
    private Map<DescritorArquivo, XML.ListErro> mapErros;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // One Reflection effect instance is shared by the three buttons.
        Reflection r = new Reflection();
        btnGerarPC.setEffect(r);
        btnValidar.setEffect(r);
        btnIUG.setEffect(r);
        // Both action buttons start disabled until a validation has run.
        statusBotoes(false, false);
        fillUGs();
        fillMes();
        scrollPane.prefWidthProperty().bind(tabPane2.widthProperty());
        box.prefWidthProperty().bind(scrollPane.widthProperty());
        LayoutAnimator ly = new LayoutAnimator();
        ly.observe(box.getChildren());
        // If getVersao yields null, the equals call throws NullPointerException, which the second
        // catch turns into a "could not check version" warning; an IOException is only logged.
        VersaoSagres versao = new VersaoSagres();
        try {
            String ultimaVersao = versao.getVersao();
            if(!ultimaVersao.equals(VERSAO_SAGRES)){
                mensagem("Atualize o Validador Sagres para versão " + ultimaVersao + ".\nPrestações de contas geradas na versão " + VERSAO_SAGRES + " não poderão ser entregues!",
                        "Versão " + VERSAO_SAGRES + " desatualizada.");
            }   
          
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        }catch (NullPointerException ex){
            mensagem("Não foi possível verificar a existencia de uma nova versão, certifique-se de que está utilizando a ultima versão do Validador Sagres 2014.\nPrestações de contas geradas em versões anteriores não poderão ser entregues!", "Falha na verificação de uma nova versão");
        }
        // fillUGs leaves the selection empty when the bank folder is new or holds no usable key.
        if (cbUnidadeGestora.getSelectionModel().isEmpty()) {
            mensagemErro("Não existem unidades gestoras cadastradas.\nSelecione uma chave de instalação para cadastrar\numa nova unidade gestora", "Atenção");            
            // Keeps asking for an installation key until a UG is registered; exits if the user cancels
            while (cbUnidadeGestora.getSelectionModel().isEmpty()) {            
              // chooseFile returns false only when the file dialog is cancelled; any chosen file,
              // even an invalid one, returns true and the loop asks again.
              if(!chooseFile()){                   
                   System.exit(0);
              }
            }           
        }
        
    }

    @FXML
    private void handleValidar(ActionEvent event) throws IOException {
        
        temErro = false;

        FileOperation.criarDiretoriosUG(getChaveSelecionada().getUg());
        int mes = getMesSelecionado();
        File folder = new File(pastaImportacao());
        // A missing or empty import folder counts as no data; temErro stays true so package
        // generation remains disabled.
        if (!folder.exists() || folder.listFiles().length == 0) {
            temErro = true;
            // MESES is zero-based while mes is 1-based, hence mes-1; month 3 shows MESES[2].
            mensagem("Não existe informações para mês e UG selecionados", "Mês: " + FileOperation.MESES[mes-1] + "\n" + "UG: " + getChaveSelecionada().getUg() + " - " + getChaveSelecionada().getNomeUg());
        } else if (pergunta("Iniciar validação para mês e UG selecionados?", "Mês: " + FileOperation.MESES[mes-1] + "\n" + "UG: " + getChaveSelecionada().getUg() + " - " + getChaveSelecionada().getNomeUg())) {
            // Old result rows are removed before the new run adds its own.
            box.getChildren().clear();
            boolean xsdCopiado = false;
            // Any of the three exceptions leaves xsdCopiado false; the XSD folder is then deleted
            // so a partial copy is not left behind.
            try {
                FileOperation.copiarXSD(this);
                xsdCopiado = true;
            } catch (ZipException ex) {
                java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (DataFormatException ex) {
                java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (!xsdCopiado) {
                mensagemErro("Não foi possível copiar os arquivos XSD para a validação", "Erro na validação");
                FileOperation.excluirXSD();
                statusBotoes(false, false);
                return;
            }
            // Runs before any file is validated; a mismatch aborts with both buttons disabled.
            if(!checarCPF(GerarCVD.descritoresXML())){
                mensagem("Os CPF´s dos elementos PrestacaoContas devem ser iguais em toso os arquivos XML", "CPF do gestor diferente");
                FileOperation.excluirXSD();
                statusBotoes(false, false);
                return;
            }
            // A fresh map per run, so the report never mixes files from an earlier validation.
            mapErros = new LinkedHashMap<>();
            // Each file is validated synchronously inside linha on the UI thread; linha also sets
            // temErro and mapErros.
            for (DescritorArquivo arqDescritor : GerarCVD.descritoresXML()) {
                HBox linha = linha(arqDescritor);
                linha.prefWidthProperty().bind(box.widthProperty());
                box.getChildren().add(linha);
            }
            // XSDs are only needed during validation and are deleted once all rows are built.
            FileOperation.excluirXSD();
            if(!(box.getChildren().isEmpty())){
                // Caps the box at 100 times the current height of the first row, and insets it 3
                // px from each side of the scroll pane.
                box.setMaxHeight(100 * ((HBox) box.getChildren().get(0)).getHeight());
                box.setLayoutX(3);
                box.setMaxWidth(scrollPane.getPrefWidth() - 6);
            }
        } else {
            temErro = true;
        }
        // temErro false enables Gerar PC and disables the report; true does the reverse.
        statusBotoes(true, temErro);
    }

    @FXML
    private void handleGerarPC(ActionEvent event) {
        String nomeArqCVD = null;
        // The writer is finalized whether or not compression succeeded, and a failed archive is
        // deleted.
        ZipWriter z = new ZipWriter();
        File arquivoZip = new File(FileOperation.getPastaExportacao(getChaveSelecionada()) + FileOperation.BARRA + "arquivos.zip");
        boolean compactado = false;
        try {
            z.compactar(arquivoZip, arquivos());
            compactado = true;
        } catch (ZipException ex) {
            logger.info(ex);
        } catch (IOException ex) {
            logger.info(ex);
        }
        z.finalizar();
        if (!compactado) {
            arquivoZip.delete();
            mensagemErro("Não foi possível compactar os arquivos XML.\nVerifique se o sistema possui permissão de escrita na pasta de Exportação.", "Não foi possível gerar a prestação de contas");
            return;
        }
        // XSD copy failures are only logged; CVD generation is still attempted.
        try {
            FileOperation.copiarXSD(this);
        } catch (ZipException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DataFormatException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // nomeArqCVD is set before GerarCVD runs, so the later File and dialogs refer to the
            // same path.
            nomeArqCVD = FileOperation.getNomeArquivoCVD(getChaveSelecionada(), getMesSelecionado());
            GerarCVD gerarCVD = new GerarCVD(getChaveSelecionada(), getMesSelecionado(), cbUnidadeGestora.getSelectionModel().getSelectedItem().toString(), nomeArqCVD, FileOperation.getPastaImportacao(getChaveSelecionada(), getMesSelecionado()));
            gerarCVD.go();            
        } catch (Exception ex) {
            logger.info(ex);
            arquivoZip.delete();
            FileOperation.excluirXSD();
            mensagemErro(ex.toString(), "Não foi possível gerar o Comprovante de Validação de Dados");
            return;
        }
        int mes = getMesSelecionado();
        // The hash entry name is UG + two-digit month + year + "BM.zip". For example, month 3
        // becomes "03" and month 11 stays "11".
        File arquivoHash = FileOperation.geraHash(getChaveSelecionada(), arquivoZip, getChaveSelecionada().getUg() + (mes >= 10 ? mes : "0" + mes) + getChaveSelecionada().getAno() + "BM.zip");
        ZipWriter zip = new ZipWriter();
        File arquivoDados = new File(FileOperation.getPastaExportacao(getChaveSelecionada()) + FileOperation.BARRA + "dados.zip");
        File arquivoCVD = new File(nomeArqCVD);
        File[] files = {arquivoZip, arquivoHash, arquivoCVD};
        String nomeArquivoPC = FileOperation.getNomeArquivoPC(getChaveSelecionada(), getMesSelecionado());
        boolean gerado = false;
        try {
            // The same writer packs dados.zip from the zip, hash and CVD, then is finalized before
            // being reused for the password-protected PC file.
            zip.compactar(arquivoDados, files);    
            zip.finalizar();
            zip.compactar(nomeArquivoPC, arquivoDados.getAbsolutePath(), new SenhaZip().gerarSenha());
            gerado = true;
        } catch (ZipException ex) {
            System.out.println(" ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
        } catch (IOException ex) {
            System.out.println("  ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
        }
        // Intermediate files are removed whether or not the PC file was produced; the CVD file and
        // the PC file remain.
        arquivoHash.delete();
        arquivoDados.delete();
        arquivoZip.delete();
        FileOperation.excluirXSD();
        if (!gerado) {
            mensagemErro("Não foi possível gerar o arquivo com os dados da exportação.\nVerifique se o sistema possui permissão de escrita na pasta de Exportação.", "Não foi possível gerar a prestação de contas");
            return;
        }

        mensagem(" Prestação de contas: " + nomeArquivoPC + "\nPara verificar o Comprovante de Validação de Dados veja o arquivo: \n" + nomeArqCVD, "Geração da PC concluída com sucesso!");
        // The CVD path is passed as the message and the question as the title; OK opens it with
        // the system's default application.
        if (pergunta(nomeArqCVD, "Deseja abrir o arquivo de Comprovante de Validação de Dados - CVD")) {
            try {
                Desktop.getDesktop().open(new File(nomeArqCVD));
            } catch (IOException ex) {
                logger.info(ex);
            }
        }
    }

    /**
     * Also invoked with a null event by the combo handler installed in fillUGs; fills the year
     * from the key, then resets the status bar and results.
     */
    @FXML
    public void handleUGAction(ActionEvent event) {
        ChaveInstalacao chave = getChaveSelecionada();
        txtAno.setText(chave.getAno());
        makeStatusBar();
    }

    /**
     * The year parse works only as a gate: a non-numeric year returns without clearing the
     * results; otherwise the value is unused.
     */
    @FXML
    public void handleMesAction(ActionEvent event) {
        int ano = 0;
        try {
            ano = Integer.parseInt(txtAno.getText());
        } catch (Exception e) {
            return;
        }
        makeStatusBar();
    }

    /**
     * Installs an extra key; the boolean result of chooseFile is not needed here.
     */
    @FXML
    private void handleIUGAction(ActionEvent event) {
        chooseFile();
    }

    /**
     * Builds the PDF from mapErros in the selected month's import folder, then opens the file with
     * the desktop's default viewer.
     */
    @FXML
    private void handleRelErro(ActionEvent event) {
        final String pathMes = FileOperation.getPastaImportacao(getChaveSelecionada(), getMesSelecionado());
        String fileName = pathMes + FileOperation.BARRA + "Relatorio de Insconsistencia.pdf";
        new AbstractPdfDocument(fileName, "Relatório de Inconsistência") {
            @Override
            public void createPdf() throws DocumentException, IOException {
                // para and document come from AbstractPdfDocument.
                Paragraph p2 = para("Prestação de contas: " + pathMes);
                p2.setSpacingAfter(30);
                document.add(p2);
                Font font1 = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
                Font font2 = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
                // For each failed file, writes a blank line, a gray header row with the file name,
                // and then a two-column table.
                for (Map.Entry<DescritorArquivo, XML.ListErro> h : mapErros.entrySet()) {
                    document.add(new Paragraph(" "));
                    PdfPTable tableA = new PdfPTable(1);
                    tableA.setTotalWidth(WIDTH);
                    tableA.setLockedWidth(true);
                    PdfPCell pdfPCell = new PdfPCell(new Paragraph("Arquivo: " + h.getKey().arquivo + ".xml", font1));
                    pdfPCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    tableA.addCell(pdfPCell);
                    document.add(tableA);

                    PdfPTable table = new PdfPTable(2);
                    table.setTotalWidth(WIDTH);
                    table.setLockedWidth(true);
                    // A 5:19 ratio on 520 points gives Tipo about 108 and Mensagem about 412
                    // points.
                    table.setWidths(new float[]{5, 19});

                    PdfPCell pdfPCell1 = new PdfPCell(new Paragraph("Tipo", font2));
                    pdfPCell1.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    table.addCell(pdfPCell1);

                    PdfPCell pdfPCell2 = new PdfPCell(new Paragraph("Mensagem", font2));
                    pdfPCell2.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    table.addCell(pdfPCell2);

                    XML.ListErro l = h.getValue();
                    // One row per error: its type in the first column and its message in the
                    // second.
                    for (XML.Erro i : l) {
                        PdfPCell cellTipo = new PdfPCell(new Paragraph(i.getTipoErro().toString(), font2));
                        table.addCell(cellTipo);
                        table.addCell(new PdfPCell(new Paragraph(i.getMensagem(), font2)));
                    }
                    document.add(table);
                }
            }

            @Override
            public String getUnidadeGestora() {
                // The selected item's toString, which ChaveInst renders as "ug - name".
                return cbUnidadeGestora.getSelectionModel().getSelectedItem().toString();
            }

            @Override
            public String getNomeArquivoPrestacaoContas() {
                return FileOperation.getNomeArquivoPC(getChaveSelecionada(), getMesSelecionado());
            }
        };
        try {
            Desktop.getDesktop().open(new File(fileName));
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Error dialog with no owner window, always headed "Atenção".
     */
    private void mensagemErro(String mensagem, String titulo) {
        Dialogs.showErrorDialog(null, mensagem, titulo, "Atenção");
    }
    

    /**
     * Shows an information dialog owned by a fresh application-modal stage with size limits and an
     * initial height of 500.
     */
    private void mensagem(String mensagem, String titulo) {
        Stage dialogStage = new Stage();
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setResizable(true);
        dialogStage.setMinWidth(50);
        dialogStage.setMinHeight(50);
        dialogStage.setMaxWidth(1000);
        dialogStage.setMaxHeight(1000);
        dialogStage.setResizable(true);
        dialogStage.setHeight(500);
        Dialogs.showInformationDialog(dialogStage, mensagem, titulo, "Atenção");
    }

    /**
     * True only for OK; Cancel or any other response gives false.
     */
    private boolean pergunta(String mensagem, String titulo) {
        Dialogs.DialogResponse response = Dialogs.showConfirmDialog(null, mensagem, titulo, "Atenção", Dialogs.DialogOptions.OK_CANCEL);
        return response.equals(Dialogs.DialogResponse.OK);
    }
    
  
    /**
     * Rebuilds the UG combo from scratch and puts the new one at column 1, row 0, so repeated
     * calls never duplicate items. The parent must be a GridPane. Regular files in the bank folder
     * are read as keys and subfolders are skipped. Load errors are collected and shown together in
     * one dialog.
     */
    private void fillUGs() {
        StringBuilder erros = new StringBuilder();
        ((GridPane) cbUnidadeGestora.getParent()).getChildren().remove(cbUnidadeGestora);
        cbUnidadeGestora = new ComboBox();
        cbUnidadeGestora.setPrefWidth(cbMes.getPrefWidth());
        // Selecting a UG forwards to handleUGAction, which clears the results for the new unit.
        cbUnidadeGestora.setOnAction(new EventHandler() {

            @Override
            public void handle(Event t) {
                handleUGAction(null);
            }
        });
        grid.add(cbUnidadeGestora, 1, 0);
        File folder = new File(FileOperation.BANCO_FOLDER);
        // A newly created folder has no keys, so the combo stays empty and initialize prompts for
        // one.
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            for (final File fileEntry : folder.listFiles()) {
                if (fileEntry.isFile()) {
                    ChaveManager cm;
                    ChaveInst chave = null;
                    try {
                        cm = new ChaveManager(fileEntry.getAbsolutePath());
                    } catch (FileNotFoundException ex) {
                        // A failure on one file skips only that file; the rest are still loaded.
                        erros.append("1-").append(ex.toString());
                        continue;
                    } catch (IOException ex) {
                        erros.append("Arquivo '").append(fileEntry).append("' não contém uma chave válida");
                        continue;
                    } catch (ClassNotFoundException ex) {
                        erros.append("3-").append(ex.toString());
                        continue;
                    } catch (ChaveInvalidaException ex) {
                        erros.append("4-").append(ex.toString());
                        continue;
                    }
                    try {
                        // The decrypted key is wrapped in ChaveInst so the combo shows "ug -
                        // name", and its UG directories are created.
                        chave = new ChaveInst(cm.descriptografa());
                        FileOperation.criarDiretoriosUG(chave.chave.getUg());
                    } catch (UnsupportedEncodingException ex) {
                        erros.append("Codificação não suportada");
                    }
                    cbUnidadeGestora.getItems().add(chave);
                }
            }
            // selectFirst changes the combo value, which fires the onAction handler above, so the
            // year and status bar follow the first key; on an empty list nothing is selected.
            cbUnidadeGestora.getSelectionModel().selectFirst();
            if (erros.length() > 0) {
                mensagemErro(erros.toString(), "Ocorreram erros");
            }
        }
    }

    /**
     * The first month is preselected, so getMesSelecionado returns 1 by default.
     */
    private void fillMes() {
        cbMes.getItems().clear();
        cbMes.getItems().addAll(Arrays.asList(FileOperation.MESES));
        cbMes.getSelectionModel().selectFirst();
    }

    /**
     * Validates one XML file against the copied XSDs for the selected month and UG, and prints
     * sums, counts and timings to the console. It returns a row whose link shows totals on success
     * or the error list on failure. The UG code must parse as an integer, or Integer.valueOf
     * throws.
     */
    private HBox linha(DescritorArquivo arqDescritor) {
        XML xml = new XML(arqDescritor, pastaImportacao(), FileOperation.pastaXSD());
        // Each "Inicio" call restarts the timer; the next labelled call prints the seconds since
        // then.
        Timer.elapsed("Inicio");
        xml.validar(getMesSelecionado(), Integer.valueOf(getChaveSelecionada().getUg()));        
        Timer.elapsed("Validagem");
        Timer.elapsed("Inicio");
        for(Map.Entry<DescritorArquivo.Atributo, BigDecimal> h : xml.getSoma().entrySet()){
            System.out.println(h.getKey().descricao + ": " + h.getValue());
        }        
        Timer.elapsed("Somagem");
        Timer.elapsed("Inicio");
        for(Map.Entry<DescritorArquivo.Atributo, Integer> h : xml.getConta().entrySet()){
            System.out.println(h.getKey().descricao + ": " + h.getValue());
        }        
        Timer.elapsed("Contagem");
        
        // Kept final so the anonymous handler can capture it.
        final XML.ListErro erros = xml.getErros();
        Hyperlink newInfo;
        if(erros.isEmpty()){
            newInfo = new Hyperlink("Arquivo validado com sucesso");
            newInfo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e){
                    new Results().showTotais(xml);
                }
            });
        }else{
            // One failing file is enough to block package generation for the whole run.
            temErro = true;
            newInfo = new Hyperlink("Arquivo inválido");
            newInfo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e){
                    new Results().showErros(erros);
                }
            });
            mapErros.put(arqDescritor, erros);
        }
        return makeLine(arqDescritor.arquivo, newInfo);
    }

    /**
     * The label grows to take all spare width, pushing the link to the right edge; the
     * constructor's spacing of 2 is replaced by 1.
     */
    private HBox makeLine(String captionXML, Labeled newInfo) {
        Label lbXML = new Label(captionXML);
        HBox h = new HBox(2.0);
        h.setSpacing(1);
        h.getChildren().add(lbXML);
        h.getChildren().add(newInfo);
        HBox.setHgrow(lbXML, Priority.ALWAYS);
        lbXML.setMaxWidth(Double.MAX_VALUE);
        return h;
    }

    private String pastaImportacao() {
        return FileOperation.getPastaImportacao(getChaveSelecionada(), getMesSelecionado());
    }

    /**
     * Unwraps the selected ChaveInst; a UG must be selected, or the null item makes this call
     * throw.
     */
    private ChaveInstalacao getChaveSelecionada() {
        ChaveInst chave = (ChaveInst) cbUnidadeGestora.getSelectionModel().getSelectedItem();
        return chave.getMinhaChave();
    }

    /**
     * Replaces the status bar content with the version and update labels in a box at least 316 px
     * wide. It then clears the results and disables both buttons, so any change of UG or month
     * requires a new validation.
     */
    private void makeStatusBar() {
        Label versao = new Label("Versão: " + VERSAO_SAGRES);
        Label dtAtualizacao = new Label("Atualização: " + DATA_ATUALIZACAO);
        HBox temp = new HBox();
        temp.setSpacing(statusBar.getSpacing());
        double w = 316;
        
        temp.setMinSize(w, Double.NEGATIVE_INFINITY);
        temp.getChildren().addAll(versao, dtAtualizacao);
        statusBar.getChildren().clear();
        statusBar.getChildren().addAll(temp);
        box.getChildren().clear();
        statusBotoes(false, false);
    }


    /**
     * With no selection the index is -1, giving 0.
     */
    private int getMesSelecionado() {
        return cbMes.getSelectionModel().getSelectedIndex() + 1;
    }

    private File[] arquivos() {
        File folder = new File(pastaImportacao());
        return folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Case-sensitive match on names ending in "xml": "a.xml" is accepted and "a.XML"
                // is rejected.
                return pathname.getName().matches("^.*xml$");
            }
        });
    }

    /**
     * (false, any) disables both buttons; (true, false) enables only Gerar PC; (true, true)
     * enables only the error report.
     */
    private void statusBotoes(boolean temRel, boolean temErro) {
        btnGerarPC.setDisable(!temRel || temErro);
        btnRelErro.setDisable(!temRel || !temErro);
    }

    /**
     * Flips the control about the X axis, pivoting at y = 21 over one second. Enabling turns it on
     * at once and rotates to -90 degrees, while disabling rotates to 90 and turns it off when the
     * frame finishes. Each call adds one more Rotate to the control.
     */
    private void girarBotao(final Control botao, final boolean b) {
        if (b) {
            botao.setDisable(false);
        }
        Timeline timeline = new Timeline();
        timeline.setAutoReverse(true);
        final Rotate r = new Rotate(0, 0, 0);
        r.setAxis(Rotate.X_AXIS);
        r.setPivotY(21);
        botao.getTransforms().add(r);
        EventHandler onFinished = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                if (!b) {
                    botao.setDisable(true);
                }
            }
        };
        KeyValue kv = new KeyValue(r.angleProperty(), (b ? -90 : 90), Interpolator.EASE_BOTH);
        KeyFrame kf = new KeyFrame(Duration.millis(1000), onFinished, kv);
        timeline.getKeyFrames().add(kf);
        timeline.play();
    }

    /**
     * Lets the user pick a .dat key file, checks that it is valid, copies it into the bank folder
     * and rebuilds the UG combo. Returns false only when the dialog is cancelled, so callers can
     * treat false as "user gave up".
     */
    private boolean chooseFile() {
        FileChooser fc = new FileChooser();
        fc.setTitle("Selecione uma chave de instalação");
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Chave de Instalação", "*.dat"));
        File f = fc.showOpenDialog(BrameZo.getStage());
        if (f != null) {
            try {
                FileOperation.criarPastaBanco();
            } catch (IOException ex) {
                mensagemErro("Erro na criação da pasta Banco", ex.toString());
                // Returns true even on failure, so the startup loop asks again instead of exiting.
                return true;
            }
            try {
                // Only checks that the file holds a valid key before copying it
                new ChaveManager(f.getAbsolutePath());
              
                try {
                    // A false result is reported to the user as an already-registered UG, and no
                    // copy is made.
                    if (!FileOperation.copiarChave(f.getAbsolutePath())){
                        mensagem("Esta unidade gestora já está cadastrada.\nO arquivo não foi copiado", "Atenção");
                    }else{
                        mensagem("Unidade Gestora instalada com sucesso", "Sucesso");
                    }
                    // Rebuilds the combo after both outcomes, so the list matches the bank folder.
                    fillUGs();
                } catch (IOException ex) {
                    mensagemErro(ex.toString(), "Não foi possível instalar a Unidade Gestora!");
                }
            } catch (ChaveInvalidaException ex) {
                mensagemErro("Arquivo não contém uma chave válida", ex.toString());
            } catch (FileNotFoundException ex) {
                mensagemErro("Arquivo não disponível", ex.toString());
            } catch (IOException ex) {
                mensagemErro("Erro de leitura", ex.toString());
            } catch (ClassNotFoundException ex) {
                mensagemErro("Class não encontrada", ex.toString());
            }
            return true;
        }
        return false;
    }
    
    /**
     * Collects every value found at each descriptor's compararCPF paths across the month's XML
     * files. Returns true when none is found or all equal the first. For example, ["1","1","2"]
     * keeps s = "1", matches the second value, fails on "2" and returns false.
     */
    private boolean checarCPF(List<DescritorArquivo> descritor){
                
        final List<String> cpfs = new ArrayList<>();
        for (DescritorArquivo arqDescritor : descritor) {
            for(DescritorArquivo.Atributo atributo : arqDescritor.compararCPF){                  
                 String fileName = FileOperation.getPastaImportacao(getChaveSelecionada(), getMesSelecionado())+ FileOperation.BARRA + arqDescritor.arquivo + ".xml";
                 new XmlTiny(new File(fileName), atributo.endereco) {
                     @Override
                     public boolean onElement(String value) {                        
                         cpfs.add(value);
                         return true;                         
                     }

                 };
             }
        }
        if(cpfs.isEmpty()){
            return true;
        }else{
              // b only accumulates; the loop does not stop at the first mismatch.
              boolean b = true;
              String s = null;
              for(String cpf : cpfs){
                  if(s == null){
                      s = cpf;
                  }else{
                      b = b && cpf.equals(s);
                  }
              }
              return b;
        }
    }    

    /**
     * Static fields are shared by all callers, so timings from interleaved sequences overwrite
     * each other. The value returned is in milliseconds.
     */
    public static class Timer {
        private static long tempoInicial, tempoFinal, diferenca;        
        public static long elapsed(String msg){
            if(msg.equals("Inicio")){
                tempoInicial = System.currentTimeMillis();
                return 0;
            }
            
            tempoFinal = System.currentTimeMillis();        
            // Printed in seconds; dividing by 1000 always terminates exactly, for example 1234 ms
            // gives 1.234.
            System.out.println(msg + ": " + new BigDecimal(tempoFinal - tempoInicial).divide(new BigDecimal(1000)));
            return tempoFinal - tempoInicial;
        }
    }

    /**
     * Inherits from ChaveInstalacao only to sit in the combo; all data comes from the wrapped key,
     * and toString supplies the combo label.
     */
    class ChaveInst extends ChaveInstalacao {

        private ChaveInstalacao chave;

        private ChaveInst(ChaveInstalacao chave) {
            this.chave = chave;
        }

        public ChaveInstalacao getMinhaChave() {
            return chave;
        }

        @Override
        public String toString() {
            return chave.getUg() + " - " + chave.getNomeUg();
        }
    }
}
