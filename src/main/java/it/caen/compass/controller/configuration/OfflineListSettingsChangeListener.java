package it.caen.compass.controller.configuration;

import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;

/**
 * This class listens for all the parameters changed for an opened project in
 * OFFLINE_LIST mode so that the application can automatically set the state
 * {@link ApplicationState#COMMITTING}: the list settings of an imported list,
 * plus the run settings, the time correlations and the virtual channels.
 */
public class OfflineListSettingsChangeListener extends ImportedListSettingsChangeListener {

    private static final String[] RUN_PROPERTIES = {AcquisitionModel.PROP_RUNID,
        AcquisitionModel.PROP_AUTOINCREMENTRUNID, AcquisitionModel.PROP_ACQUISITIONMODE,
        AcquisitionModel.PROP_DATASOCKET};

    private final CompassModel model;

    public OfflineListSettingsChangeListener(CompassModel model) {
        super(model);
        this.model = model;
    }

    @Override
    public void add() {
        super.add();
        for (String p : RUN_PROPERTIES) {
            model.getConfiguration().getAcquisitionModel().addPropertyChangeListener(p, this);
        }
        model.getConfiguration().getTimeCorrelationsModel().addPropertyChangeListener(this);
        model.getConfiguration().getVirtualChannelsModel().addPropertyChangeListener(this);
    }

    @Override
    public void remove() {
        super.remove();
        for (String p : RUN_PROPERTIES) {
            model.getConfiguration().getAcquisitionModel().removePropertyChangeListener(p, this);
        }
        model.getConfiguration().getTimeCorrelationsModel().removePropertyChangeListener(this);
        model.getConfiguration().getVirtualChannelsModel().removePropertyChangeListener(this);
    }
}
