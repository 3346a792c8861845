/*
 * Represents a version as three integers that JAXB binds field by field. A version is built either
 * directly or by parsing text, is compared on all three numbers, and is printed with the build in
 * hexadecimal.
 */
package it.caen.spectroscopy;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Version of a software or firmware: major, minor and (hexadecimal) build number.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SoftwareVersion {

    /**
     * Major and minor are runs of decimal digits separated by a dot. The optional tail skips
     * non-digits up to "build" and then takes hex digits, so "4.22 - build B906" gives build
     * 0xB906.
     */
    private static final Pattern FORMAT = Pattern.compile("(\\d+)\\.(\\d+)(?:\\D*build\\s*([0-9a-fA-F]+))?");

    private int major;
    private int minor;
    private int build;

    public SoftwareVersion() {
    }

    public SoftwareVersion(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        // Only the low 16 bits of the build are kept, so 0x1B906 becomes 0xB906.
        this.build = build & 0xFFFF;
    }

    /**
     * Parses a version such as "4.22 build b906" or "4.22 - build B906".
     */
    public static SoftwareVersion parse(String text) {
        Matcher m = FORMAT.matcher(text);
        // find is used instead of matches, so text around the version is ignored; text with no
        // digits-dot-digits throws.
        if (!m.find()) {
            throw new IllegalArgumentException(text);
        }
        // Without a build part the build is 0, e.g. "4.22" gives 4.22 build 0.
        int build = m.group(3) == null ? 0 : Integer.parseInt(m.group(3), 16);
        return new SoftwareVersion(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), build);
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SoftwareVersion)) {
            return false;
        }
        SoftwareVersion other = (SoftwareVersion) obj;
        return major == other.major && minor == other.minor && build == other.build;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, build);
    }

    @Override
    public String toString() {
        // %x prints the build in lowercase hex, so parsing this output gives back an equal version
        // for the values parse produces.
        return String.format("%d.%d build %x", major, minor, build);
    }

}
