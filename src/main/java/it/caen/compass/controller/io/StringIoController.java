/*
 * Stores strings as UTF-8 text files with no transformation, so saving and then loading returns
 * the same string.
 */
package it.caen.compass.controller.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Saves and loads strings to and from UTF-8 text files, unchanged.
 */
public class StringIoController implements IoController<String> {

    @Override
    public void save(Path file, String str) throws IOException {
        // CREATE with TRUNCATE_EXISTING creates a missing file and rewrites an existing one from
        // the start, so a shorter string leaves no old tail behind.
        Files.write(file, str.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    @Override
    public String load(Path file) throws IOException {
        // This check reports an absent file as a FileNotFoundException naming the path, instead of
        // the NoSuchFileException from readAllBytes.
        if (!Files.exists(file)) {
            throw new FileNotFoundException(file.toString());
        }
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Override
    public void delete(Path file) throws IOException {
        Files.delete(file);
    }

}
