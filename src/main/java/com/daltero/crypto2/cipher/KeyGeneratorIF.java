/*
 * Contract that KeyGenerator drives for random and raw-key generation, plus the tag bytes placed
 * first in every generated or derived key so that its layout can be recognised.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

interface KeyGeneratorIF
{
    /**
     * Names the lengths of the 12- and 32-byte parts that follow the key in CCM and GCM blobs; the
     * generators write the literals 12 and 32 instead of these constants.
     */
    byte NONEC_LEN = 12;
    byte ASSOCIATEDTEXT_LEN = 32;
    byte MAGIC_ARIA_128 = 85;
    byte MAGIC_ARIA_192 = 86;
    byte MAGIC_ARIA_256 = 87;
    byte MAGIC_SEED_128 = 88;
    byte MAGIC_HMAC = 97;
    byte MAGIC_ARIA_CMAC_128 = 98;
    byte MAGIC_ARIA_CMAC_192 = 99;
    byte MAGIC_ARIA_CMAC_256 = 100;
    byte MAGIC_SEED_CMAC_128 = 101;
    byte MAGIC_ARIA_CCM_128 = 104;
    byte MAGIC_ARIA_CCM_192 = 105;
    byte MAGIC_ARIA_CCM_256 = 106;
    byte MAGIC_SEED_CCM_128 = 108;
    byte MAGIC_ARIA_GCM_128 = 112;
    byte MAGIC_ARIA_GCM_192 = 113;
    byte MAGIC_ARIA_GCM_256 = 114;
    byte MAGIC_SEED_GCM_128 = 115;

    void init(String algorithm);

    SecretKey generateKey(int keysize);

    SecretKey generateKey(byte[] key, int keysize);

    SecretKey generateKey(byte[] key, int keysize, byte[] iv);

    SecretKey generateKey(byte[] password, byte[] newPassword, SecretKey wrappedKey) throws InvalidKeyException;

    PBKDF2WithShaIF getPBKDF2WithShaIF();
}
