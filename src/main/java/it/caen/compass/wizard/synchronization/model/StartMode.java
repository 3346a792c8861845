/*
 * Lists the ways boards can be chained for a synchronized start, each combining a connection path
 * with a start from software, from an external pulse or from an external level. Three static sets
 * split the fifteen constants into disjoint groups that the is...Mode tests check. toString gives
 * a fixed English label, and getTooltip looks up a localized text keyed by the constant name.
 * getPicture loads a diagram image from the classpath on every call and falls back to a
 * MissingIcon when loading fails.
 */
package it.caen.compass.wizard.synchronization.model;

import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.MissingIcon;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum StartMode
{
    // chained via GPO
    GPO_TRGIN_SOFTWARE, GPO_TRGIN_EXTERN_PULSE, GPO_GPI_EXTERN_LEVEL,

    // daisy chained via trigger outputs
    TRGOUT_TRGIN_SOFTWARE, TRGOUT_TRGIN_EXTERN_PULSE, TRGOUT_SIN_EXTERN_LEVEL,

    // daisy chained via clock
    CLKENCODED_SOFTWARE, CLKENCODED_EXTERN_PULSE, CLKENCODED_EXTERN_LEVEL,

    // mixed
    VME_MIXED_SOFTWARE, VME_MIXED_EXTERN_PULSE, VME_MIXED_EXTERN_LEVEL,
    DT_NIM_MIXED_SOFTWARE, DT_NIM_MIXED_EXTERN_PULSE, DT_NIM_MIXED_EXTERN_LEVEL;

    /**
     * Chaining through GPO or trigger outputs; each constant belongs to exactly one of the three
     * sets, with 6 + 3 + 6 covering all 15.
     */
    static EnumSet<StartMode> dig1Modes = EnumSet.of(GPO_TRGIN_SOFTWARE, GPO_TRGIN_EXTERN_PULSE, GPO_GPI_EXTERN_LEVEL,
                                                     TRGOUT_TRGIN_SOFTWARE, TRGOUT_TRGIN_EXTERN_PULSE,
                                                     TRGOUT_SIN_EXTERN_LEVEL);

    /**
     * Only the three clock-encoded chaining modes.
     */
    static EnumSet<StartMode> dig2Modes = EnumSet.of(CLKENCODED_SOFTWARE, CLKENCODED_EXTERN_PULSE,
                                                     CLKENCODED_EXTERN_LEVEL);

    /**
     * Both mixed families, VME and DT/NIM, each with all three start sources.
     */
    static EnumSet<StartMode> mixedModes = EnumSet.of(VME_MIXED_SOFTWARE, VME_MIXED_EXTERN_PULSE, VME_MIXED_EXTERN_LEVEL,
                                                      DT_NIM_MIXED_SOFTWARE, DT_NIM_MIXED_EXTERN_PULSE,
                                                      DT_NIM_MIXED_EXTERN_LEVEL);

    /**
     * Membership is an EnumSet lookup; because the sets are disjoint and cover every constant,
     * exactly one of the three is...Mode methods returns true for any value.
     */
    public boolean isDig1Mode()
    {
        return dig1Modes.contains(this);
    }

    public boolean isDig2Mode()
    {
        return dig2Modes.contains(this);
    }

    public boolean isMixedMode()
    {
        return mixedModes.contains(this);
    }
    
   @Override
    public String toString()
    {
        String s;
        // Labels are fixed strings marked NOI18N, unlike the tooltip; each one names the
        // connection path first, then the start and stop source.
        switch (this)
        {
            // chained via GPO
            case GPO_TRGIN_SOFTWARE:
                s = "GPO → TRG IN - Start/stop from software"; //NOI18N
                break;
            case GPO_TRGIN_EXTERN_PULSE:
                s = "GPO → TRG IN - Start from external pulse/Stop from software"; //NOI18N
                break;
            case GPO_GPI_EXTERN_LEVEL:
                s = "GPO → GPI - Start/Stop from external high level"; //NOI18N
                break;

            // daisy chained via trigger outputs
            case TRGOUT_TRGIN_SOFTWARE:
                s = "TRG OUT → TRG IN - Start/stop from software"; //NOI18N
                break;
            case TRGOUT_TRGIN_EXTERN_PULSE:
                s = "TRG OUT → TRG IN - Start from external pulse/Stop from software"; //NOI18N
                break;
            case TRGOUT_SIN_EXTERN_LEVEL:
                s = "TRG OUT → S IN - Start/Stop from external high level"; //NOI18N
                break;

            // daisy chained via clock
            case CLKENCODED_SOFTWARE:
                s = "CLK OUT → CLK IN - Start/stop from software"; //NOI18N
                break;
            case CLKENCODED_EXTERN_PULSE:
                s = "CLK OUT → CLK IN - Start from external pulse/Stop from software"; //NOI18N
                break;
            case CLKENCODED_EXTERN_LEVEL:
                s = "CLK OUT → CLK IN - Start/Stop from external high level"; //NOI18N
                break;

            // mixed
            case VME_MIXED_SOFTWARE:
                s = "TRG OUT → S IN and CLK OUT → CLK IN - Start/stop from software"; //NOI18N
                break;
            case VME_MIXED_EXTERN_PULSE:
                s = "TRG OUT → S IN and CLK OUT → CLK IN - Start from external pulse/Stop from software"; //NOI18N
                break;
            case VME_MIXED_EXTERN_LEVEL:
                s = "TRG OUT → S IN and CLK OUT → CLK IN - Start/stop from external high level"; //NOI18N
                break;
            case DT_NIM_MIXED_SOFTWARE:
                s = "CLK OUT → CLK IN and GPO → GPI - Start/stop from software"; //NOI18N
                break;
            case DT_NIM_MIXED_EXTERN_PULSE:
                s = "CLK OUT → CLK IN and GPO → GPI - Start from external pulse/Stop from software"; //NOI18N
                break;
            case DT_NIM_MIXED_EXTERN_LEVEL:
                s = "CLK OUT → CLK IN and GPO → GPI - Start/stop from external high level"; //NOI18N
                break;

            default:
                s = "";
        }

        return s;
    }

    public String getTooltip()
    {
        // The key is built from name(), not toString(), e.g. GPO_GPI_EXTERN_LEVEL looks up
        // wizard.synchronization.start.tooltip.GPO_GPI_EXTERN_LEVEL, so renaming a constant needs
        // a matching resource key.
        return I18n.getString("wizard.synchronization.start.tooltip." + name());
    }

    public Icon getPicture()
    {
        String s;
        // Only the image file name is chosen here; the clock-encoded pair and the DT/NIM mixed
        // pair of external pulse and external level modes share one image each.
        switch (this)
        {
            // chained via GPO
            case GPO_TRGIN_SOFTWARE:
                s = "dt.startmode.auto.png"; //NOI18N
                break;
            case GPO_TRGIN_EXTERN_PULSE:
                s = "dt.startmode.extern.png"; //NOI18N
                break;
            case GPO_GPI_EXTERN_LEVEL:
                s = "dt.startmode.syncin.png"; //NOI18N
                break;

            // daisy chained via trigger outputs
            case TRGOUT_TRGIN_SOFTWARE:
                s = "vme.startmode.auto.png"; //NOI18N
                break;
            case TRGOUT_TRGIN_EXTERN_PULSE:
                s = "vme.startmode.extern.png"; //NOI18N
                break;
            case TRGOUT_SIN_EXTERN_LEVEL:
                s = "vme.startmode.syncin.png"; //NOI18N
                break;

            // daisy chained via clock
            case CLKENCODED_SOFTWARE:
                s = "dig2.startmode.auto.png"; //NOI18N
                break;
            case CLKENCODED_EXTERN_PULSE:
            case CLKENCODED_EXTERN_LEVEL:
                s = "dig2.startmode.extern.png"; //NOI18N
                break;

            // mixed
            case VME_MIXED_SOFTWARE:
                s = "mixed.vme.startmode.auto.png"; //NOI18N
                break;
            case VME_MIXED_EXTERN_PULSE:
                s = "mixed.vme.startmode.extern.png"; //NOI18N
                break;
            case VME_MIXED_EXTERN_LEVEL:
                s = "mixed.vme.startmode.syncin.png"; //NOI18N
                break;
            case DT_NIM_MIXED_SOFTWARE:
                s = "mixed.dt.startmode.auto.png"; //NOI18N
                break;
            case DT_NIM_MIXED_EXTERN_PULSE:
            case DT_NIM_MIXED_EXTERN_LEVEL:
                s = "mixed.dt.startmode.extern.png"; //NOI18N
                break;

            default:
              s = "";
        }
        
        String filename = s;
        try
        {
            // Each call reads and decodes the image again; a missing resource yields a null
            // stream, which ImageIO.read rejects with an exception.
            return new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/" + filename))); //NOI18N
        }
        catch (Exception ex)
        {
            Logger.getLogger(StartMode.class.getName()).log(Level.WARNING, "missing icon " + filename, ex); //NOI18N
            // Any read failure is logged with the file name and replaced by a 256 by 256
            // MissingIcon, so callers always get an Icon.
            return new MissingIcon(256, 256, 4.f);
        }
    }

}
