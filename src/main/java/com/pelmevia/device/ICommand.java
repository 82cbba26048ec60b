package com.pelmevia.device;

/**
 * Single-method command that returns a boolean; sendCommand accepts it.
 */
public interface ICommand{
	boolean execute();
}
