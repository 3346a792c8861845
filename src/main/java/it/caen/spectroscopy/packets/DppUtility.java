/*
 * Static helper that takes a DppRequest and returns a String.
 */
package it.caen.spectroscopy.packets;

public class DppUtility {

    public static String dump(DppRequest request) {
        return "";
    }
}
