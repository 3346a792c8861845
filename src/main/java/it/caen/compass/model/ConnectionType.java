package it.caen.compass.model;

/**
 * Defines the types of link used to connect the pc to the digitizer
 *
 */
public enum ConnectionType
{
    USB,
    OPTICAL,
    USB_A4818,
    ETHERNET;
}
