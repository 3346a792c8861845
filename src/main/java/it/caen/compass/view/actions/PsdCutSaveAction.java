/*
 * Runs a new PsdCutSaveController on each invocation. It overrides actionPerformed itself, so its
 * exceptions skip the base class handler; no enabled states are set.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.filters.PsdCutSaveController;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;

public class PsdCutSaveAction extends FrontendAction {

    public PsdCutSaveAction() {
        init();
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        PsdCutSaveController c = new PsdCutSaveController();
        c.run();
    }

    private void init() {
        setName(I18n.getString("generic.save"));
    }
}
