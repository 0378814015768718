/*
 * Declares a cipher whose init takes a raw key with nonce and associated data, a Key, or a
 * password with a wrapped key. Its doFinal takes a length TL alongside the input, and getMacCode,
 * getMacSize and valid return further results.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

public interface CipherCM {
	String getAlgorithm();
	void   init(byte[] key, byte[] nonce, byte[] associatedData) throws IllegalArgumentException;
	void   init(Key key) throws IllegalArgumentException;
	void   init(byte[] password, Key wrappedKey) throws java.lang.IllegalArgumentException;
	byte[] doFinal(byte[] C, int TL) throws java.security.InvalidKeyException;
	byte[] doFinal(byte[] C, byte[] M, int TL) throws java.security.InvalidKeyException;
	byte[] getMacCode();
	int    getMacSize();
	boolean valid();
	void   setMode(int mode) throws IllegalStateException;
	void   keyReset();
}
