/*
 * Owns the main window: it holds the model, creates the ActionManager, and on init builds a frame
 * holding the toolbar, main panel, status bar and menu. The constructor also places a tooltip font
 * and localized file-chooser labels in UIManager, and updateLocale and updateFont later push new
 * texts and fonts to the child components. Callers must run init before using the frame or its
 * children, which stay null until then.
 */
package it.caen.compass.view;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class CompassView {
    private static final Logger LOG = Logger.getLogger(CompassView.class.getName());

    private final CompassModel model;
    private final ActionManager actionManager;
    private JFrame mainFrame;
    private ToolBar toolbar;
    private StatusBar statusBar;
    private MainPanel mainPanel;
    private MainMenu mainMenu;

    public CompassView(CompassModel model) {
        this.model = model;
        this.actionManager = new ActionManager(this);
        // UIManager defaults apply to components created afterwards, so these are set before any
        // frame or chooser is built.
        UIManager.put("ToolTip.font", new Font("Arial Unicode MS", Font.PLAIN, 11));
        // Cooperazione per l'internazionalizzazione della finestra di dialogo
        UIManager.put("FileChooser.lookInLabelText", I18n.getString("view.filechooser.lookin.label"));
        UIManager.put("FileChooser.filesOfTypeLabelText", I18n.getString("view.filechooser.filesoftype.label"));
        UIManager.put("FileChooser.upFolderToolTipText", I18n.getString("view.filechooser.upfoldertooltip.text"));
    }
    
    public CompassModel getModel() {
        return model;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    /**
     * Null until init has run.
     */
    public JFrame getMainFrame() {
        return mainFrame;
    }

    private JFrame createMainFrame() {
        JFrame frame = new JFrame();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        try {
            // An IOException while reading is logged, and the frame keeps its default icon.
            frame.setIconImage(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/icon32x32.png")));
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        Dimension screenSize = toolkit.getScreenSize();
        // Eighty percent of the screen in each direction: on 1920x1080 this gives 1536x864, placed
        // at (192, 108) by the centering below.
        Dimension frameSize = new Dimension((int) (screenSize.getWidth() * 0.8), (int) (screenSize.getHeight() * 0.8));
        frame.setSize(frameSize);
        frame.setPreferredSize(frameSize);
        // Centra il frame sullo schermo
        Point frameLocation = new Point((screenSize.width / 2 - frameSize.width / 2), (screenSize.height / 2 - frameSize.height / 2));
        frame.setLocation(frameLocation);
        // The close button does nothing on its own; closing the window has to be handled
        // elsewhere.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setTitle(I18n.getString("frame.title"));
        // The children receive this view, whose action manager init has already filled.
        toolbar = new ToolBar(this);
        mainPanel = new MainPanel(this);
        statusBar = new StatusBar(this);
        mainMenu = new MainMenu(this);
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(toolbar, BorderLayout.NORTH);
        contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(statusBar, BorderLayout.SOUTH);
        frame.setContentPane(contentPane);
        frame.setJMenuBar(mainMenu);
        return frame;
    }
    
    /**
     * ActionManager.init needs only the model, so it runs first and has already handed the current
     * state to the actions before the frame's components are created.
     */
    public void init() {
        // Inizializza prima le azioni
        getActionManager().init();
        // Crea il frame
        mainFrame = createMainFrame();
    }

    public static TitledBorder createTitledBorder(String title) {
        // The line color comes from the look and feel's TitledBorder.titleColor; a locale font,
        // when LocaleController gives one, replaces only the family and keeps the default style
        // and size.
        TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(UIManager.getColor("TitledBorder.titleColor")), title);
        tb.setTitlePosition(TitledBorder.TOP);
        if (LocaleController.fontName() != null ) {
            Font defFont = tb.getTitleFont();
            tb.setTitleFont(new Font(LocaleController.fontName(),defFont.getStyle(),defFont.getSize()));
        }
        return tb;
    }
    
    public MainPanel getMainPanel() {
        return mainPanel;
    }
    
    public MainMenu getMainMenu() {
        return mainMenu;
    }
    
    public ToolBar getToolbar() {
        return toolbar;
    }
    
    public StatusBar getStatusBar() {
        return statusBar;
    }
    
    /**
     * Requires init to have run, since it dereferences the frame and menu fields; the new
     * UIManager texts affect only file choosers created after this call.
     */
    public void updateLocale() {
        mainFrame.setTitle(I18n.getString("frame.title"));
        mainMenu.updateLocale();
        mainPanel.updateLocale();
        statusBar.updateLocale();
        // Cooperazione per l'internazionalizzazione della finestra di dialogo
        UIManager.put("FileChooser.lookInLabelText", I18n.getString("view.filechooser.lookin.label"));
        UIManager.put("FileChooser.filesOfTypeLabelText", I18n.getString("view.filechooser.filesoftype.label"));
        UIManager.put("FileChooser.upFolderToolTipText", I18n.getString("view.filechooser.upfoldertooltip.text"));
    }
    
    /**
     * Requires init to have run, as the child fields are null before it.
     */
    public void updateFont(String fontName) {
        mainMenu.updateFont(fontName);
        mainPanel.updateFont(fontName);
        statusBar.updateFont(fontName);
    }
}
