package com.daltero.crypto2.cipher;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.PrivateKey;

/**
  * This class is the interface of KeyPairGenerator's engine of Crypto.
  *
  */
public final class KeyPairGenerator extends KeyPairGeneratorAbstract
{

    /**
     * Private, so instances come only from getInstance.
     */
    private KeyPairGenerator(String algorithm) throws InvalidAlgorithmParameterException
    {
        super(algorithm);
    }

    /**
      * This static method creates a new KeyPairGenerator object of the designated algorithm.
      *
      * @param algorithm The name of algorithm
      * @return The KeyPairGenerator object.
      * @exception InvalidAlgorithmParameterException if the algorithm is not available or the module is stopped.
      */
    public static KeyPairGenerator getInstance(String algorithm) throws InvalidAlgorithmParameterException
    {
        return new KeyPairGenerator(algorithm);
    }

    /**
      * Generates randomly a keyPair. 
      *
      * @return KeyPair, or null on failure
      */
    public final KeyPair generateKeyPair(int keysize)
    {
        // Any exception from the implementation is swallowed, and null is returned instead.
        // Callers must check for null.
        KeyPair keyPair = null;

        try
        {
            keyPair = impl.generateKeyPair(keysize);
        }
        catch (Exception e)
        {
        }

        return keyPair;
    }

    /**
      * Generates a keyPair. 
      *
      * @return KeyPair, or null on failure
      */
    public final KeyPair generateKeyPair(BigInteger p, int keysize)
    {
        KeyPair keyPair = null;

        try
        {
            keyPair = impl.generateKeyPair(p, keysize);
        }
        catch (Exception e)
        {
        }

        return keyPair;
    }

    /**
      * Generates a new KeyPair from existing parameters. 
      *
      * @return KeyPair, or null on failure
      */
    public final KeyPair generateKeyPair(BigInteger p, BigInteger g, BigInteger q, int keysize)
    {
        KeyPair keyPair = null;

        try
        {
            keyPair = impl.generateKeyPair(p, g, q, keysize);
        }
        catch (Exception e)
        {
        }

        return keyPair;
    }

    /**
      * Generates KeyPair from an existing private key. 
      *
      * @return KeyPair
      */
    public final KeyPair generateKeyPair(PrivateKey privateKey)
    {
        // Unlike the overloads above, nothing is caught here, so runtime exceptions reach the
        // caller.
        return impl.generateKeyPair(privateKey);
    }

    /**
      * Generates key parameters for the KeyPair. 
      *
      * @return key parameters
      */
    public final BigInteger[] generateKeyParameters(int keysize)
    {
        // Not wrapped; runtime exceptions from the implementation propagate.
        return impl.generateKeyParameters(keysize);
    }

    /**
      * This method gets algorithm of KeyPairGenerator.
      *
      * @return Algorithm.
      */
    public final String getAlgorithm()
    {
        return impl.getAlgorithm();
    }
}
