/*
 * Wraps one ARIA CTR_DRBG of strength 256 held in a static field, created by the first constructor
 * call and shared by every instance afterwards. Callers instantiate it, either from the built-in
 * seeder or from their own entropy, nonce and personalization, then draw bytes through the
 * nextBytes overloads and refresh it with reSeed. Each generating call rejects requests above 1024
 * bytes and turns any exception from the generator into an IllegalArgumentException.
 */
package com.daltero.crypto2.cipher;

import java.security.spec.InvalidKeySpecException;

final class AriaCtrDrbg256 implements DRBG {
	/**
	 * Static, so instantiating or reseeding through any instance changes the state every other
	 * instance draws from.
	 */
	private static AriaCtrDrbg drbg = null;
	
	public AriaCtrDrbg256() throws InvalidKeySpecException {
		// Only the first construction builds the generator; later ones reuse it as it is,
		// including its seeded state.
		if(drbg == null) {
			drbg = new AriaCtrDrbg(256);			
		}
	}
	
	@Override
	public final int getSecureKeySize() {
		return 256;
	}

	@Override
	public final String getAlgorithm() {
		return "ARIA_CTR_DRBG";
	}

	@Override
	public final void Instantiate() {
		drbg.instantiateFromSeeder();
	}

	@Override
	public final void Instantiate(byte[] entropyInput, byte[] nonce, byte[] personalization)
			throws IllegalArgumentException {
		if (entropyInput == null)
			throw new IllegalArgumentException("EntropyInput null");
		drbg.instantiate(entropyInput, nonce, personalization);
	}

	@Override
	public final byte[] nextBytes(int requestBytes) throws IllegalArgumentException {
		// 256<<2 is 1024, so a request for 1024 bytes passes and 1025 throws; zero and negative
		// sizes are not checked here and go on to the generator.
		if ((256<<2) < requestBytes)
			throw new IllegalArgumentException("Request Size Invalid");
		byte[] rnd = null;
		try {
			rnd = drbg.generateBytes(requestBytes);
		}catch(Exception e) {
			throw new IllegalArgumentException("DRBG Conditional Error!");
		}
		return rnd;
	}

	@Override
	public final void nextBytes(byte[] buf) throws IllegalArgumentException {
		// A null buffer, an empty buffer and one longer than 1024 bytes are all rejected before
		// the generator is touched.
		if(buf == null)
			throw new IllegalArgumentException("Request Size Invalid");
		if(buf.length == 0)
			throw new IllegalArgumentException("Request Size Invalid");
		if ((256<<2) < buf.length)
			throw new IllegalArgumentException("Request Size Invalid");
		try {
			byte[] rnd = drbg.generateBytes(buf.length);
			// Fills the caller's array in place, since generateBytes returns a new array.
			System.arraycopy(rnd, 0, buf, 0, buf.length);
		} catch (Exception e) {
			throw new IllegalArgumentException("DRBG Conditional Error!");
		}
	}
	
	@Override
	public final byte[] nextBytes(byte[] additionalInput, int requestBytes) throws IllegalArgumentException {
		if ((256<<2) < requestBytes)
			throw new IllegalArgumentException("Request Size Invalid");
		byte[] rnd = null;
		try {
			rnd = drbg.generateBytesFromInput(additionalInput, requestBytes);
		}catch(Exception e) {
			throw new IllegalArgumentException("DRBG Conditional Error!");
		}
		return rnd;
	}
	
	@Override
	public final byte[] nextBytes(byte[] entropyInput, byte[] additionalInput, int requestBytes)
			throws IllegalArgumentException {
		if ((256<<2) < requestBytes)
			throw new IllegalArgumentException("Request Size Invalid");
		byte[] rnd = null;
		try {
			rnd = drbg.generateBytesWithAdditional(entropyInput, additionalInput, requestBytes);
		}catch(Exception e) {
			throw new IllegalArgumentException("DRBG Conditional Error!");
		}
		return rnd;
	}	

	@Override
	public final void reSeed() {
		drbg.reseedFromSeeder();
	}

	@Override
	public final void reSeed(byte[] entropyInput, byte[] additionalInput) throws IllegalArgumentException {
		// Only the entropy is required here; additionalInput may be null and goes to the generator
		// unchecked.
		if(entropyInput == null)
			throw new IllegalArgumentException("EntropyInput null");
		drbg.reseedWith(entropyInput, additionalInput);
	}
}
