/*
 * Message authentication contract: one of the init forms supplies the key, update feeds data, and
 * a doFinal form produces the result, while each verify form takes key material, input and an
 * expected MAC together.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.ShortBufferException;

public interface Mac
{
    abstract String getAlgorithm();

    abstract int getMacLength();

    abstract MessageDigest getDigest();

    abstract void init(byte[] key) throws InvalidKeyException;

    abstract void init(Key key) throws InvalidKeyException;

    abstract void init(byte[] password, Key wrappedKey) throws InvalidKeyException;

    abstract void update(byte input);

    abstract void update(byte[] input);

    abstract void update(byte[] input, int inputOffset, int inputLen);

    abstract byte[] doFinal() throws InvalidKeyException;

    abstract byte[] doFinal(int length) throws ShortBufferException, InvalidKeyException;

    abstract byte[] doFinal(byte[] input) throws InvalidKeyException;

    abstract void doFinal(byte[] output, int outputOffset) throws ShortBufferException, InvalidKeyException;

    /**
     * Returns a boolean, so a mismatch or failure must be reported as false rather than through
     * the InvalidKeyException that the init and doFinal forms declare.
     */
    abstract boolean verify(byte[] key, byte[] input, byte[] mac);

    abstract boolean verify(Key key, byte[] input, byte[] mac);

    abstract boolean verify(byte[] password, Key wrappedKey, byte[] input, byte[] mac);

    abstract void keyReset();
}
