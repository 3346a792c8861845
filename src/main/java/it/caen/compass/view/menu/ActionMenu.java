package it.caen.compass.view.menu;

import it.caen.compass.model.I18n;
import it.caen.compass.view.ActionManager;
import it.caen.compass.view.CompassView;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Base of the main menus: a titled {@link JMenu} whose items are the actions created by
 * {@link ActionManager}. It relabels the title and the actions on a locale change and
 * switches the font of the menu and of its items.
 */
abstract class ActionMenu extends JMenu {

    private final ActionManager actionManager;
    private final String titleKey;
    private final String defaultTitle;
    private final Font defFont;
    private final List<Runnable> relabels = new ArrayList<>();

    ActionMenu(CompassView view, String titleKey, String defaultTitle) {
        this.actionManager = view.getActionManager();
        this.titleKey = titleKey;
        this.defaultTitle = defaultTitle;
        this.defFont = getFont();
        setText(I18n.getString(titleKey, defaultTitle));
    }

    /**
     * Adds an item for the action registered under {@code key}.
     *
     * @param relabel the action's own locale refresh, or {@code null} if it has none
     */
    @SuppressWarnings("unchecked")
    protected <A extends Action> void item(ActionManager.ActionKey key, Consumer<A> relabel) {
        A action = (A) actionManager.getAction(key);
        add(action);
        if (relabel != null) {
            relabels.add(() -> relabel.accept(action));
        }
    }

    /**
     * Re-reads the menu title and the names of the held actions in the current locale.
     */
    protected void relabel() {
        setText(I18n.getString(titleKey, defaultTitle));
        relabels.forEach(Runnable::run);
    }

    /**
     * Sets the font of the menu and its items; {@code null} restores the default font.
     */
    public void updateFont(String fontName) {
        Font font = fontName == null ? defFont : new Font(fontName, defFont.getStyle(), defFont.getSize());
        setFont(font);
        for (Component c : getMenuComponents()) {
            c.setFont(font);
        }
    }
}
