package it.caen.compass.model;

/**
 * defines the energy formats: ADC-Ch, CALIB, BOTH
 */
public enum EnergyFormatList
{
    ADCCH,
    CALIB,
    BOTH;
}
