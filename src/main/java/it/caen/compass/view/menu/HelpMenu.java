/*
 * Builds the Help menu from four ActionManager actions, with the last one set apart by a
 * separator; updateLocale renames the title and all four items.
 */
package it.caen.compass.view.menu;

import static it.caen.compass.view.ActionManager.ActionKey.*;

import it.caen.compass.view.CompassView;
import it.caen.compass.view.actions.InformationAction;
import it.caen.compass.view.actions.ReadManualAction;
import it.caen.compass.view.actions.ReadQSGuideAction;
import it.caen.compass.view.actions.RelNotesAction;

/**
 * The Help menu: documents and information about the program.
 */
public class HelpMenu extends ActionMenu {

    public HelpMenu(CompassView view) {
        super(view, "menu.help.title", "Help");
        // Items appear in the order of these calls.
        item(READ_MANUAL, ReadManualAction::updateLocale);
        item(READ_QSGUIDE, ReadQSGuideAction::updateLocale);
        item(RELEASE_NOTES, RelNotesAction::updateLocale);
        addSeparator();
        item(INFORMATION, InformationAction::updateLocale);
    }

    /**
     * Runs each item's updateLocale through relabel.
     */
    public void updateLocale() {
        relabel();
    }
}
