/*
 * Computes CMAC tags over a 16-byte block cipher that a subclass supplies as a BlockModeIF. init
 * stores a copy of the key in one of three forms: raw 16, 24 or 32 bytes, a Key whose encoding
 * starts with a one-byte tag, or a password-wrapped Key. update appends bytes to an in-memory
 * buffer. Each doFinal MACs the whole buffer and then clears it, while the key stays until
 * keyReset. The verify methods take their own key and message and ignore the buffer. computeCmac
 * derives two subkeys, pads and masks the last block, and CBC-chains the blocks; main runs a
 * self-test.
 */
package com.daltero.crypto2.cipher;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

abstract class CMACEngine {
	/**
	 * Holds every byte passed to update since the last doFinal, so the whole message is kept in
	 * memory and MACed in one pass.
	 */
	private ByteArrayOutputStream buffer = null;
	private byte[] key = null;
	/**
	 * Sets the block size used throughout. It is also the plaintext encrypted to derive the
	 * subkeys, so it must stay all zero; computeCmac clones it before chaining in place.
	 */
	private static final byte[] zeroBlock = new byte[16];
	/**
	 * Only the last byte is set, to 0x87. It is XORed in when a left shift carries a bit out of
	 * the top of the block.
	 */
	private static final byte[] rbConstant;
	private BlockModeIF blockCipher;

	static {
		byte[] tRB = new byte[zeroBlock.length];
		tRB[15] = (byte) 0x87;
		rbConstant = tRB;
	}

	protected CMACEngine(BlockModeIF blockCipher) {
		buffer = new ByteArrayOutputStream();
		this.blockCipher = blockCipher;
	}
	
	public MessageDigest getDigest() {
		return null;
	}

	public int getMacLength() {
		return zeroBlock.length;
	}

	public void init(final byte[] secretKey) throws InvalidKeyException {
		if (secretKey == null)
			throw new InvalidKeyException("Secret Key Invalid null");

		if (secretKey.length != 16 && secretKey.length != 24
				&& secretKey.length != 32)
			throw new InvalidKeyException("Secret Key Invalid Size");

		// The copy means later changes to the caller's array do not alter the stored key, and
		// keyReset wipes only this copy.
		key = secretKey.clone();
	}

	public void init(final Key secretKey) throws InvalidKeyException {
		if (secretKey == null)
			throw new InvalidKeyException("Secret Key Invalid null");
		// The first byte of the encoding is a tag for the algorithm and key size, and the key
		// bytes follow it.
		if (secretKey.getEncoded()[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_128
				&& secretKey.getEncoded()[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_192
				&& secretKey.getEncoded()[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_256
				&& secretKey.getEncoded()[0] != KeyGeneratorIF.MAGIC_SEED_CMAC_128)
			throw new InvalidKeyException("Secret Key Invalid magic");
		byte[] buf = secretKey.getEncoded().clone();
		// Drops the tag, so a 17-byte encoding yields a 16-byte key.
		key = new byte[buf.length - 1];
		System.arraycopy(buf, 1, key, 0, key.length);
	}

	public void init(final byte[] password, final Key wrappedKey) throws InvalidKeyException {
		if (wrappedKey == null)
			throw new InvalidKeyException("Secret Key Invalid null");
		byte[] buf = null;
		try {
			// Any unwrap failure, including the cast of wrappedKey to SecretKey, is reported as
			// InvalidKeyException with the original message.
			buf = KeyGenUtil.getRValue(password, (SecretKey) wrappedKey);
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
		if (buf[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_128 && buf[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_192
				&& buf[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_256 && buf[0] != KeyGeneratorIF.MAGIC_SEED_CMAC_128)
			throw new InvalidKeyException("Secret Key Invalid magic");
		// The tag plus 16, 24 or 32 key bytes.
		if (buf.length != 17 && buf.length != 25 && buf.length != 33)
			throw new InvalidKeyException("Secret Key Invalid Size");

		byte[] dec = new byte[buf.length - 1];
		System.arraycopy(buf, 1, dec, 0, dec.length);
		key = dec;
	}

	private void resetBuffer() {
		if (buffer != null)
			buffer.reset();
	}

	/**
	 * Zeroes the bytes before dropping the reference. Until the next init, every doFinal throws
	 * InvalidKeyException.
	 */
	public void keyReset() {
		if (key != null) {
			for (int i = 0; i < key.length; i++)
				key[i] = (byte) 0x00;
			key = null;
		}
	}

	public void update(byte input) {
		byte[] buf = new byte[1];
		buf[0] = input;
		try {
			// If the write fails, the buffer is replaced by an empty one and earlier input is
			// discarded.
			buffer.write(buf);
		} catch (Exception e) {
			buffer = new ByteArrayOutputStream();
		}
	}

	public void update(byte[] input) {
		if (input == null)
			return;
		try {
			buffer.write(input);
		} catch (Exception e) {
			buffer = new ByteArrayOutputStream();
		}
	}

	public void update(byte[] input, int inputOffset, int inputLen) {
		// Null input, a non-positive length or a negative offset is silently ignored. A range
		// running past the array end throws IndexOutOfBoundsException and keeps the buffer.
		if (input == null || inputLen <= 0 || inputOffset < 0)
			return;
		buffer.write(input, inputOffset, inputLen);
	}

	public byte[] doFinal() throws InvalidKeyException {
		if (key == null)
			throw new InvalidKeyException("Secret Key Invalid null");
		// If the block cipher throws, computeCmac returns null and that null is returned. The
		// buffer is cleared either way.
		byte[] rtn = computeCmac(key, buffer.toByteArray(), getMacLength());
		resetBuffer();
		return rtn;
	}

	public byte[] doFinal(int macLength) throws ShortBufferException,
			InvalidKeyException {
		if (key == null)
			throw new InvalidKeyException("Secret Key Invalid null");
		// Lengths from 0 to 16 pass: 0 gives an empty array, and 10 gives the first 10 tag bytes.
		// A negative length passes this check and fails at the array allocation in computeCmac.
		if (macLength > getMacLength())
			throw new ShortBufferException("Mac request size over");

		byte[] rtn = computeCmac(key, buffer.toByteArray(), macLength);
		resetBuffer();
		return rtn;
	}

	/**
	 * MACs the buffered bytes followed by input, then clears the buffer. Null input adds
	 * nothing.
	 */
	public byte[] doFinal(byte[] input) throws InvalidKeyException {
		if (key == null)
			throw new InvalidKeyException("Secret Key Invalid null");
		update(input);
		byte[] rtn = computeCmac(key, buffer.toByteArray(), getMacLength());
		resetBuffer();
		return rtn;
	}

	public void doFinal(byte[] buf, int offset) throws ShortBufferException,
			InvalidKeyException {
		if (key == null)
			throw new InvalidKeyException("Secret Key Invalid null");

		int macLength = getMacLength();

		// Needs 16 free bytes starting at offset.
		if (buf == null || buf.length - offset < macLength)
			throw new ShortBufferException("Cannot store MAC in output buffer");
		byte[] cmac = computeCmac(key, buffer.toByteArray(), macLength);
		if (cmac == null)
			throw new InvalidKeyException("Secret Key Invalid Size");
		System.arraycopy(cmac, 0, buf, offset, macLength);
		resetBuffer();
	}

	public boolean verify(byte[] password, Key wrappedKey, byte[] input, byte[] mac) {
		byte[] buf = null;
		try {
			// Any unwrap failure, including a non-SecretKey argument, yields false instead of an
			// exception.
			buf = KeyGenUtil.getRValue(password, (SecretKey) wrappedKey);
		} catch (Exception e) {
			return false;
		}
		if (buf[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_128 && buf[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_192
				&& buf[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_256 && buf[0] != KeyGeneratorIF.MAGIC_SEED_CMAC_128)
			return false;
		if (buf.length != 17 && buf.length != 25 && buf.length != 33)
			return false;

		byte[] dec = new byte[buf.length - 1];
		System.arraycopy(buf, 1, dec, 0, dec.length);
		return verify(dec, input, mac);
	}
	
	public boolean verify(Key secretKey, byte[] input, byte[] mac) {
		byte[] buf = secretKey.getEncoded();
		
		if (buf[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_128 && buf[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_192
				&& buf[0] != KeyGeneratorIF.MAGIC_ARIA_CMAC_256 && buf[0] != KeyGeneratorIF.MAGIC_SEED_CMAC_128)
			return false;
		if (buf.length != 17 && buf.length != 25 && buf.length != 33)
			return false;

		byte[] dec = new byte[buf.length - 1];
		System.arraycopy(buf, 1, dec, 0, dec.length);
		return verify(dec, input, mac);
	}

	/**
	 * Uses secretKey rather than the initialised key. mac must be 4 to 16 bytes (NIST's 32-bit
	 * floor for tags) and is compared in constant time against a CMAC truncated to its length.
	 */
	public boolean verify(final byte[] secretKey, final byte[] input,
			final byte[] mac) {
		if (mac == null || mac.length < 4 || mac.length > getMacLength())
			return false;
		// computeCmac sets the cipher key on every call, so verifying with another key does not
		// disturb the next doFinal, which reapplies the initialised key.
		byte[] expected = computeCmac(secretKey.clone(), input,
				mac.length);
		if (expected == null)
			return false;
		return java.security.MessageDigest.isEqual(mac, expected);
	}

	/*
	 * NIST SP 800-38B RFC 4493
	 */
	private byte[] computeCmac(final byte[] key, final byte[] data,
			final int macLength) {
		// Returns the first macLength bytes of the final chaining value, or null if the block
		// cipher throws.
		byte[] rtn = new byte[macLength];

		byte[] block = new byte[16];
		byte[] chaining = zeroBlock.clone();
		byte[] dataBlock;
		boolean isPadding;

		int endBlockSize = 0;

		// An empty message becomes one block of 0x80 followed by zeros. It counts as padded, so K2
		// is applied to it.
		if (data == null || data.length == 0) {
			isPadding = true;
			block[0] = (byte) 0x80;
			dataBlock = block;
		} else {
			// For example, 18 bytes give endBlockSize 2, so dataBlock has 18 + 16 - 2 = 32 bytes
			// in two blocks. 32 bytes give endBlockSize 0 and no padding.
			endBlockSize = data.length % 16;
			isPadding = endBlockSize == 0 ? false : true;

			if (isPadding) {
				dataBlock = new byte[data.length + 16
						- endBlockSize];
			} else {
				dataBlock = new byte[data.length];
			}
			System.arraycopy(data, 0, dataBlock, 0, data.length);
		}

		// The pad is written from data.length onward, covering bytes 18 to 31 in the 18-byte case.
		// Empty data skips this step because block already holds its pad.
		if (endBlockSize != 0) {
			ISO7816Padding padding = new ISO7816Padding();
			padding.addPadding(dataBlock, data.length);
		}

		int blockNumber = dataBlock.length / 16;
		try {
			// Padding was done by hand above, so the cipher itself must not pad. The key is set
			// here on each call because the cipher object is shared across calls.
			blockCipher.setPadding(new NonePadding());
			blockCipher.setKey(key);

			// L is the encryption of the zero block. K1 is L doubled in GF(2^128), and K2 is K1
			// doubled.
			byte[] l = blockCipher.encrypt(zeroBlock);

			byte[] k1 = deriveSubkey(l);
			byte[] k2 = deriveSubkey(k1);

			// Masks the last block, at bytes (blockNumber-1)*16 to blockNumber*16 (16 to 31 for
			// two blocks). A padded block gets K2 and a complete block gets K1.
			if (isPadding) {
				byte[] k = k2;
				int bpos = (blockNumber - 1) << 4;
				int endOffset = blockNumber << 4;
				int locOffset = 0;
				for (; bpos < endOffset; bpos++) {
					dataBlock[bpos] ^= k[locOffset++];
				}
			} else {
				byte[] k = k1;
				int bpos = (blockNumber - 1) << 4;
				int endOffset = blockNumber << 4;
				int locOffset = 0;
				for (; bpos < endOffset; bpos++) {
					dataBlock[bpos] ^= k[locOffset++];
				}
			}

			// CBC with a zero IV: each block is XORed into the chaining value, which is then
			// encrypted. block is reused as scratch space; for empty data it is dataBlock itself,
			// so the copy changes nothing.
			for (int i = 0; i < blockNumber; i++) {
				byte[] inBlock = block;
				byte[] outBlock = chaining;
				System.arraycopy(dataBlock, i << 4, inBlock, 0,
						16);

				for (int x = 0; x < 16; x++)
					outBlock[x] ^= inBlock[x];

				outBlock = blockCipher.encrypt(outBlock);
				chaining = outBlock;
			}
		} catch (Exception e) {
			return null;
		}

		System.arraycopy(chaining, 0, rtn, 0, rtn.length);
		return rtn;
	}

	/**
	 * Multiplies by x: shifts the block left one bit and, if l's top bit was set, XORs 0x87 into
	 * the last byte.
	 */
	private byte[] deriveSubkey(byte[] l) {
		byte[] tmp;
		if ((l[0] & 0x80) != 0) {
			tmp = shiftLeftOne(l);
			for (int i = 0; i < tmp.length; i++) {
				tmp[i] ^= rbConstant[i];
			}
		} else {
			tmp = shiftLeftOne(l);
		}
		return tmp;
	}

	/**
	 * Walks from the last byte to the first, carrying each byte's top bit into the low bit of the
	 * byte before it. For example, b[14]=0x01 and b[15]=0x80 give rtn[15]=0x00 and rtn[14]=0x03;
	 * the top bit of b[0] is dropped.
	 */
	private static byte[] shiftLeftOne(byte[] b) {
		byte[] rtn = new byte[16];

		byte prev = 0, curr = 0;
		for (int i = 15; i >= 0; i--) {
			rtn[i] = (byte) (b[i] << 1);
			rtn[i] |= prev;
			curr = (byte) (b[i] & 0x80);
			curr = curr == 0 ? (byte) 0x00 : (byte) 0x01;
			prev = curr;
		}
		return rtn;
	}

	/**
	 * Self-test that needs the module started and in approval mode, then MACs sample data with the
	 * ARIA and SEED subclasses and checks each tag with verify.
	 */
	public static void main(String[] args) throws Exception {
		int stateCode = 0;
		if (args.length > 0) {
			stateCode = CipherState.initialize(args[0]);
		}

		// With no argument stateCode stays 0, and the run continues only if that equals
		// CIPHER_START.
		if (stateCode != CipherState.CIPHER_START) {
			System.out.println("Cipher module initialize failure!");
			return;
		}
		if (CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL) == CipherState.CIPHER_ERROR_1001) {
			System.out.println("Appoval Operating mode setting failure!");
			return;
		}
		if (CipherState.modeState() != CipherState.CIPHER_MODE_APPROVAL) {
			System.out.println("General Mode!");
			return;
		} else {
			System.out.println("Approval Mode!");
		}
		
		System.out.println("\nBEGIN testing CMAC...");
		Mac cmac = new AriaCMAC();
		byte[] data = HexUtil.hexToBytes("79f1b5797142e61f32b46775c7d0e1af744c");
		byte[] key = HexUtil.hexToBytes("64dd19294d97beab07f6e237b9a3e0e6");

		System.out.println("      ARIA CMAC Test");
		System.out.println("      Key = 64dd19294d97beab07f6e237b9a3e0e6");
		System.out.println("      Text = 79f1b5797142e61f32b46775c7d0e1af744c");
		// Tlen is in bits, so 80 bits matches the 10-byte doFinal(10).
		System.out.println("      Tlen = 80");
		cmac.init(key);
		cmac.update(data);
		byte[] mac = cmac.doFinal(10);
		System.out.println("      " + HexUtil.bytesToHex(mac, 0, mac.length));
		// Prints a fixed expected tag under the computed one for visual comparison; verify only
		// recomputes with the same key.
		System.out.println("      " + "30ea54695b84673bb819");
		if (cmac.verify(key, data, mac))
			System.out.println("      VALID\n");
		else
			System.out.println("      INVALID\n");
		
		cmac = new SeedCMAC();
		data = HexUtil.hexToBytes("d44b69cbe19a81976abcd8185951aa51ee40");
		key = HexUtil.hexToBytes("e17c3c265c8e2b2d82edf6b40514c651");

		System.out.println("      SEED CMAC Test");
		System.out.println("      Key = e17c3c265c8e2b2d82edf6b40514c651");
		System.out.println("      Text = d44b69cbe19a81976abcd8185951aa51ee40");
		System.out.println("      Tlen = 80");
		cmac.init(key);
		cmac.update(data);
		mac = cmac.doFinal(10);
		System.out.println("      " + HexUtil.bytesToHex(mac, 0, mac.length));
		System.out.println("      " + "6fbb3ab78546cd8deaab");
		if (cmac.verify(key, data, mac))
			System.out.println("      VALID\n");
		else
			System.out.println("      INVALID\n");

		System.out.println("END   testing HMAC.");
		
		System.out.println("\nBEGIN testing Secret Key Agreement...");
		KeyGenerator kg;
		
		System.out.println("\n      ARIA-CMAC testing\n");
		// Generated keys carry the tagged encoding, so they exercise init(Key) and verify(Key,
		// ...).
		kg = KeyGenerator.getInstance("ARIA-CMAC");
		SecretKey key1 = kg.generateKey(16);
		cmac = new AriaCMAC();
		data = HexUtil.hexToBytes("79f1b5797142e61f32b46775c7d0e1af744c");

		System.out.println("      Text = d44b69cbe19a81976abcd8185951aa51ee40");
		cmac.init(key1);
		cmac.update(data);
		mac = cmac.doFinal(10);
		System.out.println("      Mac = " + HexUtil.bytesToHex(mac, 0, mac.length));

		if (cmac.verify(key1, data, mac))
			System.out.println("      VALID\n");
		else
			System.out.println("      INVALID\n");

		System.out.println("\n      SEED-CMAC testing\n");
		kg = KeyGenerator.getInstance("SEED-CMAC");
		key1 = kg.generateKey(16);
		cmac = new SeedCMAC();
		data = HexUtil.hexToBytes("79f1b5797142e61f32b46775c7d0e1af744c");

		System.out.println("      Text = d44b69cbe19a81976abcd8185951aa51ee40");
		cmac.init(key1);
		cmac.update(data);
		mac = cmac.doFinal(10);
		System.out.println("      Mac = " + HexUtil.bytesToHex(mac, 0, mac.length));

		if (cmac.verify(key1, data, mac))
			System.out.println("      VALID\n");
		else
			System.out.println("      INVALID\n");
		
		System.out.println("END   testing Secret Key Agreement.");
	}
}
