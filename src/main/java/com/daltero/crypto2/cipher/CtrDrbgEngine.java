/*
 * Implements the block-cipher core of a CTR_DRBG on the CipherBlock held in cipher, which a
 * subclass must assign before any call. instantiate and reseedState build seed material in one of
 * two ways: they XOR entropy with a truncated or zero-padded extra input, or they pass the
 * concatenated inputs through derive. Either way the result goes to update, which advances V and
 * rewrites K and V. generateBytes then encrypts an incrementing counter under a key. Every
 * cipher-using method calls setKey first, so the cipher's key is shared state and calls must not
 * interleave.
 */
package com.daltero.crypto2.cipher;

/**
 * Master class of CTR_DRBG
 */
abstract class CtrDrbgEngine {

  /**
   * Snapshot of the working state returned by instantiate and reseedState. K and V are clones of
   * the arrays that update rewrote, and both builders set reseed_counter to 1.
   */
  public class OutBlock {
    public byte[] K;
    public byte[] V;
    public int reseed_counter;

    protected OutBlock() {
      V = new byte[16];
    }
  }

  /**
   * Pad byte 0x80 and three zeros. derive writes them right after the seed, so the padding that
   * follows starts at inputLength + 12.
   */
  private final static byte[] marker = { (byte) 0x80, 0, 0, 0 };
  /**
   * Bytes 0x00 to 0x1f in order. derive takes the first outLength of them as its fixed CBC-MAC
   * key.
   */
  private final static byte[] sequence1 = { 0, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
    0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18,
    0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f };
  /**
   * Twelve zero bytes that fill S[4..16), after the 4-byte block index in derive.
   */
  private final static byte[] zero3 = new byte[12];

  CipherBlock cipher = null;
  private ZeroPadding padding = new ZeroPadding();

  /**
   * Encrypts successive values of vCPTR under vKey, rounding the work up to whole 16-byte blocks
   * and dropping the surplus. For example, bytesLen 20 pads to 32, runs two blocks and returns the
   * first 20 bytes. vCPTR is incremented in place before each block, so the caller's counter ends
   * advanced by the block count.
   */
  byte[] generateBytes(byte[] vKey, byte[] vCPTR, int bytesLen) throws Exception {
    byte[] preArray = new byte[0];
    byte[] vInputOfCipher = null;
    byte[] vDataFromCipher = null;
    byte[] vDataFromCipherTemp = new byte[bytesLen + (bytesLen % 16 == 0 ? 0 : 16 - bytesLen % 16)];
    byte[] out = new byte[bytesLen];
    int i;

    try {
      cipher.setKey(vKey);
    }
    catch (Exception e) {
      // A key the cipher rejects surfaces as a plain Exception with no cause attached.
      throw new Exception();
    }

    for (i = 0; i < vDataFromCipherTemp.length / 16; i++) {
      try {
        // Big-endian increment: the last byte is bumped, and the loop moves left only while a byte
        // wraps to zero, so ..00 ff becomes ..01 00.
        for (int j = vCPTR.length - 1; j >= 0; j--) {
          vCPTR[j]++;
          if ((vCPTR[j] & 0x000000ff) != 0)
            break;
          if (j == 0)
            vCPTR[vCPTR.length - 1]++;
        }

        // The cipher input is the counter array itself, not a copy.
        vInputOfCipher = vCPTR;

        vDataFromCipher = cipher.doFinal(vInputOfCipher);
        System.arraycopy(vDataFromCipher, 0, vDataFromCipherTemp, i << 4, 16);
      }
      catch (Exception e) {;
      }
      // identical consecutive output blocks are treated as a failure
      if (Bytes.areEqual(vDataFromCipher, preArray))
        throw new Exception();

      // Keeps a clone of the latest cipher output for the next comparison, so later writes cannot
      // alias it.
      if (vDataFromCipher != null)
        preArray = vDataFromCipher.clone();

    }

    System.arraycopy(vDataFromCipherTemp, 0, out, 0, out.length);

    return out;
  }

  /**
   * @return OutBlock
   */
  protected final CtrDrbgEngine.OutBlock instantiate(byte[] entropyA, byte[] nonce,
      byte[] personal, int securitySize) {

    // securitySize is in bits, so 128 gives a 16-byte key and a seed length of k.length + 16 = 32
    // bytes.
    byte[] k = new byte[securitySize / 8];
    byte[] v = new byte[16];

    for (int i = 0; i < k.length; i++) {
      k[i] = 0;
    }

    CtrDrbgEngine.OutBlock out = null;
    byte[] seedMaterial = null;

    byte[] entropyInput = new byte[k.length + 16];

    // Without a nonce no derivation runs. personal is truncated or zero-padded to the seed length,
    // so 40 bytes of personal against a 32-byte seed keeps the first 32.
    if (nonce == null) {
      if (personal == null) {
        for (int i = 0; i < entropyInput.length; i++) {
          entropyInput[i] = 0;
        }
      }
      else {
        if (personal.length == entropyInput.length) {
          System.arraycopy(personal, 0, entropyInput, 0, entropyInput.length);
        }
        else if (personal.length > entropyInput.length) {
          System.arraycopy(personal, 0, entropyInput, 0, entropyInput.length);
        }
        else if (personal.length < entropyInput.length) {
          System.arraycopy(personal, 0, entropyInput, 0, personal.length);
          for (int i = personal.length; i < entropyInput.length; i++)
            entropyInput[i] = 0;
        }
      }

      seedMaterial = new byte[entropyInput.length];
      // Only the first entropyA.length bytes are XORed and the rest stays zero. entropyA must
      // therefore be no longer than k.length + 16, or the index runs past seedMaterial.
      for (int i = 0; i < entropyA.length; i++) {
        seedMaterial[i] = (byte) (entropyA[i] ^ entropyInput[i]);
      }
    }
    else {
      // With a nonce, entropyA || nonce (|| personal when given) is condensed by derive to
      // k.length + 16 bytes.
      if (personal == null) {
        byte[] temp = new byte[entropyA.length + nonce.length];
        System.arraycopy(entropyA, 0, temp, 0, entropyA.length);
        System.arraycopy(nonce, 0, temp, entropyA.length, nonce.length);

        seedMaterial = derive(temp, k.length << 3);
      }
      else {
        byte[] temp = new byte[entropyA.length + nonce.length + personal.length];
        System.arraycopy(entropyA, 0, temp, 0, entropyA.length);
        System.arraycopy(nonce, 0, temp, entropyA.length, nonce.length);
        System.arraycopy(personal, 0, temp, entropyA.length + nonce.length, personal.length);

        seedMaterial = derive(temp, k.length << 3);
      }
    }

    out = new OutBlock();

    // update writes the new key and counter into k and v themselves, so the clones below must come
    // after this call.
    update(seedMaterial, k, v);

    out.K = k.clone();
    out.V = v.clone();
    out.reseed_counter = 1;

    return out;
  }

  /**
   * @return OutBlock
   */
  protected final CtrDrbgEngine.OutBlock reseedState(byte[] k, byte[] v, byte[] entropyInputA2,
      byte[] additionalInputA2, boolean useDerivation) {
    // k and v are changed in place by update, and the returned block holds copies. Without
    // derivation the input is XORed directly; with it, the input goes through derive.
    byte[] entropyInput = null;
    byte[] seedMaterial = null;

    CtrDrbgEngine.OutBlock out = null;

    if (useDerivation == false) {
      entropyInput = new byte[k.length + 16];

      // A missing additional input counts as all zeros. Otherwise it is truncated or zero-padded
      // to k.length + 16, like personal in instantiate.
      if (additionalInputA2 == null) {
        for (int i = 0; i < entropyInput.length; i++) {
          entropyInput[i] = 0;
        }
      }
      else {
        if (additionalInputA2.length == entropyInput.length) {
          System.arraycopy(additionalInputA2, 0, entropyInput, 0, entropyInput.length);
        }
        else if (additionalInputA2.length > entropyInput.length) {
          System.arraycopy(additionalInputA2, 0, entropyInput, 0, entropyInput.length);
        }
        else if (additionalInputA2.length < entropyInput.length) {
          System.arraycopy(additionalInputA2, 0, entropyInput, 0, additionalInputA2.length);
          for (int i = additionalInputA2.length; i < entropyInput.length; i++)
            entropyInput[i] = 0;
        }
      }

      seedMaterial = new byte[entropyInput.length];
      // The same length rule as in instantiate applies: entropyInputA2 longer than k.length + 16
      // overruns seedMaterial, and a shorter one leaves the tail zero.
      for (int i = 0; i < entropyInputA2.length; i++) {
        seedMaterial[i] = (byte) (entropyInputA2[i] ^ entropyInput[i]);
      }
    }
    else {
      byte[] temp = null;
      if (additionalInputA2 == null) {
        temp = entropyInputA2.clone();
      }
      else {
        temp = new byte[entropyInputA2.length + additionalInputA2.length];
        System.arraycopy(entropyInputA2, 0, temp, 0, entropyInputA2.length);
        System.arraycopy(additionalInputA2, 0, temp, entropyInputA2.length,
            additionalInputA2.length);
      }

      // Asks for k.length * 8 bits; derive returns k.length + 16 bytes, a key plus one block.
      seedMaterial = derive(temp, k.length << 3);
    }

    out = new OutBlock();
    update(seedMaterial, k, v);
    out.K = k.clone();
    out.V = v.clone();
    out.reseed_counter = 1;

    return out;
  }

  /**
   * CTR_DRBG update of K and V with the provided data.
   */
  void update(byte[] providedData, byte[] K, byte[] V) {
    byte[] temp = null;

    // A null input acts as an all-zero block of seed length, which leaves temp unchanged by the
    // XOR below.
    if (providedData == null) {
      providedData = new byte[K.length + 16];
      for (int i = 0; i < providedData.length; i++)
        providedData[i] = 0;
    }

    // Keys longer than 16 bytes need 48 bytes of keystream (a 32-byte K plus a 16-byte V), while a
    // 16-byte key needs only 32.
    if (K.length > 16)
      temp = new byte[48];
    else
      temp = new byte[32];

    try {
      cipher.setKey(K);
    }
    catch (Exception e) {;
    }
    // Each pass increments V before encrypting it, so the first counter encrypted is the old V
    // plus one.
    for (int i = 0; i < temp.length / 16; i++) {
      for (int j = V.length - 1; j >= 0; j--) {
        V[j]++;
        if ((V[j] & 0x000000ff) != 0)
          break;
        if (j == 0)
          V[V.length - 1]++;
      }
      try {
        byte[] returnedArray = cipher.doFinal(V);
        System.arraycopy(returnedArray, 0, temp, i << 4, 16);
      }
      catch (Exception e) {;
      }
    }

    // providedData must be no longer than temp. A seed of K.length + 16 bytes fits both sizes.
    for (int i = 0; i < providedData.length; i++) {
      temp[i] = (byte) (temp[i] ^ providedData[i]);
    }
    // The new K is the leading K.length bytes and the new V is the 16 after it, so with a 24-byte
    // key V comes from temp[24..40).
    System.arraycopy(temp, 0, K, 0, K.length);
    System.arraycopy(temp, K.length, V, 0, V.length);
  }

  /**
   * Block cipher derivation function.
   *
   * @return derived bytes, or null if the cipher fails
   */
  byte[] derive(byte[] seedA, int number_of_bits) {
    int i = 0;
    int inputLength = (seedA == null) ? 0 : seedA.length;
    int outLength = number_of_bits / 8;
    // Holds a 4-byte input length, a 4-byte output length, the seed and the 4-byte marker, rounded
    // up to 16 bytes: a 32-byte seed gives 44 bytes, padded to 48. i briefly holds (inputLength +
    // 12) % 16 and is reset by the loops below.
    byte[] temp = new byte[inputLength + 12
        + ((i = (inputLength + 12) % 16) == 0 ? 0 : 16 - i)];

    System.arraycopy(Bytes.toBytes(inputLength), 0, temp, 0, 4);
    // The encoded output length is outLength + 16, the key and V bytes together.
    byte[] length = Bytes.toBytes(outLength + 16);
    System.arraycopy(length, 0, temp, 4, length.length);
    if (inputLength == 0)
      System.arraycopy(marker, 0, temp, 8, marker.length);
    else {
      System.arraycopy(seedA, 0, temp, 8, inputLength);
      System.arraycopy(marker, 0, temp, inputLength + 8, marker.length);
    }

    // Padding is applied from offset inputLength + 12, just past the marker.
    padding.addPadding(temp, inputLength + 12);

    byte[] K = new byte[outLength];

    // number_of_bits may be at most 256, since sequence1 holds 32 bytes.
    System.arraycopy(sequence1, 0, K, 0, outLength);

    // S is a 16-byte block (4-byte index plus zero3) followed by temp, and cbcMac runs over all of
    // it.
    byte[] S = new byte[temp.length + 16];

    System.arraycopy(zero3, 0, S, 4, zero3.length);
    System.arraycopy(temp, 0, S, 16, temp.length);

    // Uses the same 32/48 split as update: outLength 16 needs two MAC blocks, and 24 or 32 need
    // three.
    temp = ((outLength) > 16) ? new byte[48] : new byte[32];

    for (i = 0; i < temp.length / 16; i++) {
      // Only the index in S[0..4) changes between passes, so each MAC differs by its block number.
      System.arraycopy(Bytes.toBytes(i), 0, S, 0, 4);
      byte[] returnedArray = cbcMac(K, S);

      System.arraycopy(returnedArray, 0, temp, i << 4, 16);
    }

    K = new byte[outLength];
    byte[] X = new byte[16];

    byte[] out = new byte[outLength + 16];
    // The MAC output splits into a new key of outLength bytes and a 16-byte start block X.
    System.arraycopy(temp, 0, K, 0, outLength);
    System.arraycopy(temp, outLength, X, 0, 16);

    try {
      cipher.setKey(K);
    }
    catch (Exception e) {
      return null;
    }

    // X is encrypted repeatedly, and each ciphertext both feeds the next step and fills temp. out
    // then keeps the first outLength + 16 bytes.
    for (i = 0; i < temp.length / 16; i++) {
      byte[] returnedArray;
      try {
        returnedArray = cipher.doFinal(X);
        System.arraycopy(returnedArray, 0, X, 0, 16);
        System.arraycopy(X, 0, temp, i << 4, 16);
      }
      catch (Exception e) {
        return null;
      }
    }

    System.arraycopy(temp, 0, out, 0, out.length);

    return out;
  }

  /**
   * CBC-MAC with a zero starting chain: each 16-byte block of string_data is XORed into the chain
   * and encrypted, and the final chain is the result. A tail shorter than 16 bytes would be
   * ignored; derive always passes a multiple of 16. Returns null if the cipher fails.
   */
  private byte[] cbcMac(byte[] vKey, byte[] string_data) {
    byte[] chain = new byte[16];
    byte[] temp = null;

    try {
      cipher.setKey(vKey);
    }
    catch (Exception e) {
      return null;
    }

    temp = new byte[16];

    for (int i = 0; i < string_data.length / 16; i++) {
      for (int j = 0; j < 16; j++) {
        temp[j] = (byte) (chain[j] ^ string_data[(i << 4) + j]);
      }
      try {
        byte[] returnedArray = cipher.doFinal(temp);
        System.arraycopy(returnedArray, 0, chain, 0, 16);
      }
      catch (Exception e) {
        return null;
      }
    }
    return chain;
  }
}
