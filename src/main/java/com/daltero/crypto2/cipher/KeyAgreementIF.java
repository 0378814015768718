package com.daltero.crypto2.cipher;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

/**
 *  Specifies the methods of a key agreement.
 */
interface KeyAgreementIF {
	
	/**
	 * Gets a standard algorithm name.
	 *
	 * @return an algorithm name.
	 */
	String getAlgorithm();

	/**
	 * Initialization.
	 *
	 * @param key
	 *            a reference to the own private key.
	 */
	void init(Key key);

	/**
	 * Inputting one of other parties public keys.
	 *
	 * @param key
	 *            a reference to other parties key.
	 */
	void doPhase(Key key);

	/**
	 * Generates shared secret and stores the secret, as a byte array, into a
	 * buffer.
	 *
	 * @param byteLen
	 *            a length of a shared secret.
	 * @return a shared secret.
	 */
	byte[] generateSecret(int byteLen);

	/**
	 * Creates a secret keys from the shared secrets.
	 *
	 * @param algo
	 *            an encryption algorithm which the secret key intended for.
	 *
	 * @param keysize
	 *            a length of the key.
	 *
	 * @return a secret key for the specified algorithm.
	 */

	SecretKey generateSecret(String algo, int keysize);
	
	// DH key pair agreement helpers.
	boolean isPrime(BigInteger P);

    /**
     * Returns true when yA^Q mod P is one.
     */
    boolean validG(BigInteger P, BigInteger Q, BigInteger yA);
	
	/**
	 * Recomputes the public value from a private key; the implementation casts the key to
	 * DHPrivateKey.
	 */
	BigInteger getY(PrivateKey privateKey);
	
    /**
     * Clears both the own and the peer key, so a new agreement needs init and doPhase again.
     */
    void keyReset();

}
