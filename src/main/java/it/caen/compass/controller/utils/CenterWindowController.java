/*
 * Centers a window on the screen when run, using the screen size and the window's current size.
 */
package it.caen.compass.controller.utils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

public class CenterWindowController implements Runnable {

    private final Window window;

    public CenterWindowController(Window frame) {
        super();
        this.window = frame;
    }

    @Override
    public void run() {
        //Center the window
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Dimension screenSize = toolkit.getScreenSize();
        final Dimension frameSize = window.getSize();
       
        // Uses integer halves, so a 1920x1080 screen and an 800x600 window give location (560,
        // 240).
        final Point frameLocation = new Point(screenSize.width/2 - frameSize.width/2, screenSize.height/2 - frameSize.height/2);
        window.setLocation(frameLocation);
    }
}
