/*
 * Binds static Java methods to functions of a native VME library through JNA direct mapping. The
 * static initializer picks the library name and folder from the os.name property, adds that folder
 * as a search path, loads the library and registers this class against it. Each function returns
 * an int status, and output values come back through IntBuffer or Pointer arguments.
 */
package it.caen.spectroscopy.natives;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

import java.nio.IntBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NativeVME implements Library {

    static {
        Path path;
        String libName;
        // Any os.name that contains "win" in lower case selects the Windows folder and name; every
        // other system uses the linux folder.
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            path = Paths.get(".").resolve("server").resolve("win");
            libName = "CAENVMELib";
        } else {
            path = Paths.get(".").resolve("server").resolve("linux");
            libName = "CAENVME";
        }
        // The path is resolved against the working directory at class-load time, so the program
        // must start from the folder that contains server.
        path = path.toAbsolutePath().normalize();
        NativeLibrary.addSearchPath(libName, path.toString());
        NativeLibrary instance = NativeLibrary.getInstance(libName);
        // Native.register links each static native method below to the library function of the
        // same name, so the Java names and signatures must match the library exports exactly.
        Native.register(NativeVME.class, instance);
    }

    public static native int CAENVME_Init2(int boardType, Pointer arg, short link, IntBuffer handle);

    public static native int CAENVME_End(int handle);

    public static native int CAENVME_ReadCycle(int handle, int address, Pointer data, int am, int dataWidth);

    public static native int CAENVME_MultiRead(int handle, Pointer addresses, Pointer data, int count, Pointer am, Pointer dataWidths, Pointer cycleErrors);

    public static native int CAENVME_ReadRegister(int handle, int address, IntBuffer value);

}
