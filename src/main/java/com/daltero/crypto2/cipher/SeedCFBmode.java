/*
 * Implements SEED in 128-bit cipher feedback mode on top of the block engine it extends, with
 * optional padding and a 16-byte IV that must be set first. Each block's keystream is the forward
 * encryption of the previous ciphertext block, starting from the IV, and is XORed into the data,
 * so decryption also calls encryptBlock. Bytes are processed up to the buffer's end, so a final
 * partial block is allowed when padding is NONE.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

final class SeedCFBmode extends SeedEngine implements BlockModeIF {

    /**
     * Must be set before encrypt or decrypt, since it decides whether an extra block is added and
     * how many trailing bytes are removed.
     */
    private PaddingIF padding = null;
    private byte[] iv = null;

    public SeedCFBmode() {
        super();
    }

    public SeedCFBmode(int secureKeySize) throws InvalidKeyException {
        super(secureKeySize);
    }

    public final String getAlgorithm() {
        return "SEED_CFB128";
    }

    public final void setIV(byte[] iv) throws InitialVectorException {
        if (iv == null) throw new InitialVectorException("IV Null Invalid");
        if (iv.length != 16) throw new InitialVectorException("IV Length Invalid");
        // Keeps the caller's array itself, so later changes to that array change the IV used.
        this.iv = iv;
    }

    public final byte[] getIV() {
        return iv;
    }

    /**
     * Checks the IV again at use time, because reset clears it after setIV has accepted it.
     */
    private void checkIv() throws InitialVectorException {
        if (iv == null) throw new InitialVectorException("IV Null Invalid");
        if (iv.length != 16) throw new InitialVectorException("IV Length Invalid");
    }

    public final void setPadding(PaddingIF p) {
        padding = p;
    }

    public final void setPadding(String padName) throws BadPaddingException {
        try {
            padding = (PaddingIF) CipherAbstract.getInstance(padName);
        } catch (Exception e) {
            throw new BadPaddingException("Invalid Padding");
        }
    }

    public final void reset() {
        // After reset, encrypt and decrypt throw InitialVectorException until a new IV is set.
        iv = null;
        super.reset();
    }

    public final int getKeySize() {
        return super.getKeySize();
    }

    public final void setKeySize(int keySize) throws InvalidKeyException {
        super.setKeySize(keySize);
    }

    public final void setKey(byte[] key) throws InvalidKeyException {
        // Derives the key size in bits from the key length, so a 16-byte key sets 128.
        super.setKeySize(key.length << 3);
        super.setKey(key);
    }

    public final byte[] encrypt(byte[] plainBytes) throws InvalidKeyException, BadPaddingException, InitialVectorException {
        int blocks = plainBytes.length / 16;
        int extraBlock = padding.getPaddingName().equalsIgnoreCase("NONE") ? 0 : 1;
        // NONE keeps the input length, so 20 bytes stay 20; other paddings always add room for one
        // more block, so 20 bytes become 32.
        byte[] paddedBytes = new byte[extraBlock == 0 ? plainBytes.length : (blocks + extraBlock) << 4];
        byte[] keyStream;
        byte[] T;
        System.arraycopy(plainBytes, 0, paddedBytes, 0, plainBytes.length);
        int c = padding.addPadding(paddedBytes, plainBytes.length);
        // Only the pad count is checked; unlike the CBC class, the length need not be a multiple
        // of 16.
        if (c < 0 || c > 16) throw new BadPaddingException("Bad Block");

        // Rounds up, so a 20-byte buffer runs two blocks and the second block handles 4 bytes.
        blocks = (paddedBytes.length + 15) / 16;
        checkIv();
        // Works on a copy, so the stored IV still starts the next message.
        T = iv.clone();
        for (int x = 0; x < blocks; x++) {
            keyStream = super.encryptBlock(T, 0);
            // Stops at the buffer end for a short last block; each ciphertext byte just produced
            // is fed back into T for the next keystream.
            for (int y = 0; y < 16 && (x << 4) + y < paddedBytes.length; y++) {
                paddedBytes[(x << 4) + y] ^= keyStream[y];
                T[y] = paddedBytes[(x << 4) + y];
            }

        }

        return paddedBytes;
    }

    public final byte[] decrypt(byte[] cryptoBytes) throws InvalidKeyException, BadPaddingException, InitialVectorException {
        byte[] decryptedBytes = cryptoBytes.clone();
        int blocks = (decryptedBytes.length + 15) / 16;
        byte[] keyStream;
        byte[] T;
        checkIv();
        T = iv.clone();
        // Holds the current ciphertext block for feedback, because the buffer slot is overwritten
        // with plaintext.
        byte[] realBytes = new byte[16];
        for (int x = 0; x < blocks; x++) {
            keyStream = super.encryptBlock(T, 0);
            for (int y = 0; y < 16 && (x << 4) + y < decryptedBytes.length; y++) {
                realBytes[y] = decryptedBytes[(x << 4) + y];
                decryptedBytes[(x << 4) + y] ^= keyStream[y];
            }

            // From here on, T and realBytes are the same array; this works because the next
            // keystream is computed from T before the inner loop overwrites it.
            T = realBytes;
        }

        int c = padding.padCount(decryptedBytes);
        if (c < 0 || c > 16) throw new BadPaddingException("Bad Block");
        // Padding is never stripped when the padding is named NONE.
        if (padding.getPaddingName().equalsIgnoreCase("NONE")) return decryptedBytes;

        // Reuses realBytes for the trimmed result, so 32 bytes with a pad count of 12 return 20.
        realBytes = new byte[decryptedBytes.length - c];
        System.arraycopy(decryptedBytes, 0, realBytes, 0, realBytes.length);
        return realBytes;
    }
}
