/*
 * Adapts a Marshaller to file storage: save writes the marshalled string to a path, load reads the
 * file back and unmarshalls it, and delete removes the file.
 */
package it.caen.compass.controller.persistence;

import it.caen.compass.controller.io.IoController;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class XmlIoController<T> implements IoController<T> {

    private final Marshaller<T> marshaller;

    public XmlIoController(Marshaller<T> marshaller) {
        this.marshaller = marshaller;
    }

    @Override
    public void save(Path file, T obj) throws IOException {
        String str = marshaller.marshall(obj);

        // CREATE with TRUNCATE_EXISTING writes a new file or replaces the whole content of an
        // existing one; newBufferedWriter encodes as UTF-8.
        try (PrintWriter pw = new PrintWriter(Files.newBufferedWriter(file, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING))) {
            pw.write(str);
            pw.flush();
        }
    }

    @Override
    public T load(Path file) throws IOException {
        if (!Files.exists(file)) {
            throw new FileNotFoundException(file.toString());
        }

        try (BufferedReader br = Files.newBufferedReader(file)) {
            StringBuilder sb = new StringBuilder();

            String line;

            // readLine strips line terminators and nothing adds them back, so the text reaches the
            // marshaller joined into one line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            return marshaller.unmarshall(sb.toString());
        }
    }

    @Override
    public void delete(Path file) throws IOException {
        Files.delete(file);
    }

}
