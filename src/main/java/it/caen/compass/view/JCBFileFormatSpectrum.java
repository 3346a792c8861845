package it.caen.compass.view;

import static it.caen.compass.model.FileFormatSpectrum.*;

import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.SpectrumType;

import java.util.EnumSet;
import java.util.Set;

import javax.swing.JComboBox;

/**
 * Combo box of the file formats a spectrum of one {@link SpectrumType} can be saved in; it
 * holds the table of which format suits which spectrum type.
 */
public class JCBFileFormatSpectrum extends JComboBox<FileFormatSpectrum> {

    /** Energy histograms: plain text, CSV and the gamma-spectrometry formats. */
    private static final Set<FileFormatSpectrum> ENERGY_FORMATS = EnumSet.of(TXT, TXT3, N42, TKA, IEC, SPE, CSV);
    /** Other one-dimensional histograms. */
    private static final Set<FileFormatSpectrum> HISTOGRAM_FORMATS = EnumSet.of(TXT, TXT3, CSV);
    /** Two-dimensional histograms. */
    private static final Set<FileFormatSpectrum> MATRIX_FORMATS = EnumSet.of(TXT, JSON);

    private final SpectrumType type;

    public JCBFileFormatSpectrum(SpectrumType type) {
        this.type = type;
    }

    /**
     * Whether a spectrum of the given type can be held in a file of the given format.
     */
    public static boolean getAvailable(SpectrumType type, FileFormatSpectrum format) {
        return switch (type) {
            case ENERGY -> ENERGY_FORMATS.contains(format);
            case ENERGY_PSD, ENERGY_ENERGY, TOF_ENERGY -> MATRIX_FORMATS.contains(format);
            default -> HISTOGRAM_FORMATS.contains(format);
        };
    }

    /**
     * Adds the format only if it suits this combo box's spectrum type.
     */
    @Override
    public void addItem(FileFormatSpectrum format) {
        if (getAvailable(type, format)) {
            super.addItem(format);
        }
    }
}
