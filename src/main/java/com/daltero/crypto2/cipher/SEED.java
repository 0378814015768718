/*
 * Runs a SEED self-test: once the cipher module initializes from the first argument and reports
 * approval mode, it builds round keys from a 16-byte key, encrypts one 16-byte block, decrypts it
 * again and prints each stage as hex bytes. The single roundKey array is shared by the encrypt and
 * decrypt calls.
 */
package com.daltero.crypto2.cipher;

class SEED {
	public static void main(String[] argv) {
		// SEED Tester
		int[] roundKey = new int[32];
		/* Message + Key */
		byte[] key = new byte[16];
		byte[] msg = new byte[16];

		// msg[0] is never set, so it keeps Java's default 0 and the plaintext reads 0 through 15.
		msg[1] = 1;
		msg[2] = 2;
		msg[3] = 3;

		msg[4] = 4;
		msg[5] = 5;
		msg[6] = 6;
		msg[7] = 7;
		msg[8] = 8;
		msg[9] = 9;
		msg[10] = 10;
		msg[11] = 11;
		msg[12] = 12;
		msg[13] = 13;
		msg[14] = 14;
		msg[15] = 15;

		byte[] enc = new byte[16]; /* encrypted message */
		byte[] dec = new byte[16]; /* decrypted message */

		try {
			int result;

			result = 0;

			// Without an argument, result stays 0, so the test goes on only if CIPHER_START is 0.
			if (argv.length > 0) {
				result = CipherState.initialize(argv[0]);
			}

			if (result != CipherState.CIPHER_START) {
				System.out.println("Cipher module initialize failure!");
				return;
			}

			if (CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL) == CipherState.CIPHER_ERROR_1001) {
				System.out.println("Appoval Operating mode setting failure!");
				return;
			}
			if (CipherState.modeState() != CipherState.CIPHER_MODE_APPROVAL) {
				System.out.println("General Mode!");
				return;
			}
			System.out.println("Approval Mode!");
		} catch (Exception ee) {
			System.out.println("Cipher module initialize failure!");
			return;
		}

		System.out.print("[ Test SEED reference code ]\n");
		System.out.print("\n\n");

		// Fills the 32-entry roundKey from key; both the encrypt and decrypt calls below read it,
		// so this must run first.
		SeedEngine.SeedRoundKey(roundKey, key);
		SeedEngine.SeedEncrypt(msg, roundKey, enc);

		System.out.print("[ Test Encrypt mode ]\n");
		System.out.print("Key\t\t: ");
		for (int i = 0; i < 16; i++){
			// Masking with 0xFF maps the signed byte to 0..255; toHexString adds no padding, so 10
			// prints as "a", not "0a".
			System.out.print((Integer.toHexString( 0xFF & key[i])) + " ");
		}
		System.out.print("\n");
		System.out.print("Plaintext\t: ");
		for (int i = 0; i < 16; i++){
			System.out.print( ( Integer.toHexString( 0xFF & msg[i] ) ) + " ");
		}
		System.out.print("\n");
		System.out.print("Ciphertext\t: ");
		for (int i = 0; i < 16; i++)
			System.out.print(Integer.toHexString(0xFF & enc[i]) + " ");
		System.out.print("\n\n");

		// Decrypts with the same round keys into the separate dec buffer, leaving enc intact for
		// printing.
		SeedEngine.SeedDecrypt(enc, roundKey, dec);

		System.out.print("[ Test Decrypt mode ]\n");
		System.out.print("Key\t\t: ");
		for (int i = 0; i < 16; i++)
			System.out.print(Integer.toHexString(0xFF & key[i]) + " ");
		System.out.print("\n");
		System.out.print("Ciphertext\t: ");
		for (int i = 0; i < 16; i++)
			System.out.print(Integer.toHexString(0xFF & enc[i]) + " ");
		System.out.print("\n");
		System.out.print("Plaintext\t: ");
		for (int i = 0; i < 16; i++)
			System.out.print(Integer.toHexString(0xFF & dec[i]) + " ");
		System.out.print("\n\n");

		return;
	}

}
