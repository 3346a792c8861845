/*
 * Builds IOBufferImpl transports, either for an explicit address and port or for the address and
 * port of the DPP server process held in the application model.
 */
package it.caen.spectroscopy;

import it.caen.compass.CompassApp;
import it.caen.compass.services.server.DPPServerProcess;

public class IOBufferFactory {
    public static IOBuffer createIOBuffer() {
        DPPServerProcess server = CompassApp.getInstance().getModel().getDppServer();
        return createIOBuffer(server.getAddress(), server.getPort());
    }

    public static IOBuffer createIOBuffer(String address, int port) {
        return new IOBufferImpl(address, port);
    }
}
