/*
 * Implements the hash-based DRBG primitives over one MessageDigest. derive expands seed material
 * to the seed length, instantiateState and reseedState build a fresh OutBlock from it, and
 * generateOutput and hashGenerate produce output bytes and advance V. The seed length is 55 bytes
 * (modulus 2^440) for 224- and 256-bit digests and 111 bytes (2^888) for 384- and 512-bit digests.
 * The shared digest is driven by update/digest sequences, so calls on one engine must not
 * interleave; the caller's V array is rewritten in place after each generate.
 */
package com.daltero.crypto2.cipher;

import java.math.BigInteger;

abstract class HashDrbgEngine {
	/**
	 * Working state: V and C are seed-length byte strings, and reseed_counter counts generate
	 * calls since the last seeding; the constructor leaves the arrays null and the counter 0.
	 */
	public class OutBlock {
		public byte[] V;
		public byte[] C;
		public int reseed_counter;

		protected OutBlock() {
		}
	}

	/**
	 * Reduction moduli for V arithmetic, 2 to the seed length in bits, so V stays 55 or 111 bytes.
	 */
	final BigInteger modulus440 = (java.math.BigInteger.valueOf(2)).pow(440);
	final BigInteger modulus888 = (java.math.BigInteger.valueOf(2)).pow(888);
	/**
	 * Four-byte big-endian constants hashed into each derive block, picked by digest size
	 * alongside the matching modulus.
	 */
	private final byte[] constant440 = { 0, 0, 0x01, (byte) 0xB8 };
	private final byte[] constant888 = { 0, 0, 0x03, 0x78 };
	MessageDigest digest = null;

	protected final byte[] generateOutput(
		byte[] V,
		byte[] C,
		byte[] additional_input,
		int numberOfBytes,
		int reseed_counter)
		throws Exception {
		int bits;
		BigInteger modulus = null;

		bits = digest.digestSize();
		if ((bits == 224) || (bits == 256))
			modulus = modulus440;
		else if ((bits == 384) || (bits == 512)) modulus = modulus888;

		// With additional input, V first becomes (V + Hash(0x02 || V || additional_input)) mod
		// modulus, written back into V's own array before generating.
		if (additional_input != null) {
			digest.update((byte) 0x02);

			digest.update(V);
			digest.update(additional_input);
			byte[] returnedBytes = digest.digest();

			BigInteger w = null;
			w = (new BigInteger(1, V)).add(new BigInteger(1, returnedBytes));
			w = w.mod(modulus);
			try {
				/**    V_string = OctetString(V).    W = V_string + w (mod 2^seedlen)   */
				System.arraycopy(RSAESEngine.I2OSP(w, V.length), 0, V, 0, V.length);
			} catch (Exception ex) {
				return null;
			}
		}
		if (modulus == null) modulus = BigInteger.ZERO;
		return hashGenerate(V, C, numberOfBytes, reseed_counter, modulus, bits);
	}

	byte[] hashGenerate(byte[] V, byte[] C, int numberOfBytes, int reseed_counter, BigInteger modulus, int bits) throws Exception {
		int count;
		// count is the number of digest blocks, rounded up: a 70-byte request with SHA-256
		// (32-byte blocks) gives 70 % 32 = 6, so count = 3 and output is 96 bytes, of which the
		// first 70 are returned.
		if (numberOfBytes % (bits / 8) == 0)
			count = numberOfBytes / (bits / 8);
		else
			count = numberOfBytes / (bits / 8) + 1;

		byte[] output = new byte[(bits / 8) * count];
		byte[] pseudorandom_bits = new byte[numberOfBytes];

		/**    4.   m = ceil(numberOfBytes / (outlen / 8))  5.   data = V.  6.   W = the Null string.  7.   For i = 1 to m      7.1 W = W || Hash(data).      7.2 data = (data + 1) mod 2^seedlen.  8.   returned_bits = Leftmost (requested_no_of_bits of) W.
		**/

		byte[] data = V.clone();
		byte[] pre = new byte[0];
		byte[] dataBytes;
		/** Step 6 and Step 7 are performed in the for loop below. **/
		for (int i = 0; i < count; i++) {
			dataBytes = digest.digest(data);
			// Two consecutive identical hash blocks raise an exception, which the callers in
			// HashDrbg turn into CipherStateManager.stop.
			if (Bytes.areEqual(dataBytes, pre))
				throw new Exception();
			else
				pre = dataBytes.clone();

			System.arraycopy(dataBytes, 0, output, i * (bits / 8), (bits / 8));
			// Adds 1 to data as a big-endian number, carrying from the last byte toward the first
			// and stopping at the first byte that did not wrap to zero.
			for (int j = data.length - 1; j >= 0; j--) {
				data[j] += 1;
				if ((data[j] & 0x000000FF) == 0) {
					if (j == 0) data[data.length - 1] += 1;
				} else
					break;
			}
		}

		// Hashes the original V rather than the incremented copy, because data was cloned before
		// the loop.
		digest.update((byte) 0x03);
		digest.update(V);

		byte[] H = digest.digest();
		BigInteger w = null;
		/**  4. V_string = OctetString(V).  5. W = V_string + w + C_string + reseed_counter  mod 2^seedlen.    **/
		w = new BigInteger(1, V);
		w = w.add(new BigInteger(1, H));
		w = w.add(new BigInteger(1, C));
		w = w.add(BigInteger.valueOf(reseed_counter));
		// The sum V + H + C + reseed_counter is reduced mod 2^seedlen and converted to a
		// V.length-byte string, so the length of V is unchanged.
		w = w.mod(modulus);
		try {
			/**   V = V_octetstring = V_string.       **/
			System.arraycopy(RSAESEngine.I2OSP(w, V.length), 0, V, 0, V.length);
		} catch (Exception ex) {
			// A failed conversion returns null instead of output, and V keeps its previous bytes.
			return null;
		}

		/** R = returned_bits.**/
		System.arraycopy(output, 0, pseudorandom_bits, 0, pseudorandom_bits.length);

		return pseudorandom_bits;
	}

	protected final OutBlock instantiateState(byte[] entropy, byte[] nonce, byte[] personalization) {

		OutBlock block = new OutBlock();
		/** **  5. seed_material = entropy_input || nonce ||   personalization_string.  6. seed = Hash_df (seed_material, seedlen).  7. V = seed.  8. C = Hash_df ((0x00 || V), seedlen).**/
		byte[] seedMaterial;
		seedMaterial = new byte[(entropy == null ? 0 : entropy.length)
				+ (nonce == null ? 0 : nonce.length)
				+ (personalization == null ? 0 : personalization.length)];

		// Without both entropy and nonce, the block comes back with V and C null and
		// reseed_counter 0.
		if (entropy == null || nonce == null) return block;
		System.arraycopy(entropy, 0, seedMaterial, 0, entropy.length);
		System.arraycopy(nonce, 0, seedMaterial, entropy.length, nonce.length);
		if (personalization != null) System.arraycopy(
			personalization,
			0,
			seedMaterial,
			entropy.length + nonce.length,
			personalization.length);
		// V is the derived seed; C is then derived from 0x00 || V, so C depends on the entire seed
		// material through V.
		block.V = derive(seedMaterial).clone();
		byte[] addedValue = new byte[block.V.length + 1];
		addedValue[0] = 0x00;
		System.arraycopy(block.V, 0, addedValue, 1, block.V.length);
		block.C = derive(addedValue);
		block.reseed_counter = 1;

		return block;
	}

	/** seed_material = 0x01 || V || entropy || additional_input; V = Hash_df(seed_material), C = Hash_df(0x00 || V). **/
	protected final OutBlock reseedState(byte[] V, byte[] entropy, byte[] additional_input) {

		OutBlock block = new OutBlock();
		byte[] seed_material =
			new byte[
				1
					+ (V == null ? 0 : V.length)
					+ (entropy == null ? 0 : entropy.length)
					+ (additional_input == null ? 0 : additional_input.length)];
		seed_material[0] = 0x01;
		if (V != null) System.arraycopy(V, 0, seed_material, 1, V.length);
		if (entropy != null) System.arraycopy(entropy, 0, seed_material, 1 + V.length, entropy.length);
		if (additional_input != null) System.arraycopy(
			additional_input,
			0,
			seed_material,
			1 + V.length + entropy.length,
			additional_input.length);
		block.V = derive(seed_material).clone();
		byte[] output = new byte[block.V.length + 1];
		output[0] = 0x00;
		System.arraycopy(block.V, 0, output, 1, block.V.length);
		block.C = derive(output);
		// Every reseed restarts the counter at 1, as instantiation does.
		block.reseed_counter = 1;

		return block;
	}

	private byte[] derive(byte[] seed) {
		int bits;
		byte[] derived = null;
		byte[] dataBytes;
		// temp holds 144 bytes, enough for three 48-byte SHA-384 blocks.
		byte[] temp = new byte[18 * 8];
		bits = digest.digestSize();

		// Two blocks cover 55 bytes here: 2 × 28 = 56 for SHA-224 and 64 for SHA-256. Each block
		// hashes its counter byte, the constant and the seed.
		if ((bits == 224) || (bits == 256)) {
			derived = new byte[55];
			digest.update((byte) 0x01);
			digest.update(constant440);
			digest.update(seed);
			dataBytes = digest.digest();
			System.arraycopy(dataBytes, 0, temp, 0, bits / 8);
			digest.update((byte) 0x02);
			digest.update(constant440);
			digest.update(seed);
			dataBytes = digest.digest();
			System.arraycopy(dataBytes, 0, temp, bits / 8, bits / 8);

			System.arraycopy(temp, 0, derived, 0, derived.length);

		} else if ((bits == 384) || (bits == 512)) {
			derived = new byte[111];
			digest.update((byte) 0x01);
			digest.update(constant888);
			digest.update(seed);
			dataBytes = digest.digest();
			System.arraycopy(dataBytes, 0, temp, 0, bits / 8);
			digest.update((byte) 0x02);
			digest.update(constant888);
			digest.update(seed);
			dataBytes = digest.digest();
			System.arraycopy(dataBytes, 0, temp, bits / 8, bits / 8);
			// SHA-384 needs a third block because 2 × 48 = 96 is below 111; SHA-512 already gives
			// 128 bytes from two.
			if (bits == 384) {
				digest.update((byte) 0x03);
				digest.update(constant888);
				digest.update(seed);
				dataBytes = digest.digest();
				System.arraycopy(dataBytes, 0, temp, (bits / 8) << 1, bits / 8);
			}
			System.arraycopy(temp, 0, derived, 0, derived.length);
		}

		// Null for any digest size other than the four handled above.
		return derived;
	}
}
