/*
 * Tests the installer window in two ways: kreu builds it in this JVM after setting os.name and
 * user.home to the temporary home, while rulu starts a second JVM whose entry point is this
 * class's main. That main prints the label text of every opened DuSekundaDialogo, runs the
 * installer's main, and then presses a button on the event dispatch thread. rulu writes the
 * child's combined output to eliro.txt in the same home and returns it for assertions. Each test
 * gets a fresh hejmo, and fermu disposes whatever window kreu last built.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstaluAmiketonWTest {

  /**
   * A fresh directory for each test, used as user.home, and in child JVMs also as USERPROFILE.
   */
  @TempDir Path hejmo;
  InstaluAmiketonW fenestro;

  // Konstruas la fenestron kiel main, sub "Vindozo" kun la hejmo en provizora dosierujo.
  InstaluAmiketonW kreu() {
    System.setProperty("os.name", "Windows");
    System.setProperty("user.home", hejmo.toString());
    return fenestro = new InstaluAmiketonW();
  }

  @AfterEach
  void fermu() {
    if (fenestro != null) fenestro.dispose();
  }

  /**
   * Assumes the dialog's first content-pane component is a JLabel; any other component throws
   * ClassCastException.
   */
  static String teksto(DuSekundaDialogo dlg) {
    return ((JLabel) dlg.getContentPane().getComponent(0)).getText();
  }

  // En propra JVM: montras la tekston de ĉiu DuSekundaDialogo, rulas main, metas la dosierujon
  // args[1] kaj klakas la butonon args[0]. La programo mem finas la JVM.
  public static void main(String[] args) throws Exception {
    // Registered before the installer starts, so dialogs opened during startup are printed too.
    Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
      if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof DuSekundaDialogo dlg)
        System.out.println(teksto(dlg));
    }, AWTEvent.WINDOW_EVENT_MASK);
    InstaluAmiketonW.main(args);
    // Takes the first frame of this JVM, which here is the installer window.
    InstaluAmiketonW w = (InstaluAmiketonW) Frame.getFrames()[0];
    SwingUtilities.invokeLater(() -> {
      // Setting the folder directly skips the file chooser, so no user input is needed.
      w.instalDosierujo = args[1];
      (args[0].equals("instalu") ? w.btnInstalu : w.btnRezignu).doClick();
    });
  }

  /**
   * The child JVM reuses this JVM's class path, so it finds both test and program classes, and
   * receives osNomo as its os.name.
   */
  String rulu(String osNomo, String... args) throws Exception {
    List<String> komando = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dos.name=" + osNomo, "-Duser.home=" + hejmo,
        "-cp", System.getProperty("java.class.path"), "InstaluAmiketonWTest"));
    komando.addAll(List.of(args));
    Path eliroDosiero = hejmo.resolve("eliro.txt");
    // Merging stderr into the file puts stack traces into the assertion messages.
    ProcessBuilder pb = new ProcessBuilder(komando).redirectErrorStream(true)
        .redirectOutput(eliroDosiero.toFile());
    pb.environment().put("USERPROFILE", hejmo.toString());
    Process p = pb.start();
    boolean finita = p.waitFor(60, TimeUnit.SECONDS); // Programo, kiu ne finas, malsukcesas.
    // Kills a hung child; it has no effect if the child has already ended.
    p.destroyForcibly();
    String eliro = Files.readString(eliroDosiero);
    assertTrue(finita, eliro);
    // An exit code other than 0 fails, so a normal System.exit(0) is required.
    assertEquals(0, p.exitValue(), eliro);
    return eliro;
  }

  @Test
  void komencoMontrasHejmonAuxVirtualStore() throws Exception {
    assertEquals(hejmo.toString(), kreu().etkDosierujo.getText());
    assertTrue(fenestro.isShowing());
    assertEquals(InstaluAmiketonW.kadroTeksto, fenestro.getTitle());
    assertTrue(fenestro.programSkatoleto.isSelected() && fenestro.ligiloSkatoleto.isSelected()
        && fenestro.automateSkatoleto.isSelected());
    fenestro.dispose();
    // Once Appdata/Local/VirtualStore exists under the home, the label shows that path instead of
    // the home.
    Path vs = Files.createDirectories(hejmo.resolve("Appdata/Local/VirtualStore"));
    assertEquals(vs.toString(), kreu().etkDosierujo.getText());
  }

  @Test
  void eksterVindozoMontrasAvizonKajFinas() throws Exception {
    // Both arguments are given because main reads args[0] and args[1].
    String eliro = rulu("Linux", "nenio", "");
    assertTrue(eliro.contains("Ĉi tiu programo funkcias nur sub Vindozo."), eliro);
  }

  @Test
  void sxangxuElektasDosierujon() throws Exception {
    kreu();
    File celo = Files.createDirectories(hejmo.resolve("tre-longa-dosierujo/celo")).toFile();
    // A one-element array lets the inner lambda store a value, since captured locals must be
    // effectively final.
    File[] komenca = new File[1];
    // The inner runnable is queued before doClick opens the modal chooser, and invokeAndWait
    // returns only after the click handler finishes.
    SwingUtilities.invokeAndWait(() -> {
      // Ruliĝas dum la elektilo estas malfermita.
      SwingUtilities.invokeLater(() -> {
        komenca[0] = fenestro.dosierodialogo.getCurrentDirectory();
        fenestro.dosierodialogo.setSelectedFile(celo);
        fenestro.dosierodialogo.approveSelection();
      });
      fenestro.btnElektu.doClick();
    });
    assertEquals(hejmo.toFile(), komenca[0]);
    String kanona = celo.getCanonicalPath();
    assertEquals(kanona, fenestro.instalDosierujo);
    // The label keeps the last 24 characters: "tre-longa-dosierujo" plus a separator and "celo" is
    // exactly 24, so the parent part of the path is cut off.
    assertEquals(kanona.substring(kanona.length() - 24), fenestro.etkDosierujo.getText());
  }

  @Test
  void faruInstalasKajKreasLigilojn() throws Exception {
    Path amiketo = Files.createDirectories(hejmo.resolve("Amiketo"));
    // A stale file that the install is expected to delete.
    Files.writeString(amiketo.resolve("magiaklavo.txt"), "malnova");
    String eliro = rulu("Windows", "instalu", hejmo.toString());
    assertTrue(eliro.startsWith(InstaluAmiketonW.komencaMesagxo + "\nWindows\n"), eliro);
    assertTrue(eliro.endsWith("Fino\n"), eliro);
    // The installed files must match the classpath resources byte for byte.
    assertArrayEquals(getClass().getResourceAsStream("/Amiketo.exe").readAllBytes(),
        Files.readAllBytes(amiketo.resolve("Amiketo.exe")));
    assertArrayEquals(getClass().getResourceAsStream("/lig/Amiketo.ico").readAllBytes(),
        Files.readAllBytes(amiketo.resolve("Amiketo.ico")));
    assertFalse(Files.exists(amiketo.resolve("magiaklavo.txt")));
    // The desktop shortcut is read as text lines and must contain TargetPath and Arguments=d
    // entries.
    List<String> labortablo = Files.readAllLines(hejmo.resolve("Desktop/Amiketo.lnk"));
    assertTrue(labortablo.contains("TargetPath=" + amiketo.resolve("Amiketo.exe")), labortablo.toString());
    assertTrue(labortablo.contains("Arguments=d"), labortablo.toString());
    assertTrue(Files.exists(hejmo.resolve("Start Menu/Programs/Amiketo/Amiketo.lnk")));
    assertTrue(Files.exists(hejmo.resolve("Start Menu/Programs/Startup/Amiketo.lnk")));
    assertFalse(Files.exists(hejmo.resolve("amiketo.vbs")));
  }

  @Test
  void malsukcesaInstaloRestasEnLaFenestro() throws Exception {
    // A plain file named Amiketo where the install folder belongs makes movuWin return false.
    Files.writeString(hejmo.resolve("Amiketo"), "ne dosierujo");
    assertFalse(kreu().movuWin(hejmo.toString()));
    assertEquals("Ne povas instali. Malaktivigu Amiketon, se aktiva.", teksto(fenestro.dlgDusekunda));
    assertFalse(fenestro.dlgDusekunda.isVisible());
    assertTrue(fenestro.isShowing());
  }

  @Test
  void foriguLigilonElStartup() throws Exception {
    kreu().kreuVindozanLigilon(hejmo.toString(), "Startup", "");
    // Built from this JVM's USERPROFILE environment variable, which kreu does not change.
    Path startup = Path.of(System.getenv("USERPROFILE"), "Start Menu/Programs/Startup/Amiketo.lnk");
    assertTrue(Files.exists(startup));
    fenestro.foriguVindozanLigilon("Startup");
    assertFalse(Files.exists(startup));
    fenestro.foriguVindozanLigilon("Startup"); // Neniu ligilo: cscript malsukcesas, nenio ĵetiĝas.
    // No script file is left behind, even after the failed second removal.
    assertFalse(Files.exists(hejmo.resolve("amiketo.vbs")));
  }

  @Test
  void neFaruNeSkribasNenion() throws Exception {
    rulu("Windows", "rezignu", hejmo.toString());
    // The home is not empty afterwards, since rulu writes eliro.txt there, so only installer files
    // are checked.
    try (var enhavo = Files.list(hejmo)) {
      assertTrue(enhavo.noneMatch(p -> p.endsWith("Amiketo") || p.endsWith("amiketo.vbs")));
    }
  }
}
