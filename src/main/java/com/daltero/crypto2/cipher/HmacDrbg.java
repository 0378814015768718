/*
 * Produces pseudo-random bytes by keeping a key K and value V in an OutBlock and running the
 * inherited HMAC steps of HmacDrbgEngine over them. instantiateFromSeeder cuts entropy and a nonce
 * from a Seeder snapshot and calls instantiate, which must run before any output, because every
 * generate path returns null until seeded is set. Each generate call takes a fresh seeder
 * snapshot, reseeds when the counter reaches 1024, and produces output through generateWithInput
 * or generateOnce depending on useAltOrder. instantiate, generate, reseed and their helpers are
 * synchronized on the instance, so the shared state changes under one lock.
 */
package com.daltero.crypto2.cipher;

import java.io.UnsupportedEncodingException;
import java.security.spec.InvalidKeySpecException;

final class HmacDrbg extends HmacDrbgEngine {
	/**
	 * Set only by instantiate; until then generate, generateWithInput and generateOnce return null
	 * instead of bytes.
	 */
	private boolean seeded = false;
	/**
	 * Private and never reassigned, so generate always routes through generateWithInput.
	 */
	private boolean useAltOrder = true;
	/**
	 * Holds K, V and the reseed counter; null until instantiate runs, and replaced by a new block
	 * on every reseed.
	 */
	private OutBlock state = null;
	/**
	 * Digest size in bits read from the Mac; it selects the seed slice lengths, and it stays 0
	 * when the Mac is null, leaving all those arrays null.
	 */
	private int digestBits;

	protected HmacDrbg(Mac mac) {
		super.mac = mac;
		if (mac != null) {
			this.digestBits = mac.getDigest().digestSize();
		}
	}

	/**
	 * The leading seeder bytes become entropy and the bytes right after become the nonce, e.g.
	 * bytes 0–54 and 55–62 for a 256-bit digest, so the seeder must hold 63 bytes there. The
	 * provider info string in ISO-8859-1 is the personalization input; if that charset is
	 * unsupported it is left null and only entropy and nonce are hashed.
	 */
	protected final void instantiateFromSeeder() {
		byte[] entropy = null;
		byte[] nonce = null;
		byte[] seeder = Seeder.getInstance().getSeeder();

		if (this.digestBits == 224) {
			entropy = new byte[55];
			nonce = new byte[7];
		} else if (this.digestBits == 256) {
			entropy = new byte[55];
			nonce = new byte[8];
		} else if (this.digestBits == 384) {
			entropy = new byte[111];
			nonce = new byte[12];
		} else if (this.digestBits == 512) {
			entropy = new byte[111];
			nonce = new byte[16];
		}

		byte[] personalization = null;
		try {
			personalization = CipherAbstract.getProvider().getInfo()
					.getBytes("8859_1");
		} catch (UnsupportedEncodingException e) {
			personalization = null;
		}

		if (seeder != null) {
			if (entropy != null) {
				System.arraycopy(seeder, 0, entropy, 0, entropy.length);
			}
			if ((entropy != null) && (nonce != null)) {
				System.arraycopy(seeder, entropy.length, nonce, 0, nonce.length);
			}
		}
		instantiate(entropy, nonce, personalization);
	}

	/**
	 * Replaces any existing state outright and marks the generator seeded.
	 */
	protected final synchronized void instantiate(byte[] entropy, byte[] nonce,
			byte[] personalization) {
		this.state = super.createState(entropy, nonce, personalization);
		this.seeded = true;
	}

	/**
	 * The counter is 1 after seeding and each output call adds one, so the reseed happens on the
	 * call that finds 1024, after 1023 outputs.
	 */
	protected final synchronized byte[] generate(int size) throws Exception {
		if (size <= 0) {
			return null;
		}
		if (!this.seeded) {
			return null;
		}
		if (this.state.reseed_counter == 1024) {
			reseed();
		}

		byte[] entropy = null;
		byte[] additional = null;

		if (this.digestBits == 224) {
			entropy = new byte[55];
			additional = new byte[55];
		} else if (this.digestBits == 256) {
			entropy = new byte[55];
			additional = new byte[55];
		} else if (this.digestBits == 384) {
			entropy = new byte[111];
			additional = new byte[111];
		} else if (this.digestBits == 512) {
			entropy = new byte[111];
			additional = new byte[111];
		}

		// Entropy comes from the start of the snapshot and the extra input from offset 128, so a
		// 512-bit digest reads bytes 0–110 and 128–238 and needs a 239-byte seeder.
		byte[] seeder = Seeder.getInstance().getSeeder();
		if (entropy != null) {
			System.arraycopy(seeder, 0, entropy, 0, entropy.length);
		}
		if (additional != null) {
			System.arraycopy(seeder, 128, additional, 0, additional.length);
		}

		// Any failure, including a repeated block in generateBytes, calls CipherStateManager.stop
		// and is rethrown as one generic conditional error.
		try {
			if (this.useAltOrder) {
				return generateWithInput(entropy, additional, size);
			}
			return generateOnce(additional, size);
		} catch (Exception e) {
			CipherStateManager.stop();
			throw new Exception("DRBG Conditional Error!");
		}
	}

	/**
	 * key and value are the state's own arrays, so generateBytes and update change the stored K
	 * and V in place.
	 */
	protected final synchronized byte[] generateWithInput(byte[] additional1,
			byte[] additional2, int size) throws Exception {
		if (size <= 0) {
			return null;
		}
		if (!this.seeded) {
			return null;
		}
		try {
			byte[] key = this.state.K;
			byte[] value = this.state.V;
			this.state.reseed_counter += 1;

			// Joins the two inputs, additional1 first; from generate that is the entropy slice
			// then the extra slice, 55 + 55 = 110 bytes for a 256-bit digest.
			byte[] add_in = new byte[(additional1 == null ? 0
					: additional1.length)
					+ (additional2 == null ? 0 : additional2.length)];

			if (additional1 != null) {
				System.arraycopy(additional1, 0, add_in, 0,
						additional1.length);
			}
			if (additional2 != null) {
				System.arraycopy(additional2, 0, add_in,
						additional1.length, additional2.length);
			}
			// generateBytes first mixes add_in into K and V, then emits blocks; the update with no
			// input then changes K and V again, so the next call starts from new state.
			byte[] output = super.generateBytes(key, value, add_in, size);
			super.update(null, key, value);
			return output;
		} catch (Exception e) {
			CipherStateManager.stop();
			throw new Exception("DRBG Conditional Error!");
		}
	}

	/**
	 * Same flow as generateWithInput with one input, but that input is also passed to the closing
	 * update, so K and V go through the input-mixing rounds twice.
	 */
	protected final synchronized byte[] generateOnce(byte[] additional,
			int size) throws Exception {
		if (size <= 0) {
			return null;
		}
		if (!this.seeded) {
			return null;
		}

		try {
			byte[] key = this.state.K;
			byte[] value = this.state.V;
			this.state.reseed_counter += 1;

			byte[] output = super.generateBytes(key, value, additional,
					size);

			super.update(additional, key, value);

			return output;
		} catch (Exception e) {
			CipherStateManager.stop();
			throw new Exception("DRBG Conditional Error!");
		}
	}

	/**
	 * Entropy is read from the start of a fresh snapshot and the extra input right after it, e.g.
	 * bytes 0–110 and 111–221 for a 512-bit digest. The 64-byte array is kept only when no digest
	 * size matches, and then nothing is copied into it.
	 */
	protected final synchronized void reseed() {
		byte[] entropy = null;
		byte[] additional = new byte[64];

		byte[] seeder = Seeder.getInstance().getSeeder();

		if (this.digestBits == 224) {
			entropy = new byte[55];
			additional = new byte[55];
		} else if (this.digestBits == 256) {
			entropy = new byte[55];
			additional = new byte[55];
		} else if (this.digestBits == 384) {
			entropy = new byte[111];
			additional = new byte[111];
		} else if (this.digestBits == 512) {
			entropy = new byte[111];
			additional = new byte[111];
		}

		if (seeder != null) {
			if (entropy != null) {
				System.arraycopy(seeder, 0, entropy, 0, entropy.length);
			}
			if (entropy != null) {
				System.arraycopy(seeder, entropy.length, additional, 0,
						additional.length);
			}
		}
		reseedWithInput(entropy, additional);
	}

	/**
	 * reseedState mixes entropy then extra input into the current K and V in place, then stores
	 * clones in a new block whose counter is 1.
	 */
	protected final synchronized void reseedWithInput(byte[] entropy,
			byte[] additional) {
		this.state = super.reseedState(this.state.K, this.state.V,
				entropy, additional);
	}

	/**
	 * The first argument goes to CipherState.initialize, and nothing is generated unless the
	 * module starts and reports approval mode. For each of four digest sizes it prints a first
	 * output and 20 more of the same length, each marked with whether it equals the first; only
	 * the SHA-224 loop stops on a match.
	 */
	public static void main(String[] s) throws InvalidKeySpecException {
		int ir = 0;
		if (s.length > 0) {
			ir = CipherState.initialize(s[0]);
		}

		if (ir != CipherState.CIPHER_START) {
			System.out.println("Cipher module initialize failure!");
			return;
		}
		ir = CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL);

		if (ir == CipherState.CIPHER_ERROR_1001) {
			System.out.println("Appoval Operating mode setting failure!");
			return;
		}
		int mode = CipherState.modeState();
		if (mode != CipherState.CIPHER_MODE_APPROVAL) {
			System.out.println("General Mode!");
			return;
		}

		System.out.println("Approval Mode!");

		System.out.println("\nBEGIN testing HMAC_DRBG ...");

		DRBG drbg = new SHA224HmacDrbg();
		drbg.Instantiate();

		System.out
				.println("\n      SHA224_HMAC_DRBG 16 Bytes 20 loop testing\n");
		byte[] rb = drbg.nextBytes(16);
		System.out.println("      " + HexUtil.bytesToHex(rb, 0, rb.length)
				+ "\n");

		for (int i = 0; i < 20; i++) {
			byte[] rb2 = drbg.nextBytes(16);
			System.out.println("      " + HexUtil.bytesToHex(rb2, 0, rb2.length)
					+ "(" + Bytes.areEqual(rb, rb2) + ")");

			if (Bytes.areEqual(rb, rb2)) {
				break;
			}
		}

		drbg = new SHA256HmacDrbg();
		drbg.Instantiate();

		System.out
				.println("\n      SHA256_HMAC_DRBG 20 Bytes 20 loop testing\n");
		byte[] rb3 = drbg.nextBytes(20);
		System.out.println("      " + HexUtil.bytesToHex(rb3, 0, rb3.length)
				+ "\n");

		for (int i = 0; i < 20; i++) {
			byte[] rb2 = drbg.nextBytes(20);
			System.out.println("      " + HexUtil.bytesToHex(rb2, 0, rb2.length)
					+ "(" + Bytes.areEqual(rb3, rb2) + ")");
		}

		System.out
				.println("\n      SHA384_HMAC_DRBG 24 Bytes 20 loop testing\n");
		drbg = new SHA384HmacDrbg();
		drbg.Instantiate();
		byte[] rb4 = drbg.nextBytes(24);
		System.out.println("      " + HexUtil.bytesToHex(rb4, 0, rb4.length)
				+ "\n");

		for (int i = 0; i < 20; i++) {
			byte[] rb2 = drbg.nextBytes(24);
			System.out.println("      " + HexUtil.bytesToHex(rb2, 0, rb2.length)
					+ "(" + Bytes.areEqual(rb4, rb2) + ")");
		}

		System.out
				.println("\n      SHA512_HMAC_DRBG 32 Bytes 20 loop testing\n");
		drbg = new SHA512HmacDrbg();
		drbg.Instantiate();
		byte[] rb5 = drbg.nextBytes(32);
		System.out.println("      " + HexUtil.bytesToHex(rb5, 0, rb5.length)
				+ "\n");

		for (int i = 0; i < 20; i++) {
			byte[] rb2 = drbg.nextBytes(32);
			System.out.println("      " + HexUtil.bytesToHex(rb2, 0, rb2.length)
					+ "(" + Bytes.areEqual(rb5, rb2) + ")");
		}

		System.out.println("END   testing HMAC_DRBG.");
	}
}
