package it.caen.compass.controller;

import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.view.OptionPane;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Controller of preferences
 * 
 */
public class PreferencesController {

    /**
     * Logger of this class
     */
    private static final Logger LOG = Logger.getLogger(PreferencesController.class.getName());

    /**
     * Last selected folder
     */
    public static final String LASTSELECTEDFOLDER_KEY = "lastSelectedFolder";

    /**
     * Hide warning popup
     */
    public static final String HIDEWARNINGPOPUP_KEY = "hideWarningPopup";

    public static final String RUNREPORTFILENAMEDATETIME_KEY = "runReportFileName"; 
    public static final String PDFREPORT_KEY = "pdfReport";
    public static final String COPYREPORTTOFOLDER_KEY = "copyReportToFolder";
    public static final String GLOBALDATAFOLDER_KEY = "globalDataFolder";

    /**
     * Parent model
     */
    private final CompassModel model;

    /**
     * Public constructor
     * 
     * @param model parent model
     */
    public PreferencesController(CompassModel model) {
        this.model = model;
        model.addPropertyChangeListener(LASTSELECTEDFOLDER_KEY, e -> {
            Path path = (Path) e.getNewValue();
            setLastSelectedFolder(path);
        });

        model.addPropertyChangeListener(RUNREPORTFILENAMEDATETIME_KEY, e -> {
            boolean b = model.getRunReportFileNameDateTime();
            model.getPlotter().sendValue(RUNREPORTFILENAMEDATETIME_KEY, null, -1, 
                                        Boolean.toString(b).toUpperCase());
            setRunReportFileNameDateTime(b);
        });

        model.addPropertyChangeListener(PDFREPORT_KEY, e -> {
            boolean b = model.getCreatePdfReport();
            model.getPlotter().sendValue(PDFREPORT_KEY, null, -1, 
                                        Boolean.toString(b).toUpperCase());
            setPdfReport(b);
        });

        model.addPropertyChangeListener(COPYREPORTTOFOLDER_KEY, e -> {
            boolean b = model.getCopyReportToFolder();
            model.getPlotter().sendValue(COPYREPORTTOFOLDER_KEY, null, -1, 
                                        Boolean.toString(b).toUpperCase());
            model.getPlotter().sendValue(GLOBALDATAFOLDER_KEY, null, -1, 
                                        CompassModel.getGlobalDataFolder().toString());
            setCopyReportToFolder(b);
        });
    }

    /**
     * Returns the preferences store of this application
     * 
     * @return preferences store
     */
    private Preferences getPreferences() {
        return model.getPreferences();
    }

    /**
     * Loads some preferences into application model
     */
    public synchronized void loadPreferences() {
        model.setLastSelectedFolder(getLastSelectedFolder());
        model.setRunReportFileNameDateTime(getRunReportFileNameDateTime());
        model.setCreatePdfReport(getPdfReport());
        model.setCopyReportToFolder(getCopyReportToFolder());
        LOG.fine("Preferences have been loaded");
    }

    /**
     * Saves preferences between application executions
     */
    public synchronized void savePreferences() {
        Preferences prefs = getPreferences();
        try {
            prefs.sync();
            LOG.fine("Preferences have been saved");
        } catch (BackingStoreException ex) {
            LOG.log(Level.WARNING,
                    "Error saving preferences",
                    ex);
        }
    }

    /**
    * Show user prefernces dialog
    */
    public void showPreferencesDialog() {
        HashMap<String,Object> preferencesValues = new HashMap<String,Object>();
        HashMap<String,String> preferencesKeys = new HashMap<String,String>();

        preferencesKeys.put(HIDEWARNINGPOPUP_KEY, I18n.getString("controller.preferences.hidewarningpopup.text"));
        preferencesKeys.put(RUNREPORTFILENAMEDATETIME_KEY, I18n.getString("controller.preferences.runreportfilename.text"));
        preferencesKeys.put(PDFREPORT_KEY, I18n.getString("controller.preferences.pdfreport.text"));
        preferencesKeys.put(COPYREPORTTOFOLDER_KEY, I18n.getString("controller.preferences.copyreporttofolder.text"));

        preferencesValues.put(preferencesKeys.get(HIDEWARNINGPOPUP_KEY), getPreferences().getBoolean(HIDEWARNINGPOPUP_KEY, false));
        preferencesValues.put(preferencesKeys.get(RUNREPORTFILENAMEDATETIME_KEY), getPreferences().getBoolean(RUNREPORTFILENAMEDATETIME_KEY, false));
        preferencesValues.put(preferencesKeys.get(PDFREPORT_KEY), getPreferences().getBoolean(PDFREPORT_KEY, false));
        preferencesValues.put(preferencesKeys.get(COPYREPORTTOFOLDER_KEY), getPreferences().getBoolean(COPYREPORTTOFOLDER_KEY, false));

        HashMap<String,Object> newValues = OptionPane.preferencesOptionPane(preferencesValues);


        for(Map.Entry e : newValues.entrySet()) {
            if(e.getValue() instanceof Boolean) {
                String key = findKey(preferencesKeys, (String)e.getKey()).get();
                boolean b = (boolean)e.getValue();
                switch(key) {
                    case HIDEWARNINGPOPUP_KEY :
                        setHideWarningPopup(b);
                        break;
                    case RUNREPORTFILENAMEDATETIME_KEY :
                        model.setRunReportFileNameDateTime(b);
                        break;
                    case PDFREPORT_KEY :
                        model.setCreatePdfReport(b);
                        break;
                    case COPYREPORTTOFOLDER_KEY :
                        model.setCopyReportToFolder(b);
                        break;
                }
            }
        }
    }

    private Optional<String> findKey(HashMap<String, String> hmap, String value) {
        return hmap.entrySet().stream()
                .filter(e -> Objects.equals(e.getValue(), value))
                .map(Map.Entry::getKey)
                .findAny();
    }

    /**
     * Sets last selected folder
     * 
     * @param p last selected folder path
     */
    private void setLastSelectedFolder(Path p) {
        if (p == null) {
            getPreferences().remove(LASTSELECTEDFOLDER_KEY);
        } else {
            getPreferences().put(LASTSELECTEDFOLDER_KEY,
                                 p.toAbsolutePath().normalize().toString());
        }
    }

    /**
     * Sets hide warning popup option
     * 
     * @param v true hide warning popups, otherwise false
     */
    public void setHideWarningPopup(boolean v) {
        getPreferences().putBoolean(HIDEWARNINGPOPUP_KEY,
                                    v);
    }

    private void setRunReportFileNameDateTime(boolean v) {
        getPreferences().putBoolean(RUNREPORTFILENAMEDATETIME_KEY,
                                    v);
    }

    private void setPdfReport(boolean v) {
        getPreferences().putBoolean(PDFREPORT_KEY,
                                    v);
    }

    private void setCopyReportToFolder(boolean v) {
        getPreferences().putBoolean(COPYREPORTTOFOLDER_KEY,
                                    v);
    }

    /**
     * Returns last selected folder
     * 
     * @return last selected folder
     */
    private Path getLastSelectedFolder() {
        String str = getPreferences().get(LASTSELECTEDFOLDER_KEY,
                "."); // default value is current directory
        return Paths.get(str);
    }

    /**
     * Returns {@code true} if hide warning popups option is enabled, otherwise
     * false
     * 
     * @return {@code true} if warning popups are hidden, otherwise {@code false}
     */
    public boolean getHideWarningPopup() {
        return getPreferences().getBoolean(HIDEWARNINGPOPUP_KEY,
                false);
    }

    /**
     * Add a file unique identifier to run report file name if it is enabled,
     * otherwise false
     * 
     * @return {@code true} if file unique identifier is enabled, otherwise {@code
     *         false}
     */
    private boolean getRunReportFileNameDateTime() {
        return getPreferences().getBoolean(RUNREPORTFILENAMEDATETIME_KEY,
                false);
    }

    /**
     * Create a PDF report at the end of a RUN
     * 
     * @return {@code true} if PDF report creation is enabled, otherwise {@code
     *         false}
     */
    private boolean getPdfReport() {
        return getPreferences().getBoolean(PDFREPORT_KEY,
                false);
    }

    /**
     * Copy report file into new folder
     * 
     * @return {@code true} if report copy is enabled, otherwise {@code
     *         false}
     */
    private boolean getCopyReportToFolder() {
        return getPreferences().getBoolean(COPYREPORTTOFOLDER_KEY,
                false);
    }
}
