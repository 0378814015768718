package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

/**
 * A block cipher mode over a keyed ARIA engine. Set the key, the padding and, where the mode uses
 * one, the IV before encrypt or decrypt.
 */
interface BlockModeIF {
	//Algorithm Name(blockMode_padding)
	public String getAlgorithm();
	//IV set(ARIA CBC - IV(128bit),CTR - IV(128bit))
	public void setIV(byte[] iv) throws InitialVectorException;
	//Padding
	public void setPadding(PaddingIF padding);
	/**
	 * AriaECBmode and AriaOFBmode resolve the name through CipherAbstract.getInstance and report
	 * any failure as BadPaddingException.
	 */
	public void setPadding(String paddingName) throws BadPaddingException;
	//Algorithm reset
	public void reset();
	//Key Size(ARIA - 128,192,256)
	public int getKeySize();
	public void setKeySize(int keySize) throws InvalidKeyException;
	//Key set(ARIA - Length(16,24,32)byte)
	public void setKey(byte[] key) throws InvalidKeyException;
	//IV get(ARIA CBC - IV(128bit),CTR - IV(128bit))
	public byte[] getIV();
	//Engine
	public byte[] encrypt(byte[] input) throws InvalidKeyException,BadPaddingException,InitialVectorException;
	public byte[] decrypt(byte[] input) throws InvalidKeyException,BadPaddingException,InitialVectorException;
}
