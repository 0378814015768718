/*
 * Implements CCM authenticated encryption over a 16-byte block cipher held in the cipher field. A
 * counter keystream encrypts the payload, and a CBC-MAC over a formatted header, the associated
 * data and the payload gives the tag. Every init overload ends in init(key, nonce,
 * associatedData), which stores the nonce and associated data and keys the cipher with no padding.
 * Then encrypt or decrypt sets the mode and tag length and runs process. Encryption appends the
 * tag after the ciphertext, while decryption copies the trailing tag into tag and leaves the
 * recomputed one in mac.
 */
package com.daltero.crypto2.cipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * CCM (Counter with CBC-MAC) Implementation
 */
abstract class CCMEngine {

	/**
	 * Set only by decryption, to the first macLength bytes of the recomputed, masked CBC-MAC;
	 * encryption computes its tag in a local of the same name and leaves this field unchanged.
	 */
	protected byte[] mac = null;

	protected void init(byte[] password, Key wrappedKey) throws IllegalArgumentException {
		byte[] encoded = null;

		try {
			// Unwraps the key material with the password; any failure, including a
			// ClassCastException when the key is not a SecretKey, becomes an
			// IllegalArgumentException carrying the cause's message.
			encoded = KeyGenUtil.getRValue(password, ((SecretKey) (wrappedKey)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}

		// The first unwrapped byte names the algorithm; only the three ARIA-CCM sizes and
		// SEED-CCM-128 pass.
		byte encAlg = encoded[0];

		if (encAlg != KeyGeneratorIF.MAGIC_ARIA_CCM_128 && encAlg != KeyGeneratorIF.MAGIC_ARIA_CCM_192
				&& encAlg != KeyGeneratorIF.MAGIC_ARIA_CCM_256 && encAlg != KeyGeneratorIF.MAGIC_SEED_CCM_128)
			throw new IllegalArgumentException("cipher or mac key invalid.");

		// Rewraps the unwrapped bytes under the wrapped key's algorithm name so init(Key) can
		// parse them; that method checks the first byte again.
		this.init(new SecretKeySpec(encoded, wrappedKey.getAlgorithm()));
	}

	/**
	 * Initialize CCMEngine.
	 * 
	 * @param secretKey Secret key.
	 * @throws IllegalArgumentException
	 */
	protected void init(Key secretKey) throws IllegalArgumentException {
		if (secretKey == null)
			throw new IllegalArgumentException("cipher or mac key invalid.");

		// getEncoded must return at least one byte; the same four algorithm values as the password
		// path are required.
		byte encAlg = secretKey.getEncoded()[0];

		if (encAlg == KeyGeneratorIF.MAGIC_ARIA_CCM_128 || encAlg == KeyGeneratorIF.MAGIC_ARIA_CCM_192
				|| encAlg == KeyGeneratorIF.MAGIC_ARIA_CCM_256 || encAlg == KeyGeneratorIF.MAGIC_SEED_CCM_128) {
			// Layout parsed here: one algorithm byte, then key, nonce and associated data, each
			// preceded by a length read through Bytes.readLength; an IOException from that parsing
			// is reported as an invalid key.
			ByteArrayInputStream keyIn = new ByteArrayInputStream(secretKey.getEncoded());

			byte algorithm[] = new byte[1];
			try {
				keyIn.read(algorithm);

				byte key[] = new byte[Bytes.readLength(keyIn)];
				keyIn.read(key);

				byte nonce[] = new byte[Bytes.readLength(keyIn)];
				keyIn.read(nonce);

				byte associatedData[] = new byte[Bytes.readLength(keyIn)];
				keyIn.read(associatedData);

				init(key, nonce, associatedData);
			} catch (java.io.IOException e) {
				throw new IllegalArgumentException("cipher or mac key invalid.");
			}

		} else {
			throw new IllegalArgumentException("cipher or mac key invalid.");
		}
	}

	/**
	 * Initialize CCMEngine.
	 * 
	 * @param key            Secret key.
	 * @param nonce          Nonce.
	 * @param associatedData Associated data.
	 * @throws IllegalArgumentException
	 */
	protected void init(byte[] key, byte[] nonce, byte[] associatedData) throws IllegalArgumentException {
		// The nonce is copied into bytes 1 onward of 16-byte counter and B0 blocks, so it needs 1
		// to 15 bytes, and each extra nonce byte leaves one fewer byte for the count and the
		// payload length.
		if (nonce == null || nonce.length == 0)
			throw new IllegalArgumentException("Nonce must be at least 1 byte");

		// Parameter confirmation
		this.nonce = nonce.clone();

		// Null associated data becomes an empty array, which hasAssociatedData treats as absent,
		// so the B0 associated-data flag stays clear.
		if (associatedData == null)
			this.associatedData = new byte[0];
		else
			this.associatedData = associatedData.clone();

		// Initialize the underlying cipher
		try {
			// cipher must already be assigned; a null cipher surfaces here as
			// IllegalArgumentException, because the catch also takes the NullPointerException.
			cipher.setKey(key);
			// No padding, since process and computeMac always hand the cipher whole 16-byte
			// blocks.
			cipher.setPadding(new NonePadding());
		} catch (Exception e) {
			throw new IllegalArgumentException("cipher or mac key invalid.");
		}

	}

	/**
	 * Encryption
	 * 
	 * @param input  Input data.
	 * @param output Encrypted Data.
	 * @param t      Tag length.
	 * @throws InvalidKeyException
	 */
	protected final void encrypt(byte[] input, byte[] output, int t) throws InvalidKeyException {
		// process reads both mode and macLength, so they are set first; output must hold
		// input.length + t bytes.
		this.mode = CipherStateIF.ENCRYPT_MODE;
		macLength = t;
		tag = new byte[t];

		byte[] outputBuf = process(input);
		System.arraycopy(outputBuf, 0, output, 0, outputBuf.length);
	}

	/**
	 * Here input is ciphertext followed by a t-byte tag, so it needs at least t bytes, and output
	 * must hold input.length - t bytes.
	 */
	protected final void decrypt(byte[] input, byte[] output, int t) throws InvalidKeyException {
		this.mode = CipherStateIF.DECRYPT_MODE;
		macLength = t;
		tag = new byte[t];

		byte[] outputBuf = process(input);
		System.arraycopy(outputBuf, 0, output, 0, outputBuf.length);
	}

	/**
	 * Afterwards any encrypt or decrypt fails with IllegalStateException, because encryptCounter
	 * catches the null-cipher exception.
	 */
	protected final void dispose() {
		cipher.reset();
		cipher = null;
	}

	private byte[] process(byte[] input) throws InvalidKeyException {
		// Null input is treated as empty, so encryption then yields only the tag.
		if (input == null)
			input = new byte[0];

		// Counter block: flags byte (14 - nonce length) & 7, because subtraction binds tighter
		// than &, then the nonce, then zeros, so the count starts at 0. With a 7-byte nonce the
		// flags byte is 7.
		byte[] counter = new byte[16];
		counter[0] = (byte) (15 - nonce.length - 1 & 7);
		System.arraycopy(nonce, 0, counter, 1, nonce.length);

		byte[] output = null;

		// for encryption
		if (mode == CipherStateIF.ENCRYPT_MODE) {
			// The index-0 keystream block is kept to mask the tag; encryptCounter has already
			// advanced the counter, so payload blocks use indices 1, 2 and so on.
			byte[] tagb = encryptCounter(counter);

			output = new byte[input.length + macLength];
			// Each chunk is zero-filled to 16 bytes and XORed with the next keystream block, and
			// only tmpLength bytes are copied out, so a partial last block needs no padding.
			// Example: a 4-byte payload uses one block and, with t = 16, yields 20 output bytes.
			for (int i = 0; i < input.length; i += 16) {
				byte[] tmp = new byte[16];

				int tmpLength = Math.min(input.length - i, 16);

				System.arraycopy(input, i, tmp, 0, tmpLength);
				xorBlock(tmp, encryptCounter(counter));
				System.arraycopy(tmp, 0, output, i, tmpLength);
			}

			// The MAC covers the plaintext, not the ciphertext; it is masked with the index-0
			// block and truncated to macLength bytes.
			byte[] macBlock = computeMac(input);
			xorBlock(macBlock, tagb);
			System.arraycopy(macBlock, 0, output, input.length, macLength);

		}
		// for decryption
		else {
			// The last macLength bytes are the received tag, copied into tag; the rest is
			// ciphertext.
			output = new byte[input.length - macLength];

			System.arraycopy(input, input.length - macLength, tag, 0, macLength);

			// Keystream is drawn in the same order as in encryption, index 0 first for the tag, so
			// each ciphertext block meets the same keystream block it was made with.
			byte[] tagb = encryptCounter(counter);

			for (int i = 0; i < output.length; i += 16) {
				byte[] tmp = new byte[16];

				int tmpLength = Math.min(output.length - i, 16);

				System.arraycopy(input, i, tmp, 0, tmpLength);
				xorBlock(tmp, encryptCounter(counter));
				System.arraycopy(tmp, 0, output, i, tmpLength);
			}

			// The MAC is recomputed over the recovered plaintext and masked the same way as in
			// encryption.
			byte[] macBlock = computeMac(output);
			xorBlock(macBlock, tagb);
			mac = new byte[macLength];
			System.arraycopy(macBlock, 0, mac, 0, macLength);
		}

		return output;
	}

	/**
	 * Returns the encrypted counter, then increments the caller's array in place as a big-endian
	 * number over bytes 12 to 15, carrying leftward while a byte wraps to zero; bytes 0 to 11
	 * never change here.
	 */
	private byte[] encryptCounter(byte[] counter) {
		byte[] keyOutput = null;

		try {
			keyOutput = cipher.encrypt(counter);
		} catch (Exception e) {
			throw new IllegalStateException("block cipher failure.", e);
		}

		// Increment the counter held in the last four bytes
		for (int i = 15; i >= 12; i--) {
			if (++counter[i] != 0)
				break;
		}

		return keyOutput;
	}

	private byte[] computeMac(byte[] input) {
		// CBC-MAC with whole blocks
		byte[] macIn = buildMacInput(input);

		// Initialize
		byte[] mac = new byte[16];

		// Zero initial state; each 16-byte block is XORed in and then encrypted. buildMacInput
		// pads to a multiple of 16, which keeps macIn[pos + i] in range. The full 16-byte result
		// is returned and callers truncate it.
		for (int pos = 0; pos < macIn.length; pos += 16) {
			for (int i = 15; i >= 0; i--)
				mac[i] ^= macIn[pos + i];
			try {
				mac = cipher.encrypt(mac);
			} catch (Exception e) {
				throw new IllegalStateException("block cipher failure.", e);
			}
		}

		return mac;
	}

	private byte[] buildMacInput(byte[] input) {
		/*
		 * MAC input consists of flag, nonce, the length (q) of the payload and the
		 * associated data
		 */

		byte[] macInput = null;

		final int FLAG_INDEX = 0;

		ByteArrayOutputStream outBuff = new ByteArrayOutputStream();
		try {
			// Flags byte: 0x40 when associated data exists, ((t - 2) / 2 & 7) << 3 for the tag
			// length, and (14 - nonce length) & 7. Self-test example: t = 16, a 7-byte nonce and
			// 14 bytes of associated data give 0x40 | 0x38 | 0x07 = 0x7F.
			byte[] B0 = new byte[16];

			// Flags
			if (hasAssociatedData())
				B0[FLAG_INDEX] |= 0x40;

			// Fields
			B0[FLAG_INDEX] |= (byte) ((macLength - 2) / 2 & 0x07) << 3;
			B0[FLAG_INDEX] |= (byte) (15 - nonce.length - 1 & 0x07);

			// Nonce
			System.arraycopy(nonce, 0, B0, 1, nonce.length);

			// length of payload (q)
			int q = input.length;
			// Writes the payload length big-endian from B0[15] leftward, one byte per pass, until
			// q is zero; a zero length writes nothing. Example: 4 bytes sets B0[15] to 0x04.
			for (int i = 1; q > 0;) {
				B0[B0.length - i] = (byte) q;
				q >>>= 8;
				i++;
			}

			outBuff.write(B0);

			if (hasAssociatedData()) {
				byte[] a = null;
				int aLength = 0;

				// Length prefix: two big-endian bytes below 0xFF00, otherwise 0xFF 0xFE and four
				// big-endian bytes. Example: 14 bytes gives 00 0E, and 2 + 14 = 16 needs no
				// padding.
				if (associatedData.length < 0xFF00) {
					a = new byte[2];
					a[0] = (byte) (associatedData.length >> 8);
					a[1] = (byte) associatedData.length;
					aLength = 2;

				} else {
					a = new byte[6];
					a[0] = (byte) 0xFF;
					a[1] = (byte) 0xFE;
					a[2] = (byte) (associatedData.length >> 24);
					a[3] = (byte) (associatedData.length >> 16);
					a[4] = (byte) (associatedData.length >> 8);
					a[5] = (byte) associatedData.length;
					aLength = 6;
				}

				outBuff.write(a);
				outBuff.write(associatedData);

				// Prefix and data together are zero-padded to a 16-byte boundary, so the payload
				// starts on a block boundary.
				if ((aLength + associatedData.length) % 16 != 0) {
					// pad with zeros
					byte[] zeros = new byte[16 - ((aLength + associatedData.length) % 16)];
					for (int i = 0; i < zeros.length; i++)
						zeros[i] = 0x00;
					outBuff.write(zeros);
				}
			}

			outBuff.write(input);

			// B0 is 16 bytes and both earlier sections end on block boundaries, so padding the
			// payload makes the whole input a multiple of 16.
			if (input.length % 16 != 0) {
				// pad with zeros
				byte[] zeros = new byte[16 - (input.length % 16)];
				for (int i = 0; i < zeros.length; i++)
					zeros[i] = 0x00;
				outBuff.write(zeros);
			}

			macInput = outBuff.toByteArray();
			outBuff.close();

		} catch (RuntimeException e) {
			// If a write fails, the stream is closed and macInput stays null, which is what the
			// method then returns.
			try {
				outBuff.close();
			} catch (IOException e2) {
			}
		} catch (Exception e) {
			try {
				outBuff.close();
			} catch (IOException e2) {
			}
		}

		return macInput;
	}

	/**
	 * True only for a non-null, non-empty array.
	 */
	private boolean hasAssociatedData() {
		if (associatedData == null || associatedData.length == 0)
			return false;

		return true;
	}

	/**
	 * XORs b into a in place over indices 0 to 15, so both arrays must be at least 16 bytes long.
	 */
	private static void xorBlock(byte[] a, byte[] b) {
		for (int i = 15; i >= 0; i--)
			a[i] ^= b[i];
	}

	/**
	 * Self-test of ARIA-CCM and SEED-CCM.
	 */
	public static void main(String[] args) throws Exception {

		int state = 0;

		// With no argument, state stays 0 and is still compared with CIPHER_START.
		if (args.length > 0)
			state = CipherState.initialize(args[0]);

		if (state != CipherState.CIPHER_START) {
			System.out.println("Cipher module initialize failure!");
			return;
		}

		// Approval mode must be both set and read back before any test runs.
		if (CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL) == CipherState.CIPHER_ERROR_1001) {
			System.out.println("Appoval Operating mode setting failure!");
			return;
		}

		if (CipherState.modeState() != CipherState.CIPHER_MODE_APPROVAL) {
			System.out.println("General Mode!");
			return;
		}

		System.out.println("Approval Mode!");

		/*********************************************
		 * Test CCM with known vectors
		 ********************************************/

		System.out.println("\nBEGIN testing CCM ...");

		/**
		 * ARIA-CCM testing
		 */
		byte k[] = HexUtil.hexToBytes("fa22f2f84588c42e54aa6d32ac82f85b");
		byte n[] = HexUtil.hexToBytes("1115e622da0c20");
		byte a[] = HexUtil.hexToBytes("1bf6689184b5eb9062875209ce5f");
		byte p[] = HexUtil.hexToBytes("6972296d");

		// Known-answer run: encrypt with a 16-byte tag, print the expected and actual values, then
		// decrypt the output and print valid().
		CipherCM ariaCCM = new AriaCCM();

		System.out.println("\n      ARIA-CCM testing\n");
		ariaCCM.init(k, n, a);

		ariaCCM.setMode(CipherState.ENCRYPT_MODE);
		byte c1[] = ariaCCM.doFinal(p, 16);
		byte t1[] = ariaCCM.getMacCode();

		System.out.println("      K=fa22f2f84588c42e54aa6d32ac82f85b");
		System.out.println("      N=1115e622da0c20");
		System.out.println("      A=1bf6689184b5eb9062875209ce5f");
		System.out.println("      P=6972296d");
		System.out.println("      C=9bcadddea918fe606cfaa3a8b45b27656e0d6e05");
		System.out.println("      T=a918fe606cfaa3a8b45b27656e0d6e05\n");
		System.out.println("      C1=" + HexUtil.bytesToHex(c1));
		System.out.println("      T1=" + HexUtil.bytesToHex(t1));

		ariaCCM.setMode(CipherState.DECRYPT_MODE);
		byte p1[] = ariaCCM.doFinal(c1, 16);
		System.out.println("      P1=" + HexUtil.bytesToHex(p1));
		System.out.println("        =" + (ariaCCM.valid() ? "VALID" : "INVALID"));

		/**
		 * SEED-CCM testing
		 */
		k = HexUtil.hexToBytes("f02a1dbfaa38dfc0484a43ab9592f8b3");
		n = HexUtil.hexToBytes("7a5fd0bb2fe809");
		a = HexUtil.hexToBytes("669425abfbd6b79ebc196c7066dd");
		p = HexUtil.hexToBytes("7503c2de");

		CipherCM seedCCM = new SeedCCM();

		System.out.println("\n      SEED-CCM testing\n");
		seedCCM.init(k, n, a);

		seedCCM.setMode(CipherState.ENCRYPT_MODE);
		c1 = seedCCM.doFinal(p, 16);
		t1 = seedCCM.getMacCode();

		System.out.println("      K=f02a1dbfaa38dfc0484a43ab9592f8b3");
		System.out.println("      N=7a5fd0bb2fe809");
		System.out.println("      A=669425abfbd6b79ebc196c7066dd");
		System.out.println("      P=7503c2de");
		System.out.println("      C=f7d2b02c5762c64fcadbf0cf3d7aafd2b3336839");

		System.out.println("      C1=" + HexUtil.bytesToHex(c1));
		System.out.println("      T1=" + HexUtil.bytesToHex(t1));

		seedCCM.setMode(CipherState.DECRYPT_MODE);
		p1 = seedCCM.doFinal(c1, 16);
		System.out.println("      P1=" + HexUtil.bytesToHex(p1));
		System.out.println("        =" + (seedCCM.valid() ? "VALID" : "INVALID"));

		System.out.println("END   testing CCM.");

		/*********************************************
		 * Test Secret Key Agreement
		 ********************************************/

		System.out.println("\nBEGIN testing Secret Key Agreement...");

		/**
		 * ARIA-CCM testing
		 */
		System.out.println("\n      ARIA-CCM testing\n");
		// Second part keys the engines from generated keys through init(Key), so the output
		// differs each run and only the round-trip result is checkable.
		KeyGenerator keyAgree_ARIA = KeyGenerator.getInstance("ARIA-CCM");

		SecretKey randomKey = null;
		randomKey = keyAgree_ARIA.generateKey(16);

		p = HexUtil.hexToBytes("6972296d");

		ariaCCM = new AriaCCM();
		ariaCCM.init(randomKey);

		ariaCCM.setMode(CipherState.ENCRYPT_MODE);
		c1 = ariaCCM.doFinal(p, 16);
		t1 = ariaCCM.getMacCode();

		System.out.println("      P = 6972296d");
		System.out.println("      C = " + HexUtil.bytesToHex(c1));
		System.out.println("      T = " + HexUtil.bytesToHex(t1));

		ariaCCM.setMode(CipherState.DECRYPT_MODE);
		p1 = ariaCCM.doFinal(c1, 16);
		System.out.println("      P = " + HexUtil.bytesToHex(p1));
		System.out.println("        = " + (ariaCCM.valid() ? "VALID" : "INVALID"));

		/**
		 * SEED-CCM testing
		 */
		System.out.println("\n      SEED-CCM testing\n");
		KeyGenerator keyAgree_SEED = KeyGenerator.getInstance("SEED-CCM");

		randomKey = null;
		randomKey = keyAgree_SEED.generateKey(16);

		p = HexUtil.hexToBytes("7503c2de");

		seedCCM = new SeedCCM();
		seedCCM.init(randomKey);

		seedCCM.setMode(CipherState.ENCRYPT_MODE);
		c1 = seedCCM.doFinal(p, 16);
		t1 = seedCCM.getMacCode();

		System.out.println("      P = 7503c2de");
		System.out.println("      C = " + HexUtil.bytesToHex(c1));
		System.out.println("      T = " + HexUtil.bytesToHex(t1));

		seedCCM.setMode(CipherState.DECRYPT_MODE);
		p1 = seedCCM.doFinal(c1, 16);
		System.out.println("      P = " + HexUtil.bytesToHex(p1));
		System.out.println("        = " + (seedCCM.valid() ? "VALID" : "INVALID"));

		System.out.println("END   testing Secret Key Agreement.");
	}

	/**
	 * Copied at init; its length fixes the counter and B0 flags and where the count and payload
	 * length start.
	 */
	private byte[] nonce;
	protected byte[] associatedData;
	/**
	 * Tag length in bytes for the current call, set by encrypt or decrypt before process runs.
	 */
	private int macLength;
	/**
	 * Received tag from the last decryption, reallocated at each call.
	 */
	private byte[] tag;
	// 1 = encrypt, 0 = decrypt
	private int mode = CipherStateIF.ENCRYPT_MODE;
	/**
	 * Underlying 16-byte block cipher; it must be assigned before init, and dispose sets it to
	 * null.
	 */
	BlockModeIF cipher = null;

}
