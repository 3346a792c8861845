/*
 * Action that starts a spectra sum by switching the application state to SPECTRASUM_IMPORTING; it
 * is enabled only in READY.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;

public class SumEnergySpectraAction extends FrontendAction {

    public SumEnergySpectraAction() {
        init();
    }

    @Override
    public void call(ActionEvent e) {
        getApp().getModel().getStateModel().setCurrentState(ApplicationState.SPECTRASUM_IMPORTING);
    }

    private void init() {
        // Reusing updateLocale means the first texts and later refreshes read the same keys.
        updateLocale();
        setEnabledStates(EnumSet.of(ApplicationState.READY));
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.sum.spectra.name"));
        setToolTip(I18n.getString("view.actions.sum.spectra.tooltip"));
    }

}
