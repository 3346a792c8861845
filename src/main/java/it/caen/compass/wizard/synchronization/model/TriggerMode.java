/*
 * Trigger source choice held by the wizard model: software or external.
 */
package it.caen.compass.wizard.synchronization.model;

public enum TriggerMode
{
    SOFTWARE, EXTERNAL;
}
