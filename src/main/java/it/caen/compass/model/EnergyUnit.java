/*
 * Each constant carries a key identical to its constant name, returned by getKey.
 */
package it.caen.compass.model;

/**
 * defines the possible energy units
 */
public enum EnergyUnit
{ 
    eV("eV"),
    keV("keV"),
    MeV("MeV"),
    GeV("GeV"),
    TeV("TeV");

    
    private final String key;

    private EnergyUnit(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

}
