/*
 * Switches the central area of the main window among five views: a logo while no project folder is
 * set, a placeholder when the project has no boards, and tab sets for normal work, spectrum import
 * and list import. The constructor loads the tab icons and a shrunken background logo. Then init
 * registers the tabs, applies locale and font, and subscribes to the model's project folder. A
 * project change attaches or detaches the board-list listener. A board-list change pushes the
 * boards to all three settings panels and picks the view from the application state.
 */
package it.caen.compass.view;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.compass.view.acquisition.AcquisitionTab;
import it.caen.compass.view.components.NoBoardComponent;
import it.caen.compass.view.configuration.SettingsPanel;
import it.caen.compass.view.configuration.TimeCorrelationsPanel;
import it.caen.compass.view.configuration.VirtualChannelsPanel;
import it.caen.compass.view.utils.ColorUtils;
import it.caen.compass.view.utils.ColorizedIcon;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MainPanel extends JPanel {

    /**
     * Set once in the constructor from the marker files; it chooses which gray logo resource is
     * loaded.
     */
    private boolean regionIndia = false;

    private static final Logger LOG = Logger.getLogger(MainPanel.class.getName());

    private final NoBoardComponent noBoardComponent;

    /**
     * The three tabbed panes hold separate panel instances because a Swing component can have only
     * one parent, so settings panels are created three times and acquisition panels twice.
     */
    private final JTabbedPane tabs;
    private final JTabbedPane importSpectrumTabs;
    private final JTabbedPane importListTabs;
    private final SettingsPanel settingsTab;
    private final SettingsPanel settingsImportSpectrumTab;
    private final SettingsPanel settingsImportListTab;
    private final AcquisitionTab acquisitionTab;
    private final AcquisitionTab acquisitionImportListTab;
    private final TimeCorrelationsPanel coincidenceTab;
    private final VirtualChannelsPanel virtualChannelsTab;

    /**
     * Null when the logo could not be read; otherwise the 66% copy, or the original if resizing
     * failed. It is tinted into jlLogo's icon.
     */
    private final BufferedImage backgroundImage;
    private final JLabel jlLogo;

    private final CompassView view;

    private final Icon iiAcquisition;
    private final Icon iiSettings;
    private final Icon iiCoincidences;
    private final Icon iiStatistics;
    private final Icon iiVirtual;

    /**
     * The listeners are kept in fields so the same instance can be removed later; alBoardList is
     * detached when the project folder becomes null.
     */
    private final PropertyChangeListener alProject;
    private final PropertyChangeListener alBoardList;

    /**
     * Derived in init as the panel's font four points larger; updateFont keeps its style and size
     * when a font name is given.
     */
    private Font defFont;

    public MainPanel(CompassView view) {
        // BorderLayout lets each show method swap a single view in and out of CENTER.
        super(new BorderLayout());

        // a compass.laf marker file selects the regional branding
        File regionalFile = new File("compass.laf");
        File regionalFileSnap = new File(System.getProperty("user.home") + "/snap/compass/common/compass.laf");
        
        if (regionalFile.exists() || regionalFileSnap.exists()) {
            regionIndia = true;
        }

        this.view = view;

        noBoardComponent = new NoBoardComponent(view);

        tabs = new JTabbedPane();
        importSpectrumTabs = new JTabbedPane();
        importListTabs = new JTabbedPane();
        settingsTab = new SettingsPanel(view);
        acquisitionTab = new AcquisitionTab(view);
        coincidenceTab = new TimeCorrelationsPanel(view);
        virtualChannelsTab = new VirtualChannelsPanel(view);
        settingsImportSpectrumTab = new SettingsPanel(view);
        acquisitionImportListTab = new AcquisitionTab(view);
        settingsImportListTab = new SettingsPanel(view);

        // Each icon load is independent: a missing resource or a read failure leaves that icon
        // null, and its tab is then shown without an icon.
        Icon icon;
        try {
            icon = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/acquisition.png")));
        } catch (Exception ex) {
            icon = null;
        }
        iiAcquisition = icon;

        try {
            icon = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/settings.png")));
        } catch (Exception ex) {
            icon = null;
        }
        iiSettings = icon;

        try {
            icon = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/coincidence.png")));
        } catch (Exception ex) {
            icon = null;
        }
        iiCoincidences = icon;

        try {
            icon = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/statistics.png")));
        } catch (Exception ex) {
            icon = null;
        }
        iiStatistics = icon;

        try {
            icon = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/virtual_channels.png")));
        } catch (Exception ex) {
            icon = null;
        }
        iiVirtual = icon;

        BufferedImage image;
        
        // An IOException is logged and leaves image null, and the resize step below then skips it.
        try {
            image = regionIndia ? ImageIO.read(ClassLoader.getSystemResourceAsStream("images/graylogo_CAEN_India.png")) :
                                  ImageIO.read(ClassLoader.getSystemResourceAsStream("images/graylogo.png"));
        } catch (IOException ex) {
            Logger.getLogger(MainPanel.class.getName()).log(Level.SEVERE, "background image load error", ex);
            image = null;
        }

        try {
            if (image != null) {
                // Scales each side to 66%, truncated; for example, a 500x300 logo becomes 330x198.
                BufferedImage resizedImage = new BufferedImage((int) (image.getWidth() * .66f), (int) (image.getHeight() * .66f), image.getType());
                Graphics2D g = resizedImage.createGraphics();
                // The Src composite writes source pixels, alpha included, straight into the new
                // image instead of blending them.
                g.setComposite(AlphaComposite.Src);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, resizedImage.getWidth(), resizedImage.getHeight(), null);
                g.dispose();
                image = resizedImage;
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "background image resize error", ex);
        }

        backgroundImage = image;

        jlLogo = new JLabel();

        // Each event's new value is cast to the type its property carries: a Path for
        // projectFolder and a list of boards for boardList.
        alProject = e -> onProjectChange((Path) e.getNewValue());
        alBoardList = e -> onBoardListChange((List<Board>) e.getNewValue());

        init();

    }

    private void init() {

        jlLogo.setHorizontalTextPosition(JLabel.CENTER);
        jlLogo.setHorizontalAlignment(JLabel.CENTER);
        tabs.setTabPlacement(JTabbedPane.TOP);
        importSpectrumTabs.setTabPlacement(JTabbedPane.TOP);
        importListTabs.setTabPlacement(JTabbedPane.TOP);

        // Computed here, before the updateFont(null) call below that applies it to the panes.
        defFont = getFont().deriveFont((float) getFont().getSize() + 4);

        // The tabs must exist before updateLocale, which looks up each tab's index to set its
        // title.
        addTab(acquisitionTab, iiAcquisition);
        addTab(settingsTab, iiSettings);
        addTab(coincidenceTab, iiCoincidences);
        addTab(virtualChannelsTab, iiVirtual);
        addImportSpectrumTab(settingsImportSpectrumTab, iiSettings);
        addImportListTab(acquisitionImportListTab, iiAcquisition);
        addImportListTab(settingsImportListTab, iiSettings);

        updateLocale();
        updateFont(null);

        // The logo tint is worked out again whenever the look and feel changes, and once straight
        // away for the current one.
        UIManager.addPropertyChangeListener(e -> {
            switch (e.getPropertyName()) {
                case "lookAndFeel":
                    updateLookAndFeel();
                    break;
            }
        });

        updateLookAndFeel();

        // Subscribes first and then applies the current folder, so the starting view is shown
        // before any change event arrives.
        view.getModel().addPropertyChangeListener("projectFolder", alProject);
        onProjectChange(view.getModel().getProjectFolder());

    }

    /**
     * Runs later on the event dispatch thread; the logo is tinted 5% brighter than a dark
     * background or 5% darker than a light one, so it stays faint against it.
     */
    private void updateLookAndFeel() {

        SwingUtilities.invokeLater(() -> {

            Color color = ColorUtils.isDark(getBackground()) ?
                    ColorUtils.getBrighter(getBackground(), 0.05f) :
                    ColorUtils.getDarker(getBackground(), 0.05f);

            jlLogo.setIcon(new ColorizedIcon(backgroundImage, color));

        });

    }

    /**
     * Sets each tab panel's name from the resource bundle, then copies that name as the title of
     * the panel's tab in its own pane; panels that share a key get the same title.
     */
    public void updateLocale() {

        noBoardComponent.updateLocale();

        acquisitionTab.setName(I18n.getString("mainpanel.acquisitionmode"));
        tabs.setTitleAt(tabs.indexOfComponent(acquisitionTab), acquisitionTab.getName());
        acquisitionTab.updateLocale();

        acquisitionImportListTab.setName(I18n.getString("mainpanel.acquisitionmode"));
        importListTabs.setTitleAt(importListTabs.indexOfComponent(acquisitionImportListTab), acquisitionImportListTab.getName());
        acquisitionImportListTab.updateLocale();

        settingsTab.setName(I18n.getString("mainpanel.settings"));
        tabs.setTitleAt(tabs.indexOfComponent(settingsTab), settingsTab.getName());

        settingsImportSpectrumTab.setName(I18n.getString("mainpanel.settings"));
        importSpectrumTabs.setTitleAt(importSpectrumTabs.indexOfComponent(settingsImportSpectrumTab), settingsImportSpectrumTab.getName());

        settingsImportListTab.setName(I18n.getString("mainpanel.settings"));
        importListTabs.setTitleAt(importListTabs.indexOfComponent(settingsImportListTab), settingsImportListTab.getName());

        coincidenceTab.setName(I18n.getString("mainpanel.coincidences"));
        tabs.setTitleAt(tabs.indexOfComponent(coincidenceTab), coincidenceTab.getName());
        coincidenceTab.updateResources();

        virtualChannelsTab.setName(I18n.getString("mainpanel.virtualchannels"));
        tabs.setTitleAt(tabs.indexOfComponent(virtualChannelsTab), virtualChannelsTab.getName());
        virtualChannelsTab.updateResources();

    }

    /**
     * A null name restores defFont; otherwise the given family is used with defFont's style and
     * size. The name, null included, is forwarded to the child panels.
     */
    public void updateFont(String fontName) {

        if (fontName != null) {
            tabs.setFont(new Font(fontName, defFont.getStyle(), defFont.getSize()));
            importSpectrumTabs.setFont(new Font(fontName, defFont.getStyle(), defFont.getSize()));
            importListTabs.setFont(new Font(fontName, defFont.getStyle(), defFont.getSize()));
        } else {
            tabs.setFont(defFont);
            importSpectrumTabs.setFont(defFont);
            importListTabs.setFont(defFont);
        }

        noBoardComponent.updateFont(fontName);
        acquisitionTab.updateFont(fontName);
        acquisitionImportListTab.updateFont(fontName);
        coincidenceTab.updateFont(fontName);
        virtualChannelsTab.updateFont(fontName);
    }

    /**
     * Each show method follows one pattern: it removes every other view that has a parent, adds
     * the target if it is absent, and revalidates and repaints only if something changed, so
     * repeated calls do nothing.
     */
    private void showTabs() {

        boolean repaint = false;

        if (jlLogo.getParent() != null) {
            remove(jlLogo);
            repaint = true;
        }
        if (noBoardComponent.getParent() != null) {
            remove(noBoardComponent);
            repaint = true;
        }
        if (tabs.getParent() == null) {
            add(tabs, BorderLayout.CENTER);
            repaint = true;
        }
        if (importSpectrumTabs.getParent() != null) {
            remove(importSpectrumTabs);
            repaint = true;
        }
        if (importListTabs.getParent() != null) {
            remove(importListTabs);
            repaint = true;
        }

        if (repaint) {
            revalidate();
            repaint();
        }

    }

    /**
     * Shown while no project folder is set.
     */
    private void showLogo() {

        boolean repaint = false;

        if (noBoardComponent.getParent() != null) {
            remove(noBoardComponent);
            repaint = true;
        }
        if (tabs.getParent() != null) {
            remove(tabs);
            repaint = true;
        }
        if (importSpectrumTabs.getParent() != null) {
            remove(importSpectrumTabs);
            repaint = true;
        }
        if (importListTabs.getParent() != null) {
            remove(importListTabs);
            repaint = true;
        }
        if (jlLogo.getParent() == null) {
            add(jlLogo, BorderLayout.CENTER);
            repaint = true;
        }

        if (repaint) {
            revalidate();
            repaint();
        }

    }

    /**
     * Shown when a project is open but its board list is null or empty.
     */
    private void showNoBoardComponent() {

        boolean repaint = false;

        if (jlLogo.getParent() != null) {
            remove(jlLogo);
            repaint = true;
        }
        if (tabs.getParent() != null) {
            remove(tabs);
            repaint = true;
        }
        if (importSpectrumTabs.getParent() != null) {
            remove(importSpectrumTabs);
            repaint = true;
        }
        if (importListTabs.getParent() != null) {
            remove(importListTabs);
            repaint = true;
        }
        if (noBoardComponent.getParent() == null) {
            add(noBoardComponent, BorderLayout.CENTER);
            repaint = true;
        }

        if (repaint) {
            revalidate();
            repaint();
        }

    }

    /**
     * Used for both spectrum import states; this pane holds only a settings tab.
     */
    private void showImportSpectrumTabs() {

        boolean repaint = false;

        if (jlLogo.getParent() != null) {
            remove(jlLogo);
            repaint = true;
        }
        if (noBoardComponent.getParent() != null) {
            remove(noBoardComponent);
            repaint = true;
        }
        if (tabs.getParent() != null) {
            remove(tabs);
            repaint = true;
        }
        if (importSpectrumTabs.getParent() == null) {
            add(importSpectrumTabs, BorderLayout.CENTER);
            repaint = true;
        }
        if (importListTabs.getParent() != null) {
            remove(importListTabs);
            repaint = true;
        }

        if (repaint) {
            revalidate();
            repaint();
        }

    }

    /**
     * The list import view holds an acquisition tab followed by a settings tab.
     */
    private void showImportListTabs() {

        boolean repaint = false;

        if (jlLogo.getParent() != null) {
            remove(jlLogo);
            repaint = true;
        }
        if (noBoardComponent.getParent() != null) {
            remove(noBoardComponent);
            repaint = true;
        }
        if (tabs.getParent() != null) {
            remove(tabs);
            repaint = true;
        }
        if (importSpectrumTabs.getParent() != null) {
            remove(importSpectrumTabs);
            repaint = true;
        }
        if (importListTabs.getParent() == null) {
            add(importListTabs, BorderLayout.CENTER);
            repaint = true;
        }

        if (repaint) {
            revalidate();
            repaint();
        }

    }

    /**
     * The tab is appended without a title; updateLocale sets titles later by looking up the index.
     */
    private void addTab(Component c, Icon icon) {

        tabs.add(c);
        int index = tabs.indexOfComponent(c);
        tabs.setIconAt(index, icon);
    }

    private void addImportSpectrumTab(Component c, Icon icon) {

        importSpectrumTabs.add(c);
        int index = importSpectrumTabs.indexOfComponent(c);
        importSpectrumTabs.setIconAt(index, icon);
    }

    private void addImportListTab(Component c, Icon icon) {

        importListTabs.add(c);
        int index = importListTabs.indexOfComponent(c);
        importListTabs.setIconAt(index, icon);
    }

    /**
     * Every settings panel receives the list, null or empty included, before the view is chosen.
     */
    private void onBoardListChange(List<Board> list) {

        settingsTab.setBoards(list);
        settingsImportSpectrumTab.setBoards(list);
        settingsImportListTab.setBoards(list);

        // A non-empty list picks the tab set from the current application state: either spectrum
        // import state shows the spectrum import tabs, list import shows the list import tabs, and
        // any other state shows the normal tabs. A null or empty list shows the no-board
        // placeholder.
        if (list != null && !list.isEmpty()) {
            switch ((ApplicationState) view.getModel().getStateModel().getCurrentState()) {
                case SPECTRUM_IMPORTING:
                case SPECTRASUM_IMPORTING:
                    showImportSpectrumTabs();
                    break;
                case LIST_IMPORTING:
                    showImportListTabs();
                    break;
                default:
                    showTabs();
                    break;
            }
        } else {
            showNoBoardComponent();
        }

    }

    /**
     * With no project folder the board-list listener is detached and the logo is shown; otherwise
     * the listener is attached to the configuration and the current list is applied at once.
     */
    private void onProjectChange(Path path) {

        if (path == null) {
            view.getModel().getConfiguration().removePropertyChangeListener("boardList", alBoardList);
            showLogo();
        } else {
            view.getModel().getConfiguration().addPropertyChangeListener("boardList", alBoardList);
            onBoardListChange(view.getModel().getConfiguration().getBoardList());
        }

    }

}
