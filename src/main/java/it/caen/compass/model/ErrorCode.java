package it.caen.compass.model;

public enum ErrorCode
{
    /**
     * No error
     */
    SUCCESS,
    /**
     * Generic error code
     */
    GENERIC,
    /**
     * Loading of I18n configurations failed
     */
    I18N,
    /**
     * Creation/open/modify file failed
     */
    IO,
    /**
     * I/O event management error in GUI
     */
    GUI;
}
