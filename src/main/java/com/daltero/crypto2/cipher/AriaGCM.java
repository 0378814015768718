/*
 * ARIA-GCM authenticated encryption on top of GCMEngine, which is given an ARIA ECB block cipher
 * and a GCM multiplier. A caller initializes with a key, IV and AAD, picks a direction with
 * setMode, then calls doFinal: the two-argument form encrypts and stores a tag of the requested
 * length, and the three-argument form decrypts and compares the supplied tag with the engine's
 * computed mac. getMacCode, getMacSize and valid report on the last doFinal, and keyReset clears
 * the engine.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

final class AriaGCM extends GCMEngine implements CipherCM {
	private byte[] macCode;
	/**
	 * Stays -1 until a doFinal call records a size.
	 */
	private int macSize = -1;
	/**
	 * Cleared at the start of each doFinal, so a call that throws leaves it false.
	 */
	private boolean macValid = false;
	// 1 = encrypt, 0 = decrypt
	private int operationMode = -1;
	
	public AriaGCM() {
		super.setEngines(new AriaECBmode(),new GCMMultiplier());
	}
	
	@Override
	public final String getAlgorithm() {
		return "ARIA-GCM";
	}

	@Override
	public final void init(byte[] password,Key wrappedKey) throws IllegalArgumentException {
		super.init(password, wrappedKey);
	}

	@Override
	public final void init(Key key) throws IllegalArgumentException {
		super.init(key);
	}

	@Override
	public final void init(byte[] key, byte[] inputIV, byte[] aad) throws IllegalArgumentException {
		super.init(key, inputIV, aad);
	}	
	
	@Override
	public final byte[] doFinal(byte[] input, int macSize) throws InvalidKeyException {
		macValid = false;
		// A size of zero or less is rejected before any other field changes.
		if(macSize<=0)
			throw new InvalidKeyException("Mac size must be at least 1 byte");
		
		this.macSize = macSize;
		if(operationMode == CipherStateIF.ENCRYPT_MODE){
			// The output is the same length as the input, and null input is treated as empty.
			byte[] tmp = new byte[input==null ? 0:input.length];
			// The tag length equals macSize bytes; finishEncrypt fills it.
			macCode = new byte[macSize];
			try{
				super.finishEncrypt(input, tmp, macCode);
				return tmp;
			}catch(InvalidKeyException e){
				throw e;
			}
		}else 
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
	}

	@Override
	public final byte[] doFinal(byte[] input, byte[] chk, int macSize) throws InvalidKeyException {
		this.macValid = false;
		if(chk==null)
			throw new InvalidKeyException("mac check in GCM failed.");
		// The tag must be exactly macSize bytes, so a 16-byte tag with macSize 12 is rejected.
		if(chk.length==0 || chk.length!=macSize)
			throw new InvalidKeyException("mac check in GCM failed.");
		if(operationMode == CipherStateIF.DECRYPT_MODE){
			this.macSize = chk.length;
			byte[] tmp = new byte[input==null ? 0:input.length];
			try{
				super.finishDecrypt(input, chk, tmp);
			}catch(InvalidKeyException e){
				throw e;
			}
			// mac is inherited from GCMEngine and holds the tag computed during finishDecrypt.
			this.macValid = Bytes.areEqual(chk, mac);
			this.macCode = chk.clone();
			// Plaintext is returned only when the tags match; otherwise the result is null and
			// valid() is false.
			return this.macValid ? tmp:null;
		}else 
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
	}

	@Override
	public final byte[] getMacCode() {
		return macCode;
	}

	@Override
	public final int getMacSize() {
		return macSize;
	}

	@Override
	public final boolean valid() {
		return this.macValid;
	}

	@Override
	public final void keyReset() {
		super.clear();
	}

	@Override
	public final void setMode(int mode) throws IllegalStateException {
		if(mode!=CipherStateIF.DECRYPT_MODE && mode!=CipherStateIF.ENCRYPT_MODE)
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
		// Until this is called, operationMode stays -1 and both doFinal overloads throw
		// IllegalStateException.
		this.operationMode = mode;
	}
}
