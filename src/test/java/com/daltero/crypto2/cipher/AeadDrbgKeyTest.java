package com.daltero.crypto2.cipher;

import static com.daltero.crypto2.cipher.Gate.bytes;
import static com.daltero.crypto2.cipher.Gate.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** GCM, CCM, CTR DRBG and generated keys, through the public factories. */
class AeadDrbgKeyTest {
	private static final byte[] MSG = bytes("2aacd0290c212b");

	@BeforeEach
	void open() {
		Gate.open();
	}

	private static CipherCM cm(String name) throws Exception {
		return (CipherCM) Cipher.getInstance(name);
	}

	@Test
	void gcmVectorsAndChangedTag() throws Exception {
		String[][] vectors = { // name, key, iv, aad, plaintext, ciphertext, tag
				{ "ARIA/GCM", "847d9edb96f5467373c924fcd0613883", "94ee23f04c318ca4b66bf18f",
						"ef1693463ffdc654714a84bddfcc4c33acf70e0fe011d63eca09b3f5ba7b612c01", "ffd62555c9e963", "e20d58dcbde724", "fdc832e96ea63bddc1fee654" },
				{ "SEED-GCM", "e3341d52084744d47860e032866fc017", "f617f3f35a490851d2b4e820",
						"ec238376f8c1c4fdd1abaf9b12689e705eb676758c2d0dab3d3cd23e46a5cf6561", "2aacd0290c212b", "590a3a3e8bb2d9", "dd1e6e79b0da1085cd8854e7" } };
		for (String[] v : vectors) {
			CipherCM gcm = cm(v[0]);
			gcm.init(bytes(v[1]), bytes(v[2]), bytes(v[3]));
			gcm.setMode(1);
			byte[] c = gcm.doFinal(bytes(v[4]), 12);
			assertEquals(v[5], hex(c), v[0]);
			assertEquals(v[6], hex(gcm.getMacCode()), v[0]);
			gcm.setMode(0);
			assertEquals(v[4], hex(gcm.doFinal(c, bytes(v[6]), 12)), v[0]);
			assertTrue(gcm.valid(), v[0]);
			byte[] tag = bytes(v[6]);
			tag[11] ^= 1;
			assertNull(gcm.doFinal(c, tag, 12), v[0]);
			assertFalse(gcm.valid(), v[0]);
		}
	}

	@Test
	void ccmVectorsAndChangedTag() throws Exception {
		String[][] vectors = { // name, key, nonce, aad, plaintext, ciphertext || tag
				{ "ARIA/CCM", "fa22f2f84588c42e54aa6d32ac82f85b", "1115e622da0c20", "1bf6689184b5eb9062875209ce5f", "6972296d",
						"9bcadddea918fe606cfaa3a8b45b27656e0d6e05" },
				{ "SEED-CCM", "f02a1dbfaa38dfc0484a43ab9592f8b3", "7a5fd0bb2fe809", "669425abfbd6b79ebc196c7066dd", "7503c2de",
						"f7d2b02c5762c64fcadbf0cf3d7aafd2b3336839" } };
		for (String[] v : vectors) {
			CipherCM ccm = cm(v[0]);
			ccm.init(bytes(v[1]), bytes(v[2]), bytes(v[3]));
			ccm.setMode(1);
			byte[] c = ccm.doFinal(bytes(v[4]), 16);
			assertEquals(v[5], hex(c), v[0]);
			assertEquals(v[5].substring(8), hex(ccm.getMacCode()), v[0]);
			ccm.setMode(0);
			assertEquals(v[4], hex(ccm.doFinal(c, 16)), v[0]);
			assertTrue(ccm.valid(), v[0]);
			c[c.length - 1] ^= 1;
			ccm.doFinal(c, 16);
			assertFalse(ccm.valid(), v[0]);
			// The aad given with the message is only authenticated, as if given to init.
			ccm.init(bytes(v[1]), bytes(v[2]), null);
			ccm.setMode(1);
			assertEquals(v[5], hex(ccm.doFinal(bytes(v[3]), bytes(v[4]), 16)), v[0]);
			assertEquals(hex(ccm.doFinal(bytes(v[4]), 16)), hex(ccm.doFinal(null, bytes(v[4]), 16)), v[0]);
			ccm.setMode(0);
			assertEquals(v[4], hex(ccm.doFinal(bytes(v[3]), bytes(v[5]), 16)), v[0]);
			assertTrue(ccm.valid(), v[0]);
		}
	}

	@Test
	void aeadRefusals() throws Exception {
		byte[] key = new byte[16];
		CipherCM gcm = cm("ARIA-GCM");
		assertThrows(IllegalArgumentException.class, () -> gcm.init(key, new byte[0], null));
		gcm.init(key, new byte[12], null);
		assertThrows(IllegalStateException.class, () -> gcm.doFinal(MSG, 12));
		gcm.setMode(0);
		assertThrows(InvalidKeyException.class, () -> gcm.doFinal(MSG, new byte[12], 16));
		assertThrows(IllegalStateException.class, () -> gcm.setMode(2));
		CipherCM ccm = cm("SEED/CCM");
		assertThrows(IllegalArgumentException.class, () -> ccm.init(new byte[24], new byte[7], null));
		ccm.init(key, new byte[7], null);
		ccm.setMode(1);
		assertThrows(InvalidKeyException.class, () -> ccm.doFinal(MSG, 0));
	}

	@Test
	void ctrDrbgVectorSizesAndLimit() throws Exception {
		DRBG drbg = (DRBG) Cipher.getInstance("ARIA128_CTR_DRBG");
		drbg.Instantiate(bytes("4b90e62497e86455455bdcbde050e71e"), bytes("71c264725b9575db"), bytes("842acbddb53124cb44be117ff09ffd4e"));
		drbg.nextBytes(bytes("062b2d855879babc52eb814e2fe233b0"), bytes("0cee6b3ce0e27f6b4ceac0daaefd1c4c"), 16);
		assertEquals("ff867a8e863a6a3197a70dc1631baa7f",
				hex(drbg.nextBytes(bytes("346a18ce58ea14a4be3fbcf71d580f61"), bytes("dba8c1a7584ad6bb60a6a4e94cc4e498"), 16)));
		for (String name : new String[] { "ARIA192_CTR_DRBG", "ARIA-256_CTR_DRBG" }) {
			DRBG d = (DRBG) Cipher.getInstance(name);
			d.Instantiate();
			byte[] a = d.nextBytes(20);
			assertEquals(20, a.length, name);
			assertNotEquals(hex(a), hex(d.nextBytes(20)), name);
			assertEquals(1024, d.nextBytes(1024).length, name);
			assertThrows(IllegalArgumentException.class, () -> d.nextBytes(1025), name);
		}
	}

	@Test
	void ctrDrbgShortPersonalizationAndAdditionalInputCount() throws Exception {
		// Without a nonce, a personalization string or reseed input shorter than the seed length
		// is zero-filled after its own bytes, so its bytes still count.
		DRBG drbg = (DRBG) Cipher.getInstance("ARIA256_CTR_DRBG");
		byte[] entropy = bytes("4b90e62497e86455455bdcbde050e71e71c264725b9575db842acbddb53124cb44be117ff09ffd4e");
		String[] in = { "0102030405060708", "0807060504030201" };
		String[] out = new String[4];
		try {
			for (int i = 0; i < 2; i++) {
				drbg.Instantiate(entropy, null, bytes(in[i]));
				out[i] = hex(drbg.nextBytes(null, 16));
				drbg.Instantiate(entropy, null, bytes(in[0]));
				drbg.reSeed(entropy, bytes(in[i]));
				out[2 + i] = hex(drbg.nextBytes(null, 16));
			}
			assertNotEquals(out[0], out[1]);
			assertNotEquals(out[2], out[3]);
			// Without a nonce, generation takes the seeder's inputs cut to the seed length.
			drbg.Instantiate(entropy, null, null);
			assertEquals(16, drbg.nextBytes(16).length);
		} finally {
			drbg.Instantiate();
		}
	}

	private static void roundTrip(String cipher, SecretKey key) throws Exception {
		CipherBlock enc = (CipherBlock) Cipher.getInstance(cipher);
		enc.setKey(key);
		enc.setMode(1);
		byte[] c = enc.doFinal(MSG);
		CipherBlock dec = (CipherBlock) Cipher.getInstance(cipher);
		dec.setKey(key);
		dec.setMode(0);
		assertArrayEquals(MSG, dec.doFinal(c), cipher);
	}

	private static void macs(String mac, SecretKey key) throws Exception {
		Mac m = (Mac) Cipher.getInstance(mac);
		m.init(key);
		assertTrue(m.verify(key, MSG, m.doFinal(MSG)), mac);
	}

	private static void aead(String name, SecretKey key) throws Exception {
		CipherCM enc = cm(name);
		enc.init(key);
		enc.setMode(1);
		byte[] c = enc.doFinal(MSG, 16);
		CipherCM dec = cm(name);
		dec.init(key);
		dec.setMode(0);
		byte[] p = name.endsWith("GCM") ? dec.doFinal(c, enc.getMacCode(), 16) : dec.doFinal(c, 16);
		assertArrayEquals(MSG, p, name);
		assertTrue(dec.valid(), name);
	}

	@Test
	void generatedKeysWorkInTheirOwnAlgorithmOnly() throws Exception {
		KeyGenerator aria = KeyGenerator.getInstance("ARIA");
		assertEquals("ARIA", aria.getAlgorithm());
		for (int size : new int[] { 16, 24, 32 })
			roundTrip("ARIA/CBC/PKCS7Padding", aria.generateKey(size));
		assertThrows(IllegalArgumentException.class, () -> aria.generateKey(20));
		roundTrip("SEED/CTR/PKCS7Padding", KeyGenerator.getInstance("SEED").generateKey(16));
		SecretKey hmac = KeyGenerator.getInstance("HMAC").generateKey(40);
		macs("HMAC-256", hmac);
		for (int size : new int[] { 16, 24, 32 })
			macs("ARIA-CMAC", KeyGenerator.getInstance("ARIA-CMAC").generateKey(size));
		SecretKey cmac = KeyGenerator.getInstance("SEED-CMAC").generateKey(16);
		macs("SEED-CMAC", cmac);
		SecretKey gcm = KeyGenerator.getInstance("ARIA-GCM").generateKey(32);
		aead("ARIA-GCM", gcm);
		aead("SEED-GCM", KeyGenerator.getInstance("SEED-GCM").generateKey(16));
		SecretKey ccm = KeyGenerator.getInstance("ARIA-CCM").generateKey(24);
		aead("ARIA-CCM", ccm);
		aead("SEED-CCM", KeyGenerator.getInstance("SEED-CCM").generateKey(16));

		SecretKey seed = KeyGenerator.getInstance("SEED").generateKey(16);
		assertThrows(InvalidKeyException.class, () -> ((CipherBlock) Cipher.getInstance("ARIA/ECB/NONEPadding")).setKey(hmac));
		assertThrows(InvalidKeyException.class, () -> ((Mac) Cipher.getInstance("HMAC-256")).init(cmac));
		assertThrows(InvalidKeyException.class, () -> ((Mac) Cipher.getInstance("ARIA-CMAC")).init(seed));
		assertThrows(IllegalArgumentException.class, () -> cm("ARIA/GCM").init(ccm));
		assertThrows(IllegalArgumentException.class, () -> cm("ARIA/CCM").init(gcm));
	}
}
