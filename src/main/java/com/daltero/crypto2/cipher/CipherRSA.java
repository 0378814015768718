/*
 * Declares the RSA cipher contract: a public or private key is set, setMode picks the direction,
 * and doFinal processes S, optionally with a label and an R value. Only the three-argument doFinal
 * leaves out BadPaddingException.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface CipherRSA {
	String getAlgorithm();
	void   setKey(RSAPublicKey k) throws InvalidKeyException;
	void   setKey(RSAPrivateKey k)  throws InvalidKeyException;
	byte[] doFinal(byte[] S)  throws IllegalStateException,
									 IllegalBlockSizeException,
									 BadPaddingException;
	byte[] doFinal(byte[] S, byte[] label) throws IllegalStateException,
									 IllegalBlockSizeException,
									 BadPaddingException;

	byte[] doFinal(byte[] S, byte[] label, byte[] R) throws IllegalStateException,
									 IllegalBlockSizeException;
	void setMode(int mode) throws IllegalStateException;
	void keyReset();
}
