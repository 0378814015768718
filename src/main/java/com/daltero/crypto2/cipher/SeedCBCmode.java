/*
 * Implements SEED in cipher block chaining mode on top of the block engine it extends, with a
 * pluggable padding scheme and a 16-byte IV. A caller sets the key, IV and padding before encrypt
 * or decrypt. Encrypt pads the data, then chains each block through the previous ciphertext block.
 * Decrypt reverses the chain, then strips the pad count the padding reports. Both work on copies,
 * so the input and the stored IV are left unchanged.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

final class SeedCBCmode extends SeedEngine implements BlockModeIF {

    /**
     * Must be set before encrypt or decrypt, since it decides whether an extra block is added and
     * how many trailing bytes are removed.
     */
    private PaddingIF padding = null;
    private byte[] iv = null;

    public SeedCBCmode() {
        super();
    }

    public SeedCBCmode(int secureKeySize) throws InvalidKeyException {
        super(secureKeySize);
    }

    public final String getAlgorithm() {
        return "SEED_CBC";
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
        // Derives the key size in bits from the key length before the engine takes the key, so a
        // 16-byte key sets 128.
        super.setKeySize(key.length << 3);
        super.setKey(key);
    }

    public final byte[] encrypt(byte[] plainBytes) throws InvalidKeyException, BadPaddingException, InitialVectorException {
        int blocks = plainBytes.length / 16;
        int extraBlock = padding.getPaddingName().equalsIgnoreCase("NONE") ? 0 : 1;
        // With padding named NONE the output keeps the input length; otherwise room for one more
        // block is always added, so 20 bytes become 32 and 16 bytes also become 32.
        byte[] paddedBytes = new byte[extraBlock == 0 ? plainBytes.length : (blocks + extraBlock) << 4];
        byte[] R;
        System.arraycopy(plainBytes, 0, paddedBytes, 0, plainBytes.length);
        int c = padding.addPadding(paddedBytes, plainBytes.length);
        // The padding must report 0 to 16 pad bytes and leave whole blocks, so with NONE any input
        // that is not a multiple of 16 fails here.
        if (c < 0 || c > 16 || paddedBytes.length % 16 != 0) throw new BadPaddingException("Bad Block");
        blocks = paddedBytes.length / 16;
        checkIv();
        // Works on a copy, so the stored IV still starts the next message.
        R = iv.clone();
        for (int x = 0; x < blocks; x++) {
            // XORs each plaintext block into the previous ciphertext block (the IV for the first
            // block), encrypts the result, then writes it out and carries it as the next chaining
            // value.
            for (int y = 0; y < 16; y++)
                R[y] ^= paddedBytes[(x << 4) + y];
            R = super.encryptBlock(R, 0);
            System.arraycopy(R, 0, paddedBytes, x << 4, R.length);
        }
        return paddedBytes;
    }

    public final byte[] decrypt(byte[] cryptoBytes) throws InvalidKeyException, BadPaddingException, InitialVectorException {

        byte[] decryptedBytes = cryptoBytes.clone();

        int blocks = decryptedBytes.length / 16;
        byte[] S = null;
        byte[] R;
        checkIv();
        R = iv.clone();
        for (int x = 0; x < blocks; x++) {
            // Decrypts block x straight from the buffer before that slot is overwritten.
            S = super.decryptBlock(decryptedBytes, x << 4);
            for (int y = 0; y < 16; y++)
                S[y] ^= R[y];

            // Saves this ciphertext block as the next chaining value before the next line replaces
            // it with plaintext; swapping the two copies would chain with plaintext instead.
            System.arraycopy(decryptedBytes, x << 4, R, 0, R.length);
            System.arraycopy(S, 0, decryptedBytes, x << 4, S.length);

        }

        int c = padding.padCount(decryptedBytes);
        // A length that is not a multiple of 16 is rejected only here, after the whole blocks have
        // already been processed.
        if (c < 0 || c > 16 || decryptedBytes.length % 16 != 0)
            throw new BadPaddingException("Bad Block");
        if (padding.getPaddingName().equalsIgnoreCase("NONE")) return decryptedBytes;

        // Drops the reported pad bytes, so 32 decrypted bytes with a count of 12 leave 20.
        int realLength = decryptedBytes.length - c;
        S = new byte[realLength];
        System.arraycopy(decryptedBytes, 0, S, 0, S.length);
        return S;
    }
}
