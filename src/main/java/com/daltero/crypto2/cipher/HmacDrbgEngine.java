/*
 * Supplies HMAC-based seeding, reseeding and output steps over a key K and value V, using the Mac
 * the subclass sets. createState starts K as bytes of 0 and V as bytes of 1, one MAC length each,
 * and mixes the seed material in; reseedState mixes new material into existing arrays;
 * generateBytes chains MACs of V to make output. update and generateBytes change the arrays passed
 * to them in place, so passing a state's own arrays changes that state.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

abstract class HmacDrbgEngine {
	/**
	 * reseed_counter counts output calls since the last seeding; seeding sets it to 1.
	 */
	public class OutBlock {
		public byte[] K;
		public byte[] V;
		public int reseed_counter;

		protected OutBlock() {
		}
	}

	/**
	 * Assigned by the subclass constructor; every helper here dereferences it.
	 */
	Mac mac = null;

	/**
	 * Rounds size up to whole MAC blocks, e.g. 20 bytes with a 28-byte SHA-224 MAC needs one block
	 * and 40 bytes two, and returns only the first size bytes. Each block sets V to HMAC(K, V),
	 * and two equal consecutive blocks throw.
	 */
	byte[] generateBytes(byte[] key, byte[] value, byte[] additional, int size)
			throws Exception {
		byte[] prev = new byte[0];
		int outLength = this.mac.getMacLength();
		int iterations = size % outLength == 0 ? size / outLength : size
				/ outLength + 1;
		byte[] output = new byte[iterations * outLength];
		byte[] result = new byte[size];

		if (additional != null) {
			update(additional, key, value);
		}
		try {
			this.mac.init(key);
			for (int i = 0; i < iterations; i++) {
				byte[] inner_value = this.mac.doFinal(value);
				System.arraycopy(inner_value, 0, value, 0, value.length);

				// a repeated block means the generator is stuck
				if (Bytes.areEqual(value, prev)) {
					throw new Exception();
				}
				prev = value.clone();
				System.arraycopy(value, 0, output, i * outLength, value.length);
			}
		} catch (InvalidKeyException e) {
		}

		System.arraycopy(output, 0, result, 0, result.length);
		return result;
	}

	/**
	 * When entropy or nonce is null nothing is hashed, and the block comes back with null K and V
	 * and a counter of 0.
	 */
	protected final OutBlock createState(byte[] entropy, byte[] nonce,
			byte[] personalization) {
		OutBlock out = new OutBlock();
		int macLength = this.mac.getMacLength();
		byte[] key = new byte[macLength];
		byte[] value = new byte[macLength];

		for (int i = 0; i < macLength; i++) {
			key[i] = 0;
			value[i] = 1;
		}

		// Seed material is entropy, nonce and personalization, in that order.
		byte[] seedMaterial = new byte[(entropy == null ? 0 : entropy.length)
				+ (nonce == null ? 0 : nonce.length)
				+ (personalization == null ? 0 : personalization.length)];

		if ((entropy != null) && (nonce != null)) {
			System.arraycopy(entropy, 0, seedMaterial, 0, entropy.length);
			System.arraycopy(nonce, 0, seedMaterial, entropy.length, nonce.length);

			if (personalization != null) {
				System.arraycopy(personalization, 0, seedMaterial, entropy.length
						+ nonce.length, personalization.length);
			}

			update(seedMaterial, key, value);

			out.K = key.clone();
			out.V = value.clone();
			out.reseed_counter = 1;
		}
		return out;
	}

	protected final OutBlock reseedState(byte[] key, byte[] value,
			byte[] entropy, byte[] additional) {
		OutBlock block = new OutBlock();

		byte[] seedMaterial = new byte[(entropy == null ? 0 : entropy.length)
				+ (additional == null ? 0 : additional.length)];

		if (entropy != null) {
			System.arraycopy(entropy, 0, seedMaterial, 0, entropy.length);
		}
		if (additional != null) {
			System.arraycopy(additional, 0, seedMaterial, entropy.length,
					additional.length);
		}
		update(seedMaterial, key, value);

		block.K = key.clone();
		block.V = value.clone();
		block.reseed_counter = 1;

		return block;
	}

	// updates key and value in place
	void update(byte[] additional, byte[] key, byte[] value) {
		// First round: K becomes HMAC(K, V || 0x00 || additional), then V becomes HMAC(K, V) under
		// the new K.
		try {
			this.mac.init(key);

			this.mac.update(value);
			this.mac.update((byte) 0);
			if (additional != null) {
				this.mac.update(additional);
			}
			byte[] new_key = this.mac.doFinal();
			System.arraycopy(new_key, 0, key, 0, key.length);

			this.mac.init(key);
			this.mac.update(value);
			byte[] new_value = this.mac.doFinal();
			System.arraycopy(new_value, 0, value, 0, value.length);

			// With no input, one round is done; otherwise a second round repeats it with 0x01 as
			// the separator byte.
			if (additional == null) {
				return;
			}

			this.mac.init(key);
			this.mac.update(value);
			this.mac.update((byte) 1);
			this.mac.update(additional);
			byte[] new_key2 = this.mac.doFinal();
			System.arraycopy(new_key2, 0, key, 0, key.length);

			this.mac.init(key);
			this.mac.update(value);
			byte[] new_value2 = this.mac.doFinal();
			System.arraycopy(new_value2, 0, value, 0, value.length);
			return;
		} catch (InvalidKeyException e) {
			return;
		}
	}
}
