/*
 * ARIA in counter mode. A 16-byte counter starts as a copy of the stored IV, is encrypted with the
 * forward block cipher for each block, and the result is XORed into the data, so encrypt and
 * decrypt do the same keystream work. Callers set the key, IV and padding before either call. Each
 * call starts again from the stored IV. Data need not fill whole blocks, since the last keystream
 * block is used only as far as the data reaches.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

final class AriaCTRmode extends ARIAEngine implements BlockModeIF {
  private PaddingIF padding = null;
  private byte[] iv = null;

  public AriaCTRmode() {
    super();
  }

  public AriaCTRmode(int ks) throws InvalidKeyException {
    super(ks);
  }

  public final String getAlgorithm() {
    return "ARIA_CTR";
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
    // one pad byte, so 20 bytes gives 32.
    byte[] io = new byte[padding.getPaddingName().equalsIgnoreCase("NONE")?input.length: (1+input.length/16)<<4];
    System.arraycopy(input,0,io,0,input.length);
    if ((padCount=padding.addPadding(io,input.length))<0||padCount>16) {
      throw new BadPaddingException("Bad Block");
    }
    int ctrIdx = 0;
    // Rounds up so that a short last block still gets keystream, so 20 bytes gives 2 blocks.
    int blockCount = (io.length+15)/16;
    byte[] ctxt = null;
    checkIv();
    byte counter[] = iv.clone();
    for(int l=0; l<blockCount; l++){
      // 이전 데이터 변수 counter에 대해 ECB 모드로 암호화
      ctxt = super.encryptBlock(counter,0);

      // 이전 데이터 암호화 결과 ctxt 와 평문을 XOR
      for(int k=0; k<ctxt.length && ctrIdx<io.length; k++) {
        // ctrIdx runs across blocks and stops the XOR at the end of the data.
        io[ctrIdx++] ^= ctxt[k];
      }

      // Counter 증가
      for(int c=counter.length-1; c>=0; c--) {
        // The counter is treated as big-endian and incremented from its last byte. A byte that
        // wraps to zero carries into the byte before it, so ...00 FF becomes ...01 00.
        counter[c]++;
        if((counter[c] & 0xff) != 0)
          break;
          if (c == 0)
            counter[counter.length-1]++;
      }
    }
    return io;
  }

  public final byte[] decrypt(byte[] input) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    int padCount=0;
    byte[] pbuf = null;
    byte[] io = input.clone();

    // ip starts as zeros, so XORing keystream and ciphertext into it leaves exactly their XOR,
    // which is the plaintext.
    byte[] ip = new byte[io.length];
    int ipIdx=0,ioIdx=0;
    int blockCount = (io.length+15)/16;
    checkIv();
    byte counter[] = iv.clone();
    byte[] ctxt;

    for(int l=0; l<blockCount; l++) {
      ctxt = super.encryptBlock(counter,0);

      for (int k=0; k<16 && ipIdx<ip.length; k++) {
        ip[ipIdx++] ^= ctxt[k] ^ io[ioIdx++];
      }

      for (int c=counter.length-1;c>=0;c--) {
        counter[c]++;
        if ((counter[c] & 0xff)!=0)
          break;
        if (c == 0)
          counter[counter.length-1]++;
      }
    }
    // The pad count is read from the recovered plaintext, not from the ciphertext.
    padCount = padding.padCount(ip);
    if (padCount<0||padCount>16) {
      throw new BadPaddingException("Bad Block");
    }

    if (padding.getPaddingName().equalsIgnoreCase("NONE")) {
      return ip;
    }
    // Keeps the bytes before the padding, so 32 bytes with 12 pad bytes return 20.
    pbuf = new byte[io.length-padCount];
    System.arraycopy(ip,0,pbuf,0,pbuf.length);
    return pbuf;
  }
}
