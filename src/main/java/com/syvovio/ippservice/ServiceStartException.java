package com.syvovio.ippservice;

/**
 * To start a service, you must call the relative register method first.
 *
 */
public class ServiceStartException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 657581473179989755L;

	/**
	 * The message names the register call that must come first.
	 */
	public ServiceStartException(String msg) {
		
		super(msg);
	}
}
