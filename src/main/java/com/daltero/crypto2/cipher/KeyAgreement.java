/*
 * Public key-agreement front end: getInstance builds one through KeyAgreementAbstract, which finds
 * and loads the engine class, and every operation forwards to that delegate. init and doPhase
 * reject a null key with InvalidKeyException before forwarding; the other methods pass their
 * arguments through unchecked.
 */
package com.daltero.crypto2.cipher;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

public final class KeyAgreement extends KeyAgreementAbstract {
	private KeyAgreement(String algName)
			throws InvalidAlgorithmParameterException {
		super(algName);
	}

	/**
	 * Each call creates a new wrapper and a new engine, and throws when the module is stopped or
	 * the name maps to no class.
	 */
	public static KeyAgreement getInstance(String algName)
			throws InvalidAlgorithmParameterException {
		return new KeyAgreement(algName);
	}

	public final String getAlgorithm() {
		return this.delegate.getAlgorithm();
	}

	public final void init(Key key) throws InvalidKeyException {
		if (key == null) {
			throw new InvalidKeyException("Secret Key Invalid null");
		}
		this.delegate.init(key);
	}

	public final void doPhase(Key key) throws InvalidKeyException {
		if (key == null) {
			throw new InvalidKeyException("Secret Key Invalid null");
		}
		this.delegate.doPhase(key);
	}

	public final byte[] generateSecret(int byteLen) {
		return this.delegate.generateSecret(byteLen);
	}

	public final SecretKey generateSecret(String algName, int keySize) {
		return this.delegate.generateSecret(algName, keySize);
	}

	public final boolean isPrime(BigInteger p) {
		return this.delegate.isPrime(p);
	}

	public final boolean validG(BigInteger p, BigInteger q, BigInteger g) {
		return this.delegate.validG(p, q, g);
	}

	public final BigInteger getY(PrivateKey key) {
		return this.delegate.getY(key);
	}

	public final void keyReset() {
		this.delegate.keyReset();
	}
}
