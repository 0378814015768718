/*
 * Computes keyed-hash MACs over an injected MessageDigest. A key is set with one of the init
 * overloads, message bytes collect in an in-memory buffer through update, and doFinal runs the
 * two-pass pad-and-hash in computeHmac over the whole buffer and then empties it. The key stays
 * set across doFinal calls until init replaces it or keyReset wipes it. The verify overloads work
 * apart from the buffer and the stored key: they recompute a tag for the given data and compare
 * it. One digest, buffer and key are shared by all calls with no synchronization, and main runs
 * fixed test vectors and a generate-then-verify round trip.
 */
package com.daltero.crypto2.cipher;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/***
 *
 * HMAC over a MessageDigest, using a 64 or 128 byte block size.
 *
 */

abstract class HMACEngine {
    /**
     * Digest supplied by the subclass constructor. computeHmac runs both the inner and the outer
     * hash through this one instance.
     */
    private MessageDigest digest;

    /**
     * Holds every byte given to update since the last doFinal. The MAC is computed over
     * toByteArray() of this buffer, so the whole message stays in memory until doFinal.
     */
    private ByteArrayOutputStream buffer = null;
    /**
     * Raw key bytes with no magic prefix. While this is null, every doFinal returns without
     * computing anything.
     */
    private byte[] key = null;

    /**
     * Pad length in bytes, fixed by the constructor. ipad and opad must have this length because
     * computeHmac XORs them against a key padded to exactly this size.
     */
    private int blockSize = 64;
    private byte[] ipad = null;
    private byte[] opad = null;

    protected HMACEngine(MessageDigest _digest) {
        buffer = new ByteArrayOutputStream();
        digest = _digest;
        // digestSize() is read as bits, as the >>3 in getMacLength shows. A size of 224 or 256
        // gives a 64-byte block, and anything above 256, such as 384 or 512, gives 128.
        if(digest.digestSize() <= 256)
            blockSize = 64;
        else if(digest.digestSize() > 256)
            blockSize = 128;

        ipad = new byte[blockSize];
        opad = new byte[blockSize];
        // Fills the pads with the standard HMAC inner byte 0x36 ('6') and outer byte 0x5C ('\\'),
        // repeated over the whole block.
        for(int i=0; i<blockSize; i++) {
            ipad[i] = (byte)'6';
            opad[i] = (byte)'\\';
        }
    }

    /**
     * Returns the same instance that computeHmac hashes with, not a copy.
     */
    public MessageDigest getDigest() {
        return digest;
    }

    /**
     * Turns the digest size in bits into MAC bytes. For example, 256>>3 gives 32 and 384>>3 gives
     * 48.
     */
    public int getMacLength() {
        return ((digest.digestSize())>>3);
    }

    /**
     * Takes raw key bytes with no magic byte. Any length is accepted, including zero, because
     * computeHmac later hashes or pads the key to the block size.
     */
    public void init(byte[] _key) throws InvalidKeyException {
        if(_key == null)
            throw new InvalidKeyException("Secret Key Invalid null");
        // The clone keeps the caller's array out of reach of later changes, and keyReset zeroes
        // only this copy.
        key = _key.clone();
    }

    /**
     * Builds the key from the Key's encoded form, whose first byte must be the HMAC magic marker.
     * The key is every byte after it, so an encoded form of 17 bytes yields a 16-byte key.
     */
    public void init(Key _key) throws InvalidKeyException {
        byte[] keybyte;

        if(_key == null)
            throw new InvalidKeyException("Secret Key Invalid null");

        keybyte = _key.getEncoded();
        // An empty encoded array fails at keybyte[0] with ArrayIndexOutOfBoundsException rather
        // than InvalidKeyException.
        if(keybyte[0] != KeyGeneratorIF.MAGIC_HMAC)
            throw new InvalidKeyException("Secret Key Invalid magic");

        keybyte = keybyte.clone();
        key = new byte[keybyte.length -1];
        System.arraycopy(keybyte, 1, key, 0, key.length);
    }

    /**
     * Unwraps the key with the password through KeyGenUtil.getRValue. Any exception there,
     * including ClassCastException for a key that is not a SecretKey, is rethrown as
     * InvalidKeyException carrying the original message.
     */
    public void init(byte[] password, Key wrappedKey) throws InvalidKeyException {
        byte[] p = null;

        if(wrappedKey == null)
            throw new InvalidKeyException("Secret Key Invalid null");

        try {
            p = KeyGenUtil.getRValue(password, (SecretKey)wrappedKey);
        } catch (Exception e) {
            throw new InvalidKeyException(e.getMessage());
        }
        // magic
        if(p[0] != KeyGeneratorIF.MAGIC_HMAC)
            throw new InvalidKeyException("Secret Key Invalid magic");

        // Drops the leading magic byte that was just checked and keeps the rest as the key.
        key = new byte[p.length -1];
        System.arraycopy(p, 1, key, 0, key.length);
    }

    /**
     * Runs after each computed MAC so the next one starts from empty data while the key remains
     * set.
     */
    private void resetBuffer() {
        if(buffer != null)
            buffer.reset();
    }

    /**
     * Appends one byte by wrapping it in a one-element array. write(byte[]) is declared to throw
     * IOException, which is why the catch exists. If the catch runs, the buffer is replaced with
     * an empty one and all data collected so far is lost.
     */
    public void update(byte _input) {
        byte[] ptr = new byte[1];
        ptr[0] = _input;
        try {
            buffer.write(ptr);
        } catch (Exception e) {
            // ignore
            buffer = new ByteArrayOutputStream();
        }
    }

    /**
     * Appends a whole array; an empty array adds nothing. Failures are handled the same way as in
     * the single-byte update.
     */
    public void update(byte[] _buffer) {
        // A null array is ignored silently instead of throwing.
        if(_buffer == null)
            return;

        try {
            buffer.write(_buffer);
        } catch (Exception e) {
            // ignore
            buffer = new ByteArrayOutputStream();
        }
    }

    /**
     * Null data, a length of zero or less, or a negative offset is ignored silently, so update(b,
     * 0, 0) does nothing.
     */
    public void update(byte[] _buffer, int offset, int len) {
        if((_buffer == null)||(len<=0)||(offset<0))
            return;

        // A range past the array end throws IndexOutOfBoundsException and keeps the buffered data.
        buffer.write(_buffer, offset, len);
    }

    /**
     * Computes the full-length MAC over everything collected since the last doFinal, then empties
     * the buffer.
     */
    public byte[] doFinal() {
        byte[] output = null;

        // With no key it returns null and keeps the buffered data, so a later init followed by
        // doFinal still covers those bytes.
        if(key == null)
            return null;

        output = computeHmac(key, buffer.toByteArray(), getMacLength());
        resetBuffer();
        return output;
    }

    /**
     * Returns the MAC cut to its first macLen bytes. For a 32-byte MAC, doFinal(16) returns the
     * first 16 bytes, while doFinal(33) throws ShortBufferException.
     */
    public byte[] doFinal(int macLen) throws ShortBufferException{
        byte[] output = null;

        if(key == null)
            return null;

        if(macLen > getMacLength())
            throw new ShortBufferException("Mac request size over");

        output = computeHmac(key, buffer.toByteArray(), macLen);
        resetBuffer();
        return output;
    }

    /**
     * One-shot form: appends input to the buffer (null adds nothing) and then MACs the whole
     * buffer, so bytes passed earlier through update are covered as well.
     */
    public byte[] doFinal(byte[] input) {
        byte[] output = null;
        if(key == null)
            return null;

        update(input);
        output = computeHmac(key, buffer.toByteArray(), getMacLength());
        resetBuffer();
        return output;
    }

    /**
     * Writes the MAC into output starting at offset. With no key it returns without writing and
     * leaves the buffer as it is.
     */
    public void doFinal(byte[] output, int offset) throws ShortBufferException {
        byte result[];
        int macLen ;

        if(key == null)
            return;

        macLen = getMacLength();

        // The check requires output.length - offset >= getMacLength(). With a 32-byte MAC and a
        // 40-byte array, offset 8 passes and offset 9 throws.
        if((output==null)||((output.length-offset) < macLen))
            throw new ShortBufferException("Cannot store MAC in output buffer");

        result = computeHmac(key, buffer.toByteArray(), output.length);
        // Copies only the first macLen bytes of the computed result into output at offset.
        System.arraycopy(result, 0, output, offset, macLen);
        resetBuffer();
    }

    // packet verify with a password-wrapped key
    public boolean verify(byte[] password, Key wrappedKey, byte[] dk, byte[] mac) {
        // Verifies with a password-wrapped key. The unwrapped value must start with the magic
        // marker, which is removed before the byte-key verify is called. Unlike init, every
        // failure here returns false instead of throwing.
        byte p[];
        byte[] keybyte;

        try {
            p = KeyGenUtil.getRValue(password, (SecretKey)wrappedKey);
        } catch (Exception e) {
            return false;
        }
        // magic
        if(p[0] != KeyGeneratorIF.MAGIC_HMAC)
            return false;

        keybyte = new byte[p.length -1];
        System.arraycopy(p, 1, keybyte, 0, keybyte.length);
        return verify(keybyte, dk, mac);
    }

    //
    // Packet verify
    //
    public boolean verify(Key _key, byte[] dk, byte[] mac) {
        // Strips the magic byte from the key's encoded form and delegates to the byte-key verify.
        // The stored key and the buffer are neither used nor changed.
        byte[] keybyte = null;

        keybyte = _key.getEncoded();
        if(keybyte[0] != KeyGeneratorIF.MAGIC_HMAC)
            return false;

        byte[] keytmp = new byte[keybyte.length -1];
        System.arraycopy(keybyte, 1, keytmp, 0, keytmp.length);
        return verify(keytmp, dk, mac);
    }

    /**
     * Recomputes the tag over dk with _key, cut to the length of mac. A 16-byte mac is therefore
     * checked against the first 16 bytes of the full HMAC. A mac longer than getMacLength()
     * returns false.
     */
    public boolean verify(byte[] _key, byte[] dk, byte[] mac) {
        boolean validator = false;
        byte[] tmp;

        // A tag shorter than 4 bytes (32 bits, the least FIPS 198 allows) is refused.
        if((_key == null)||(mac == null)||(mac.length < 4)||(mac.length > getMacLength()))
            return false;

        tmp = computeHmac(_key.clone(), dk, mac.length);
        // java.security.MessageDigest.isEqual returns true only if the lengths match and every
        // byte is equal.
        validator = java.security.MessageDigest.isEqual(mac, tmp);
        return validator;
    }

    /**
     * Overwrites the key bytes with zeros before dropping the reference. Afterwards doFinal
     * returns null until init is called again, and buffered data is kept.
     */
    public void keyReset() {
        if(key != null) {
            for(int i=0; i<key.length; i++) key[i] = 0x00;
            key = null;
        }
    }

    //
    // Compute HMAC value
    //
    // mlen means result size of mac
    private byte[] computeHmac(byte[] k, byte[] dk, int mlen) {
        // Runs the two HMAC passes. The inner pass hashes (K xor ipad) followed by dk, the outer
        // pass hashes (K xor opad) followed by that inner hash, and mlen bytes of the outer result
        // are returned.
        byte[] hmac = null;
        byte[] klocal = null;
        byte[] keyxor;
        byte[] innerHash;

        // Brings the key to exactly blockSize bytes. A key of that length is used as it is, a
        // longer key is replaced by its digest, and a shorter one, including that digest, is
        // copied into a zeroed block. For example, with a 64-byte block and a 32-byte digest, a
        // 131-byte key is hashed to 32 bytes and then padded with 32 zeros.
        if(k.length == blockSize) {
            klocal = k;
        }
        else {
            if(k.length > blockSize) {
                digest.update(k);
                k = digest.digest();
            }

            if(k.length < blockSize) {
                klocal = new byte[blockSize];
                System.arraycopy(k, 0, klocal, 0, k.length);
            }
        }

        keyxor = null;
        if(klocal != null) // Compute K^ipad
            keyxor = Bytes.xor(klocal, ipad);

        // Each hash is started with update and finished with digest(), so the code relies on
        // digest() leaving the shared engine ready for the next hash.
        digest.update(keyxor); // + ipad
        digest.update(dk);
        // The inner hash has the full digest length and is fed into the outer pass untruncated;
        // truncation applies only to the final result.
        innerHash = digest.digest();

        // Compute K^opad
        keyxor = null;
        if(klocal != null)
            keyxor = Bytes.xor(klocal, opad);

        digest.update(keyxor); // + opad
        digest.update(innerHash);
        // keyxor is reused here to hold the outer hash, which is the full-length MAC.
        keyxor = digest.digest();

        // truncated
        if(mlen == keyxor.length)
            hmac = keyxor;
        else {
            // A smaller mlen keeps the leading bytes. If mlen exceeds the hash length, Math.min
            // limits the copy and the extra bytes stay zero.
            hmac = new byte[mlen];
            System.arraycopy(keyxor,0,
                    hmac,0,
                    Math.min(hmac.length, keyxor.length));
        }

        return hmac;
    }

    /**
     * Self-test that brings the cipher module into approval mode, then for four HMAC classes
     * prints each computed MAC in hex above an expected value. The two lines are compared by eye,
     * not by the code.
     */
    public static void main(String[] args) throws Exception {
        // flag stays 0 when no argument is given, and the run continues only if that value equals
        // CipherState.CIPHER_START.
        int flag = 0;
        if(args.length > 0) {
            flag = CipherState.initialize(args[0]);
        }

        if(flag != CipherState.CIPHER_START) {
            System.out.println("Cipher module initialize failure!");
            return;
        }

        // Switch to approval operating mode
        if(CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL) == CipherState.CIPHER_ERROR_1001) {
            System.out.println("Appoval Operating mode setting failure!");
            return;
        }

        // Even when setModeState does not return the error code, the mode is read back, and the
        // tests run only if it really is approval mode.
        if(CipherState.modeState() != CipherState.CIPHER_MODE_APPROVAL) {
            System.out.println("General Mode!");
            return;
        }
        else {
            System.out.println("Approval Mode!");
        }

        Mac approvedHmac = null;
        byte[] dk = null;
        byte[] k = null;
        String digest = "";

        byte[] mac = null;

        // Each case calls init with a new raw key before its doFinal. init replaces the key, and
        // the previous doFinal has already emptied the buffer, so no case carries data into the
        // next.
        approvedHmac = new HMAC224();
        // test case 1
        k = HexUtil.hexToBytes("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");
        // "8859_1" is Java's alias for ISO-8859-1, which encodes each of these characters as
        // exactly one byte.
        dk = "Hi There".getBytes("8859_1");
        digest = "SHA224";

        System.out.println("\nBEGIN testing HMAC...");
        System.out.println("      " + digest + " with 20-Byte Key, text = 'Hi There'");
        System.out.println("      Key = 0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);
        // Print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        // The line printed after each computed MAC is the expected value for this key and text.
        System.out.println("      896fb1128abbdf196832107cd49df33f47b4b1169912ba4f53684b22\n");

        // test case 2
        System.out.println("      " + digest + " with 4-Byte Key, text = 'what do ya want for nothing?'");
        System.out.println("      Key = 4a656665");

        dk = "what do ya want for nothing?".getBytes("8859_1");
        k = HexUtil.hexToBytes("4a656665");
        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // Print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44\n");

        // Test case 3
        System.out.println("      " + digest + " with 20-Byte Key, Hex text = 'dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd'");
        System.out.println("      Key = aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        dk = HexUtil.hexToBytes("dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      7fb3cb3588c6c1f6ffa9694d7d6ad2649365b0c1f65d69d1ec8333ea\n");

        // test case 4
        System.out.println("      " + digest + " with 25-Byte Key, Hex text = 'cdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcd'");
        System.out.println("      Key = 0102030405060708090a0b0c0d0e0f10111213141516171819");

        dk = HexUtil.hexToBytes("cdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcd");
        k = HexUtil.hexToBytes("0102030405060708090a0b0c0d0e0f10111213141516171819");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      6c11506874013cac6a2abc1bb382627cec6a90d86efc012de7afec5a\n");

        // Test case 5
        System.out.println("      Test with a truncation of output to 128 bits.");
        System.out.println("      " + digest + " with 20-Byte Key, Hex text = 'Test With Truncation'");
        System.out.println("      Key = 0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c");

        dk = "Test With Truncation".getBytes("8859_1");
        k = HexUtil.hexToBytes("0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c");

        approvedHmac.init(k);
        approvedHmac.update(dk);
        // The truncation cases pass the data through update and then ask doFinal(16) for the first
        // 16 bytes, that is, 128 bits of the MAC.
        mac = approvedHmac.doFinal(16);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      0e2aea68a90c8d37c988bcdb9fca6fa8\n");

        // test case 6
        System.out.println("      " + digest + " with 131-Byte Key, Hex text = 'Test Using Larger Than Block-Size Key - Hash Key First'");
        System.out.println("      Key = a[131]");

        dk = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes("8859_1");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        // This 131-byte key is longer than the 64-byte block, so computeHmac hashes it before
        // padding.
        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      95e9a0db962095adaebe9b2d6f0dbce2d499f112f2d2b7273fa6870e\n");

        // test case 7
        System.out.println("      " + digest + " with 131-Byte Key, Hex text = 'This is a test using a larger than block-size key and a larger than block-size data. The key needs to be hashed before being used by the HMAC algorithm.'");
        System.out.println("      Key = a[131]");

        // Here the data is also longer than the block. The buffer grows to any size, so only the
        // key handling takes a different path.
        dk =("This is a test using a larger than "+
                "block-size key and a larger than block-size "+
                "data. The key needs to be hashed before"+
                " being used by the HMAC algorithm.").getBytes("8859_1");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      3a854166ac5d9f023f54d517d0b39dbd946770db9c2b95c9f6f565d1\n");

        ///////////////////////
        // test case 8
        approvedHmac = new HMAC256();
        // The same inputs are run again on a new instance, which has its own empty buffer and no
        // key until init.
        k = HexUtil.hexToBytes("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");
        dk = "Hi There".getBytes("8859_1");
        digest = "SHA256";

        System.out.println("      " + digest + " with 20-Byte Key, text = 'Hi There'");
        System.out.println("      Key = 0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // Print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7\n");

        // test case 9
        System.out.println("      " + digest + " with 4-Byte Key, text = 'what do ya want for nothing?'");
        System.out.println("      Key = 4a656665");

        dk = "what do ya want for nothing?".getBytes("8859_1");
        k = HexUtil.hexToBytes("4a656665");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843\n");

        // test case 10
        System.out.println("      " + digest + " with 20-Byte Key, Hex text = 'dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd'");
        System.out.println("      Key = aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        dk = HexUtil.hexToBytes("dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      773ea91e36800e46854db8ebd09181a72959098b3ef8c122d9635514ced565fe\n");

        // test case 11
        System.out.println("      " + digest + " with 25-Byte Key, Hex text = 'cdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcd'");
        System.out.println("      Key = 0102030405060708090a0b0c0d0e0f10111213141516171819");

        dk = HexUtil.hexToBytes("cdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcd");
        k = HexUtil.hexToBytes("0102030405060708090a0b0c0d0e0f10111213141516171819");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      82558a389a443c0ea4cc819899f2083a85f0faa3e578f8077a2e3ff46729665b\n");

        // test case 12
        System.out.println("      Test with a truncation of output to 128 bits.");
        System.out.println("      " + digest + " with 20-Byte Key, Hex text = 'Test With Truncation'");
        System.out.println("      Key = 0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c");

        dk = "Test With Truncation".getBytes("8859_1");
        k = HexUtil.hexToBytes("0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c");

        approvedHmac.init(k);
        approvedHmac.update(dk);
        mac = approvedHmac.doFinal(16);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      a3b6167473100ee06e0c796c2955552b\n");

        // test case 13
        System.out.println("      " + digest + " with 131-Byte Key, Hex text = 'Test Using Larger Than Block-Size Key - Hash Key First'");
        System.out.println("      Key = a[131]");

        dk = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes("8859_1");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54\n");

        // test case 14
        System.out.println("      " + digest + " with 131-Byte Key, Hex text = 'This is a test using a larger than block-size key and a larger than block-size data. The key needs to be hashed before being used by the HMAC algorithm.'");
        System.out.println("      Key = a[131]");

        dk =("This is a test using a larger than "+
                "block-size key and a larger than block-size "+
                "data. The key needs to be hashed before"+
                " being used by the HMAC algorithm.").getBytes("8859_1");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      9b09ffa71b942fcb27635fbcd5b0e944bfdc63644f0713938a7f51535c3a35e2\n");

        // ========================================================
        //
        //               HMAC-SHA384 test
        //
        // ========================================================

        ///////////////////////
        // test case 15
        approvedHmac = new HMAC384();
        // For digest sizes above 256 bits the block is 128 bytes. The 131-byte keys later in this
        // group are still longer than that block and are therefore hashed first.
        k = HexUtil.hexToBytes("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");
        dk = "Hi There".getBytes("8859_1");
        digest = "SHA384";

        System.out.println("      " + digest + " with 20-Byte Key, text = 'Hi There'");
        System.out.println("      Key = 0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // Print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      afd03944d84895626b0825f4ab46907f15f9dadbe4101ec682aa034c7cebc59cfaea9ea9076ede7f4af152e8b2fa9cb6\n");

        // test case 16
        System.out.println("      " + digest + " with 4-Byte Key, text = 'what do ya want for nothing?'");
        System.out.println("      Key = 4a656665");

        dk = "what do ya want for nothing?".getBytes("8859_1");
        k = HexUtil.hexToBytes("4a656665");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e8e2240ca5e69e2c78b3239ecfab21649\n");

        // test case 17
        System.out.println("      " + digest + " with 20-Byte Key, Hex text = 'dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd'");
        System.out.println("      Key = aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        dk = HexUtil.hexToBytes("dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      88062608d3e6ad8a0aa2ace014c8a86f0aa635d947ac9febe83ef4e55966144b2a5ab39dc13814b94e3ab6e101a34f27\n");

        // test case 18
        System.out.println("      " + digest + " with 25-Byte Key, Hex text = 'cdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcd'");
        System.out.println("      Key = 0102030405060708090a0b0c0d0e0f10111213141516171819");

        dk = HexUtil.hexToBytes("cdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcd");
        k = HexUtil.hexToBytes("0102030405060708090a0b0c0d0e0f10111213141516171819");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      3e8a69b7783c25851933ab6290af6ca77a9981480850009cc5577c6e1f573b4e6801dd23c4a7d679ccf8a386c674cffb\n");

        // test case 19
        System.out.println("      Test with a truncation of output to 128 bits.");
        System.out.println("      " + digest + " with 20-Byte Key, Hex text = 'Test With Truncation'");
        System.out.println("      Key = 0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c");

        dk = "Test With Truncation".getBytes("8859_1");
        k = HexUtil.hexToBytes("0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c");

        approvedHmac.init(k);
        approvedHmac.update(dk);
        mac = approvedHmac.doFinal(16);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      3abf34c3503b2a23a46efc619baef897\n");

        // test case 20
        System.out.println("      " + digest + " with 131-Byte Key, Hex text = 'Test Using Larger Than Block-Size Key - Hash Key First'");
        System.out.println("      Key = a[131]");

        dk = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes("8859_1");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      4ece084485813e9088d2c63a041bc5b44f9ef1012a2b588f3cd11f05033ac4c60c2ef6ab4030fe8296248df163f44952\n");

        // test case 21
        System.out.println("      " + digest + " with 131-Byte Key, Hex text = 'This is a test using a larger than block-size key and a larger than block-size data. The key needs to be hashed before being used by the HMAC algorithm.'");
        System.out.println("      Key = a[131]");

        dk =("This is a test using a larger than "+
                "block-size key and a larger than block-size "+
                "data. The key needs to be hashed before"+
                " being used by the HMAC algorithm.").getBytes("8859_1");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      6617178e941f020d351e2f254e8fd32c602420feb0b8fb9adccebb82461e99c5a678cc31e799176d3860e6110c46523e\n");

        // ========================================================
        //
        //               HMAC-SHA512 test
        //
        // ========================================================

        ///////////////////////
        // test case 22
        approvedHmac = new HMAC512();
        k = HexUtil.hexToBytes("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");
        dk = "Hi There".getBytes("8859_1");
        digest = "SHA512";

        System.out.println("      " + digest + " with 20-Byte Key, text = 'Hi There'");
        System.out.println("      Key = 0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // Print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      87aa7cdea5ef619d4ff0b4241a1d6cb02379f4e2ce4ec2787ad0b30545e17cdedaa833b7d6b8a702038b274eaea3f4e4be9d914eeb61f1702e696c203a126854\n");

        // test case 23
        System.out.println("      " + digest + " with 4-Byte Key, text = 'what do ya want for nothing?'");
        System.out.println("      Key = 4a656665");

        dk = "what do ya want for nothing?".getBytes("8859_1");
        k = HexUtil.hexToBytes("4a656665");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea2505549758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737\n");

        // test case 24
        System.out.println("      " + digest + " with 20-Byte Key, Hex text = 'dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd'");
        System.out.println("      Key = aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        dk = HexUtil.hexToBytes("dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      fa73b0089d56a284efb0f0756c890be9b1b5dbdd8ee81a3655f83e33b2279d39bf3e848279a722c806b485a47e67c807b946a337bee8942674278859e13292fb\n");

        // test case 25
        System.out.println("      " + digest + " with 25-Byte Key, Hex text = 'cdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcd'");
        System.out.println("      Key = 0102030405060708090a0b0c0d0e0f10111213141516171819");

        dk = HexUtil.hexToBytes("cdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcdcd");
        k = HexUtil.hexToBytes("0102030405060708090a0b0c0d0e0f10111213141516171819");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      b0ba465637458c6990e5a8c5f61d4af7e576d97ff94b872de76f8050361ee3dba91ca5c11aa25eb4d679275cc5788063a5f19741120c4f2de2adebeb10a298dd\n");

        // test case 26
        System.out.println("      Test with a truncation of output to 128 bits.");
        System.out.println("      " + digest + " with 20-Byte Key, Hex text = 'Test With Truncation'");
        System.out.println("      Key = 0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c");

        dk = "Test With Truncation".getBytes("8859_1");
        k = HexUtil.hexToBytes("0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c");

        approvedHmac.init(k);
        approvedHmac.update(dk);
        mac = approvedHmac.doFinal(16);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      415fad6271580a531d4179bc891d87a6\n");

        // test case 27
        System.out.println("      " + digest + " with 131-Byte Key, Hex text = 'Test Using Larger Than Block-Size Key - Hash Key First'");
        System.out.println("      Key = a[131]");

        dk = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes("8859_1");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      80b24263c7c1a3ebb71493c1dd7be8b49b46d1f41b4aeec1121b013783f8f3526b56d037e05f2598bd0fd2215d6a1e5295e64f73f63f0aec8b915a985d786598\n");

        // test case 28
        System.out.println("      " + digest + " with 131-Byte Key, Hex text = 'This is a test using a larger than block-size key and a larger than block-size data. The key needs to be hashed before being used by the HMAC algorithm.'");
        System.out.println("      Key = a[131]");

        dk =("This is a test using a larger than "+
                "block-size key and a larger than block-size "+
                "data. The key needs to be hashed before"+
                " being used by the HMAC algorithm.").getBytes("8859_1");
        k = HexUtil.hexToBytes("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        approvedHmac.init(k);
        mac = approvedHmac.doFinal(dk);

        // print
        System.out.println("      " + HexUtil.bytesToHex(mac,0,mac.length));
        System.out.println("      e37b6a775dc87dbaa4dfa9f96e5e3ffddebd71f8867289865df5a32d20cdc944b6022cac3c4982b10d5eeb55c3e4de15134676fb6de0446065c97440fa8c6a58\n");


        System.out.println("END   testing HMAC.");
        System.out.println("\nBEGIN testing Secret Key Agreement...");

        // Round-trip section: a generated key both computes a MAC and verifies it, so VALID is the
        // expected output each time.
        byte[] text = null;
        SecretKey testSkey = null;

        //  Secret key agreement
        System.out.println("\n      SHA224-HMAC testing\n");

        // Base key
        KeyGenerator kgtest224 = KeyGenerator.getInstance("HMAC");
        // The key from generateKey(16) goes to init(Key), which requires its encoded form to begin
        // with the magic marker.
        testSkey = kgtest224.generateKey(16);

        approvedHmac = new HMAC224();
        text = "Hi There".getBytes("8859_1");
        System.out.println("      Text = Hi There");
        approvedHmac.init(testSkey);
        mac = approvedHmac.doFinal(text);
        System.out.println("      Mac = "+HexUtil.bytesToHex(mac,0,mac.length));
        // verify(Key, ...) recomputes the MAC over text with the same key. It does not depend on
        // the buffer, which doFinal has already emptied.
        if(approvedHmac.verify(testSkey, text, mac))
            System.out.println("      VALID\n");
        else
            System.out.println("      INVALID\n");

        System.out.println("\n      SHA256-HMAC testing\n");

        // Base key
        KeyGenerator kgtest256 = KeyGenerator.getInstance("HMAC");
        testSkey = kgtest256.generateKey(16);

        approvedHmac = new HMAC256();
        text = "Hi There".getBytes("8859_1");
        System.out.println("      Text = Hi There");
        approvedHmac.init(testSkey);
        mac = approvedHmac.doFinal(text);
        System.out.println("      Mac = "+HexUtil.bytesToHex(mac,0,mac.length));
        if(approvedHmac.verify(testSkey, text, mac))
            System.out.println("      VALID\n");
        else
            System.out.println("      INVALID\n");

        System.out.println("\n      SHA384-HMAC testing\n");

        // Base key
        KeyGenerator kgtest384 = KeyGenerator.getInstance("HMAC");
        testSkey = kgtest384.generateKey(16);

        approvedHmac = new HMAC384();
        text = "Hi There".getBytes("8859_1");
        System.out.println("      Text = Hi There");
        approvedHmac.init(testSkey);
        mac = approvedHmac.doFinal(text);
        System.out.println("      Mac = "+HexUtil.bytesToHex(mac,0,mac.length));
        if(approvedHmac.verify(testSkey, text, mac))
            System.out.println("      VALID\n");
        else
            System.out.println("      INVALID\n");

        System.out.println("\n      SHA512-HMAC testing\n");

        // Base key
        KeyGenerator kgtest512 = KeyGenerator.getInstance("HMAC");
        testSkey = kgtest512.generateKey(16);

        approvedHmac = new HMAC512();
        text = "Hi There".getBytes("8859_1");
        System.out.println("      Text = Hi There");
        approvedHmac.init(testSkey);
        mac = approvedHmac.doFinal(text);
        System.out.println("      Mac = "+HexUtil.bytesToHex(mac,0,mac.length));
        if(approvedHmac.verify(testSkey, text, mac))
            System.out.println("      VALID\n");
        else
            System.out.println("      INVALID\n");

        // The round trips only print VALID or INVALID; a mismatch does not stop main or change its
        // outcome.
        System.out.println("END   testing Secret Key Agreement.");
    }
}
