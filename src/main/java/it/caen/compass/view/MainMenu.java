/*
 * Assembles the menu bar from four menus built on the shared view, with horizontal glue pushing
 * the help menu to the right edge, and forwards locale and font changes to each menu.
 */
package it.caen.compass.view;

import it.caen.compass.view.menu.FileMenu;
import it.caen.compass.view.menu.HelpMenu;
import it.caen.compass.view.menu.ToolsMenu;
import it.caen.compass.view.menu.WizardsMenu;

import javax.swing.Box;
import javax.swing.JMenuBar;

public class MainMenu extends JMenuBar {

    private final HelpMenu about;
    private final FileMenu file;
    private final ToolsMenu tools;
    private final WizardsMenu wizards;

    public MainMenu(CompassView view) {

        tools = new ToolsMenu(view);
        file = new FileMenu(view);
        wizards = new WizardsMenu(view);
        about = new HelpMenu(view);

        init();

    }

    private void init() {

        add(file);
        add(tools);
        add(wizards);
        add(Box.createHorizontalGlue());
        add(about);
    }

    /**
     * Two of the menus expose updateResources rather than updateLocale; both kinds are called here
     * when the language changes.
     */
    public void updateLocale() {

        file.updateLocale();
        tools.updateResources();
        wizards.updateResources();
        about.updateLocale();
    }

    public void updateFont(String fontName) {

        file.updateFont(fontName);
        tools.updateFont(fontName);
        wizards.updateFont(fontName);
        about.updateFont(fontName);
    }

}
