package com.daltero.crypto2.cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives secret keys with PBKDF2 over SHA-224. The target cipher name is whatever follows the
 * prefix "PBKDF2WithSha224And" in the name given to init.
 */
final class KeyGenPBKDF2WithSha224Impl implements KeyGeneratorIF{
	
	/**
	 * Until init is called, the suffix after the prefix is empty.
	 */
	private String algorithm = "PBKDF2WithSha224And";

	/** Secret key spec. */
	private SecretKeySpec generatedKey = null;

	/** PBKDF2 implementation. */
	private PBKDF2WithShaIF pbkdf2Impl = null;
	
	public KeyGenPBKDF2WithSha224Impl() {
		super();
		pbkdf2Impl = new PBKDF2WithSha224();
	}

	/**
	 * Initialization with an algorithm name.
	 * 
	 * @param algo
	 *            an algorithm name of the secret key.
	 */
	public final void init(String algo) {
		algorithm = algo;
	}

	/**
	 * Not supported by this generator.
	 *
	 * @param keysize
	 *            a size of the key.
	 * @return always null.
	 */
	public final SecretKey generateKey(int keysize) {
		return  null;
	}

	/**
	 * Generates a secret key using PBKDF2 algorithm.
	 *
	 * @param password
	 *            the password used to wrap the key.
	 *
	 * @return a secret key based on user input information.
	 */
	public final SecretKey generateKey(byte[] password, int keysize) {
		// The prefix check ignores case; names without the prefix are not handled here.
		if (!algorithm.toLowerCase().startsWith("PBKDF2WithSha224And".toLowerCase())) {
			return null;
		}

		// 19 is the length of "PBKDF2WithSha224And", so "PBKDF2WithSha224AndXYZ" yields "XYZ".
		String algo = algorithm.substring(19, algorithm.length());

		/* 256-bit random value from the DRBG */
		DRBG drbg = null;
		// These 32 DRBG bytes go to KeyGenUtil as the salt, next to the material.
		byte[] salt = new byte[32];
		try {
			drbg = (DRBG) CipherAbstract.getInstance("ARIA128_CTR_DRBG");
			drbg.nextBytes(salt);
		} catch (InvalidAlgorithmParameterException iape) {
			return null; // Failure, no random salt
		}

		byte[] material = null;
		byte[] random;
		// The material uses the same layouts as KeyAgreementDH: the code byte and keysize bytes,
		// the code byte and keysize + 16 bytes, or length-prefixed fields of keysize, 12 and 32
		// bytes.
		byte magic = (byte) KeyGeneratorImpl.getMagicCode(keysize, algo);

		switch (magic) {
		case MAGIC_HMAC:
		case MAGIC_ARIA_CMAC_128:
		case MAGIC_ARIA_CMAC_192:
		case MAGIC_ARIA_CMAC_256:
		case MAGIC_SEED_CMAC_128:
			material = new byte[keysize + 1];
			material[0] = magic;
			random = drbg == null ? null : drbg.nextBytes(keysize);
			if (random != null) {
				System.arraycopy(random, 0, material, 1, keysize);
			}
			break;

		case MAGIC_ARIA_128:
		case MAGIC_ARIA_192:
		case MAGIC_ARIA_256:
		case MAGIC_SEED_128:
			material = new byte[keysize + 1 + 16];
			material[0] = magic;
			random = drbg == null ? null : drbg.nextBytes(keysize + 16);
			if (random != null) {
				System.arraycopy(random, 0, material, 1, keysize + 16);
			}
			break;

		case MAGIC_ARIA_CCM_128:
		case MAGIC_ARIA_CCM_192:
		case MAGIC_ARIA_CCM_256:
		case MAGIC_SEED_CCM_128:
		case MAGIC_ARIA_GCM_128:
		case MAGIC_ARIA_GCM_192:
		case MAGIC_ARIA_GCM_256:
		case MAGIC_SEED_GCM_128:
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				os.write(magic);
				Bytes.writeLength(os, keysize);
				random = drbg == null ? null : drbg.nextBytes(keysize);
				if (random != null) {
					os.write(random);
				}

				if (drbg != null) {
					Bytes.writeLength(os, 12);
					os.write(drbg.nextBytes(12));

					Bytes.writeLength(os, 32);
					os.write(drbg.nextBytes(32));
				}
				material = os.toByteArray();
				os.close();
			} catch (IOException ioe) {
				// ignore.
			}
			break;

		// An unknown code leaves material null for KeyGenUtil.
		default:
		}

		try {
			generatedKey = KeyGenUtil.generateKey(password, pbkdf2Impl, algorithm, material, salt);
		} catch (Exception ex) {
			generatedKey = null;
		}

		return generatedKey;
	}
	
	/**
	 * Generates secret key using PBKDF with a given parameter and a cipher
	 * algorithm.
	 *
	 * @param password
	 *            the password used to wrap the key.
	 * @param keysize
	 *            the size of the key.
	 * @param keyMaterial
	 *            keyMaterial for generating a secret key
	 *
	 * @return a secret key.
	 */

	public final SecretKey generateKey(byte[] password, int keysize, byte[] keyMaterial) {
		if (!algorithm.toLowerCase().startsWith("PBKDF2WithSha224And".toLowerCase())) {
			return null;
		}

		String algo = algorithm.substring(19, algorithm.length());

		/* 256-bit random value from the DRBG */
		byte[] salt = new byte[32];
		try {
			DRBG drbg = null;
			drbg = (DRBG) CipherAbstract.getInstance("ARIA128_CTR_DRBG");
			drbg.nextBytes(salt);
		} catch (InvalidAlgorithmParameterException iape) {
			return null; // Failure, no random salt
		}

		byte[] material = null;
		byte magic = (byte) KeyGeneratorImpl.getMagicCode(keysize, algo);

		switch (magic) {
		case MAGIC_HMAC:
		case MAGIC_ARIA_CMAC_128:
		case MAGIC_ARIA_CMAC_192:
		case MAGIC_ARIA_CMAC_256:
		case MAGIC_SEED_CMAC_128:
			// keyMaterial must be exactly keysize bytes here, keysize + 16 in the next group, or
			// keysize + 44 in the last; any other length leaves material null.
			if (keyMaterial.length == keysize) {
				material = new byte[keysize + 1];
				material[0] = magic;
				if (keyMaterial != null) {
					System.arraycopy(keyMaterial, 0, material, 1, keysize);
				}
			}
			break;

		case MAGIC_ARIA_128:
		case MAGIC_ARIA_192:
		case MAGIC_ARIA_256:
		case MAGIC_SEED_128:
			if (keyMaterial.length == keysize + 16) {
				material = new byte[keysize + 1 + 16];
				material[0] = magic;
				if (keyMaterial != null) {
					System.arraycopy(keyMaterial, 0, material, 1, keysize + 16);
				}
			}
			break;

		case MAGIC_ARIA_CCM_128:
		case MAGIC_ARIA_CCM_192:
		case MAGIC_ARIA_CCM_256:
		case MAGIC_SEED_CCM_128:
		case MAGIC_ARIA_GCM_128:
		case MAGIC_ARIA_GCM_192:
		case MAGIC_ARIA_GCM_256:
		case MAGIC_SEED_GCM_128:
			// For keysize 32, keyMaterial is 76 bytes, split into bytes 0-31, 32-43 and 44-75.
			if (keyMaterial.length == keysize + 12 + 32) {
				ByteArrayOutputStream os;
				os = new ByteArrayOutputStream();
				try {
					os.write(magic);
					Bytes.writeLength(os, keysize);

					if (keyMaterial != null) {
						os.write(keyMaterial, 0, keysize);
					}

					Bytes.writeLength(os, 12);
					os.write(keyMaterial, keysize, 12);

					Bytes.writeLength(os, 32);
					os.write(keyMaterial, keysize + 12, 32);

					material = os.toByteArray();
					os.close();
				} catch (IOException ioe) {
					// ignore.
				}
			}
			break;

		default:
		}

		try {
			generatedKey = KeyGenUtil.generateKey(password, pbkdf2Impl, algorithm, material, salt);
		} catch (Exception ex) {
			generatedKey = null;
		}

		return generatedKey;
	}
	
	/**
	 * Generates secret key using PBKDF with a given parameter and encrypting key.
	 *
	 * @param password
	 *            the password of the wrapped key.
	 * @param newPassword
	 *            the password used to wrap the value again.
	 * @param wrappedKey
	 *            the wrapped key.
	 *
	 * @return a secret key.
	 */

	public final SecretKey generateKey(byte[] password, byte[] newPassword, SecretKey wrappedKey)
			throws InvalidKeyException {
		// No prefix check is made here; newPassword and wrappedKey go straight to KeyGenUtil
		// with the shared PBKDF2 instance.
		generatedKey = KeyGenUtil.generateKey(password, newPassword, wrappedKey, pbkdf2Impl);
		return generatedKey;
	}

	/**
	 * The same PBKDF2 instance created in the constructor is returned on every call.
	 */
	public final PBKDF2WithShaIF getPBKDF2WithShaIF() {
		return pbkdf2Impl;
	}
	
}
