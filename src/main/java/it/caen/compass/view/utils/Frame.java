package it.caen.compass.view.utils;

import javax.swing.JFrame;

/**
 * A plain top-level window used to try a panel on its own.
 */
public class Frame extends JFrame {

    /**
     * Packs, centres and shows the window; closing it ends the program.
     */
    public void start() {
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
