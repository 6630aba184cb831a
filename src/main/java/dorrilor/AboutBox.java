package dorrilor;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows the application's name, version and copyright. Not modal, so closing it returns at once.
 */
public class AboutBox extends JDialog {
    public AboutBox(String name, String version, String copyright) {
        setTitle("About " + name);
        JPanel panel = new JPanel(new GridLayout(3, 1));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 24, 12, 24));
        panel.add(new JLabel(name, SwingConstants.CENTER));
        panel.add(new JLabel("Version " + version, SwingConstants.CENTER));
        panel.add(new JLabel(copyright, SwingConstants.CENTER));
        getContentPane().add(panel);
        // pack has to follow the adds so that the size fits the labels, and centering with a null
        // parent needs that size, so it comes last.
        pack();
        setLocationRelativeTo(null);
    }
}
