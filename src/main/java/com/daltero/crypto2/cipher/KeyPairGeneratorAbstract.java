/*
 * Resolves a key pair algorithm name to a KeyPairGeneratorIF implementation, which
 * KeyPairGenerator then delegates to. createGenerator refuses all work when the module is stopped.
 * It then looks up the lower-cased name in a shared MCProvider, follows at most one alias entry,
 * and instantiates the listed class by reflection.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;

abstract class KeyPairGeneratorAbstract
{
    private static MCProvider provider = null;
    protected KeyPairGeneratorIF impl = null;

    protected KeyPairGeneratorAbstract(String algorithm) throws InvalidAlgorithmParameterException
    {
        impl = createGenerator(algorithm);
    }

    /**
      * Creates the key pair generator class registered in the provider for the algorithm.
      */
    private static KeyPairGeneratorIF createGenerator(String algorithm) throws InvalidAlgorithmParameterException
    {
        if (CipherState.state() == CipherState.CIPHER_STOP)
            throw new InvalidAlgorithmParameterException("Crypto Module Stop.");

        // No approval-mode name check is applied here, unlike the symmetric key generator.
        if (provider == null)
            provider = new MCProvider();

        if (provider == null)
            return null;

        String str = provider.getProperty(new StringBuffer("Alg.Alias.KeyPairGenerator.").append(algorithm).toString().toLowerCase(), "");

        if (!str.trim().equals(""))
            str = provider.getProperty(new StringBuffer("KeyPairGenerator.").append(str).toString().toLowerCase(), "");
        else
            str = provider.getProperty(new StringBuffer("KeyPairGenerator.").append(algorithm).toString().toLowerCase(), "");

        Object obj = null;

        if (str != null && str.trim().equals("") == false)
        {
            try
            {
                obj = Class.forName(str).newInstance();
            }
            catch (Exception e)
            {
                throw new InvalidAlgorithmParameterException("Not Found Algorithm!");
            }
        }
        else
            throw new InvalidAlgorithmParameterException("Not Found Algorithm!");

        // A listed class that does not implement KeyPairGeneratorIF fails this cast with
        // ClassCastException, not InvalidAlgorithmParameterException, because the cast sits
        // outside the try.
        return (KeyPairGeneratorIF)obj;
    }
}
