/*
 * Register read, write and dump operations for one board.
 */
package it.caen.compass.controller.registers;

public interface RegisterIoController {
	
	int read(int address);
	
	void write(int address, int value);
	
	void dump();
}
