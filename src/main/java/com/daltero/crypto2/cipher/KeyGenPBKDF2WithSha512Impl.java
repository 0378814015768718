package com.daltero.crypto2.cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key generator for names starting with "PBKDF2WithSha512And". It builds a value with a leading
 * magic byte, and KeyGenUtil wraps it under a password using PBKDF2 over SHA-512.
 */
final class KeyGenPBKDF2WithSha512Impl implements KeyGeneratorIF {

	private String algorithm = "PBKDF2WithSha512And";
	
	private SecretKeySpec generatedKey = null;
	
	private PBKDF2WithShaIF pbkdf2Impl = null;
	
	
	/**
	* Creates the key generator with its PBKDF2 with SHA-512 implementation.
	*/
	public KeyGenPBKDF2WithSha512Impl()	{
		
		this.pbkdf2Impl = new PBKDF2WithSha512();

	}
	

	/**
	* Set the key generator algorithm
	* @param algorithm, the key generator algorithm to be bound to the key generator instance
	*/
	public final void init(String algorithm) {
		// The name is not checked here. The generateKey overloads reject names without the prefix,
		// comparing case-insensitively.
		this.algorithm = algorithm;
	}

	
	/**
	* Not Supported by this key generator implementation
	* @param keysize
	* @return null.
	*/
	public final SecretKey generateKey(int keysize) {
		
		return null;
	}
	
	
	/**
	* Generates a new random key and wraps it with the password.
	* @param password, the password used to wrap the key
	* @param keysize, Number of random key bytes to be generated
	* @return Key, the wrapped key
	*/
	public final SecretKey generateKey(byte[] password, int keysize) {
		
		// Case-insensitive prefix check. Any other name ends the call before the DRBG is used.
		if (this.algorithm.toLowerCase().startsWith("PBKDF2WithSha512And".toLowerCase()) == false) {
			
			return null; // Failure
		}
		
		String algorithm = null;
			
		// 19 is the length of "PBKDF2WithSha512And", so "PBKDF2WithSha512AndX" yields "X". That
		// suffix and keysize select the magic code.
		algorithm = this.algorithm.substring(19,this.algorithm.length());
		
		// This is 32 bytes to match KeyGenUtil.SaltLength. It becomes the salt stored in the
		// wrapped key, and readers take exactly 32 bytes after the MAC.
		byte[] salt = new byte[32];
		
		DRBG drbg = null;

		// If getInstance throws, there is no random salt and the call fails.
		try {

			drbg = (DRBG) CipherAbstract.getInstance("ARIA128_CTR_DRBG");

			drbg.nextBytes(salt);

		}
		catch (InvalidAlgorithmParameterException e)
		{
			return null; // Failure, no random salt
		}
		
		byte[] secretKey = null;

		// The int code is narrowed to a byte. Every listed case is below 128, so none changes
		// sign.
		byte magicCode = (byte)KeyGeneratorImpl.getMagicCode(keysize,algorithm);
		
		switch ( magicCode ) {
			
			case MAGIC_ARIA_128:
			case MAGIC_ARIA_192:	
			case MAGIC_ARIA_256:
			case MAGIC_SEED_128:
				{
					// The layout is the magic byte, the key bytes, then 16 more bytes. For
					// example, keysize 16 gives 33 bytes.
					secretKey = new byte[1 + keysize + 16];

					secretKey[0] = magicCode;
					
					byte[] random = null;
					
					random = (drbg == null ? null : drbg.nextBytes(keysize+16));
					
					if (random != null) System.arraycopy(random, 0, secretKey, 1, keysize+16);
				
					break;
				}
			
			case MAGIC_HMAC:
			case MAGIC_ARIA_CMAC_128:	
			case MAGIC_ARIA_CMAC_192:
			case MAGIC_ARIA_CMAC_256:
			case MAGIC_SEED_CMAC_128:
				{
					// The layout is the magic byte followed by exactly keysize bytes.
					secretKey = new byte[1 + keysize];

					secretKey[0] = magicCode;

					byte[] random = null;
					
					random = (drbg == null ? null : drbg.nextBytes(keysize));
					
					if (random != null) System.arraycopy(random, 0, secretKey, 1, keysize);
				
					break;
				}
					
					
			case MAGIC_ARIA_CCM_128:
			case MAGIC_ARIA_CCM_192:	
			case MAGIC_ARIA_CCM_256:
			case MAGIC_SEED_CCM_128:	
			case MAGIC_ARIA_GCM_128:
			case MAGIC_ARIA_GCM_192:	
			case MAGIC_ARIA_GCM_256:
			case MAGIC_SEED_GCM_128:	
				
					// The order is the magic byte, length-prefixed key bytes, a length-prefixed
					// 12-byte field, then a length-prefixed 32-byte field. The three-argument
					// overload splits R in the same order.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					try {
						
						baos.write(magicCode);
						
						Bytes.writeLength(baos, keysize);	
						
						byte[] random = null;	
						
						random = (drbg == null ? null : drbg.nextBytes(keysize));
						
						if (random != null) baos.write(random);
						
						if (drbg != null) {
						
								Bytes.writeLength(baos, 12);
							
								baos.write(drbg.nextBytes(12));

								Bytes.writeLength(baos, 32);
							
								baos.write(drbg.nextBytes(32));
						}
						
						secretKey = baos.toByteArray();
						
						baos.close();
						
					} catch (IOException e) {

					}
					
					break;
			
			
			// Unlisted codes leave secretKey null, and it is passed on as is.
			default:
			
				break;
		}	
		
	
		try {
			
			// salt holds the DRBG bytes drawn above. KeyGenUtil.generateKey returns null if wrapping
			// throws.
			this.generatedKey = KeyGenUtil.generateKey(password, this.pbkdf2Impl, this.algorithm, secretKey,salt);
			
		} catch (Exception e) {
			this.generatedKey = null;
		}
		
		return this.generatedKey;
	}

	
	/**
	* Wraps the given random value with the password.
	* @param password, the password used to wrap the key
	* @param keysize, Number of random key bytes contained in R
	* @param R, Random Value
	* @return Key, the wrapped key
	*/
	public final SecretKey generateKey(byte[] password, int keysize, byte[] R) {
		
		if (this.algorithm.toLowerCase().startsWith("PBKDF2WithSha512And".toLowerCase()) == false) {
			
			return null; // Failure
		}
		
		String algorithm = null;
			
		algorithm = this.algorithm.substring(19,this.algorithm.length());
		
		byte[] salt = new byte[32];
		
		DRBG drbg = null;

		try {

			drbg = (DRBG) CipherAbstract.getInstance("ARIA128_CTR_DRBG");

			drbg.nextBytes(salt);

		}
		catch (InvalidAlgorithmParameterException e)
		{
			return null; // Failure, no random salt
		}
		
		byte[] secretKey = null;

		byte magicCode = (byte)KeyGeneratorImpl.getMagicCode(keysize,algorithm);
		
		switch ( magicCode ) {
			
			case MAGIC_ARIA_128:
			case MAGIC_ARIA_192:	
			case MAGIC_ARIA_256:
			case MAGIC_SEED_128:
				
					// R must hold the key bytes plus 16. A wrong length leaves secretKey null.
					if (R.length != keysize+16) {
						
						break;
					}
					
					secretKey = new byte[1 + keysize + 16];

					secretKey[0] = magicCode;

					if (R != null) System.arraycopy(R, 0, secretKey, 1, keysize+16);
				
				break;
			
			case MAGIC_HMAC:
			case MAGIC_ARIA_CMAC_128:	
			case MAGIC_ARIA_CMAC_192:
			case MAGIC_ARIA_CMAC_256:
			case MAGIC_SEED_CMAC_128:
			
					// R must hold exactly keysize bytes.
					if (R.length != keysize) {
						
						break;
					}
				
					secretKey = new byte[1 + keysize];

					secretKey[0] = magicCode;

					if (R != null) System.arraycopy(R, 0, secretKey, 1, keysize);
				
				break;
			
			case MAGIC_ARIA_CCM_128:
			case MAGIC_ARIA_CCM_192:	
			case MAGIC_ARIA_CCM_256:
			case MAGIC_SEED_CCM_128:	
			case MAGIC_ARIA_GCM_128:
			case MAGIC_ARIA_GCM_192:	
			case MAGIC_ARIA_GCM_256:
			case MAGIC_SEED_GCM_128:	
					
					// R is read as keysize key bytes, then 12 bytes, then 32 bytes. For example,
					// keysize 16 needs 60 bytes.
					if (R.length != keysize+12+32) {
						
						break;
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
					try {
						
						baos.write(magicCode);
						
						Bytes.writeLength(baos, keysize);	
						
						if (R != null) baos.write(R, 0, keysize);
						
						Bytes.writeLength(baos, 12);
						
						baos.write(R, keysize, 12);

						Bytes.writeLength(baos, 32);
						
						baos.write(R, keysize+12, 32);

						secretKey = baos.toByteArray();
						
						baos.close();
						
					} catch (IOException e) {

					}
					
					break;
			
			default:
			
				break;
		}	

	
		try {
			
			this.generatedKey = KeyGenUtil.generateKey(password, this.pbkdf2Impl, this.algorithm, secretKey,salt);
			
		} catch (Exception e) {
			this.generatedKey = null;
		}
		
		return this.generatedKey;
	}

	
	/**
	* Verifies the wrapped key with the password and wraps its random value again with newPassword.
	* @param password byte[] Password
	* @param newPassword byte[] Password used to wrap the random value again
	* @param wrappedKey SecretKey, the wrapped key
	* @return SecretKey, the key wrapped again
	* @throws InvalidKeyException
	*/
	public final SecretKey generateKey(byte[] password, byte[] newPassword, SecretKey wrappedKey)
														throws InvalidKeyException {

		// The password must match the stored MAC, otherwise InvalidKeyException is thrown. The new
		// wrap reuses the stored salt.
		this.generatedKey = KeyGenUtil.generateKey(password,newPassword, wrappedKey, this.pbkdf2Impl);

		return this.generatedKey;
	}


	/**
	* Get the PBKDF2 implementation used by this key generator.
	* @return pbkdf2Impl
	*/
	public final PBKDF2WithShaIF getPBKDF2WithShaIF() {
		
		return this.pbkdf2Impl;
	}
	
}
