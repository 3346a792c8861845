/*
 * Forces acquisition settings into line with the project's data source when replaying offline
 * data. run() only ever switches options off or sets fixed values, and it leaves the configuration
 * untouched for data sources other than the three offline ones. Buffer replay only disables
 * offline saving. List replay also disables saving at the levels the source already contains, and
 * it turns off the data socket, coincidences and event building when the source list is unsorted.
 * Spectra replay disables all data saving and pins a file format for each spectrum type.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.model.CompassModel;
import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.filters.CoincidenceMode;
import it.caen.compass.model.filters.EvtBldMode;

public class ForcedParametersController implements Runnable {

    private final CompassModel model;

    public ForcedParametersController(CompassModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        switch (model.getProjectDataSource()) {
            case OFFLINE_BUFFERS: {
                model.getConfiguration().getAcquisitionModel().setSaveOffline(false);
                break;
            }
            case OFFLINE_LIST: {
                model.getConfiguration().getAcquisitionModel().setSaveOffline(false);
                // The saving flags turned off follow the list level of the source. An UNFILTERED
                // source drops raw saving, and a FILTERED source drops both raw and unfiltered
                // saving. Any other level keeps both flags.
                switch (model.getOfflineModel().getOfflineListLevel()) {
                    case UNFILTERED: {
                        model.getConfiguration().getAcquisitionModel().setSaveRaw(false);
                        break;
                    }
                    case FILTERED: {
                        model.getConfiguration().getAcquisitionModel().setSaveRaw(false);
                        model.getConfiguration().getAcquisitionModel().setSaveUnfiltered(false);
                        break;
                    }
                    default:
                        break;
                }
                // For an unsorted source list, the data socket is closed, coincidences fall back
                // to SINGLES and event building is set to NONE.
                if (model.getOfflineModel().isOfflineListSourceSorted() == false) {
                    model.getConfiguration().getAcquisitionModel().setDataSocket(false);
                    model.getConfiguration().getTimeCorrelationsModel().setCoincidenceMode(CoincidenceMode.SINGLES);
                    model.getConfiguration().getVirtualChannelsModel().setEvtBldMode(EvtBldMode.NONE);
                }
                break;
            }
            case OFFLINE_SPECTRA: {
                model.getConfiguration().getAcquisitionModel().setSaveOffline(false);
                model.getConfiguration().getAcquisitionModel().setSaveRaw(false);
                model.getConfiguration().getAcquisitionModel().setSaveUnfiltered(false);
                model.getConfiguration().getAcquisitionModel().setSaveFiltered(false);
                model.getConfiguration().getAcquisitionModel().setDataSocket(false);
                model.getConfiguration().getAcquisitionModel().setSaveSpectraOnStop(false);
                model.getConfiguration().getAcquisitionModel().setPeriodicSpectraSaving(false);
                // Covers every SpectrumType. A type not named in the switch keeps its current file
                // format but still has event saving disabled on the line after the switch.
                for (SpectrumType st : SpectrumType.values()) {
                    switch (st) {
                        case ENERGY:
                            model.getConfiguration().getAcquisitionModel().setFileFormatSpectrum(FileFormatSpectrum.N42, st);
                            break;
                        case PSD:
                        case TIME_DISTRIBUTION:
                        case DELTA_T:
                            model.getConfiguration().getAcquisitionModel().setFileFormatSpectrum(FileFormatSpectrum.TXT, st);
                            break;
                        case ENERGY_PSD:
                        case ENERGY_ENERGY:
                        case TOF_ENERGY:
                            model.getConfiguration().getAcquisitionModel().setFileFormatSpectrum(FileFormatSpectrum.JSON, st);
                            break;
                        case MCS:
                            model.getConfiguration().getAcquisitionModel().setFileFormatSpectrum(FileFormatSpectrum.CSV, st);
                            break;
                        default:
                            break;
                    }
                    model.getConfiguration().getAcquisitionModel().setSpectrumTypeEventSavingEnabled(st, false);
                }
                break;
            }
            default:
                break;
        }
    }

}
