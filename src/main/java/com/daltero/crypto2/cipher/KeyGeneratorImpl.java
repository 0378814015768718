/*
 * Produces random keys packed behind a tag byte, drawing bytes from a DRBG obtained through
 * CipherAbstract. init must run before generateKey(int), because the stored name starts empty, and
 * an empty name maps to tag 0 and an empty key; KeyGenerator calls init on every request.
 * getMagicCode is shared with KeyGeneratorAbstract.deriveKey, so random and derived keys use the
 * same tags and layouts. The raw-key, rewrap and PBKDF2 accessor methods return null.
 */
package com.daltero.crypto2.cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

final class KeyGeneratorImpl implements KeyGeneratorIF
{
    private String algorithm = "";

    public KeyGeneratorImpl()
    {
    }

    /**
      * Not supported; always returns null.
      */
    public final SecretKey generateKey(byte[] key, int keysize)
    {
        return null;
    }

    /**
      * Not supported; always returns null.
      */
    public final SecretKey generateKey(byte[] key, int keysize, byte[] iv)
    {
        return null;
    }

    /**
      * This method inits KeyGenerator.
      */
    public final void init(String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
      * Not supported; always returns null.
      */
    public final SecretKey generateKey(byte[] password, byte[] newPassword, SecretKey wrappedKey) throws InvalidKeyException
    {
        return null;
    }

    /**
      * Not supported; always returns null.
      */
    public final PBKDF2WithShaIF getPBKDF2WithShaIF()
    {
        return null;
    }

    /**
      * This method creates a secure random key for the specified algorithm.
      */
    public final SecretKey generateKey(int keysize)
    {
        DRBG drbg = null;
        byte[] key = null;
        byte magicCode = 0x00;

        try
        {
            // A fresh DRBG is obtained on each call; if that fails, the method returns null rather
            // than throwing.
            drbg = (DRBG)CipherAbstract.getInstance("ARIA128_CTR_DRBG");
        }
        catch (InvalidAlgorithmParameterException e)
        {
            return null;
        }

        byte[] rndKey = null;
        magicCode = (byte)KeyGeneratorImpl.getMagicCode(keysize, algorithm);

        // Layouts match deriveKey. Authenticated modes get the tag, a length-prefixed key, 12
        // length-prefixed random bytes and 32 length-prefixed random bytes. Plain ciphers get the
        // tag plus keysize + 16 random bytes, and MAC algorithms get the tag plus keysize random
        // bytes. For SEED with keysize 16 the result is 33 bytes.
        switch (magicCode)
        {
            case MAGIC_ARIA_CCM_128:
            case MAGIC_ARIA_CCM_192:
            case MAGIC_ARIA_CCM_256:
            case MAGIC_SEED_CCM_128:
            case MAGIC_ARIA_GCM_128:
            case MAGIC_ARIA_GCM_192:
            case MAGIC_ARIA_GCM_256:
            case MAGIC_SEED_GCM_128:
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();

                try
                {
                    bOut.write(magicCode);
                    Bytes.writeLength(bOut, keysize);
                    rndKey = drbg.nextBytes(keysize);

                    if (rndKey != null)
                        bOut.write(rndKey);

                    Bytes.writeLength(bOut, 12);
                    rndKey = drbg.nextBytes(12);
                    bOut.write(rndKey);
                    Bytes.writeLength(bOut, 32);
                    rndKey = drbg.nextBytes(32);
                    bOut.write(rndKey);
                    key = bOut.toByteArray();
                    bOut.close();
                }
                catch (IOException e)
                {
                }

                break;
            case MAGIC_ARIA_128:
            case MAGIC_ARIA_192:
            case MAGIC_ARIA_256:
            case MAGIC_SEED_128:
                key = new byte[keysize + 1 + 16];
                key[0] = magicCode;
                rndKey = drbg.nextBytes(keysize + 16);

                if (rndKey != null)
                    System.arraycopy(rndKey, 0, key, 1, keysize + 16);

                break;
            case MAGIC_HMAC:
            case MAGIC_ARIA_CMAC_128:
            case MAGIC_ARIA_CMAC_192:
            case MAGIC_ARIA_CMAC_256:
            case MAGIC_SEED_CMAC_128:
                key = new byte[keysize + 1];
                key[0] = magicCode;
                rndKey = drbg.nextBytes(keysize);

                if (rndKey != null)
                    System.arraycopy(rndKey, 0, key, 1, keysize);

                break;
            // Tag 0, from an unsupported name or size such as SEED with 32, or any keysize of 0 or
            // less, leaves the key material empty.
            default:
                key = new byte[0];
        }

        // The key carries the name given to init, such as "ARIA-GCM", not a name derived from the
        // tag.
        return new SecretKeySpec(key, algorithm);
    }

    /**
     * Maps a name and a byte length to a tag, trimming the name and ignoring case. The ARIA,
     * ARIA-CMAC, ARIA-CCM and ARIA-GCM names accept 16, 24 or 32, the SEED forms accept only 16,
     * and HMAC accepts any positive length. Everything else returns 0, including any keyLen of 0
     * or below, which is checked before the name; a null name with a positive length throws
     * NullPointerException from trim.
     */
    public static byte getMagicCode(int keyLen, String algorithm)
    {
        if (keyLen <= 0)
            return 0;

        if (algorithm.trim().equalsIgnoreCase("ARIA"))
        {
            if (keyLen == 16)
                return MAGIC_ARIA_128;

            if (keyLen == 24)
                return MAGIC_ARIA_192;

            if (keyLen == 32)
                return MAGIC_ARIA_256;
        }
        else if (algorithm.trim().equalsIgnoreCase("SEED"))
        {
            if (keyLen == 16)
                return MAGIC_SEED_128;
        }
        else if (algorithm.trim().equalsIgnoreCase("HMAC"))
            return MAGIC_HMAC;
        else if (algorithm.trim().equalsIgnoreCase("ARIA-CMAC"))
        {
            if (keyLen == 16)
                return MAGIC_ARIA_CMAC_128;

            if (keyLen == 24)
                return MAGIC_ARIA_CMAC_192;

            if (keyLen == 32)
                return MAGIC_ARIA_CMAC_256;
        }
        else if (algorithm.trim().equalsIgnoreCase("SEED-CMAC"))
        {
            if (keyLen == 16)
                return MAGIC_SEED_CMAC_128;
        }
        else if (algorithm.trim().equalsIgnoreCase("ARIA-CCM"))
        {
            if (keyLen == 16)
                return MAGIC_ARIA_CCM_128;

            if (keyLen == 24)
                return MAGIC_ARIA_CCM_192;

            if (keyLen == 32)
                return MAGIC_ARIA_CCM_256;
        }
        else if (algorithm.trim().equalsIgnoreCase("SEED-CCM"))
        {
            if (keyLen == 16)
                return MAGIC_SEED_CCM_128;
        }
        else if (algorithm.trim().equalsIgnoreCase("ARIA-GCM"))
        {
            if (keyLen == 16)
                return MAGIC_ARIA_GCM_128;

            if (keyLen == 24)
                return MAGIC_ARIA_GCM_192;

            if (keyLen == 32)
                return MAGIC_ARIA_GCM_256;
        }
        else if ((algorithm.trim().equalsIgnoreCase("SEED-GCM")) && (keyLen == 16))
            return MAGIC_SEED_GCM_128;

        return 0;
    }
}
