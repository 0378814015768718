/*
 * Declares a symmetric cipher object that is keyed from raw bytes, raw bytes with an IV, a
 * SecretKey, or a password-wrapped SecretKey with an optional IV. It is set to encrypt or decrypt
 * with setMode, given padding by name or as an object, and then processes a whole input in one
 * doFinal. keyReset discards the key.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;

public interface CipherBlock {

	public String getAlgorithm();
	
	public int getKeySize();
	
	public void setKey(byte[] key) throws InvalidKeyException, InitialVectorException;
	
	public void setKey(byte[] key, byte[] iv) throws InvalidKeyException, InitialVectorException;
	
	public void setKey(SecretKey key) throws InvalidKeyException, InitialVectorException;

	public void setKey(byte[] password, SecretKey key) throws InvalidKeyException, InitialVectorException;

	public void setKey(byte[] password, SecretKey key, byte[] iv) throws InvalidKeyException, InitialVectorException;
	
	public byte[] doFinal(byte[] input) throws InvalidKeyException, BadPaddingException, InitialVectorException;
	
	public void setMode(int encOrDec) throws IllegalStateException;

	public void setPadding(String userPadding) throws BadPaddingException;
	
	public void setPadding(PaddingIF userPadding) throws BadPaddingException;

	public void keyReset();
}
