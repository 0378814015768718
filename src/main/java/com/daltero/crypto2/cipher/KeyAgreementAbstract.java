/*
 * Turns a key-agreement algorithm name into an engine object through MCProvider properties and
 * keeps it as the delegate for subclasses. The lookup tries an alias entry first and otherwise
 * uses the name as given, then loads that class by reflection through its no-argument constructor.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;

@SuppressWarnings({ "rawtypes", "unchecked" })
abstract class KeyAgreementAbstract {
	// Created on the first lookup and reused by every later one.
	private static MCProvider provider = null;
	protected KeyAgreementIF delegate = null;

	protected KeyAgreementAbstract(String algName)
			throws InvalidAlgorithmParameterException {
		this.delegate = createEngine(algName);
	}

	private static KeyAgreementIF createEngine(String algName)
			throws InvalidAlgorithmParameterException {
		// No engine is created while the module state is CIPHER_STOP.
		if (CipherState.state() == CipherState.CIPHER_STOP) {
			throw new InvalidAlgorithmParameterException("Crypto Module Stop.");
		}

		if (provider == null) {
			provider = new MCProvider();
		}
		if (provider == null) {
			return null;
		}

		// Each key is lowercased after joining, so "DH" looks up "alg.alias.keyagreement.dh"; a
		// non-blank alias replaces the name in the "keyagreement.<name>" lookup.
		String realAlgName = provider.getProperty(
				new StringBuffer("Alg.Alias.").append("KeyAgreement").append(
						".").append(algName).toString().toLowerCase(), "");
		String className = null;
		if (!(realAlgName.trim().equals(""))) {
			className = provider.getProperty(
					new StringBuffer("KeyAgreement").append(".").append(
							realAlgName).toString().toLowerCase(), "");
		} else {
			className = provider.getProperty(
					new StringBuffer("KeyAgreement").append(".").append(algName)
							.toString().toLowerCase(), "");
		}
		if ((className == null) || (className.trim().equals(""))) {
			throw new InvalidAlgorithmParameterException(
					"Not Found Algorithm!");
		}
		// Any loading or construction error becomes the same Not Found Algorithm exception; a
		// class that loads but does not implement KeyAgreementIF fails the cast with
		// ClassCastException instead.
		Object obj;
		try {
			Class delegateClass = Class.forName(className);
			obj = delegateClass.newInstance();
		} catch (Exception e) {
			throw new InvalidAlgorithmParameterException("Not Found Algorithm!");
		}
		return (KeyAgreementIF) obj;
	}
}
