/*
 * Saves, loads and deletes objects of type T at file paths, throwing IOException on failure.
 */
package it.caen.compass.controller.io;

import java.io.IOException;
import java.nio.file.Path;

public interface IoController<T> {
    public void save(Path path, T obj) throws IOException;
    public T load(Path path) throws IOException;
    public void delete(Path path) throws IOException;
}
