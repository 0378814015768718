/*
 * Turns an algorithm name into a generator object and builds password-derived key blobs with it.
 * The constructor runs createGenerator, which checks the module state, refuses PBKDF2 names in
 * approval mode, resolves the name through the shared MCProvider property table and instantiates
 * the listed class by reflection. The result is kept in impl together with the name. deriveKey
 * feeds a password and salt to impl as a PBKDF2WithShaIF and packs the output behind a tag byte
 * from KeyGeneratorImpl.getMagicCode, so it works only when the resolved class implements that
 * interface.
 */
package com.daltero.crypto2.cipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

abstract class KeyGeneratorAbstract
{
    /**
     * Static, so it is created on first use and then shared by every instance of this class.
     */
    private static MCProvider provider = null;
    /**
     * Holds the name exactly as passed, untrimmed and in its original case; KeyGenerator hands it
     * to impl.init before each random or raw-key generation.
     */
    protected String algorithm = "";
    /**
     * Typed as Object because the resolved class may be a KeyGeneratorIF or a PBKDF2WithShaIF;
     * each operation casts it to the interface it needs, and a mismatched cast throws
     * ClassCastException.
     */
    protected Object impl = null;

    protected KeyGeneratorAbstract(String algorithm) throws InvalidAlgorithmParameterException
    {
        impl = createGenerator(algorithm);
        this.algorithm = algorithm;
    }


    /**
      * Creates the generator class registered in the provider for the algorithm.
      */
    private Object createGenerator(String algorithm) throws InvalidAlgorithmParameterException
    {
        // A stopped module refuses every name before any provider lookup, so no generator class is
        // loaded in that state.
        if (CipherState.state() == CipherState.CIPHER_STOP)
            throw new InvalidAlgorithmParameterException("Crypto Module Stop.");

        // In approval mode the PBKDF2 names are refused: each of the four SHA sizes alone, or
        // followed by ANDARIA, ANDSEED, ANDHMAC or the -CMAC, -CCM and -GCM forms of ARIA and
        // SEED. The name is trimmed and upper-cased first, so " pbkdf2withsha256andaria " is
        // refused as well.
        if (CipherState.modeState() == CipherState.CIPHER_MODE_APPROVAL)
        {
            String tempAlgorithm = algorithm;
            boolean ecb = tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224ANDARIA") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256ANDARIA") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384ANDARIA") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512ANDARIA");
            ecb = ecb || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224ANDSEED") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256ANDSEED") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384ANDSEED") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512ANDSEED");
            boolean cmac = tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224ANDHMAC") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256ANDHMAC") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384ANDHMAC") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512ANDHMAC");
            cmac = cmac || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224ANDARIA-CMAC") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256ANDARIA-CMAC") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384ANDARIA-CMAC") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512ANDARIA-CMAC");
            cmac = cmac || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224ANDSEED-CMAC") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256ANDSEED-CMAC") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384ANDSEED-CMAC") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512ANDSEED-CMAC");
            boolean ccm = tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224ANDARIA-CCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256ANDARIA-CCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384ANDARIA-CCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512ANDARIA-CCM");
            ccm = ccm || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224ANDSEED-CCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256ANDSEED-CCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384ANDSEED-CCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512ANDSEED-CCM");
            boolean gcm = tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224ANDARIA-GCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256ANDARIA-GCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384ANDARIA-GCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512ANDARIA-GCM");
            gcm = gcm || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224ANDSEED-GCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256ANDSEED-GCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384ANDSEED-GCM") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512ANDSEED-GCM");
            boolean plainPbkdf2 = tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA224") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA256") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA384") || tempAlgorithm.trim().toUpperCase().equals("PBKDF2WITHSHA512");
            if (ecb || cmac || ccm || gcm || plainPbkdf2)
                throw new InvalidAlgorithmParameterException("Cipher Module Approval Mode.");
        }

        if (provider == null)
            provider = new MCProvider();

        if (provider == null)
            return null;

        // The whole property key is lower-cased, prefix included, so provider entries must be
        // stored in lower case; for "ARIA" the alias key is alg.alias.keygenerator.aria, and a
        // missing entry yields the empty default.
        String str = provider.getProperty(new StringBuffer("Alg.Alias.KeyGenerator.").append(algorithm).toString().toLowerCase(), "");

        // A non-empty alias is looked up as KeyGenerator.<target>; otherwise the original name is
        // looked up directly. Only one alias step is followed.
        if (!str.trim().equals(""))
            str = provider.getProperty(new StringBuffer("KeyGenerator.").append(str).toString().toLowerCase(), "");
        else
            str = provider.getProperty(new StringBuffer("KeyGenerator.").append(algorithm).toString().toLowerCase(), "");

        Object generator = null;

        // An empty class name and any reflection failure (unknown class, no accessible no-argument
        // constructor) both end in the same InvalidAlgorithmParameterException.
        if (str != null && !str.trim().equals(""))
        {
            try
            {
                generator = Class.forName(str).newInstance();
            }
            catch (Exception e)
            {
                throw new InvalidAlgorithmParameterException("Not Found Algorithm!");
            }
        }
        else
            throw new InvalidAlgorithmParameterException("Not Found Algorithm!");

        return generator;
    }

    /**
      * This method derives a key from a given password and a given salt.
      *
      * @param algorithm The key algorithm
      * @param password The password
      * @param salt  The salt
      * @param iter The number of iterations
      * @param keyLen The desired key size (in bytes).
      * @return The secret key.
      */
    protected final SecretKey deriveKey(String algorithm, byte[] password, byte[] salt, int iter, int keyLen) throws InvalidKeyException
    {
        byte[] derivedBuf;
        // Uses the algorithm argument, not the field set at construction, for both the tag and the
        // name on the returned key. A tag of 0, as for ARIA with keyLen 20, falls to the default
        // case.
        byte magicCode = (byte)KeyGeneratorImpl.getMagicCode(keyLen, algorithm);
        byte[] key = null;

        switch(magicCode)
        {
            // Authenticated-mode layout: one PBKDF2 call yields keyLen + 12 + 32 bytes, split in
            // order into key, 12-byte part and 32-byte part, each preceded by a length field. For
            // ARIA-GCM with keyLen 16, 60 bytes are derived.
            case KeyGeneratorIF.MAGIC_ARIA_CCM_128:
            case KeyGeneratorIF.MAGIC_ARIA_CCM_192:
            case KeyGeneratorIF.MAGIC_ARIA_CCM_256:
            case KeyGeneratorIF.MAGIC_SEED_CCM_128:
            case KeyGeneratorIF.MAGIC_ARIA_GCM_128:
            case KeyGeneratorIF.MAGIC_ARIA_GCM_192:
            case KeyGeneratorIF.MAGIC_ARIA_GCM_256:
            case KeyGeneratorIF.MAGIC_SEED_GCM_128:
                try
                {
                    derivedBuf = ((PBKDF2WithShaIF)impl).doFinal(password, salt, iter, keyLen + 12 + 32);
                }
                catch (InvalidKeyException e)
                {
                    throw e;
                }

                ByteArrayInputStream bais = new ByteArrayInputStream(derivedBuf);
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();

                // The reads consume derivedBuf front to back, so the slice order must match the
                // write order.
                try
                {
                    bOut.write(magicCode);
                    Bytes.writeLength(bOut, keyLen);
                    byte[] buf = new byte[keyLen];
                    bais.read(buf);
                    bOut.write(buf);
                    Bytes.writeLength(bOut, 12);
                    buf = new byte[12];
                    bais.read(buf);
                    bOut.write(buf);
                    Bytes.writeLength(bOut, 32);
                    buf = new byte[32];
                    bais.read(buf);
                    bOut.write(buf);
                    key = bOut.toByteArray();
                    bOut.close();
                    bais.close();
                }
                catch (IOException e)
                {
                }

                break;
            // Plain cipher layout: the tag byte, then keyLen + 16 derived bytes with no length
            // fields. For ARIA with keyLen 32 the array is 49 bytes and PBKDF2 is asked for 48.
            case KeyGeneratorIF.MAGIC_ARIA_128:
            case KeyGeneratorIF.MAGIC_ARIA_192:
            case KeyGeneratorIF.MAGIC_ARIA_256:
            case KeyGeneratorIF.MAGIC_SEED_128:
                key = new byte[keyLen + 1 + 16];
                key[0] = magicCode;

                try
                {
                    derivedBuf = ((PBKDF2WithShaIF)impl).doFinal(password, salt, iter, key.length - 1);
                }
                catch (InvalidKeyException e)
                {
                    throw e;
                }

                System.arraycopy(derivedBuf, 0, key, 1, key.length - 1);

                break;
            // MAC layout: the tag byte, then exactly keyLen derived bytes. HMAC gets a tag for any
            // positive keyLen, while CMAC tags exist only for the lengths getMagicCode accepts.
            case KeyGeneratorIF.MAGIC_HMAC:
            case KeyGeneratorIF.MAGIC_ARIA_CMAC_128:
            case KeyGeneratorIF.MAGIC_ARIA_CMAC_192:
            case KeyGeneratorIF.MAGIC_ARIA_CMAC_256:
            case KeyGeneratorIF.MAGIC_SEED_CMAC_128:
                key = new byte[keyLen + 1];
                key[0] = magicCode;

                try
                {
                    derivedBuf = ((PBKDF2WithShaIF)impl).doFinal(password, salt, iter, key.length - 1);
                }
                catch (InvalidKeyException e)
                {
                    throw e;
                }

                System.arraycopy(derivedBuf, 0, key, 1, key.length - 1);

                break;
            // Tag 0 means no layout applies, so no derivation runs and the key material is an
            // empty array.
            default:
                key = new byte[0];
        }

        return new SecretKeySpec(key, algorithm);
    }
}
