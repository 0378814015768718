/*
 * Checked exception with an optional message about an initial vector.
 */
package com.daltero.crypto2.cipher;

public class InitialVectorException extends Exception {
	public InitialVectorException() {
	}

	public InitialVectorException(String message) {
		super(message);
	}
}
