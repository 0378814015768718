package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;

/**
  * This class is the interface of key generator engine of Crypto.
  * <p>
  * To create a method of generating key, the parameter the {@code getInstance} method
  * takes is a key generating algorithm.
  * Key generator can create a set of data by generating or deriving depending on 
  * the specified algorithm. This set of data is like (magic code + key).
  *
  */
public final class KeyGenerator extends KeyGeneratorAbstract
{

    /**
     * Private, so instances come only from getInstance; the superclass constructor resolves the
     * algorithm to an implementation through the provider.
     */
    private KeyGenerator(String algorithm) throws InvalidAlgorithmParameterException
    {
        super(algorithm);
    }

    /**
      * This static method creates a new KeyGenerator object of the designated algorithm.
      *
      * @param algorithm Algorithm
      * @return The KeyGenerator object.
      * @exception InvalidAlgorithmParameterException if the algorithm is not available or the module is stopped.
      */
    public static KeyGenerator getInstance(String algorithm) throws InvalidAlgorithmParameterException
    {
        // Each call resolves and creates a new implementation object, so no generator state is
        // shared between callers.
        return new KeyGenerator(algorithm);
    }

    /**
     * This method generates a secure random key for the specified algorithm.
     * The parameter in this method takes a key size to generate key.  
     *
     * @param keysize The key size in bytes.
     * @return The secret key.
     */
    public final SecretKey generateKey(int keysize)
    {
        ((KeyGeneratorIF)impl).init(algorithm);

        // init runs first on every call, so the implementation picks its magic code from this
        // generator's algorithm. Throws ClassCastException if the algorithm resolved to a
        // PBKDF2WithShaIF implementation.
        return ((KeyGeneratorIF)impl).generateKey(keysize);
    }

    /**
     * This method generates a key for the specified algorithm.
     * The parameter in this method takes key to generate. 
     *
     * @param key The key.
     * @param keysize The key size in bytes.
     * @return The secret key.
     */
    public final SecretKey generateKey(byte[] key, int keysize)
    {
        ((KeyGeneratorIF)impl).init(algorithm);

        return ((KeyGeneratorIF)impl).generateKey(key, keysize);
    }

    /**
     * This method generates a key for the specified algorithm.
     * The parameter in this method takes key and iv to generate. 
     *
     * @param key The key.
     * @param keysize The key size in bytes.
     * @param iv The initialization vector.
     * @return The secret key.
     */
    public final SecretKey generateKey(byte[] key, int keysize, byte[] iv)
    {
        ((KeyGeneratorIF)impl).init(algorithm);

        return ((KeyGeneratorIF)impl).generateKey(key, keysize, iv);
    }

    /**
      * This method unwraps a given key with a given password and wraps it again with a new one.
      *
      * @param password The password
      * @param newPassword The password to wrap the key again with
      * @param wrappedKey The key.
      * @return The secret key.
      */
    public final SecretKey generateKey(byte[] password, byte[] newPassword, SecretKey wrappedKey) throws InvalidKeyException
    {
        // Unlike the other overloads, init is not called here. InvalidKeyException reaches the
        // caller unchanged.
        try
        {
            return ((KeyGeneratorIF)impl).generateKey(password, newPassword, wrappedKey);
        }
        catch (InvalidKeyException e)
        {
            throw e;
        }
    }

    /**
      * This method derives a key from a given password and a given salt for the specified keyLen keysize.
      * It should be used the method only to generate a PBKDF2. 
      * The parameter in this method take a algorithm, a password, a salt, the number of iterations and the desired keyLen size to generate a key. 
      *
      * @param algorithm Algorithm of the key to generate, like "ARIA" or "SEED-GCM".
      * @param password The password
      * @param salt The salt
      * @param iter The number of iterations
      * @param keyLen The desired key size (in bytes). 
      * @return The secret key.
      */
    public final SecretKey generateKey(String algorithm, byte[] password, byte[] salt, int iter, int keyLen) throws InvalidKeyException, NoSuchAlgorithmException
    {
        // The algorithm argument names the key to produce and selects its magic code and layout.
        // The PBKDF2 variant is the one this generator was created with, so impl must be a
        // PBKDF2WithShaIF.
        return deriveKey(algorithm, password, salt, iter, keyLen);
    }

    /**
      * This method gets the algorithm of this key generator.
      *
      * @return The algorithm.
      */
    public final String getAlgorithm()
    {
        // Returns an empty string when impl implements neither interface.
        if (impl instanceof KeyGeneratorIF)
            return algorithm;
        else if (impl instanceof PBKDF2WithShaIF)
            return ((PBKDF2WithShaIF)impl).getAlgorithm();
        else
            return "";
    }

    /**
      * This method gets the PBKDF2WithShaIF object of this key generator.
      *
      * @return The PBKDF2WithShaIF object.
      */
    public final PBKDF2WithShaIF getPBKDF2WithShaIF()
    {
        // Throws ClassCastException when impl is not a KeyGeneratorIF. KeyGeneratorImpl returns
        // null here.
        return ((KeyGeneratorIF)impl).getPBKDF2WithShaIF();
    }
}
