/*
 * ARIA-CCM authenticated encryption, built on the inherited CCM engine with an ARIA ECB cipher
 * underneath. init supplies the key material, nonce and associated data, and setMode chooses
 * encryption or decryption. doFinal then runs the engine and records the tag. Encryption appends a
 * tag of the requested size to the ciphertext. Decryption splits that tag off, decrypts, and
 * compares it with the engine's computed mac, and valid reports the result.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

final class AriaCCM extends CCMEngine implements CipherCM {


  /**
   * Stays -1 until setMode is called, so calling doFinal first throws IllegalStateException.
   */
  private int operationMode = -1;
  private byte[] macCode=null;
  private int macSize = -1;
  /**
   * Cleared at each doFinal and set true only when a decryption tag matches.
   */
  private boolean validFlag = false;

  public AriaCCM() {
    // Every instance uses an ARIA ECB engine as its block cipher.
    this.cipher = new AriaECBmode();
  }

  /**
   * 사용하는 알고리즘 명을 반환한다.
   * @return String
   */
  public final String getAlgorithm() {
    return "ARIA-CCM";
  }

  /// <summary>
  /// CCM모드 내부 변수 초기화
  /// </summary>
  public final void init(byte[] password, Key wrappedKey) throws IllegalArgumentException {
    super.init(password,wrappedKey);
  }

  public final void init(Key key) throws IllegalArgumentException {
    super.init(key);
  }

  public final void init(byte[] key, byte[] nonce, byte[] aData) throws IllegalArgumentException {
    super.init(key,nonce,aData);
  }

  /**
   * This call's macSize replaces any earlier one and is kept for getMacSize.
   */
  public final byte[] doFinal(byte[] input, int macSize) throws InvalidKeyException {
    byte[] out ;
    this.validFlag=false;
    if (macSize<=0)
      throw new InvalidKeyException("Mac size must be at least 1 byte");

    this.macSize = macSize;

    if (this.operationMode==CipherStateIF.ENCRYPT_MODE) {
      // Output holds the ciphertext plus the tag, so 20 input bytes with an 8-byte tag give 28.
      // Null input counts as empty.
      out = new byte[(input==null?0:input.length)+this.macSize];
      this.macCode = new byte[this.macSize];

      try{
        super.encrypt(input,out, this.macSize);
      }catch(InvalidKeyException ex){
        throw ex;
      }
      // The tag is the last macSize bytes the engine wrote.
      System.arraycopy(out,(input==null?0:input.length),macCode,0,macCode.length);
    }else if (this.operationMode==CipherStateIF.DECRYPT_MODE) {

      this.validFlag=false;
      if ((input==null?0:input.length)<this.macSize)
        throw new InvalidKeyException("Input shorter than the mac size");
      // Input holds the ciphertext followed by the tag, so 28 bytes with macSize 8 give 20 bytes
      // of plaintext.
      out = new byte[(input==null?0:input.length)-this.macSize];
      this.macCode = new byte[macSize];

      if (input!=null) {
        System.arraycopy(input,input.length-macSize,macCode,0,macCode.length);
      }

      try {
        super.decrypt(input,out,this.macSize);
      }catch(InvalidKeyException ex){
        throw ex;
      }
      // The decrypted bytes are returned whether or not the tag matches, so callers must check
      // valid.
      this.validFlag = Bytes.areEqual(macCode,super.mac);
    }else {
      throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
    }
    return out;
  }

  public final byte[] doFinal(byte[] aad, byte[] input, int macSize) throws InvalidKeyException {
    // The aad is only authenticated: for this call it takes the place of the associated data
    // given to init, and the input alone goes through the single-buffer doFinal.
    byte[] initAad = super.associatedData;
    super.associatedData = aad;
    try {
      return doFinal(input,macSize);
    } finally {
      super.associatedData = initAad;
    }
  }

  public final byte[] getMacCode() {
    return macCode;
  }

  public final int getMacSize() {
    return macSize;
  }

  public final boolean valid() {
    return validFlag;
  }

  public final void keyReset() {
    // Clears key state through the engine's dispose.
    super.dispose();
  }

  public final void setMode(int opmode) throws IllegalStateException {
    if (opmode == CipherStateIF.ENCRYPT_MODE || opmode == CipherStateIF.DECRYPT_MODE) {
      this.operationMode = opmode;
    }else {
      throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
    }
  }
}
