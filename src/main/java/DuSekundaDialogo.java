/*
 * Shows a message in a modal dialog that closes itself after a delay. montru sizes the dialog to
 * the message and starts a Swing Timer whose tick reaches actionPerformed, which stops the timer
 * and hides the dialog. The width is kept in a static field shared by all instances, and the
 * dialog always sits at screen position 300,300.
 */
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

public class DuSekundaDialogo extends JDialog implements ActionListener {
     Font tiparo = new Font("Dialog", Font.BOLD, 14);
    private static int largxeco=360, alteco=70;
    private static final int MINLARGxECO=60;
    private Timer horlogxo;
    private JLabel linio1 = new JLabel("");
    private JLabel linio2 = new JLabel("");
    private GridBagConstraints gbc = new GridBagConstraints();

    public DuSekundaDialogo(JFrame parent) {
        super(parent, true);
        linio1.setFont(tiparo);
        linio2.setFont(tiparo);
        gbc.insets = new Insets(5, 10, 5, 10);
    }

    private void arangxu(int lines) {
        Container cp = this.getContentPane();
        cp.setLayout(new GridBagLayout());
        gbc.gridx=0;
        gbc.gridy=0;
        cp.add(linio1, gbc);
        if(lines == 2) {
            gbc.gridx=0;
            gbc.gridy=1;
            cp.add(linio2, gbc);
        }
    }

    /**
     * A Swing Timer repeats by default, so it is stopped here; clearing it lets a later montru
     * start a fresh one.
     */
    public void actionPerformed(ActionEvent ev) {
        if(horlogxo != null) {
            horlogxo.stop();
            horlogxo = null;
        }
        this.setVisible(false);
    }

    public void montru(String aMessage, int aTimeMillis) {
        // durations above ten seconds are ignored
        if(aTimeMillis > 10000) return;

        // The timer starts before showing because setVisible(true) on a modal dialog blocks until
        // this timer hides it.
        horlogxo = new Timer(aTimeMillis, this);
        horlogxo.start();
        arangxu(1);
        linio1.setText(aMessage);
        // First guess of 8 pixels per character plus 10, so "Hello" gives 50.
        largxeco = aMessage.length()*8 + 10;
        this.setBounds(kalkuluRektangulon(largxeco, alteco));
        // The label's real preferred width plus 30 replaces the guess, with 60 as the floor.
        int rekomendo = linio1.getPreferredSize().width + 30;
        if(rekomendo < MINLARGxECO) rekomendo = MINLARGxECO;
        if(rekomendo != largxeco) {
            largxeco = rekomendo;
            this.setBounds(kalkuluRektangulon(largxeco, alteco));
        }
        this.validate();
        this.setVisible(true);
    }

    public void montru(String aMessage) {
        // Longer messages are cut to 52 characters and shown for five seconds.
        if (aMessage.length() > 52) aMessage = aMessage.substring(0,52);
        montru(aMessage, 5000);
    }

    private Rectangle kalkuluRektangulon(int largxo, int alto) {
        return new Rectangle(300, 300, largxo, alto);
    }
}
