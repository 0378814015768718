/*
 * Shared constants: direction values, module start and stop states, operating modes, and result
 * codes, inherited by implementing classes.
 */
package com.daltero.crypto2.cipher;

interface CipherStateIF {
      int DECRYPT_MODE  = 0;
      int ENCRYPT_MODE  = 1;

      int CIPHER_START = 111;
      int CIPHER_STOP  = 110;


      int CIPHER_MODE_APPROVAL = 100;
      int CIPHER_MODE_GENERAL  = 101;
      int CIPHER_MODE_NONE     = 0;


      int CIPHER_ERROR_NONE = 1000;        // 에러가 발생하지 않았음을 알리기위함.
      int CIPHER_ERROR_1001 = 1001;
}
