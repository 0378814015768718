/*
 * ARIA in CFB mode with full 16-byte feedback. The block cipher only ever encrypts: it turns the
 * previous ciphertext block, or the IV for the first block, into a keystream that is XORed with
 * the data. Callers set the key, a 16-byte IV and a padding scheme before encrypt or decrypt. The
 * stored IV is cloned for each call and never advanced. Because the keystream is applied byte by
 * byte, input need not fill whole blocks when padding is NONE.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

final class AriaCFBmode extends ARIAEngine implements BlockModeIF {

  private PaddingIF padding = null;
  private byte[] iv = null;

  public AriaCFBmode() {
    super();
  }

  public AriaCFBmode(int ks) throws InvalidKeyException {
    super(ks);
  }

  public final String getAlgorithm() {
    return "ARIA_CFB128";
  }

  public final void setIV(byte[] ivb) throws InitialVectorException {
    if (ivb == null) {
      throw new InitialVectorException("IV Null Invalid");
    }
    if (ivb.length != 16) {
      throw new InitialVectorException("IV Length Invalid");
    }
    this.iv = ivb.clone();
  }

  public final byte[] getIV() {
    return iv;
  }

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
      this.padding = (PaddingIF) CipherAbstract.getInstance(padding);
    }catch (Exception e) {
      throw new BadPaddingException("Invalid Padding");
    }
  }

  public final void reset() {
    this.iv = null;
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
    // follow the key.
    super.setKeySize(key.length<<3);
    super.setKey(key);
    super.setupRoundKeys();
  }

  public final byte[] encrypt(byte[] input) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    int padCount=0;
    // With NONE the buffer is exactly the input length. Otherwise it is rounded up with at least
    // one pad byte, so 15 bytes gives 16 and 16 bytes gives 32.
    byte[] io = new byte[padding.getPaddingName().equalsIgnoreCase("NONE")?input.length: (1+input.length/16)<<4];
    System.arraycopy(input,0,io,0,input.length);
    if ((padCount=padding.addPadding(io,input.length))<0||padCount>16) {
      throw new BadPaddingException("Bad Block");
    }
    // Rounds up so that a short last block still gets a keystream block, so 20 bytes gives 2
    // blocks.
    int blockCount = (io.length+15)/16;
    byte[] ctxt = null;
    checkIv();
    byte iv_encrypted[] = this.iv.clone();
    byte iv_ciphered[] = new byte[16];
    for (int l=0; l<blockCount; l++) {
      ctxt = super.encryptBlock(iv_encrypted,0);
      // The length bound stops the XOR at the end of a short last block.
      for (int k=0; k<16 && (l<<4)+k<io.length; k++) {
        io[(l<<4)+k] ^= ctxt[k];
        // The ciphertext bytes become the next feedback value.
        iv_ciphered[k] = io[(l<<4)+k];
      }
      // After the first block both names refer to one array. That works because each block's
      // keystream is computed from it before the inner loop overwrites it.
      iv_encrypted = iv_ciphered;
    }
    return io;
  }

  public final byte[] decrypt(byte[] input) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    int padCount=0;
    byte[] pbuf = null;
    byte[] io = input.clone();
    int blockCount = (io.length+15)/16;
    checkIv();
    byte iv_encrypted[] = this.iv.clone();
    byte[] ctxt;
    byte iv_ciphered[] = new byte[16];
    for (int l=0; l<blockCount; l++) {
      // Decryption also calls encryptBlock, because CFB only uses the forward cipher to make its
      // keystream.
      ctxt = super.encryptBlock(iv_encrypted,0);
      for (int k=0; k<16 && (l<<4)+k<io.length; k++) {
        // The ciphertext byte is saved as feedback before it is replaced by plaintext.
        iv_ciphered[k] = io[(l<<4)+k];
        io[(l<<4)+k] ^= ctxt[k];
      }
      iv_encrypted = iv_ciphered;
    }
    padCount = padding.padCount(io);
    if (padCount<0||padCount>16) {
      throw new BadPaddingException("Bad Block");
    }

    if (padding.getPaddingName().equalsIgnoreCase("NONE")) {
      return io;
    }
    // io has the same length as input, so this keeps everything before the padCount pad bytes.
    pbuf = new byte[input.length-padCount];
    System.arraycopy(io,0,pbuf,0,pbuf.length);
    return pbuf;
  }
}
