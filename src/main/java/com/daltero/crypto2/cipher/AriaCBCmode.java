/*
 * ARIA in CBC mode over whole byte arrays. The caller sets a key, a 16-byte IV and a padding
 * scheme, then calls encrypt or decrypt. Each call pads or unpads the data and chains 16-byte
 * blocks through the inherited block encrypt and decrypt. Both calls work on a clone of the stored
 * IV, so every call starts its chain from the same IV until setIV or reset changes it. Padding
 * must be set first, since both calls dereference it.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

final class AriaCBCmode  extends ARIAEngine implements BlockModeIF {
  private PaddingIF padding = null;
  private byte[] iv = null;

  public AriaCBCmode() {
    super();
  }

  public AriaCBCmode(int ks) throws InvalidKeyException {
    super(ks);
  }

  public final String getAlgorithm() {
    return "ARIA_CBC";
  }

  public final void setIV(byte[] ivb) throws InitialVectorException {
    if (ivb == null) {
      throw new InitialVectorException("IV Null Invalid");
    }
    if (ivb.length != 16) {
      throw new InitialVectorException("IV Length Invalid");
    }
    // Stored as a copy, so later changes to the caller's array don't move the chain start.
    iv = ivb.clone();
  }

  public final byte[] getIV() {
    // Returns the stored array itself, not a copy.
    return iv;
  }

  /**
   * Checked at use time because reset sets iv back to null.
   */
  private void checkIv() throws InitialVectorException {
    if (iv == null) {
      throw new InitialVectorException("IV Null Invalid");
    }
    if (iv.length != 16) {
      throw new InitialVectorException("IV Length Invalid");
    }
  }

  public final void setPadding(PaddingIF padding) {
    this.padding = padding;
  }

  public final void setPadding(String padding) throws BadPaddingException {
    try {
      // Any failure to look up or cast the named scheme is reported as BadPaddingException.
      this.padding = (PaddingIF) CipherAbstract.getInstance(padding);
    }catch (Exception e) {
      throw new BadPaddingException("Invalid Padding");
    }
  }

  public final void reset() {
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
    // The size is given in bits before the key is stored, so a 16-byte key sets 128. Round keys
    // are set up only after the key is in place.
    super.setKeySize(key.length<<3);
    super.setKey(key);
    super.setupRoundKeys();
  }

  public final byte[] encrypt(byte[] input) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    int padCount=0;
    // Without padding the buffer is exactly the input length. Otherwise it is rounded up to the
    // next multiple of 16 with room for at least one pad byte, so 20 bytes gives 32 and 32 bytes
    // gives 48.
    byte[] io = new byte[padding.getPaddingName().equalsIgnoreCase("NONE")?input.length: (1+input.length/16)<<4];
    System.arraycopy(input,0,io,0,input.length);
    // Unpadded input that is not a whole number of blocks fails here, as does a pad count outside
    // 0 to 16.
    if ((padCount=padding.addPadding(io,input.length))<0||padCount>16||io.length%16!=0) {
      throw new BadPaddingException("Bad Block");
    }
    int blockCount = io.length/16;
    byte[] ctxt = null;
    checkIv();
    byte iv_encrypted[] = iv.clone();
    for(int l=0; l<blockCount; l++) {

      for (int k=0;k<16;k++) {
        // Each plaintext block is XORed into the previous ciphertext block, or into the IV for the
        // first block, before it is encrypted.
        iv_encrypted[k] = (byte)(iv_encrypted[k]^io[(l<<4)+k]);
      }
      try {
        ctxt = super.encryptBlock(iv_encrypted,0);
      }catch (Exception e) {
        // Any block-encryption failure is reported as a key problem.
        throw new InvalidKeyException("Key Setting");
      }
      iv_encrypted = ctxt;
      System.arraycopy(ctxt,0,io,l<<4,ctxt.length);
    }
    return io;
  }

  public final byte[] decrypt(byte[] input) throws InvalidKeyException, BadPaddingException, InitialVectorException {

    int padCount=0;
    byte[] pbuf = null;
    byte[] io = input.clone();
    int blockCount = io.length/16;
    checkIv();
    byte iv_encrypted[] = iv.clone();
    byte[] ctxt2;
    for(int l=0; l<blockCount; l++) {

      ctxt2 = super.decryptBlock(io,l<<4);
      for (int k=0;k<16;k++){
        ctxt2[k] = (byte)(ctxt2[k]^iv_encrypted[k]);
      }
      // The ciphertext block is saved as the next chaining value before the following copy
      // overwrites it with plaintext.
      System.arraycopy(io,l<<4,iv_encrypted,0,iv_encrypted.length);
      System.arraycopy(ctxt2,0,io,l<<4,ctxt2.length);
    }
    padCount = padding.padCount(io);
    // Input whose length is not a multiple of 16 is rejected here, after its whole blocks have
    // already been decrypted.
    if (padCount<0||padCount>16||io.length%16!=0) {
      throw new BadPaddingException("Bad Block");
    }

    if (padding.getPaddingName().equalsIgnoreCase("NONE")) {
      return io;
    }
    // Drops the padCount trailing pad bytes.
    pbuf = new byte[io.length-padCount];
    System.arraycopy(io,0,pbuf,0,pbuf.length);

    return pbuf;
  }
}
