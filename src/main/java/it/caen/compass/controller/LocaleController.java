/*
 * Lets the user switch the UI language. It lists the locales named in the it/caen/compass/locales
 * resource bundle, shows them in a chooser with the current default preselected, and applies the
 * choice to I18n and the view. It also supplies the font override used for the Korean locale.
 */
package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.OptionPane;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class LocaleController {

    private static final Logger LOG = Logger.getLogger(LocaleController.class.getName());
    
    /**
     * Returns Arial Unicode MS only when the default locale is Locale.KOREAN, otherwise null. The
     * initialization task skips the font update on null.
     */
    public static String fontName() {
        if (Locale.getDefault() == Locale.KOREAN)
            return ARIAL_UNICODE_MS;
        else
            return null;
    }

    /**
     * Model and view are taken from the application singleton when the controller is constructed,
     * so both must already exist at that point.
     */
    private final CompassModel model = CompassApp.getInstance().getModel();
    private final CompassView view = CompassApp.getInstance().getView();

    public static final String ARIAL_UNICODE_MS = "Arial Unicode MS";
    
    public void showLanguageChooser() {
            
            Map<String, Locale> locales = getAvailableLocale();
            if (locales.isEmpty()) {
                LocalizedException lex = new LocalizedException(
                    "No language available",
                    "controller.locale.error.none"
                );
                this.model.getApplicationEventModel().addWarningEvent(lex);
                return;
            }
            // Configure a dialog to get the locale
            String[] keys = locales.keySet().toArray(new String[0]);
            String defKey = null;
            for (String k : keys) {
                // Preselects the entry whose Locale is the same object as the default locale. With
                // no match, defKey stays null.
                if (locales.get(k) == Locale.getDefault()) {
                    defKey = k;
                    break;
                }
            }
            Object obj = OptionPane.localeOptionPane(keys, defKey);
            // A null choice means the dialog was dismissed, and the locale stays unchanged.
            if (obj == null) {
                return;
            }
            try {
                Locale locale = locales.get((String)obj);
                I18n.setLocale(locale);
                view.updateFont(fontName());
                view.updateLocale();
            } catch (Exception ex) {
                this.model.getApplicationEventModel().addErrorEvent(
                    I18n.getString("controller.locale.error"),
                    ex
                );
            }
    }

    private Map<String, Locale> getAvailableLocale() {

        Map<String, Locale> availables = new HashMap<>();
        ResourceBundle locales = ResourceBundle.getBundle("it/caen/compass/locales");
        Enumeration<String> keys = locales.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Locale locale = Locale.forLanguageTag(key);
            // Each bundle key is read as a language tag and each value as the name shown to the
            // user. The map is keyed by that name, so two keys with the same name keep only the
            // last one read. HashMap order leaves the order of the options unspecified.
            availables.put(locales.getString(key), locale);
        }

        return availables;
    }
}
