/*
 * Contract for a deterministic random bit generator: instantiate it with optional entropy, nonce
 * and personalization, draw bytes with optional additional or fresh entropy input, and reseed it.
 * Input-taking methods may reject arguments with IllegalArgumentException.
 */
package com.daltero.crypto2.cipher;

public interface DRBG {

  public String getAlgorithm();

  public int getSecureKeySize();

  public void Instantiate();

  public void Instantiate(byte[] entropyInput, byte[] nonce, byte[] personalization) throws IllegalArgumentException;

  public byte[] nextBytes(int numberOfRequestedBytes) throws IllegalArgumentException;

  public void nextBytes(byte[] bytes) throws IllegalArgumentException;

  public byte[] nextBytes(byte[] additionalInput, int numberOfRequestedBytes) throws IllegalArgumentException;

  public byte[] nextBytes(byte[] entropyInput, byte[] additionalInput, int numberOfRequestedBytes) throws IllegalArgumentException;

  public void reSeed();

  public void reSeed(byte[] entropyInput, byte[] additionalInput) throws IllegalArgumentException;
}
