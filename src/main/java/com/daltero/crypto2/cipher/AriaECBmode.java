/*
 * ARIA in ECB mode on top of ARIAEngine: setKey takes the key size from the key length and
 * rebuilds the round keys, encrypt pads the input and encrypts each 16-byte block on its own, and
 * decrypt reverses the blocks and then strips the padding. A PaddingIF must be set before encrypt
 * or decrypt, as both call it. ECB uses no IV, so the IV methods do nothing.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

final class AriaECBmode extends ARIAEngine implements BlockModeIF {
	private PaddingIF padding = null;
	
	public AriaECBmode() {
		super();
	}
	
	public AriaECBmode(int keySize) throws InvalidKeyException {
		super(keySize);
	}

	@Override
	public final String getAlgorithm() {
		return "ARIA_ECB";
	}

	@Override 
	public final void setIV(byte[] iv) throws InitialVectorException {}
	@Override
	public final byte[] getIV() {return null;}
	
	@Override
	public final void setPadding(PaddingIF padding) {
		this.padding = padding;				
	}

	@Override
	public final void setPadding(String paddingName) throws BadPaddingException {
		try {
			// Any failure, whether from an unknown name or a non-padding class, becomes a
			// BadPaddingException.
			padding = (PaddingIF)CipherAbstract.getInstance(paddingName);
		}catch(Exception e) {
			throw new BadPaddingException("Invalid Padding");
		}
	}

	@Override
	public final void reset() {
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
		// The key length in bytes times 8 gives the size, so 16, 24 and 32 bytes select 128, 192
		// and 256 bits; the size is set before the key.
		super.setKeySize(key.length<<3);
		super.setKey(key);
		// Without this, blocks would still be encrypted with the previous round keys.
		super.setupRoundKeys();
	}		
	
	@Override
	public final byte[] encrypt(byte[] input) throws InvalidKeyException,BadPaddingException {
		// With real padding the buffer is always one block more than the full blocks, e.g. 20
		// bytes become 32 and 32 become 48; with NONE the length is kept, so it must already be a
		// multiple of 16.
		byte[] tmp = new byte[padding.getPaddingName().equalsIgnoreCase("NONE") ? 
								input.length:(((input.length / 16) + 1)<< 4)];
		System.arraycopy(input, 0, tmp, 0, input.length);
		int res = 0;
		// addPadding fills the tail from input.length; a count outside 0..16 or a length not a
		// multiple of 16 is rejected.
		if((res = padding.addPadding(tmp, input.length))<0 || res>16 || tmp.length % 16 != 0)
			throw new BadPaddingException("Bad Block");
		
		int cycleCount = tmp.length / 16;
		
		for (int i = 0; i < cycleCount; i++){
			byte[] tmp2 = super.encryptBlock(tmp, i<<4);
			System.arraycopy(tmp2, 0, tmp, i<<4, tmp2.length);
		}
		return tmp;
	}

	@Override
	public final byte[] decrypt(byte[] input) throws InvalidKeyException,BadPaddingException {
		byte[] tmp = input.clone();
		
		// Trailing bytes past the last full block are not decrypted, and the length check below
		// then rejects such input.
		int cycleCount = tmp.length / 16;
		
		for (int i = 0; i < cycleCount; i++){
			byte[] tmp2 = super.decryptBlock(tmp, i<<4);
			System.arraycopy(tmp2, 0, tmp, i<<4, tmp2.length);
		}
		int res = 0;
		// padCount reads the padding length from the decrypted plaintext.
		if((res = padding.padCount(tmp))<0 || res>16 || tmp.length % 16 != 0)
			throw new BadPaddingException("Bad Block");
		
		if(padding.getPaddingName().equalsIgnoreCase("NONE"))
			return tmp;
		else{
			// For example, 32 decrypted bytes with a padding count of 12 return the first 20.
			byte[] tmp2 = new byte[tmp.length - res];
			System.arraycopy(tmp, 0, tmp2, 0, tmp2.length);
			return tmp2;
		}
	}	
}
