import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

class InstaluAmiketonW extends JFrame implements ActionListener {
    
  // Programaj Konstantoj
  //
  private static final int largxeco = 500;
  private static final int alteco = 370;
  static final String titolo = "Amiketo";
  static final String nomoDeProgramo = "Amiketo";
  static final String nomoDeLnkDosiero = "Amiketo.lnk";
  static final String nomoDeExeDosiero = "Amiketo.exe";
  static final String nomoDeIcoDosiero = "Amiketo.ico";
  static final String nomoDeIkono = "amikono4.png";
  static final String nomoDeTitolo = "titolo.png";
  static final String komento = "Amiketo de Verkinto";
  //
  // Teksta Konstantoj
  static final String komencaMesagxo = "InstaluAmiketon - Nun instalas Amiketon.";  
  static final String kadroTeksto = "  Instalu Amiketon por Vindozo";
  Font tiparo = new Font("Dialog", Font.PLAIN, 16);
  
  // Grafikaj ikonoj
  ImageIcon ikono;
  ImageIcon titoloBildo;
  
  // Instala grandeco (nombro da bitokoj)
  int grandecoDeInstalilo;  
  
  // Mastrumado
  private static final int NEKONATA = 0;
  private static final int WIN = 1;
  private static final int LINUX = 2;
  private static final int MACOSX = 3;  
  int mastrumaSistemo;
  String tksMastrumaSistemo;

  // Dialogoj
  DuSekundaDialogo dlgDusekunda;

  // Rultempo
  Runtime rt;
  
  // Dosierdialogo
  JFileChooser dosierodialogo;  // Uzata por elekti instaldosierujon.  
  FileSystemView fsv;           // Uzata por akiri la laboretablo.

  // Teksta areo
  JLabel etikedo1 = new JLabel("Amiketo ebligas facilan tajpadon de ĉapelitaj literoj.");
  JLabel etikedo2 = new JLabel("La rekomendita instal-dosierujo estas indikita ĉi sube.");

  // Butonoj
  JButton btnInstalu;
  JButton btnRezignu;
  JButton btnElektu;

  // Elektiloj
  JCheckBox programSkatoleto;
  JCheckBox ligiloSkatoleto;
  JCheckBox automateSkatoleto;

  // Etikedo de la dosierujo
  JLabel etkDosierujo;

  // Bond-dosierujoj
  String instalDosierujo; // Instaldosierujo (sen la subdosierujo Amiketo).
  String apartigilo;
  String hejmaDosierujo;
  String laborejaDosierujo;

  // ID-Etikedoj
  JLabel top_label;

  // Progresindikilo
  JPanel progresindikilo = new JPanel();
  Graphics progresindikilo_g; // ĝiaj grafikoj.
  int longecoDeIndikilo;
  int statusNombrilo = 0;

  private static final int DIKECOdePROG = 16;
  
  // Inkluzivuloj
  JPanel pnlButonoj;
  JLabel spaco1 = new JLabel("   ");
  JLabel spaco2 = new JLabel("   ");
  JLabel spaco3 = new JLabel("   ");  
  JPanel pnlDosierujo = new JPanel();  


  InstaluAmiketonW() {
    // Kreas la fenestron, klientareon, kaj elementojn.
    super(kadroTeksto);

    // Korektu la tiparojn
    etikedo1.setFont(tiparo);
    etikedo2.setFont(tiparo);

    // Sciu pri la mastrumilo
    // NEKONATA = 0, WIN = 1, LINUX = 2, MAC OS X = 3.
    tksMastrumaSistemo = System.getProperty("os.name");
    System.out.println(tksMastrumaSistemo);
    String tiu = tksMastrumaSistemo.toLowerCase();
    if (tiu.startsWith("win")) mastrumaSistemo = WIN;
    else if (tiu.startsWith("linux")) mastrumaSistemo = LINUX;
    else if (tiu.startsWith("mac os")) mastrumaSistemo = MACOSX;
    // mastrumaSistemo keeps its default 0 (NEKONATA) when no prefix matches, so any system other
    // than Windows ends here, before the window is sized or filled.
    if (mastrumaSistemo != WIN) { // Nur Vindozo taŭgas
      dusekundaInformo("Ĉi tiu programo funkcias nur sub Vindozo.");
      System.exit(0);
      return;
    }

    // Grandigu la klientareon.
    this.setSize(largxeco, alteco);
    Container ena = getContentPane();
    ena.setLayout(new GridBagLayout());

    // Butonoj
    btnInstalu = new JButton("Faru");
    btnInstalu.setActionCommand("instalu");
    // Estu aŭskultanto por la butono "Faru".
    btnInstalu.addActionListener(this);
    btnRezignu = new JButton("Ne faru");
    btnRezignu.setActionCommand("rezignu");
    // Estu aŭskultanto por la butono "Ne-Faru".
    btnRezignu.addActionListener(this);  
    // Butono por elekti instaldosierujon.  
    btnElektu = new JButton("Ŝanĝu >");
    btnElektu.setActionCommand("nova dosierujo");
    // Estu aŭskultanto por la dosierujbutono.
    btnElektu.addActionListener(this);

    // Starte kontrolitaj elektiloj
    programSkatoleto = new JCheckBox(" Instalu la programon.", true);
    ligiloSkatoleto = new JCheckBox(" Ligilo sur la labortablo.", true);
    automateSkatoleto = new JCheckBox(" Aŭtomata aktiviĝo de Amiketo post ensaluto.", true);
    // Tiparoj
    programSkatoleto.setFont(tiparo);
    ligiloSkatoleto.setFont(tiparo);
    automateSkatoleto.setFont(tiparo);

    // Determu kiu estas la hejma dosierujo en via sistemo.
    apartigilo = System.getProperty("file.separator");
    hejmaDosierujo = System.getProperty("user.home");
    // The first candidate is AppData\Local\VirtualStore under the user's home. The program files
    // go into a subfolder named nomoDeProgramo below whichever folder is chosen.
    instalDosierujo = hejmaDosierujo + apartigilo + "Appdata" + 
		      apartigilo + "Local" + apartigilo + "VirtualStore";
    // Se tiu dosierujo ne ekzistas, ni uzos la hejmdosierujon.
    if (!new File(instalDosierujo).exists()) {
      // The fallback is the home folder itself. The Amiketo subfolder is created later by movuWin,
      // not here.
      instalDosierujo = hejmaDosierujo;
    }
    
    etkDosierujo = new JLabel(instalDosierujo);

    // Krei ikonojn
    ikono = akiruIkonon("lig/" + nomoDeIkono);
    titoloBildo = akiruIkonon("lig/" + nomoDeTitolo);

    dosierodialogo = new JFileChooser();    
    // Get the current file system view.
    fsv = dosierodialogo.getFileSystemView();
    // Get the roots on this system.
    File[] roots = fsv.getRoots();
    // Use the first root as the initial directory (root 0).
    try {
      laborejaDosierujo = roots[0].getCanonicalPath();
    } catch(IOException iox) {}

    // Krei panelojn
    pnlButonoj = kreuPanelonButonoj();
    pnlDosierujo.add(btnElektu);
    pnlDosierujo.add(spaco2);
    etkDosierujo.setForeground(Color.blue);
    pnlDosierujo.add(etkDosierujo);

    // Komencu meti objektojn en la ujojn.
    // Uzu GridBagLayout por en-linio, respektivo de la deklara ordo.
    // Angulujo (0,0) estas la supra maldekstra.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(3, 10, 3, 10);
    c.gridx=0;
    c.gridy=0;
    c.anchor=GridBagConstraints.CENTER;
    ena.add(new JLabel(titoloBildo), c);

    c.insets = new Insets(3, 10, 3, 10);
    c.gridx=0;
    c.gridy=1;
    c.anchor=GridBagConstraints.WEST;
    ena.add(etikedo1, c);
    c.gridx=0;
    c.gridy=2;
    ena.add(etikedo2, c);
    c.gridx=0;
    c.gridy=3;
    ena.add(pnlDosierujo, c);

    // Ŝovu la ikonon kaj elektilojn meze.
    c.anchor=GridBagConstraints.CENTER;
    // The panel holds the icon and all three checkboxes. It is centred while the text rows above
    // it are anchored to the left.
    JPanel pnl = kreuPanelon(); // La panelo
    c.gridx=0;
    c.gridy=4;
    ena.add(pnl, c);
    // Aldonu du butonojn.
    c.insets = new Insets(10, 10, 3, 10);
    c.anchor = GridBagConstraints.CENTER;
    c.gridx=0;
    c.gridy=5;
    ena.add(pnlButonoj, c);

    // Fine estu progresindikilo.
    c.insets = new Insets(10, 10, 3, 10);
    c.gridx=0;   // komencu tuj en la unua ujo
    c.gridy=6;
    // The progress panel takes the remaining rows and all extra vertical space. fill BOTH gives it
    // the full width that statusoKomencu reads.
    c.gridheight=GridBagConstraints.REMAINDER;
    c.weighty=1.0;
    c.gridwidth=GridBagConstraints.REMAINDER;
    c.fill=GridBagConstraints.BOTH;
    ena.add(progresindikilo, c);

    // Montru la fenestron
    montru();  

  } // Konstruilo


  JPanel kreuPanelon() {
    JPanel pnl = new JPanel();
    JLabel ikonEtikedo = new JLabel(ikono);
    GridBagConstraints c = new GridBagConstraints();
    pnl.setLayout(new GridBagLayout());

    // "ikonEtikedo" (la kvadrata ikono) okupas la du unuajn vicojn.
    c.insets = new Insets(3, 15, 0, 15);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    // The icon spans rows 0 and 1, so the first two checkboxes sit beside it in column 1.
    c.gridheight = 2;
    c.gridx=0;
    c.gridy=0;
    // Ene la 1-a vico.
    pnl.add(ikonEtikedo, c);

    // Skatoleto
    c.gridheight = 1;
    c.gridx=1;
    pnl.add(programSkatoleto, c);
    c.gridx=1;
    c.gridy=1;
    pnl.add(ligiloSkatoleto, c);
    // Tria skatoleto en la tria vico, sub ĉiuj du.
    c.anchor = GridBagConstraints.CENTER;
    // The third checkbox spans both columns below the icon.
    c.gridwidth=2;
    c.gridx=0;
    c.gridy=2;
    pnl.add(automateSkatoleto, c);

    return (pnl);
  } // kreuPanelon.


  JPanel kreuPanelonButonoj() {
    JPanel pnl = new JPanel();
    GridBagConstraints c = new GridBagConstraints();
    pnl.setLayout(new GridBagLayout());

    // La butonoj estas en tri kolumnoj de la unua vico.
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 0.5;
    // btnInstalu
    c.gridx=0;
    c.gridy=0;
    pnl.add(btnInstalu, c);
    // spaco ... nur parto de larĝeco.
    c.gridx=1;
    // This spacer label only keeps the two buttons apart.
    pnl.add(new JLabel("      "), c);
    // btnRezignu
    c.gridx=2;
    pnl.add(btnRezignu, c);

    return (pnl);
  } // Kreu Panelon Butonoj.


  // Reago al butonoklako.
  @Override
  public void actionPerformed(ActionEvent ae) {
    boolean sukceso = true;

    String komando = ae.getActionCommand();
    // This is built on each click from the current instalDosierujo, so it follows a folder picked
    // earlier with the "Ŝanĝu >" button. It is the folder the shortcuts point into.
    String programDosierujo = instalDosierujo + apartigilo + nomoDeProgramo;

    if (komando.equals("instalu")) {
      if (programSkatoleto.isSelected()) {
        // With the program checkbox cleared, sukceso stays true, so the shortcut steps below still
        // run against whatever is already in programDosierujo.
        sukceso = movuWin(instalDosierujo);
        // Forigu la dosieron magiaklavo.txt, se ĝi ekzistas.
        File fx = new File(programDosierujo, "magiaklavo.txt");
        if (fx.exists()) {
          fx.delete();
        }
      }
      // On failure the window stays open and the process keeps running, so the user can change the
      // folder and press "Faru" again.
      if (sukceso) {
        if (ligiloSkatoleto.isSelected()) {
          // "d" becomes the Desktop shortcut's Arguments. The program-menu entry gets empty
          // arguments, and both are tied to the same checkbox.
          kreuVindozanLigilon(programDosierujo, "Desktop", "d");
          kreuVindozanMenueron(programDosierujo);
        }
        if (automateSkatoleto.isSelected()) { // Startup
          kreuVindozanLigilon(programDosierujo, "Startup", "");
        }
        else {
          // Clearing the checkbox removes an existing Startup shortcut. If none exists, the
          // generated script's GetFile fails; that shows up only as a non-zero cscript exit code
          // logged by msKomando.
          foriguVindozanLigilon("Startup");
        }
        setVisible(false);
        System.out.println("Fino");
        System.exit(0);
      }
    }
    else if (komando.equals("rezignu")) {
      setVisible(false);
      System.exit(0);
    }
    else if (komando.equals("nova dosierujo")) { // nova dosierujo
      String dosierujo;
      try {
	dosierodialogo.setCurrentDirectory(new File(instalDosierujo));
	dosierodialogo.setDialogTitle("Elektu lokon");
	dosierodialogo.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	if (dosierodialogo.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	  // The canonical path is stored, but the label only gets a shortened form. For a 30-character
	  // path, the label shows characters 6 to 29.
	  instalDosierujo = dosierodialogo.getSelectedFile().getCanonicalPath();
	  int longeco = instalDosierujo.length();
	  // Montru nur la lastajn 24 signojn.
	  if (longeco > 24) {
	    dosierujo = instalDosierujo.substring(longeco-24, longeco);
	  } else {
	    dosierujo = instalDosierujo;
          }
	  etkDosierujo.setText(dosierujo);
	}        
      } catch (IOException iox) {}
    } // Nova Dosierujo  
  }  // actionPerformed


  // Legilo por legi la jar-dosieron;
  // redonas bitoktabelon el indikita dosiero.
  byte[] elJAR(String enJAR) {
    byte[] bitokTab = null;

    // The path is resolved by Class.getResourceAsStream, so names without a leading "/" are
    // looked up relative to this class's package.
    try (BufferedInputStream binst = new BufferedInputStream(this.getClass().getResourceAsStream(enJAR))) {
      // available() is taken as the whole resource size, and the array is filled by one read call.
      // A short read or an empty resource gives null rather than a partial array.
      int grandeco = binst.available();
      if (grandeco == 0) { // Nenio estas legebla.
        System.err.println("elJAR, 0 legeblaj: " + enJAR);
        return null;
      }

      bitokTab = new byte[grandeco];
      int legitaj = binst.read(bitokTab, 0, grandeco);
      if (grandeco != legitaj) { // Oni legis malpli ol la totalo.
        System.err.println("elJAR, legeblaj <> legitaj: " + enJAR);
        return null;
      }

    } catch (IOException iox) {
      System.err.println("elJAR - iox: " + enJAR);
      return null;
    }

    return bitokTab;
  } // elJAR


  // Akiru la grafikaĵon kiel ikonon.
  ImageIcon akiruIkonon(String enJAR) {
    ImageIcon ico = null;
    byte[] bildoTabelo = null;

    try (InputStream enfluo = this.getClass().getResourceAsStream(enJAR)) {
      bildoTabelo = new byte[enfluo.available()];
      enfluo.read(bildoTabelo);
    } catch (IOException iox) {
      System.err.println("Problemo dum legado de: " + enJAR);
    }

    ico = new ImageIcon(bildoTabelo);

    return ico;
  }


  // Skribas al la indikita dosiero.
  int alDosiero(String dosierujo, byte[] bit) {
    int skribitaj = 0;
    
    try {
      File f = new File(dosierujo);
      FileOutputStream fos = new FileOutputStream(f);
      for (int i=0; i<bit.length; i++) {
        fos.write(bit[i]);
        ++skribitaj;
        statusNombrilo++;
        // statusNombrilo is not reset between files, so the bar advances across every alDosiero
        // call after statusoKomencu. It is redrawn once per 2000 bytes.
        if ((statusNombrilo % 2000) == 0) { // Ne desegnu tro ofte.
          statusoDesegnu(statusNombrilo, grandecoDeInstalilo);
        }
      }
      // Any IOException is logged and the count written so far is returned. A count of 0 means the
      // file could not be opened or nothing was written.
      fos.close();
    } catch(IOException iox) {
      System.err.println("alDosiero, Ne povas skribi al " + dosierujo + " .");
    }
    return skribitaj;
  } // alDosiero


  void montru() {
    setBounds(new Rectangle(150, 180, largxeco, alteco));
    setVisible(true);
    validate();
  }
  
  
  // Kopiu kaj instalu la Amiketon ĉe Vindozo.
  // Konstruu dosierujon, se necesas.
  boolean movuWin(String ujaDosierujo) {
    String programDosierujo = "";
    byte[] exeTab;
    try {
      // Subdosierujo de la programo.
      File df = new File(ujaDosierujo, nomoDeProgramo);
      // Existence is checked again after mkdirs() rather than trusting its return value. A folder
      // that still isn't there aborts the install.
      if (!df.exists()) {
        df.mkdirs();
        if (!df.exists()) {
          // The trailing letters a, b and c tell which of the three failure paths produced the
          // message.
          String mesagxo = "Ne povas krei subdosierujon " + nomoDeProgramo + ". a";
          System.err.println(mesagxo);
          dusekundaInformo(mesagxo);
          return false;
        }
      }
      // Tiu donas la kanonikan vojon al la subdosierujo.
      programDosierujo = df.getCanonicalPath();
    } catch(IOException iox) {
      String mesagxo = "Ne povas krei subdosierujon " + nomoDeProgramo + ". b";
      System.err.println(mesagxo);
      dusekundaInformo(mesagxo);
      return false;
    } catch(SecurityException sex) {
      String mesagxo = "Ne povas krei subdosierujon " + nomoDeProgramo + ". c";
      System.err.println(mesagxo);
      dusekundaInformo(mesagxo);
      return false;
    }

    // Kopiu la dosieron exe.
    statusoKomencu();
    if (mastrumaSistemo == WIN) {
      // La dosiero exe de la programo en JAR.
      exeTab = elJAR(nomoDeExeDosiero);
      byte[] icoTab = elJAR("lig/" + nomoDeIcoDosiero);
      // The total covers both files, so the bar reaches full width only after the .ico is written
      // too. For example, 60000 + 4000 bytes means 32 redraws at 2000-byte steps.
      grandecoDeInstalilo = exeTab.length + icoTab.length;
      System.out.println("Grandeco: " + grandecoDeInstalilo);
      int skrib = alDosiero(programDosierujo + apartigilo + nomoDeExeDosiero, exeTab);
      // Se oni ne povas skribi la programon.
      if (skrib == 0) {
        String mesagxo = "Ne povas instali. Malaktivigu Amiketon, se aktiva.";
        dusekundaInformo(mesagxo);
        return false;
      }
      // Kopiu ankaŭ la ikonon .ico
      alDosiero(programDosierujo + apartigilo + nomoDeIcoDosiero, icoTab);
    }
    statusoVisxu();

    return true;
  } // movuWin


  /**
   * Open Folder Command
   * @param dosierujo File folder to open
   */
  void malfermuDosierujon(String dosierujo) {
    msKomando("explorer " + dosierujo);
  }


  /**
   * Ekprenu, rulu, kaj revenu de Vindozo-komando.
   *
   * @param cmd Komando
   *
   * @return Revenintaĵo de la komando
   */
  String msKomando(String cmd) {
    String resCmd = "";
    boolean fejlo = false;
    int resKodo = 0;
    try {
      Process pr;
      if (rt==null) {
        rt = Runtime.getRuntime();
      }
      pr = rt.exec(cmd);
      // waitFor() blocks until the command ends, and only then is its output read. Just the first
      // line is returned, or null if the command printed nothing.
      resKodo = pr.waitFor();
      // Sur Vindozo, se rutentempe io eraris.
      if (resKodo != 0) {
        fejlo = true;
      }
      // Uzu buferigitan enfluejon por kolekti la rezulton.
      BufferedInputStream bi = new BufferedInputStream(pr.getInputStream());
      BufferedReader bir = new BufferedReader(new InputStreamReader(bi));
      resCmd = bir.readLine();
      // The process is destroyed after one line is read, so later output lines are discarded.
      pr.destroy();
    }
    
    catch (IOException iox) {
      fejlo = true;      
    }
    catch (InterruptedException irx) {
      fejlo = true;      
    }
    catch (IllegalThreadStateException ilx) {
      fejlo = true;      
    }    
    if (fejlo) {
      System.err.println("msKomando: malsukceso");
      System.err.println(cmd);
      if (resKodo != 0) {
        System.err.println("Erarkodo: " + resKodo);
      }
    }
    return resCmd;
  }  


  /**
   * Ekprenu, rulu, kaj revenu de komandaro en Vindozo.
   *
   * @param cmdv Komandaro
   *
   * @return Revenintaĵo de la komando
   */
  String msKomando(String[] cmdv) {
    String resCmd = "";
    boolean fejlo = false;
    int resKodo = 0;
    try {
      Process pr;
      if (rt==null) {
        rt = Runtime.getRuntime();
      }
      // The array form passes each element as its own argument. Here the script path arrives
      // already wrapped in quotes by cit.
      pr = rt.exec(cmdv);
      resKodo = pr.waitFor();
      if (resKodo != 0) {
        fejlo = true;
      }
      // Uzu buferigitan enfluejon por kolekti la rezulton.
      BufferedInputStream bi = new BufferedInputStream(pr.getInputStream());
      BufferedReader bir = new BufferedReader(new InputStreamReader(bi));
      resCmd = bir.readLine();
      pr.destroy();
    }

    catch (IOException iox) {
      fejlo = true;      
    }
    catch (InterruptedException irx) {
      fejlo = true;      
    }
    catch (IllegalThreadStateException ilx) {
      fejlo = true;      
    }
    if (fejlo) {
      System.err.println("msKomando: malsukceso");
      for (int i=0; i<cmdv.length; i++) {
        if (cmdv[i] != null) System.err.println(cmdv[i]);
      }
      if (resKodo != 0) {
        System.err.println("Erarkodo: " + resKodo);
      }
    }
    return resCmd;
  }  // Vindoza komando per msKommando

  // -------------------------------------------------------------------------
  // Krei Vindozan Ligilon
  //
  // dosierujo  - La vojo de la celdosierujo
  // speciala   - La speciala dosierujnomo ĉe Vindozo.
  // argumentoj - La argumentoj de la ligilo.
  //
  // Ekzemplo: call kreuVindozanLigilon("C:\...path...\folder", "Desktop", "d");
  void kreuVindozanLigilon(String dosierujo, String speciala, String argumentoj) {
    
    final String SKRIPTO = "amiketo.vbs"; // The temporary Windows script

    try {
      // All three script methods share this file name in the home folder. Each deletes it before
      // writing and after running, which works only because msKomando waits for cscript to finish.
      File temp = new File(hejmaDosierujo, SKRIPTO);
      if (temp == null) {
        System.err.println("1. Ne povas krei skripton: "+SKRIPTO);
        return;
      }
      if (temp.exists()) {
        temp.delete(); // Forigu la malnovan version.
      }
      PrintStream pr = new PrintStream(new FileOutputStream(temp));
      elskribuSkriptonPorLigilo(pr, speciala, dosierujo, nomoDeExeDosiero,
				nomoDeLnkDosiero, nomoDeIcoDosiero,
				komento, argumentoj);
      pr.close();
      
      // Nun ni bezonas la du pludajn ĉenojn: unu por la skriptrulilo,
      // unu por la skriptonomo mem.
      // La citiloj garantias, ke ne estas problemoj pro spacetoj
      // en la dosier(uj)nomoj.

      String skriptrulo = "cscript";
      // A hard-coded "\\" is used here instead of apartigilo. The constructor has already exited
      // on anything but Windows.
      String nomoDeSkripto = cit(hejmaDosierujo + "\\" + SKRIPTO);
      String[] komandaro = {skriptrulo, nomoDeSkripto};
      // The status text replaces the progress bar drawing in the same strip, so it is only visible
      // once copying is done.
      statusoTeksto("Kreante ligilon ĉe " + speciala + ". Bv. atendi.");
      msKomando(komandaro);
      if (temp.exists()) {
        temp.delete();
      }

    } catch (Exception x) {
      System.err.println("2. Ne povas krei skripton: " + SKRIPTO);
    }

  }  // kreuVindozanLigilon

    
    
  // La sama sed por forigi la ligilon.
  // speciala - la speciala dosierujo ĉe Vindozo.
  //
  // Ekzemplo: call foriguVindozanLigilon("Startup"); 
  void foriguVindozanLigilon(String speciala) {
    
    final String SKRIPTO = "amiketo.vbs"; // The temporary Windows script
    
    try {
      File temp = new File(hejmaDosierujo, SKRIPTO);
      if (temp == null) {
        System.err.println("1. Ne povas krei skripton: " + SKRIPTO);
        return;
      }
      if (temp.exists()) {
        temp.delete(); // Forigu la malnovan version.
      }
      PrintStream pr = new PrintStream(new FileOutputStream(temp));
      foriguPerSkripto(pr, speciala, nomoDeLnkDosiero);
      pr.close();
      
      String skriptrulo = "cscript";
      String nomoDeSkripto = cit(hejmaDosierujo + "\\" + SKRIPTO);
      String[] komandaro = {skriptrulo, nomoDeSkripto};
      statusoTeksto("Forigante ligilon de " + speciala + ". Bv. atendi.");
      msKomando(komandaro);
      if (temp.exists()) {
        temp.delete();
      }
    }      

    catch (Exception x) {
      System.err.println("2. Ne povas krei skripton: " + SKRIPTO);
    }

  } // foriguVindozanLigilon


  void kreuVindozanMenueron(String dosierujo) {

    final String SKRIPTO = "amiketo.vbs"; // The temporary Windows script
    
    try {
      File temp = new File(hejmaDosierujo, SKRIPTO);
      if (temp == null) {
        System.err.println("1. Ne povas krei skripton: " + SKRIPTO);
        return;
      }
      if (temp.exists()) {
        temp.delete(); // Forigu la malnovan version.
      }
      PrintStream pr = new PrintStream(new FileOutputStream(temp));
      elskribuSkriptonPorMenuo(pr, dosierujo, nomoDeProgramo, nomoDeExeDosiero,
			       nomoDeLnkDosiero, nomoDeIcoDosiero, komento);
      pr.close();

      // Nun ni bezonas la du pludajn ĉenojn: unu por la skriptrulilo, unu por la skriptonomo mem.
      // La citiloj garantias, ke ne estas problemoj pro spacetoj en la dosiernomoj.
      
      String skriptrulo = "cscript";
      String nomoDeSkripto = cit(hejmaDosierujo + "\\" + SKRIPTO);
      String[] komandaro = {skriptrulo, nomoDeSkripto};
      statusoTeksto("Kreante menueron por program-menuo. Bv. atendi.");
      msKomando(komandaro);
      if (temp.exists()) {
	temp.delete();
      }
    }  
    catch (Exception x) {
      System.err.println("3. Ne povas krei skripton: " + SKRIPTO);
    }
    
  } // kreuVindozanMenueron


  String kreuDosierujon(String ibdosierujo, String nomo) {
    // Certigu ke la skrib-dosierujo ekzistas.
    try {
      File df = new File(ibdosierujo, nomo);
      // Returns the canonical path of the folder, or null after writing the reason into the two
      // top labels.
      if (!df.exists()) {
        df.mkdirs();
        if (!df.exists()) {
          System.err.println("mkdirs: Ne povas krei subdosierujon " + nomo);
          etikedo1.setText("mkdirs: Ne povas krei subdosierujon.");
          etikedo2.setText(nomo);
          return null;
        }
      }
      return (df.getCanonicalPath());
    } catch (IOException iox) {
      System.err.println("IOException: Ne povas krei subdosierujon " + nomo);
      etikedo1.setText("IOX: Ne povas krei subdosierujon.");
      etikedo2.setText(nomo);
      return null;
    } catch (SecurityException sx) {
      System.err.println("SecurityException: Ne povas krei subdosierujon " + nomo);
      etikedo1.setText("SecurityX: Ne povas krei subdosierujon.");
      etikedo2.setText(nomo);
      return null;
    }
  } // kreuDosierujon

  private String cit(String ch) {
    // No escaping is done. A value that itself contains a double quote would end the quoted string
    // early, in the VBScript and on the command line.
    return "\"" + ch + "\"";
  }


  //------------------------------------------------------------------------------
  // Por Vindozaj Skriptoj.
  //
  // Ni supozu la valoron de "file.separator" - "\".
  //
  // Uzo:
  //
  //	elskribuSkriptonPorLigilo(
  //               print stream
  //		   speciala - (Desktop, Startup, Programs, ktp.)
  //		   celDosierujo - la dosierujo de la celo
  //		   de  - la dosiernomo celota
  //		   al  - la dosiernomo de la ligilo kreenda
  //		   ikonDosiero - ikono por la celo
  //		   priskribo - komento/priskribo por la ligilo
  //		   argumentoj - argumentoj por la celo
  //-----------------------------------------------------------------------------------
  private void elskribuSkriptonPorLigilo(PrintStream pr,
                                  String speciala,
                                  String celDosierujo,
                                  String de,
                                  String al,
                                  String ikonDosiero,
                                  String priskribo,
                                  String argumentoj)  {
    pr.println("Set oShell = CreateObject(\"Wscript.Shell\")");     
    pr.println("strCelo = oShell.SpecialFolders(\"" + speciala + "\")");
    pr.print("Set oLigilo = oShell.CreateShortcut(strCelo & ");
    // This gives a literal like "\Amiketo.lnk", appended in VBScript to the special folder path
    // read into strCelo.
    pr.println(cit(apartigilo + al) + ")");
    pr.print("oLigilo.TargetPath = ");
    pr.println(cit(celDosierujo + apartigilo + de));
    // argumentoj is put inside a VBScript string literal as is, so it must not contain a double quote.
    pr.println("oLigilo.Arguments = \"" + argumentoj + "\"");
    pr.print("oLigilo.IconLocation = ");
    pr.println(cit(celDosierujo + apartigilo + ikonDosiero));
    pr.print("oLigilo.Description = ");
    pr.println(cit(priskribo));
    pr.print("oLigilo.WorkingDirectory = ");
    pr.println(cit(celDosierujo));
    pr.println("oLigilo.Save");
    
  } // elskribuSkriptonPorLigilo
  //------------------------------------------------------------------------------------

  // Skripto por menuero en la program-menuo
  //-----------------------------------------------------------------------------------
  private void elskribuSkriptonPorMenuo(PrintStream pr,
                                          String celDosierujo,
                                          String menuNomo,
                                          String de,
                                          String al,
                                          String ikonDosiero,
                                          String priskribo)  {
    pr.println("Set oDosSis = CreateObject(\"Scripting.FileSystemObject\")");  
    pr.println("Set oShell = CreateObject(\"Wscript.Shell\")");     
    // The menu entry lives in a subfolder named menuNomo under Programs. The script creates that
    // subfolder first, because CreateShortcut only saves into an existing folder.
    pr.println("strProgramsMenu = oShell.SpecialFolders(\"Programs\")");
    pr.print("strMenuero = strProgramsMenu & ");
    pr.println(cit(apartigilo + menuNomo));
    pr.println("If NOT oDosSis.FolderExists(strMenuero) then");
    pr.println("   oDosSis.CreateFolder strMenuero");
    pr.println("End if");
    pr.print("Set oLigilo = oShell.CreateShortcut(strMenuero & ");
    pr.println(cit(apartigilo + al) + ")");
    pr.print("oLigilo.TargetPath = ");
    pr.println(cit(celDosierujo + apartigilo + de));
    pr.println("oLigilo.Arguments = \"\"");
    pr.print("oLigilo.IconLocation = ");
    pr.println(cit(celDosierujo + apartigilo + ikonDosiero));
    pr.print("oLigilo.Description = ");
    pr.println(cit(priskribo));
    pr.print("oLigilo.WorkingDirectory = ");
    pr.println(cit(celDosierujo));
    pr.println("oLigilo.Save");
    
  } // elskribuSkriptonPorMenuo

  // Forigu ligilon el speciala dosierujo
  //------------------------------------------------------------------------------------
  private void foriguPerSkripto(PrintStream pr,
                                String speciala, String nomo)  {

    pr.println("Set oShell = CreateObject(\"Wscript.Shell\")");
    pr.println("strCelo = oShell.SpecialFolders(\"" + speciala + "\")");
    pr.println("strLnkPado = strCelo & " + cit(apartigilo + nomo));
    pr.println("Set fso = CreateObject(\"Scripting.FileSystemObject\")");
    // GetFile raises a script error when the shortcut is missing, so Delete is never reached in
    // that case.
    pr.println("Set dosiero = fso.GetFile(strLnkPado)");
    pr.println("dosiero.Delete");

  } // foriguPerSkripto

  // Respektive aŭ komencas, aŭ viŝas, aŭ desegnas la progresindikilon.
  private void statusoKomencu() {
    // getGraphics() gives a usable context only while the panel is displayed. The width is taken
    // once here, so later resizing does not change the bar's scale.
    progresindikilo_g = progresindikilo.getGraphics(); // ĝiaj grafikoj.
    longecoDeIndikilo = progresindikilo.getWidth();    // ĝia larĝeco
    statusoVisxu();                             // Unue viŝu ĉion.
    statusNombrilo = 0;
    progresindikilo_g.setColor(new Color(0, 30, 150));
  }


  private void statusoVisxu() {
    // Only the top DIKECOdePROG pixels are cleared, the same strip used by the bar and the status
    // text.
    progresindikilo_g.clearRect(0, 0, longecoDeIndikilo, DIKECOdePROG);
    progresindikilo.repaint();
  }


  private void statusoDesegnu(int skribitaj, int entutaj) {
    // The float division keeps the fraction. With integer division, 32000/64000 would be 0; as
    // float it is 0.5, times a 500-pixel width gives 250.
    int xFino = (int)(((float)skribitaj)/entutaj * longecoDeIndikilo);
    progresindikilo_g.fillRect(0, 0, xFino, DIKECOdePROG);
  }

  private void statusoTeksto(String teksto) {
   // The Graphics and width are fetched again, so this works even when statusoKomencu was never
   // called, as when the program checkbox is cleared.
   progresindikilo_g = progresindikilo.getGraphics(); // ĝiaj grafikoj.
   longecoDeIndikilo = progresindikilo.getWidth();    // ĝia larĝeco
   statusoVisxu();  // Viŝu la antaŭan.
   progresindikilo_g.setColor(Color.BLACK);
   // A baseline of 12 keeps the text inside the 16-pixel strip.
   progresindikilo_g.drawString(teksto, 0, DIKECOdePROG-4);
  }
  
  void dusekundaInformo(String mesagxo) {
    // The dialog is created on first use and then reused for every later message.
    if (dlgDusekunda == null) {
      dlgDusekunda = new DuSekundaDialogo(this);
    }  
    dlgDusekunda.montru(mesagxo);
  } // dusekundaInformo


    public static void main(String args[]) {
      System.out.println(komencaMesagxo);
      // The constructor shows the window itself through montru(). On systems other than Windows it
      // exits before returning.
      new InstaluAmiketonW(); // Konstruu kaj montru.
    }

}
