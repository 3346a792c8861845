/*
 * Collects every i18n key that the main sources pass as a string literal and checks that each one
 * has a text in the bundle. Each .java file under src/main/java is searched with two patterns:
 * direct I18n.getString and addInformationEvent calls, and the key argument of new
 * LocalizedException. The keys found are then looked up one by one.
 */
package it.caen.compass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.compass.model.I18n;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every i18n key the code asks for with a string literal has a text in the bundle.
 */
class I18nKeysTest {

    /**
     * A quoted key must start with a letter and hold at least one dot-separated segment, and a
     * comma or closing parenthesis must follow it. For example "menu.file", matches, but "file",
     * and "x.y"+ do not.
     */
    private static final String KEY = "\"([a-zA-Z]\\w*(?:\\.\\w+)+)\"\\s*[,)]";

    /** I18n.getString("key" and addInformationEvent("key". */
    private static final Pattern DIRECT = Pattern.compile("(?:I18n\\.getString|addInformationEvent)\\(\\s*" + KEY);

    /** The key of new LocalizedException(message, "key", ...), the first key-like argument after a comma. */
    private static final Pattern LOCALIZED = Pattern.compile("new LocalizedException\\(([^;]*)");
    /**
     * Only the first comma-led key in the captured argument text counts, so a message argument
     * before the key is skipped.
     */
    private static final Pattern LOCALIZED_KEY = Pattern.compile(",\\s*" + KEY);

    @Test
    void literalKeysExist() throws IOException {
        Set<String> keys = new TreeSet<>();
        // basedir, when set, anchors the path; otherwise the search starts from the working
        // directory.
        try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("basedir", "."), "src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                String code = Files.readString(file);
                Matcher m = DIRECT.matcher(code);
                while (m.find()) {
                    keys.add(m.group(1));
                }
                m = LOCALIZED.matcher(code);
                while (m.find()) {
                    Matcher k = LOCALIZED_KEY.matcher(m.group(1));
                    if (k.find()) {
                        keys.add(k.group(1));
                    }
                }
            }
        }
        // Guards against patterns that silently match nothing, which would make the missing-key
        // check pass vacuously.
        assertTrue(keys.size() > 400, "too few keys found: " + keys.size());
        Set<String> missing = new TreeSet<>();
        for (String key : keys) {
            // A lookup that returns the key itself counts as a missing text.
            if (I18n.getString(key, null).equals(key)) {
                missing.add(key);
            }
        }
        assertEquals(Set.of(), missing, "keys missing from it/caen/compass/i18n.properties");
    }
}
