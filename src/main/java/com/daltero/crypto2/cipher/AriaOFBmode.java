/*
 * ARIA in OFB mode on top of ARIAEngine: a keystream is made by repeatedly encrypting a block that
 * starts as the IV, and it is XORed over the data. Encryption pads first and decryption removes
 * the padding after the same XOR. A 16-byte IV set through setIV and a PaddingIF are both needed
 * before encrypt or decrypt, and reset clears the IV along with the engine state, so setIV must be
 * called again after it.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

final class AriaOFBmode extends ARIAEngine implements BlockModeIF {
	private PaddingIF padding = null;
	private byte[] iv = null;
	
	public AriaOFBmode() {
		super();
	}
	
	public AriaOFBmode(int keySize) throws InvalidKeyException {
		super(keySize);
	}

	@Override
	public final String getAlgorithm() {
		return "ARIA_OFB";
	}

	@Override
	public final void setIV(byte[] iv) throws InitialVectorException {
		if(iv==null)
			throw new InitialVectorException("IV Null Invalid");
		if(iv.length!=16)
			throw new InitialVectorException("IV Length Invalid");
		// Stores a copy, so later changes to the caller's array do not alter the keystream.
		this.iv = iv.clone();
	}

	@Override
	public final byte[] getIV() {
		return iv;
	}
	
	/**
	 * Run just before keystream use, because reset can have cleared the IV since setIV.
	 */
	private void checkIv() throws InitialVectorException {
		if(this.iv==null)
			throw new InitialVectorException("IV Null Invalid");
		if(this.iv.length!=16)
			throw new InitialVectorException("IV Length Invalid");
	}

	@Override
	public final void setPadding(PaddingIF padding) {
		this.padding = padding;				
	}

	@Override
	public final void setPadding(String paddingName) throws BadPaddingException {
		try {
			padding = (PaddingIF)CipherAbstract.getInstance(paddingName);
		}catch(Exception e) {
			throw new BadPaddingException("Invalid Padding");
		}
	}

	@Override
	public final void reset() {
		iv = null;
		super.reset();
	}

	@Override
	public final int getKeySize() {
		return super.getKeySize();
	}

	@Override
	public final void setKeySize(int keySize) throws InvalidKeyException {
		super.setKeySize(keySize);
	}

	@Override
	public final void setKey(byte[] key) throws InvalidKeyException {
		super.setKeySize(key.length<<3);
		super.setKey(key);
		super.setupRoundKeys();
	}
	
	
	@Override
	public final byte[] encrypt(byte[] input) throws InvalidKeyException,BadPaddingException,InitialVectorException {
		// Sized as in ECB, but with NONE any length works, since partial blocks are XORed.
		byte[] tmp = new byte[padding.getPaddingName().equalsIgnoreCase("NONE") ? 
				input.length:(((input.length / 16) + 1)<< 4)];
		System.arraycopy(input, 0, tmp, 0, input.length);
		int res = 0;
		// Unlike ECB there is no multiple-of-16 check, because OFB handles a short last block.
		if((res=padding.addPadding(tmp, input.length))<0 || res>16)
			throw new BadPaddingException("Bad Block");
		
		// Rounds up, so 20 bytes take 2 keystream blocks.
		int cycleCount = (tmp.length + 15) / 16;

		checkIv();
		// Works on a copy, so the stored IV field itself is not replaced as the keystream
		// advances.
		byte[] ksBlk = iv.clone();
		for (int i = 0; i < cycleCount; i++) {
			// Each keystream block encrypts the previous one: K1 = E(IV), K2 = E(K1), and so on.
			ksBlk = super.encryptBlock(ksBlk,0);
			// The bound on tmp.length uses only the leading keystream bytes of a short last block,
			// e.g. 4 of the 16 for a 20-byte buffer.
			for(int j=0;j<16 && (i<<4) + j<tmp.length;j++)
				tmp[(i<<4) + j] ^= ksBlk[j];
		}
		return tmp;
	}

	@Override
	public final byte[] decrypt(byte[] input) throws InvalidKeyException,BadPaddingException,InitialVectorException {
		byte[] tmp = input.clone();
		
		// With NONE padding a short last block is XORed like the others.
		int cycleCount = (tmp.length + 15) / 16;

		checkIv();
		byte[] ksBlk = iv.clone();
		for (int i = 0; i < cycleCount; i++) {
			// Decryption also calls encryptBlock, because regenerating the same keystream and
			// XORing again restores the plaintext.
			ksBlk = super.encryptBlock(ksBlk,0);
			for(int j=0;j<16 && (i<<4) + j<tmp.length;j++)
				tmp[(i<<4) + j] ^= ksBlk[j];
		}
		int res = 0;
		// padCount is read from the recovered plaintext, after the XOR.
		if((res = padding.padCount(tmp))<0 || res>16)
			throw new BadPaddingException("Bad Block");
		
		if(padding.getPaddingName().equalsIgnoreCase("NONE"))
			return tmp;
		else{
			// Drops the padding bytes counted above from the end.
			byte[] tmp2 = new byte[tmp.length - res];
			System.arraycopy(tmp, 0, tmp2, 0, tmp2.length);
			return tmp2;
		}
	}	
}
