/*
 * Lists the two saving modes of an event group, each with a localized display text, a fixed short
 * text and its constant name.
 */
package it.caen.compass.model.eventbuilding;

import it.caen.compass.model.I18n;

public enum EventGroupSavingMode{ 
    FREE_RUNNING, MT_DEPENDENT;

    @Override
    public String toString() {
        // Looks up "eventgroup.savingmode." followed by the constant name, e.g.
        // eventgroup.savingmode.FREE_RUNNING.
        return I18n.getString("eventgroup.savingmode." + this.name());
    }

    public String toShortString() {
        return switch (this) {
            case FREE_RUNNING -> "Free_Running";
            case MT_DEPENDENT -> "MT_Dependent";
        };
    }
    
    public static String[] toStringArray(){
        String[] a = new String[values().length];
        for(int i = 0 ; i < values().length ; i++){
            // Uses name(), not toString(), so the array holds untranslated constant names in
            // declaration order.
            a[i] = values()[i].name();
        }
        return a;
    }
}
