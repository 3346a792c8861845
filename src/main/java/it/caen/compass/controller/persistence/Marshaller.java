/*
 * Converts objects of type T to a string and back.
 */
package it.caen.compass.controller.persistence;

public interface Marshaller<T> {
    public T unmarshall(String string);
    public String marshall(T object);
}
