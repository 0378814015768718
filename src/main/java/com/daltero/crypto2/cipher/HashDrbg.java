/*
 * Keeps one hash-based deterministic random bit generator state and produces pseudorandom bytes
 * from it, using the digest size to pick 55-byte or 111-byte seed inputs. instantiateFromSeeder or
 * instantiate must run first; until then seeded is false and every generating method returns null.
 * nextBytes draws fresh seeder bytes on each call and, with extended output on, passes them to
 * generateBytes. generateBytes reseeds the state before HashDrbgEngine.hashGenerate derives the
 * output and advances V in place. Generation failures call CipherStateManager.stop before a
 * generic exception is thrown.
 */
package com.daltero.crypto2.cipher;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.spec.InvalidKeySpecException;

final class HashDrbg extends HashDrbgEngine {
	/**
	 * Digest output length in bits; only 224, 256, 384 and 512 get buffers in the branches below,
	 * and any other value leaves them null.
	 */
	private int digestBits;
	private boolean seeded = false;
	/**
	 * Always true in this class, so nextBytes takes the generateBytes path and reseeds before each
	 * output.
	 */
	private boolean useExtendedOutput = true;
	/**
	 * Replaced whole by instantiate, generateBytes and reseedWith; hashGenerate also rewrites the
	 * bytes of state.V in place.
	 */
	private OutBlock state = null;

	protected HashDrbg(MessageDigest digest) {
		super.digest = digest;
		// With a null digest, digestBits stays 0 and no buffer size is chosen.
		if (digest != null) digestBits = digest.digestSize();
	}

	protected final void instantiateFromSeeder() {
		byte[] seeder = null;
		byte[] entropy = null;
		byte[] nonce = null;

		seeder = Seeder.getInstance().getSeeder();

		// Entropy length matches the seed length (55 bytes for 224/256-bit digests, 111 for
		// 384/512) and the nonce grows with the digest; for example, SHA-256 takes 55 + 8 = 63
		// seeder bytes.
		if (digestBits == 224) {
			entropy = new byte[55];
			nonce = new byte[7];
		} else if (digestBits == 256) {
			entropy = new byte[55];
			nonce = new byte[8];
		} else if (digestBits == 384) {
			entropy = new byte[111];
			nonce = new byte[12];
		} else if (digestBits == 512) {
			entropy = new byte[111];
			nonce = new byte[16];
		}

		byte[] personalization = null;
		try {
			// The provider info string, as ISO-8859-1 bytes, becomes the personalization string;
			// if the charset is refused, seeding goes on without one.
			personalization = CipherAbstract.getProvider().getInfo().getBytes("8859_1");
		} catch (UnsupportedEncodingException uee) {
			personalization = null;
		}

		if (seeder != null) {
			// Entropy comes from the start of the seeder and the nonce from the bytes directly
			// after it, so the seeder must be at least entropy.length + nonce.length long.
			if (entropy != null) System.arraycopy(seeder, 0, entropy, 0, entropy.length);
			if ((entropy != null) && (nonce != null)) {
				System.arraycopy(seeder, entropy.length, nonce, 0, nonce.length);
			}
		}

		instantiate(entropy, nonce, personalization);
	}

	protected final synchronized void instantiate(byte[] entropy, byte[] nonce, byte[] personalization) {
		state = super.instantiateState(entropy, nonce, personalization);
		// Marks the generator usable; nextBytes, generateBytes and generateBytesWith return null
		// until this runs.
		seeded = true;
	}

	protected final synchronized byte[] nextBytes(int numberOfBytes) throws Exception {
		// Checking seeded before reading state.reseed_counter keeps an unseeded call from
		// dereferencing a null state.
		if (numberOfBytes <= 0) return null;
		if (!seeded) return null;

		// The counter starts at 1 and post-increments on each generate. Under extended output,
		// generateBytes resets it to 1 on every call, so this reseed is reached only on the
		// generateBytesWith path.
		if (state.reseed_counter == 1024) reseed();

		byte[] input = null;
		byte[] additional_input = null;
		if (digestBits == 224) {
			input = new byte[55];
			additional_input = new byte[55];
		} else if (digestBits == 256) {
			input = new byte[55];
			additional_input = new byte[55];
		} else if (digestBits == 384) {
			input = new byte[111];
			additional_input = new byte[111];
		} else if (digestBits == 512) {
			input = new byte[111];
			additional_input = new byte[111];
		}

		// Create seeder.
		byte[] seeder = Seeder.getInstance().getSeeder();
		// Additional input takes seeder bytes from offset 0 and input from offset 128, so the
		// seeder must hold at least 183 bytes for 224/256-bit digests and 239 for 384/512. These
		// copies sit outside the try, so a short or null seeder throws without calling
		// CipherStateManager.stop.
		if (additional_input != null) System.arraycopy(seeder, 0, additional_input, 0, additional_input.length);
		if (input != null) System.arraycopy(seeder, 128, input, 0, input.length);
		try {
			byte[] myoutput;
			// The arguments land in generateBytes as (entropy, additional_input), so the seeder
			// bytes taken from offset 0 serve as its entropy.
			if (useExtendedOutput)
				myoutput = generateBytes(additional_input, input, numberOfBytes);
			else
				myoutput = generateBytesWith(input, numberOfBytes);
			return myoutput;
		} catch (Exception ex) {
			// Any generation failure, including the repeated-block check in hashGenerate, halts
			// the cipher state before a generic exception replaces the cause.
			CipherStateManager.stop();
			throw new Exception("DRBG Conditional Error!");
		}
	}

	protected final synchronized byte[] generateBytes(
		byte[] entropy,
		byte[] additional_input,
		int numberOfBytes)
		throws Exception {
		if (numberOfBytes <= 0) return null;
		if (!seeded) return null;

		byte[] V = state.V;
		// Reseeds from the current V plus both inputs, which gives a fresh C and resets
		// reseed_counter to 1 before output is generated.
		state = super.reseedState(V, entropy, additional_input);
		try {
			int bits = digest.digestSize();
			BigInteger modulus = null;
			if ((bits == 224) || (bits == 256))
				modulus = modulus440;
			else if ((bits == 384) || (bits == 512)) modulus = modulus888;

			/** entropy || additional_input **/
			byte[] combined = new byte[(entropy == null ? 0 : entropy.length) + (additional_input == null ? 0 : additional_input.length)];
			if (entropy != null) System.arraycopy(entropy, 0, combined, 0, entropy.length);
			if (additional_input != null) System.arraycopy(additional_input, 0, combined, entropy.length, additional_input.length);

			// A digest size outside the four handled ones leaves modulus at zero; BigInteger.mod
			// then throws inside the try, which routes to the stop-and-throw path.
			if (modulus == null) modulus = BigInteger.ZERO;
			// state.reseed_counter++ passes the current count and then increments the stored
			// field; hashGenerate updates state.V in place.
			return super.hashGenerate(
				state.V,
				state.C,
				numberOfBytes,
				state.reseed_counter++,
				modulus,
				bits);
		} catch (Exception ex) {
			CipherStateManager.stop();
			throw new Exception("DRBG Conditional Error!");
		}
	}

	protected final synchronized byte[] generateBytesWith(byte[] additional_input, int numberOfBytes)
		throws Exception {
		if (numberOfBytes <= 0) return null;
		if (!seeded) return null;

		try {
			// This path folds additional_input into V (when non-null) without reseeding first, so
			// successive calls advance reseed_counter toward the 1024 limit checked in nextBytes.
			return super.generateOutput(
				state.V,
				state.C,
				additional_input,
				numberOfBytes,
				state.reseed_counter++);
		} catch (Exception ex) {
			CipherStateManager.stop();
			throw new Exception("DRBG Conditional Error!");
		}
	}

	/**
	 * Uses the same layout as instantiateFromSeeder: entropy from seeder byte 0, additional input
	 * directly after it.
	 */
	protected final synchronized void reseed() {
		byte[] entropy = null;
		byte[] additional_input = null;
		if (digestBits == 224) {
			entropy = new byte[55];
			additional_input = new byte[55];
		} else if (digestBits == 256) {
			entropy = new byte[55];
			additional_input = new byte[55];
		} else if (digestBits == 384) {
			entropy = new byte[111];
			additional_input = new byte[111];
		} else if (digestBits == 512) {
			entropy = new byte[111];
			additional_input = new byte[111];
		}

		// Create seeder.
		byte[] seeder = Seeder.getInstance().getSeeder();
		if (seeder != null) {
			if (entropy != null) {
				System.arraycopy(seeder, 0, entropy, 0, entropy.length);
				if (additional_input != null) System.arraycopy(seeder, entropy.length, additional_input, 0, additional_input.length);
			}
		}

		// reseedWith folds the current V into the new state, so a reseed depends on both the old
		// state and these seeder bytes.
		reseedWith(entropy, additional_input);
	}

	protected final synchronized void reseedWith(byte[] entropy, byte[] additional_input) {
		// Requires a prior instantiate, because state must be non-null here.
		byte[] V = state.V;
		state = super.reseedState(V, entropy, additional_input);
	}

	/**
	 * Self-test driver: initialises the cipher module from args[0], requires approval mode, then
	 * prints successive outputs from four digest variants.
	 */
	public static void main(String[] args) throws InvalidKeySpecException {
		int initResult = 0;

		// With no arguments initResult stays 0, and the test stops unless that equals
		// CIPHER_START.
		if (args.length > 0) initResult = CipherState.initialize(args[0]);
		if (initResult != CipherState.CIPHER_START) {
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
		} else

			System.out.println("Approval Mode!");
		System.out.println("\nBEGIN testing HASH_DRBG ...");

		com.daltero.crypto2.cipher.DRBG hashdrbg = null;

		hashdrbg = new com.daltero.crypto2.cipher.SHA224HashDrbg();
		hashdrbg.Instantiate();
		System.out.println("\n      SHA224_HASH_DRBG 16 Bytes 20 loop testing\n");
		byte[] pseudorandom_old = hashdrbg.nextBytes(16);
		System.out.println(
			"      " + HexUtil.bytesToHex(pseudorandom_old, 0, pseudorandom_old.length) + "\n");
		// Twenty more 16-byte outputs, each compared with the previous one; an equal pair ends
		// this loop early.
		for (int i = 0; i < 20; i++) {
			byte[] pseudorandom = hashdrbg.nextBytes(16);
			System.out.println(
				"      "
					+ HexUtil.bytesToHex(pseudorandom, 0, pseudorandom.length)
					+ "("
					+ Bytes.areEqual(pseudorandom_old, pseudorandom)
					+ ")");
			if (Bytes.areEqual(pseudorandom_old, pseudorandom)) break;
			pseudorandom_old = pseudorandom;
		}
		hashdrbg = new com.daltero.crypto2.cipher.SHA256HashDrbg();
		hashdrbg.Instantiate();
		System.out.println("\n      SHA256_HASH_DRBG 20 Bytes 20 loop testing\n");
		pseudorandom_old = hashdrbg.nextBytes(20);
		System.out.println(
			"      " + HexUtil.bytesToHex(pseudorandom_old, 0, pseudorandom_old.length) + "\n");
		// pseudorandom_old is not updated in this loop or the two below, so each output is
		// compared with the first one of its run, and none of these loops breaks on a match.
		for (int i = 0; i < 20; i++) {
			byte[] pseudorandom = hashdrbg.nextBytes(20);
			System.out.println(
				"      "
					+ HexUtil.bytesToHex(pseudorandom, 0, pseudorandom.length)
					+ "("
					+ Bytes.areEqual(pseudorandom_old, pseudorandom)
					+ ")");
		}
		System.out.println("\n      SHA384_HASH_DRBG 24 Bytes 20 loop testing\n");
		hashdrbg = new com.daltero.crypto2.cipher.SHA384HashDrbg();
		hashdrbg.Instantiate();
		pseudorandom_old = hashdrbg.nextBytes(24);
		System.out.println(
			"      " + HexUtil.bytesToHex(pseudorandom_old, 0, pseudorandom_old.length) + "\n");
		for (int i = 0; i < 20; i++) {
			byte[] pseudorandom = hashdrbg.nextBytes(24);
			System.out.println(
				"      "
					+ HexUtil.bytesToHex(pseudorandom, 0, pseudorandom.length)
					+ "("
					+ Bytes.areEqual(pseudorandom_old, pseudorandom)
					+ ")");
		}
		System.out.println("\n      SHA512_HASH_DRBG 32 Bytes 20 loop testing\n");
		hashdrbg = new com.daltero.crypto2.cipher.SHA512HashDrbg();
		hashdrbg.Instantiate();
		pseudorandom_old = hashdrbg.nextBytes(32);
		System.out.println(
			"      " + HexUtil.bytesToHex(pseudorandom_old, 0, pseudorandom_old.length) + "\n");
		for (int i = 0; i < 20; i++) {
			byte[] pseudorandom = hashdrbg.nextBytes(32);
			System.out.println(
				"      "
					+ HexUtil.bytesToHex(pseudorandom, 0, pseudorandom.length)
					+ "("
					+ Bytes.areEqual(pseudorandom_old, pseudorandom)
					+ ")");
		}

		System.out.println("END   testing HASH_DRBG.");
	}
}
