package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps values under a password. PBKDF2 derives a 16-byte ARIA key and a 16-byte IV, the value is
 * encrypted with ARIA/CBC/PKCS5Padding, and a MAC keyed by the password covers the ciphertext. The
 * encoded layout is the MAC, a 32-byte salt, a 4-byte iteration count, then the ciphertext.
 */
final class KeyGenUtil
{
	/**
	* Verifies the wrapped key with the password, decrypts its random value
	* and wraps that value again with newPassword.
	* @param password byte[] Password
	* @param newPassword byte[] Password used to wrap the random value again
	* @param wrappedKey SecretKey, MAC, salt, iteration count and encrypted random value
	* @param pbkdf2Impl PBKDF2 implementation
	* @return SecretKey, the key wrapped again, or null on failure
	* @throws InvalidKeyException
	*/
	public static SecretKeySpec generateKey(byte[] password, byte[] newPassword, SecretKey wrappedKey, PBKDF2WithShaIF pbkdf2Impl)
													throws InvalidKeyException  {

		byte[] encodedKey = wrappedKey.getEncoded();
		
		// These field widths must match what the wrapping generateKey writes: the MAC length of
		// the same implementation, then SaltLength, then 4 bytes.
		byte[] mac = new byte[pbkdf2Impl.getMac().getMacLength()];

		System.arraycopy(encodedKey, 0, mac, 0, mac.length);
		
		byte[] salt = new byte[SaltLength];

		System.arraycopy(encodedKey, mac.length, salt, 0, salt.length);

		byte[] _iterationCount = new byte[4];	// Integer Length
		
		System.arraycopy(encodedKey, mac.length+salt.length, _iterationCount, 0, _iterationCount.length);
		
		// The remainder is the ciphertext. For example, a 116-byte key with a 32-byte MAC leaves
		// 116-32-32-4 = 48 bytes.
		byte[] R = new byte[encodedKey.length-mac.length-salt.length - _iterationCount.length];
		
		System.arraycopy(encodedKey, mac.length+salt.length+_iterationCount.length, R, 0, R.length);

		// The MAC is checked before any key derivation or decryption, so a wrong password fails
		// first.
		if (verifyMac(pbkdf2Impl.getMac(),password,R,mac) == false) {
		
			throw new InvalidKeyException("Invalid Password");
		}
	
		byte[] cipherKey = new byte[16];
		
		byte[] iv = new byte[IVLength];

		byte[] derived = null;
		
		try {
		
			// 16 + 16 = 32 bytes are derived. The first 16 become the cipher key and the next 16
			// become the IV.
			derived = deriveKeyMaterial(pbkdf2Impl,password,salt, cipherKey.length + iv.length);

		} catch (Exception e)
		{
			return null;
		}

		System.arraycopy(derived, 0, cipherKey, 0, cipherKey.length);

		System.arraycopy(derived, cipherKey.length, iv, 0, iv.length);
	
		try {
	
			byte[] value = decryptBlock(cipherKey,iv,R);
	
			// The decrypted value is wrapped again with newPassword as the password, under the
			// original salt and algorithm name.
			return generateKey(newPassword,pbkdf2Impl,wrappedKey.getAlgorithm(),value, salt);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	* Verifies the wrapped key with the password and decrypts its random value.
	* @param password byte[] Password
	* @param wrappedKey SecretKey, MAC, salt, iteration count and encrypted random value
	* @return byte[], Random Value
	* @throws InvalidKeyException
	* @throws InvalidAlgorithmParameterException
	*/
	public static byte[] getRValue(byte[] password, SecretKey wrappedKey)
									throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		PBKDF2WithShaIF pbkdf2WithShaX = null;
		
		// The hash is chosen from the key's algorithm name, compared upper-cased. SHA-224 is
		// accepted here as well.
		if (wrappedKey.getAlgorithm().toUpperCase().startsWith("PBKDF2WITHSHA224AND")) pbkdf2WithShaX = new PBKDF2WithSha224();
		else if (wrappedKey.getAlgorithm().toUpperCase().startsWith("PBKDF2WITHSHA256AND")) pbkdf2WithShaX = new PBKDF2WithSha256();
		else if (wrappedKey.getAlgorithm().toUpperCase().startsWith("PBKDF2WITHSHA384AND")) pbkdf2WithShaX = new PBKDF2WithSha384();	
		else if (wrappedKey.getAlgorithm().toUpperCase().startsWith("PBKDF2WITHSHA512AND")) pbkdf2WithShaX = new PBKDF2WithSha512();	

		byte[] encodedKey = wrappedKey.getEncoded();
		
		byte[] mac = null;
		
		if (pbkdf2WithShaX != null) mac = new byte[pbkdf2WithShaX.getMac().getMacLength()];
					
		if (mac != null) System.arraycopy(encodedKey, 0, mac, 0, mac.length);
					
		byte[] salt = new byte[SaltLength];
			
		if (mac != null) System.arraycopy(encodedKey, mac.length, salt, 0, salt.length);

		byte[] _iterationCount = new byte[4];	
		
		if (mac != null) System.arraycopy(encodedKey, mac.length+salt.length, _iterationCount, 0, _iterationCount.length);
		
		int iterationCount = Bytes.toInt(_iterationCount);
		
		byte[] R = null;
		
		if (mac != null) R = new byte[encodedKey.length-mac.length-salt.length - _iterationCount.length];
		
		if (mac != null) System.arraycopy(encodedKey, mac.length+salt.length+_iterationCount.length, R, 0, R.length);

		// Only the fixed count of 2048 is accepted, and it is checked before the MAC.
		if (iterationCount != KeyGenUtil.iterationCount) {
		
			throw new InvalidKeyException("Invalid iterationCount");
		}

		// CBC with PKCS5 padding always yields whole 16-byte blocks, so any other length is
		// rejected.
		if (R != null && (R.length % IVLength) != 0) {
			
			throw new InvalidKeyException("Invalid R Value");
		}	
	
		if (R != null && verifyMac(pbkdf2WithShaX.getMac(),password,R,mac) == false) {
			
			throw new InvalidKeyException("Invalid Password");
		}
	
		byte[] cipherKey = new byte[16];
		
		byte[] iv = new byte[IVLength];

		byte[] derived = null;
		
		try {
		
			derived = deriveKeyMaterial(pbkdf2WithShaX, password,salt, cipherKey.length + iv.length);

		} catch (Exception e)
		{
			throw new InvalidKeyException("Invalid Password");
		}

		System.arraycopy(derived, 0, cipherKey, 0, cipherKey.length);

		System.arraycopy(derived, cipherKey.length, iv, 0, iv.length);
	
		try {
	
			return decryptBlock(cipherKey,iv,R);

		}
		catch (Exception e)
		{	
			throw new InvalidKeyException("Invalid Password");
		}
	}
	
	/**
	* Wraps a value with the password.
	* @param password byte[] Password
	* @param pbkdf2Impl PBKDF2 implementation
	* @param algorithm String
	* @param data Value to be wrapped
	* @param salt Salt
	* @return SecretKey, containing MAC, salt, iteration count and encrypted value, or null on failure
	*/
	public static SecretKeySpec generateKey(byte[] password, PBKDF2WithShaIF pbkdf2Impl, String algorithm,byte[] data, byte[] salt) {

		try {
		
			byte[] cipherKey = new byte[16];
		
			byte[] iv = new byte[IVLength];

			byte[] derived = null;
			
			// The key and IV come from one PBKDF2 output. Changing either length changes the
			// split, and existing wrapped keys can no longer be read.
			derived = deriveKeyMaterial(pbkdf2Impl,password,salt, cipherKey.length + iv.length);

			System.arraycopy(derived, 0, cipherKey, 0, cipherKey.length);

			System.arraycopy(derived, cipherKey.length, iv, 0, iv.length);
		
			CipherBlock c;
			
			c = (CipherBlock) Cipher.getInstance("ARIA/CBC/PKCS5Padding");
			c.setKey(cipherKey, iv);
			// Mode 1 encrypts here, and decryptBlock uses mode 0 to reverse it.
			c.setMode(CipherState.ENCRYPT_MODE);
			byte[] R = c.doFinal(data);

			// This is encrypt-then-MAC with the password as the MAC key, and readers verify it
			// before decrypting.
			byte[] mac = computeMac(pbkdf2Impl.getMac(), password, R);

			// For example, 33 bytes of data pad to 48. With a 32-byte MAC the result is 32+32+4+48
			// = 116 bytes.
			byte[] wrapped = new byte[mac.length+salt.length+4+R.length];

			System.arraycopy(mac,0,wrapped,0,mac.length);
				
			System.arraycopy(salt,0,wrapped,mac.length,salt.length);
		
			System.arraycopy(Bytes.toBytes(iterationCount),0,wrapped,mac.length+salt.length,4);
		
			System.arraycopy(R,0,wrapped,mac.length+salt.length+4,R.length);

			return new SecretKeySpec(wrapped, algorithm);
			
		} catch (java.lang.RuntimeException ex)
		{
			return null;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	
	/**
	* Iteration Count
	*/
	private final static int iterationCount = 2048;
	/**
	* Specifies the length of the initialization vector in bytes
	*/
	private final static int IVLength = 16;
	/**
	* Specifies the length of the salt in bytes
	*/
	private final static int SaltLength = 32;

	private static byte[] decryptBlock(byte[] key, byte[] iv,byte[] c)
				throws InvalidKeyException, InitialVectorException, BadPaddingException, InvalidAlgorithmParameterException {
		
		CipherBlock d;
			
		d = (CipherBlock) Cipher.getInstance("ARIA/CBC/PKCS5Padding");
		d.setKey(key, iv);
		d.setMode(CipherState.DECRYPT_MODE);

		return d.doFinal(c);
	}
	
	private static byte[] deriveKeyMaterial(PBKDF2WithShaIF pbkdf2Impl, byte[] password, byte[] salt, int keylen)
										throws NoSuchAlgorithmException, InvalidKeyException
	{
		return pbkdf2Impl.doFinal(password, salt, iterationCount, keylen);
	}
	
	private static byte[] computeMac(Mac mac, byte[] key,byte[] data)
	{
		try {
		
			mac.init(key);

			return mac.doFinal(data);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	private static boolean verifyMac(Mac mac, byte[] key,byte[] data,byte[] hash)
	{
		return mac.verify(key,data,hash);
	}
}
