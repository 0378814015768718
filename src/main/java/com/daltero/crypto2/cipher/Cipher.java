/*
 * Public final entry class combining CipherAbstract's static factory with CipherStateIF.
 */
package com.daltero.crypto2.cipher;

public final class Cipher extends CipherAbstract implements CipherStateIF{}
