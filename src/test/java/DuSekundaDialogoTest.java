/*
 * Checks that showing a 60-character text blocks for at least five seconds, keeps only its first
 * 52 characters and hides the dialog, and that a call given 10001 returns within a second.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class DuSekundaDialogoTest {

  @Test
  void montruTrancxasKajKasxasSin() {
    DuSekundaDialogo dlg = new DuSekundaDialogo((JFrame) null);
    long komenco = System.currentTimeMillis();
    dlg.montru("x".repeat(60));
    assertTrue(System.currentTimeMillis() - komenco >= 5000);
    assertEquals("x".repeat(52), InstaluAmiketonWTest.teksto(dlg));
    assertFalse(dlg.isVisible());

    // Pli ol dek sekundoj: nenio montriĝas.
    komenco = System.currentTimeMillis();
    dlg.montru("longe", 10001);
    assertTrue(System.currentTimeMillis() - komenco < 1000);
    // The label still holds the 52 characters from the first call, so the second call did not
    // replace the text.
    assertEquals("x".repeat(52), InstaluAmiketonWTest.teksto(dlg));
    dlg.dispose();
  }
}
