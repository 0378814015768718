/*
 * Operations a key pair generator class must offer; KeyPairGenerator wraps the three generation
 * methods that declare Exception and turns any failure into null.
 */
package com.daltero.crypto2.cipher;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;

abstract interface KeyPairGeneratorIF
{
    KeyPair generateKeyPair(int keysize) throws Exception;

    KeyPair generateKeyPair(BigInteger p, int keysize) throws Exception;

    KeyPair generateKeyPair(BigInteger p, BigInteger g, BigInteger q, int keysize) throws Exception;

    KeyPair generateKeyPair(PrivateKey privateKey);

    BigInteger[] generateKeyParameters(int keysize);

    String getAlgorithm();
}
