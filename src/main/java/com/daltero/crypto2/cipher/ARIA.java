package com.daltero.crypto2.cipher;

/**
 * Start-up goes on only when initialization returns 0x6f. With no arguments retVal stays 0, so the
 * program stops here.
 */
class ARIA {
  public static void main(String[] args) {
    try {
      int retVal = 0;
      if (args.length > 0) {
         retVal = CipherState.initialize(args[0]);
      }
      if (retVal != 0x6f) {
        System.out.println("Cipher module initialize failure!");
        return;
      }
      if (CipherState.setModeState(100) == 0x3e9) {
        System.out.println("Appoval Operating mode setting failure!");
        return;
      }
      if (CipherState.modeState() == 100) {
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
