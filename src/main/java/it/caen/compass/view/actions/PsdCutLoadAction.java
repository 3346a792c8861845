/*
 * Runs a new PsdCutLoadController on each invocation. It overrides actionPerformed itself, so its
 * exceptions skip the base class handler; no enabled states are set.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.filters.PsdCutLoadController;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;

public class PsdCutLoadAction extends FrontendAction {

    public PsdCutLoadAction() {
        init();
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        PsdCutLoadController c = new PsdCutLoadController();
        c.run();
    }

    private void init() {
        setName(I18n.getString("generic.load"));
    }
}
