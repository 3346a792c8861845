/*
 * Accepts data file names whose pattern follows from the filtering level, saving option, file
 * format and sorted flag fixed at construction. Each call to accept builds two regular expressions
 * that differ only in the case of the extension, and matches them against the whole name.
 */
package it.caen.compass.controller.utils;

import it.caen.compass.model.FileFormatList;
import it.caen.compass.model.FilteringLevel;
import it.caen.compass.model.SavingOptionList;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class ListFilenameFilter implements FilenameFilter {

    private final FilteringLevel level;
    private final String levelSuffix;
    private final SavingOptionList option;
    private final FileFormatList fileext;
    private final String sortingPrefix;

    public ListFilenameFilter(FilteringLevel filteringLevel, SavingOptionList savingOption, FileFormatList fileFormat, boolean sorted) {
        this.level = filteringLevel;
        this.option = savingOption;
        this.fileext = fileFormat;
        // RAW adds R and FILTERED adds F after Data; every other level adds nothing.
        switch (level) {
            case RAW:
                levelSuffix = "R";
                break;
            case FILTERED:
                levelSuffix = "F";
                break;
            default:
                levelSuffix = "";
                break;
        }
        this.sortingPrefix = sorted ? "S" : "";
    }

    @Override
    public boolean accept(File dir, String name) {
        String regexp, regexp2;
        switch (option) {
            case SINGLEFILE:
                // Sorted RAW data gives a pattern starting SDataR_, matching names like SDataR_run
                // followed by the format name in lower case.
                regexp = String.format("%sData%s_(.*).%s", sortingPrefix, levelSuffix, fileext.toString().toLowerCase());
                regexp2 = String.format("%sData%s_(.*).%s", sortingPrefix, levelSuffix, fileext.toString().toUpperCase());
                break;
            case NCHFILES:
                // Per-channel names carry three parts separated by _ and @, as in DataF_a@b_c plus
                // the extension, and take no sorting prefix.
                regexp = String.format("Data%s_(.*)@(.*)_(.*).%s", levelSuffix, fileext.toString().toLowerCase());
                regexp2 = String.format("Data%s_(.*)@(.*)_(.*).%s", levelSuffix, fileext.toString().toUpperCase());
                break;
            default:
                return false;
        }
        // Only an all-lower or all-upper extension matches; mixed case is rejected.
        return Pattern.matches(regexp, name) || Pattern.matches(regexp2, name);
    }
}
