/*
 * Adapts a BlockModeIF to the CipherBlock interface. It checks and unpacks keys, hands the key and
 * IV to the block mode, and routes doFinal to the block mode's encrypt or decrypt. Call
 * setCipherBlock first, then one of the setKey overloads, then setMode, and only then doFinal.
 * setMode may be called again between doFinal calls to switch direction on the same key. Tagged
 * key bytes, from SecretKey.getEncoded or KeyGenUtil.getRValue, hold one tag byte, then a 16, 24
 * or 32 byte key, then a 16 byte IV. The main method runs encrypt and decrypt round trips for ARIA
 * and SEED in five block modes.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;

/**
 * Key, IV and padding are all held by the wrapped block mode; this class keeps only the direction.
 */
final class CipherBlockImpl implements CipherBlock {
	/**
	 * Set by setCipherBlock. The key setters reject a null block mode, but getAlgorithm,
	 * getKeySize, doFinal and the padding setters use it without a check, so setCipherBlock must
	 * come first.
	 */
	private BlockModeIF blockMode = null;
	/**
	 * -1 matches neither ENCRYPT_MODE (1) nor DECRYPT_MODE (0), so doFinal throws
	 * IllegalStateException until setMode is called.
	 */
	private int         operationMode = -1;
	
	public CipherBlockImpl() {
	}

	public final void setCipherBlock(final BlockModeIF m) {
		this.blockMode = m;
	}


	public final String getAlgorithm() {
		return blockMode.getAlgorithm();
	}

	public final int getKeySize() {
		return blockMode.getKeySize();
	}

	
	public final void setKey(byte[] key) throws InvalidKeyException, InitialVectorException {
		// The null IV is passed on to the block mode's setIV, which decides how a missing IV is
		// handled.
		setKey(key, (byte[])null);
	}

	public final void setKey(byte[] key, byte[] iv) throws InvalidKeyException, InitialVectorException {
		if(blockMode == null)      throw new InvalidKeyException("Secret Key Invalid initialize");
		if(key == null)            throw new InvalidKeyException("Secret Key Invalid null");

		// Raw keys must be 16, 24 or 32 bytes. Any other length, including zero, fails here before
		// the block mode sees the key.
		if(key.length != 16 &&
		   key.length != 24 &&
		   key.length != 32)       throw new InvalidKeyException("Secret Key Invalid Size");

		try {
			blockMode.setKey(key);
		}
		catch(InvalidKeyException e) {
			// The block mode's message is replaced by a fixed one.
			throw new InvalidKeyException("Secret Key Invalid");
		}

		try {
			blockMode.setIV(iv);
		}
		catch(InitialVectorException e) {
			throw e;
		}
	}

	public final void setKey(SecretKey k) throws InvalidKeyException, InitialVectorException {
		if(blockMode == null)      throw new InvalidKeyException("Secret Key Invalid initialize");
		if(k == null)              throw new InvalidKeyException("Secret Key Invalid null");

		// The first encoded byte is a tag and must equal one of the four KeyGeneratorIF magic
		// values.
		if(k.getEncoded()[0] != KeyGeneratorIF.MAGIC_ARIA_128 &&
		   k.getEncoded()[0] != KeyGeneratorIF.MAGIC_ARIA_192 &&
		   k.getEncoded()[0] != KeyGeneratorIF.MAGIC_ARIA_256 &&
		   k.getEncoded()[0] != KeyGeneratorIF.MAGIC_SEED_128) throw new InvalidKeyException("Secret Key Invalid magic");

		// 33, 41 and 49 are one tag byte, plus a 16, 24 or 32 byte key, plus a 16 byte IV.
		if(k.getEncoded().length != 33 &&
		   k.getEncoded().length != 41 &&
		   k.getEncoded().length != 49)  throw new InvalidKeyException("Secret Key Invalid Size");


		byte[] iv  = new byte[16];
		// The key length is the encoded length minus 17. For a 41 byte encoding that gives a 24
		// byte key.
		byte[] key = new byte[k.getEncoded().length - iv.length - 1];


		System.arraycopy(k.getEncoded(), 1,              key, 0, key.length);
		// The IV starts right after the key, at offset key.length + 1. For 41 bytes the key is
		// bytes 1 to 24 and the IV is bytes 25 to 40, ending at the last byte.
		System.arraycopy(k.getEncoded(), key.length + 1, iv,  0, iv.length);

		try {
			blockMode.setKey(key);
		}
		catch(InvalidKeyException e) {
			throw new InvalidKeyException("Secret Key Invalid");
		}

		try {
			blockMode.setIV(iv);
		}
		catch(InitialVectorException e) {
			throw e;
		}
	}

	/**
	 * Derives the tagged bytes from password and k through KeyGenUtil. They must have the same
	 * layout as an encoded key: tag, key, 16 byte IV.
	 */
	public final void setKey(byte[] password, SecretKey k) throws InvalidKeyException, InitialVectorException {
		if(blockMode == null)      throw new InvalidKeyException("Secret Key Invalid initialize");
		if(k == null)              throw new InvalidKeyException("Secret Key Invalid null");


		byte[] r;

		// Any failure in getRValue, checked or unchecked, reaches the caller as
		// InvalidKeyException carrying only the original message.
		try {
			r = KeyGenUtil.getRValue(password, k);
		}
		catch(Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}


		// The derived bytes pass the same tag and length checks as an encoded SecretKey.
		if(r[0] != KeyGeneratorIF.MAGIC_ARIA_128 &&
		   r[0] != KeyGeneratorIF.MAGIC_ARIA_192 &&
		   r[0] != KeyGeneratorIF.MAGIC_ARIA_256 &&
		   r[0] != KeyGeneratorIF.MAGIC_SEED_128) throw new InvalidKeyException("Secret Key Invalid magic");

		if(r.length != 33 &&
		   r.length != 41 &&
		   r.length != 49)  throw new InvalidKeyException("Secret Key Invalid Size");


		byte[] iv  = new byte[16];
		// As in the SecretKey overload, a 49 byte result yields a 32 byte key at offsets 1 to 32
		// and the IV at offsets 33 to 48.
		byte[] key = new byte[r.length - iv.length - 1];


		System.arraycopy(r, 1,            key, 0, key.length);
		System.arraycopy(r, key.length+1, iv,  0, iv.length);

		try {
			blockMode.setKey(key);
		}
		catch(InvalidKeyException e) {
			throw new InvalidKeyException("Secret Key Invalid");
		}

		try {
			blockMode.setIV(iv);
		}
		catch(InitialVectorException e) {
			throw e;
		}
	}

	/**
	 * Like the two-argument password overload, but the IV comes from the caller. The last 16 bytes
	 * of the derived value are still required by the length check, yet they are never copied.
	 */
	public final void setKey(byte[] password, SecretKey k, byte[] iv) throws InvalidKeyException, InitialVectorException {
		if(blockMode == null)      throw new InvalidKeyException("Secret Key Invalid initialize");
		if(k == null)              throw new InvalidKeyException("Secret Key Invalid null");


		byte[] r;

		try {
			r = KeyGenUtil.getRValue(password, k);
		}
		catch(Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}


		if(r[0] != KeyGeneratorIF.MAGIC_ARIA_128 &&
		   r[0] != KeyGeneratorIF.MAGIC_ARIA_192 &&
		   r[0] != KeyGeneratorIF.MAGIC_ARIA_256 &&
		   r[0] != KeyGeneratorIF.MAGIC_SEED_128) throw new InvalidKeyException("Secret Key Invalid magic");

		if(r.length != 33 &&
		   r.length != 41 &&
		   r.length != 49)  throw new InvalidKeyException("Secret Key Invalid Size");


		// 16 is the IV length still present in the derived bytes. A 33 byte result gives a 16 byte
		// key.
		byte[] key = new byte[r.length - 16 - 1];


		System.arraycopy(r, 1,            key, 0, key.length);

		try {
			blockMode.setKey(key);
		}
		catch(InvalidKeyException e) {
			throw new InvalidKeyException("Secret Key Invalid");
		}

		try {
			// The caller's iv, possibly null, goes to the block mode unchanged.
			blockMode.setIV(iv);
		}
		catch(InitialVectorException e) {
			throw e;
		}
	}


	public final byte[] doFinal(byte[] text) throws InvalidKeyException, BadPaddingException, InitialVectorException {
		// A key size of zero stands for no key set, so no text is processed.
		if(blockMode.getKeySize() == 0)   throw new InvalidKeyException("Key Setting " + blockMode.getKeySize());
		// Null or empty input is returned as given before the direction is checked, so it never
		// throws IllegalStateException.
		if(text == null || text.length == 0)  return text;

		byte[] outBlock;

		// The catch blocks below rethrow unchanged, so exceptions from the block mode reach the
		// caller as they were.
		if(operationMode == CipherState.ENCRYPT_MODE) {
			try {
				outBlock = blockMode.encrypt(text);
			}
			catch(InvalidKeyException e) {
				throw e;
			}
			catch(BadPaddingException e) {
				throw e;
			}
			catch(InitialVectorException e) {
				throw e;
			}
		}
		else if(operationMode == CipherState.DECRYPT_MODE) {
			try {
				outBlock = blockMode.decrypt(text);
			}
			catch(InvalidKeyException e) {
				throw e;
			}
			catch(BadPaddingException e) {
				throw e;
			}
			catch(InitialVectorException e) {
				throw e;
			}
		}
		else {
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
		}


		return outBlock;
	}

	/**
	 * A null padding object is rejected here. The String overload below passes its argument
	 * straight through to the block mode.
	 */
	public final void setPadding(PaddingIF padding) throws BadPaddingException{
		if(padding == null)    throw new BadPaddingException("Padding null Invalid");
		blockMode.setPadding(padding);
	}

	public final void setPadding(String padding) throws BadPaddingException {
		try {
			blockMode.setPadding(padding);
		}
		catch(BadPaddingException e) {
			throw e;
		}
	}

	/**
	 * Only the two direction constants are accepted. A rejected value leaves the previous
	 * direction in place.
	 */
	public final void setMode(int mode) throws IllegalStateException {
		if(mode == CipherState.DECRYPT_MODE || mode == CipherState.ENCRYPT_MODE) {
			operationMode = mode;
		}
		else {
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
		}
	}

	public final void keyReset() {
		// Does nothing before setCipherBlock has been called.
		if(blockMode == null) return;
		blockMode.reset();
	}

	/**
	 * Needs the init path as the first argument. Without it, result stays 0, which is not
	 * CIPHER_START (111), so the demo stops at once.
	 */
	public static void main(String args[]) throws Exception {
		int result = 0;

		if( args.length > 0 ) {
			result = CipherState.initialize( args[0] );
		}

		if( result != CipherState.CIPHER_START ) {
			System.out.println("Cipher module initialize failure!");
			return;
		}

		// Approval mode is requested explicitly, and the demo goes on only when the module reports
		// that mode afterwards.
		if( CipherState.setModeState( CipherState.CIPHER_MODE_APPROVAL ) == CipherState.CIPHER_ERROR_1001) {
			System.out.println("Appoval Operating mode setting failure!");
			return;
		}
		else {
			if(CipherState.modeState() != CipherState.CIPHER_MODE_APPROVAL) {
				System.out.println("General Mode!");
				return;
			}
			else {
			  System.out.println("Approval Mode!");
			}
		}


		System.out.println("\nBEGIN testing Secret Key Agreement...");

		 System.out.println("\n      ARIA-CBC testing\n");

		 // Each block below makes a fresh 16 byte key and encrypts one 16 byte block. It then
		 // switches the same cipher to decrypt and prints T, C and P, so that P can be compared
		 // with T.
		 KeyGenerator ariaKeyGen = KeyGenerator.getInstance("ARIA");
		 SecretKey key1 = ariaKeyGen.generateKey(16);
		 CipherBlock  cipher1 = (CipherBlock)Cipher.getInstance("ARIA/CBC/NONEPadding");

		 cipher1.setKey(key1);
		 cipher1.setMode(CipherState.ENCRYPT_MODE);

		 // NONEPadding keeps the input at exactly one 16 byte block, the block size of both ARIA
		 // and SEED.
		 byte[] ebyte1  = cipher1.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte1));

		 cipher1.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte1  = cipher1.doFinal(ebyte1);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte1));



		 System.out.println("\n      ARIA-CFB128 testing\n");

		 SecretKey key2 = ariaKeyGen.generateKey(16);
		 CipherBlock  cipher2 = (CipherBlock)Cipher.getInstance("ARIA/CFB/NONEPadding");

		 cipher2.setKey(key2);
		 cipher2.setMode(CipherState.ENCRYPT_MODE);

		 byte[] ebyte2  = cipher2.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte2));

		 cipher2.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte2  = cipher2.doFinal(ebyte2);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte2));

		 System.out.println("\n      ARIA-CTR testing\n");

		 SecretKey key3 = ariaKeyGen.generateKey(16);
		 CipherBlock  cipher3 = (CipherBlock)Cipher.getInstance("ARIA/CTR/NONEPadding");

		 cipher3.setKey(key3);
		 cipher3.setMode(CipherState.ENCRYPT_MODE);

		 byte[] ebyte3  = cipher3.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte3));

		 cipher3.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte3  = cipher3.doFinal(ebyte3);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte3));

		 System.out.println("\n      ARIA-ECB testing\n");

		 SecretKey key4 = ariaKeyGen.generateKey(16);
		 CipherBlock  cipher4 = (CipherBlock)Cipher.getInstance("ARIA/ECB/NONEPadding");

		 cipher4.setKey(key4);
		 cipher4.setMode(CipherState.ENCRYPT_MODE);

		 byte[] ebyte4  = cipher4.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte4));

		 cipher4.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte4  = cipher4.doFinal(ebyte4);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte4));

		 System.out.println("\n      ARIA-OFB testing\n");

		 SecretKey key5 = ariaKeyGen.generateKey(16);
		 CipherBlock  cipher5 = (CipherBlock)Cipher.getInstance("ARIA/OFB/NONEPadding");

		 cipher5.setKey(key5);
		 cipher5.setMode(CipherState.ENCRYPT_MODE);

		 byte[] ebyte5  = cipher5.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte5));

		 cipher5.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte5  = cipher5.doFinal(ebyte5);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte5));

		 System.out.println("\n      SEED-CBC testing\n");

		 // SEED keys come from their own generator. The five SEED blocks repeat the ARIA steps.
		 KeyGenerator seedKeyGen = KeyGenerator.getInstance("SEED");
		 SecretKey key11 = seedKeyGen.generateKey(16);
		 CipherBlock  cipher11 = (CipherBlock)Cipher.getInstance("SEED/CBC/NONEPadding");

		 cipher11.setKey(key11);
		 cipher11.setMode(CipherState.ENCRYPT_MODE);

		 byte[] ebyte11  = cipher11.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte11));

		 cipher11.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte11  = cipher11.doFinal(ebyte11);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte11));



		 System.out.println("\n      SEED-CFB128 testing\n");

		 SecretKey key12 = seedKeyGen.generateKey(16);
		 CipherBlock  cipher12 = (CipherBlock)Cipher.getInstance("SEED/CFB/NONEPadding");

		 cipher12.setKey(key12);
		 cipher12.setMode(CipherState.ENCRYPT_MODE);

		 byte[] ebyte12  = cipher12.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte12));

		 cipher12.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte12  = cipher12.doFinal(ebyte12);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte12));

		 System.out.println("\n      SEED-CTR testing\n");

		 SecretKey key13 = seedKeyGen.generateKey(16);
		 CipherBlock  cipher13 = (CipherBlock)Cipher.getInstance("SEED/CTR/NONEPadding");

		 cipher13.setKey(key13);
		 cipher13.setMode(CipherState.ENCRYPT_MODE);

		 byte[] ebyte13  = cipher13.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte13));

		 cipher13.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte13  = cipher13.doFinal(ebyte13);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte13));

		 System.out.println("\n      SEED-ECB testing\n");

		 SecretKey key14 = seedKeyGen.generateKey(16);
		 CipherBlock  cipher14 = (CipherBlock)Cipher.getInstance("SEED/ECB/NONEPadding");

		 cipher14.setKey(key14);
		 cipher14.setMode(CipherState.ENCRYPT_MODE);

		 byte[] ebyte14  = cipher14.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte14));

		 cipher14.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte14  = cipher14.doFinal(ebyte14);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte14));

		 System.out.println("\n      SEED-OFB testing\n");

		 SecretKey key15 = seedKeyGen.generateKey(16);
		 CipherBlock  cipher15 = (CipherBlock)Cipher.getInstance("SEED/OFB/NONEPadding");

		 cipher15.setKey(key15);
		 cipher15.setMode(CipherState.ENCRYPT_MODE);

		 byte[] ebyte15  = cipher15.doFinal(HexUtil.hexToBytes("80000000000000000000000000000000"));
		 System.out.println("          T = 80000000000000000000000000000000");
		 System.out.println("          C = " + HexUtil.bytesToHex(ebyte15));

		 cipher15.setMode(CipherState.DECRYPT_MODE);

		 byte[] dbyte15  = cipher15.doFinal(ebyte15);
		 System.out.println("          P = " + HexUtil.bytesToHex(dbyte15));

		 System.out.println("\nEND testing Secret Key Agreement.");

	}
}
