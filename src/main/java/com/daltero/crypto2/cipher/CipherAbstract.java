/*
 * Turns an algorithm name into a cipher object through the property table of a single, lazily
 * built MCProvider. getInstance first checks module state and approval mode. It then resolves an
 * optional alias to a class name and instantiates that class by reflection. wrapBlockMode may then
 * wrap the result in the provider's cipher-block class when the name has algorithm/mode/padding
 * form.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;
import java.util.StringTokenizer;

abstract class CipherAbstract {
	private static MCProvider provider = null;
	
	/**
	 * Synchronized so that concurrent first calls build only one provider.
	 */
	private static synchronized void initProvider() {
		if (provider == null) {
			provider = new MCProvider();
		}
	}
	
	public static Provider getProvider() {
		initProvider();
		return provider;
	}

	public static Object getInstance(String algorithm)
			throws InvalidAlgorithmParameterException {

		// CIPHER_STOP refuses every algorithm. In approval mode the SHA-1 names are refused, matched
		// case-insensitively after trimming.
		if (CipherState.state() == CipherState.CIPHER_STOP) {
			throw new InvalidAlgorithmParameterException("Crypto Module Stop.");
		}
		
		if (CipherState.modeState() == CipherState.CIPHER_MODE_APPROVAL) {
			if (algorithm.trim().toUpperCase().equals("SHA-160")
					|| algorithm.trim().toUpperCase().equals("SHA160")
					|| algorithm.trim().toUpperCase().equals("SHA1")) {
				throw new InvalidAlgorithmParameterException("Cipher Module Approval Mode.");
			}
		}
		
		initProvider();

		if (provider == null)
			return null;
		// Lookup keys are built first and then lowercased as a whole. An alg.alias.cipher.<name>
		// entry names a target looked up under cipher.<target>; otherwise cipher.<name> is looked
		// up directly. The value found is a class name.
		String tmp = provider.getProperty("Alg.Alias.Cipher".concat(".")
				.concat(algorithm).toLowerCase(), "");
		if (!tmp.trim().equals("")) {
			tmp = provider.getProperty("Cipher".concat(".")
					.concat(tmp).toLowerCase(), "");
		} else {
			tmp = provider.getProperty("Cipher".concat(".")
					.concat(algorithm).toLowerCase(), "");
		}
		if (tmp == null || tmp.trim().equals(""))
			throw new InvalidAlgorithmParameterException("Not Found Algorithm!");
		
		try {
			// Reflection and wrapping failures both surface as Not Found Algorithm!, which
			// replaces the original message.
			Object cipherImpl = Class.forName(tmp).newInstance();
			cipherImpl = wrapBlockMode(algorithm, cipherImpl);
			return cipherImpl;
		} catch (Exception e) {
			throw new InvalidAlgorithmParameterException("Not Found Algorithm!");
		}
	}
	
	private static Object wrapBlockMode(String algorithm, Object o)
			throws InvalidAlgorithmParameterException {
		StringTokenizer st = new StringTokenizer(algorithm, "/");
		// A name without exactly three slash-separated parts, such as a bare algorithm, is
		// returned unwrapped.
		if (st.countTokens() != 3) {
			return o;
		}
		st.nextToken();
		String mode = st.nextToken();
		String padding = st.nextToken();
		
		// The padding must be registered as cipher.<padding> and the mode as
		// cipher.ciphermode.<mode>, or the plain object is returned. The object is then cast to
		// BlockModeIF, so the registered class must implement it.
		if (!provider.getProperty("Cipher".concat(".").concat(padding.trim()).toLowerCase(), "").trim().equals("")
				&& !provider.getProperty("Cipher.CipherMode".concat(".").concat(mode.trim()).toLowerCase(), "").trim().equals("")) {
			try {
				((BlockModeIF) o).setPadding(padding.trim());
				Object cipherBlock = Class.forName(provider.getProperty("Cipher.CipherBlock".toLowerCase(), "")).newInstance();
				((CipherBlockImpl) cipherBlock).setCipherBlock((BlockModeIF) o);
				return cipherBlock;
			} catch (RuntimeException re) {
				throw new InvalidAlgorithmParameterException("Not Found Alogorithm!");
			} catch (Exception e) {
				throw new InvalidAlgorithmParameterException("Not Found Alogorithm!");
			}
		} else {
			return o;
		}
		
	}
}
