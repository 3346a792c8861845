/*
 * Maps AMC firmware major version numbers to DPP types through a lookup table that is built once
 * in the static initialiser and wrapped as unmodifiable.
 */
package it.caen.compass.model;

import it.caen.spectroscopy.SoftwareVersion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum DppType
{
    DPP_PHA,
    DPP_PASSPORT,
    DPP_CI,
    DPP_PSD,
    DPP_ZLE,
    DPP_QDC,
    DPP_DAW,
    DPP_CRAMS,
    SCOPE;

    /**
     * Several versions share one type; for example 0x83, 0x84, 0x88, 0x111, 0x112 and 0x113 all
     * map to DPP_PSD.
     */
    private static final Map<Integer, DppType> DPP_TYPE_MAP;

    static
    {
        // AMC firmware major version -> DPP type
        Map<Integer, DppType> map = new HashMap<>();
        
        map.put(0x00, SCOPE);

        map.put(0x80, DPP_PHA);
        map.put(0x81, DPP_PASSPORT);
        map.put(0x82, DPP_CI);
        map.put(0x83, DPP_PSD);
        map.put(0x84, DPP_PSD);
        map.put(0x85, DPP_ZLE);
        map.put(0x86, DPP_CI);
        map.put(0x87, DPP_QDC);
        map.put(0x88, DPP_PSD);
        map.put(0x89, DPP_DAW);
        map.put(0x8A, DPP_CRAMS);
        map.put(0x8B, DPP_PHA);
        map.put(0x8C, DPP_ZLE);
        map.put(0x8D, DPP_DAW);
        
        map.put(0x101, DPP_PHA);
        map.put(0x102, DPP_PHA);
        map.put(0x103, DPP_PHA);
        map.put(0x111, DPP_PSD);
        map.put(0x112, DPP_PSD);
        map.put(0x113, DPP_PSD);

        DPP_TYPE_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Plain map lookup: a version with no entry returns null rather than a default, so callers
     * must handle null.
     */
    public static DppType byAmcMajorVersion(int version)
    {
        return DPP_TYPE_MAP.get(version);
    }

    /**
     * Only the major part is used, so firmware that differs in other parts maps to the same type;
     * version must be non-null.
     */
    public static DppType byAmcFirmware(SoftwareVersion version)
    {
        return byAmcMajorVersion(version.getMajor());
    }
}
