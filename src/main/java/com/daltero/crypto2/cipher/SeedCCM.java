package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * SeedCCM 클래스 CCMEngine 을 상속하여 SEED CCM 모드를 제공하기 위한 구현 클래스
 */
final class SeedCCM extends CCMEngine implements CipherCM {

    private byte[] macCode;
    /**
     * -1 until setMode is called, so doFinal before setMode throws IllegalStateException.
     */
    private int operationMode = -1;
    private int macSize = -1;
    private boolean macValid = false;

    public SeedCCM() {
        super();
        cipher = new SeedECBmode();
    }

    public final String getAlgorithm() {
        return "SEED-CCM";
    }

    public final void init(byte[] password, Key wrappedKey) throws IllegalArgumentException {
        super.init(password, wrappedKey);
    }

    public final void init(Key key) throws IllegalArgumentException {
        super.init(key);
    }

    public final void init(byte[] key, byte[] nonce, byte[] associatedData) throws IllegalArgumentException {
        super.init(key, nonce, associatedData);
    }

    /**
     * tagLength is the tag length in bytes and must be at least 1. Encrypt returns the ciphertext
     * followed by the tag. Decrypt expects the tag in the last tagLength bytes and returns the rest.
     */
    public final byte[] doFinal(byte[] input, int tagLength) throws InvalidKeyException {
        byte[] result = null;
        // Cleared on every call, so valid() is true only after a decrypt whose tag matched.
        macValid = false;
        if (tagLength <= 0) {
            throw new InvalidKeyException("Mac size must be at least 1 byte");
        }
        macSize = tagLength;
        // 1: 암호화, 0: 복호화
        if (operationMode == CipherStateIF.ENCRYPT_MODE) {
            int size = (input == null) ? 0 : input.length;
            result = new byte[size + tagLength];
            macCode = new byte[tagLength];
            try {
                super.encrypt(input, result, tagLength);
            } catch (InvalidKeyException e) {
                throw e;
            }
            // The tag is the tail of result, after the input-length ciphertext.
            System.arraycopy(result, (input == null) ? 0 : input.length, macCode, 0, macCode.length);

        } else if (operationMode == CipherStateIF.DECRYPT_MODE) {
            macValid = false;
            int size = (input == null) ? 0 : input.length;
            if (size < tagLength)
                throw new InvalidKeyException("Input shorter than the mac size");
            result = new byte[size - tagLength];
            macCode = new byte[tagLength];
            if (input != null) {
                System.arraycopy(input, input.length - tagLength, macCode, 0, macCode.length);
            }
            try {
                super.decrypt(input, result, tagLength);
            } catch (InvalidKeyException e) {
                throw e;
            }
            // Compares the received tag with the one computed during decryption.
            macValid = Bytes.areEqual(macCode, mac);

        } else {
            throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
        }

        return result;
    }

    public final byte[] doFinal(byte[] ad, byte[] pt, int tagLength) throws InvalidKeyException {
        // Associated data is only authenticated: for this call it takes the place of the one given
        // to init, and the plaintext alone goes through the single-buffer doFinal.
        byte[] initAd = super.associatedData;
        super.associatedData = ad;
        try {
            return doFinal(pt, tagLength);
        } finally {
            super.associatedData = initAd;
        }
    }

    public final byte[] getMacCode() {
        return macCode;
    }

    public final int getMacSize() {
        return macSize;
    }

    public final boolean valid() {
        return macValid;
    }

    public final void keyReset() {
        super.dispose();
    }

    public final void setMode(int mode) throws IllegalStateException {
        if (mode == CipherStateIF.ENCRYPT_MODE || mode == CipherStateIF.DECRYPT_MODE) {
            operationMode = mode;
        } else {
            throw new IllegalStateException("Invalid operation mode");
        }
    }
}
