package com.daltero.crypto2.cipher;

import static com.daltero.crypto2.cipher.Gate.bytes;
import static com.daltero.crypto2.cipher.Gate.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** ARIA and SEED in their five modes, paddings, through Cipher.getInstance. */
class BlockCipherTest {
	private static final String[] MODES = { "ECB", "CBC", "CFB", "OFB", "CTR" };
	private static final byte[] KEY = bytes("00112233445566778899aabbccddeeff");
	private static final byte[] IV = bytes("0f1e2d3c4b5a69788796a5b4c3d2e1f0");

	@BeforeEach
	void open() {
		Gate.open();
	}

	static CipherBlock block(String name, byte[] key, byte[] iv, int mode) throws Exception {
		CipherBlock c = (CipherBlock) Cipher.getInstance(name);
		c.setKey(key, iv);
		c.setMode(mode);
		return c;
	}

	private static void knownAnswer(String name, String key, String iv, String pt, String ct) throws Exception {
		byte[] c = block(name, bytes(key), bytes(iv), 1).doFinal(bytes(pt));
		assertEquals(ct, hex(c), name + " " + key);
		assertEquals(pt, hex(block(name, bytes(key), bytes(iv), 0).doFinal(c)), name + " " + key);
	}

	@Test
	void ariaVectorsOfTheSelfTest() throws Exception {
		String[] keys = { "00112233445566778899aabbccddeeff", "00112233445566778899aabbccddeeff0011223344556677",
				"00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff" };
		String[][] ct = { // ECB, CBC, CFB, OFB, CTR
				{ "c6ecd08e22c30abdb215cf74e2075e6e", "49d61860b14909109cef0d22a9268134", "3720e53ba7d615383406b09f0a05a200",
						"3720e53ba7d615383406b09f0a05a200", "ac5d7de805a0bf1c57c854501af60fa1" },
				{ "8d1470625f59ebacb0e55b534b3e462b", "afe6cf23974b533c672a826264ea785f", "4171f7192bf4495494d2736129640f5c",
						"4171f7192bf4495494d2736129640f5c", "08625ca8fe569c19ba7af3760a6ed1ce" },
				{ "58a875e6044ad7fffa4f58420f7f442d", "523a8a806ae621f155fdd28dbc34e1ab", "26834705b0f2c0e2588d4a7f09009635",
						"26834705b0f2c0e2588d4a7f09009635", "30026c329666141721178b99c0a1f1b2" } };
		for (int k = 0; k < 3; k++)
			for (int m = 0; m < 5; m++)
				knownAnswer("ARIA/" + MODES[m] + "/NONEPadding", keys[k], m == 4 ? "00000000000000000000000000000000" : hex(IV),
						"11111111aaaaaaaa11111111bbbbbbbb", ct[k][m]);
	}

	@Test
	void ariaCbcChainsSeveralBlocksWithPkcs7() throws Exception {
		byte[] msg = new byte[40];
		for (int i = 0; i < msg.length; i++)
			msg[i] = (byte) (i * 7 + 3);
		byte[] c = block("ARIA/CBC/PKCS7Padding", KEY, IV, 1).doFinal(msg);
		assertEquals(48, c.length);
		assertArrayEquals(msg, block("ARIA/CBC/PKCS7Padding", KEY, IV, 0).doFinal(c));
		// The second block is the encryption of P2 xor C1.
		byte[] d = block("ARIA/ECB/NONEPadding", KEY, null, 0).doFinal(c);
		for (int i = 0; i < 16; i++)
			assertEquals(msg[16 + i], (byte) (d[16 + i] ^ c[i]));
	}

	@Test
	void seedVectorsOfTheSelfTestAnd24ByteKeyRefused() throws Exception {
		String[][] v = { // key, iv, plaintext, ciphertext
				{ "a1b9b1d323a93fc229375a127eed4058", "f4cf2e81224f8147d9ddb80f1a84a752", "f4cf2e81224f8147d9ddb80f1a84a752", "f4214fd671db19bf205750db8695b7e8" },
				{ "274bec08b6c1362bb51c37a63ae8b751", "ed568f5ecaa00658f9ea52a9217c8aac", "5114ea2a3406935a7c563576a8cea0dd", "73c1f3efea44763b8503005720a68769" },
				{ "e9afa2ab6a8dd178f85ce7423fe819f3", "dec599db311e158ecf48143f70f201eb", "c9c2e2e255474a102f2b227ca0e6674a", "229c101579965bd3b8cd38d3823f185e" },
				{ "e4e90b5e11b4ab9b70f3982af5201bca", "565ee33e89bc9fa8709bce3917c645b0", "7403f6403ea5db0a529cc16d9a22f6c8", "717b5016f2af57e89d222ece603dc903" },
				{ "280bbb4e9ad829c73253395c6231969e", "ce96a7e9b1e513db7cd7800bc1caa1f8", "505c6f40a039b6137031d4e6ad8ebd6c", "94dec9c9fbe14523ac78b13000cb25ce" } };
		for (int m = 0; m < 5; m++)
			knownAnswer("SEED/" + MODES[m] + "/NONEPadding", v[m][0], v[m][1], v[m][2], v[m][3]);
		assertThrows(InvalidKeyException.class, () -> block("SEED/CBC/NONEPadding", new byte[24], IV, 1));
	}

	@Test
	void paddingsRoundTripAndWrongPaddingIsRefused() throws Exception {
		byte[] msg = bytes("0102030405060708090a0b0c0d0e0f1011121314");
		String[] pads = { "PKCS7", "PKCS5", "ZERO", "NONE", "ISO7816" };
		// Decrypted under each padding, these two-block plaintexts end in padding that cannot be
		// right; ZERO can tell only when more zeros trail than one block holds.
		String one = "11111111111111111111111111111111";
		String[] bad = { one + "111111111111111111111111111111" + "02", one + "111111111111111111111111111111" + "02",
				"0000000000000000000000000000000000000000000000000000000000000000", null, one + "11111111111111111111111111110000" };
		for (String mode : new String[] { "ARIA/CBC/", "SEED/ECB/" })
			for (int p = 0; p < pads.length; p++) {
				String name = mode + pads[p] + "Padding";
				if (pads[p].equals("NONE")) {
					// A block mode cannot take a short last block without padding.
					assertThrows(BadPaddingException.class, () -> block(name, KEY, IV, 1).doFinal(msg), name);
					assertThrows(BadPaddingException.class, () -> block(name, KEY, IV, 0).doFinal(msg), name);
					continue;
				}
				byte[] c = block(name, KEY, IV, 1).doFinal(msg);
				assertEquals(32, c.length, name);
				assertArrayEquals(msg, block(name, KEY, IV, 0).doFinal(c), name);
				byte[] wrong = block(mode + "NONEPadding", KEY, IV, 1).doFinal(bytes(bad[p]));
				assertThrows(BadPaddingException.class, () -> block(name, KEY, IV, 0).doFinal(wrong), name);
			}
	}

	@Test
	void streamModesEncryptAShortLastBlockWithoutPadding() throws Exception {
		byte[] msg = bytes("0102030405060708090a0b0c0d0e0f1011121314");
		for (String cipher : new String[] { "ARIA/", "SEED/" })
			for (String mode : new String[] { "CFB", "OFB", "CTR" }) {
				String name = cipher + mode + "/NONEPadding";
				// The 20 bytes encrypt as the head of the same bytes taken to a whole block.
				byte[] c = block(name, KEY, IV, 1).doFinal(msg);
				assertArrayEquals(Arrays.copyOf(block(name, KEY, IV, 1).doFinal(Arrays.copyOf(msg, 32)), 20), c, name);
				assertArrayEquals(msg, block(name, KEY, IV, 0).doFinal(c), name);
			}
	}
}
