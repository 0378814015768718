package com.daltero.crypto2.cipher;

/**
 * Start-up goes on only when initialization returns CIPHER_START. With no arguments retVal stays 0, so the
 * program stops here.
 */
class ARIA {
  public static void main(String[] args) {
    try {
      int retVal = 0;
      if (args.length > 0) {
         retVal = CipherState.initialize(args[0]);
      }
      if (retVal != CipherState.CIPHER_START) {
        System.out.println("Cipher module initialize failure!");
        return;
      }
      if (CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL) == CipherState.CIPHER_ERROR_1001) {
        System.out.println("Appoval Operating mode setting failure!");
        return;
      }
      if (CipherState.modeState() == CipherState.CIPHER_MODE_APPROVAL) {
        System.out.println("Approval Mode!");
      }
      else {
        System.out.println("General Mode!");
        return;
      }
      // TEST..
      com.daltero.crypto2.cipher.ARIAEngine.ARIA_test();
    }catch (Exception e) {
      System.out.println(e);
      return;
    }
  }

}
