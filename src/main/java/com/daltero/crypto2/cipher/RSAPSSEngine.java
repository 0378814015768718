package com.daltero.crypto2.cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.IllegalBlockSizeException;

/**
 * This class implements RSA using Probabilistic Signature Scheme (PSS).
 */
abstract class RSAPSSEngine {
	private static final BigInteger ZERO = BigInteger.ZERO;
	private static final BigInteger ONE = BigInteger.ONE;
	@SuppressWarnings("unused")
	private static final BigInteger TWO = BigInteger.valueOf(2L);
	
    private DRBG random = null;
    private MessageDigest digest = null;

	protected RSAPublicKey publicKey = null;
	protected RSAPrivateKey privateKey = null;
	
	protected ByteArrayOutputStream buffer = null;
	
	protected RSAPSSEngine() {
		// empty!
	}
	
	/**
	 * The DRBG is instantiated here, before sign draws salt from it, so this must run before any
	 * signing.
	 */
	protected final void initEngine(DRBG random, MessageDigest digest) {
		this.random = random;
		this.random.Instantiate();
		this.digest = digest;
	}
	
	protected void update(byte ch) {
		byte[] buf = new byte[1];
		buf[0] = ch;
		
		// On any exception the buffer is replaced by a new empty stream.
		try {
			buffer.write(buf);
		} catch (Exception ee) {
			buffer= new ByteArrayOutputStream();
		} 
	}

	
	protected void update(byte[] buf) {
	
		if (buf == null)
		{
			return;
		} 
		try {
			buffer.write(buf);
		} catch (Exception ee) {
			buffer= new ByteArrayOutputStream();
		}
	}
	

	/**
	 * Null buffers, non-positive lengths and negative offsets are ignored without error.
	 */
	protected void update(byte[] buf, int off, int len) {

		if ((buf == null) || (len <= 0) || (off < 0))
		{
			return;
		} 
		try {
			buffer.write(buf, off, len);			
		} catch (Exception ee) {
			buffer = new ByteArrayOutputStream();
		}
	}
	
	/**
	 * This clears both keys and drops the accumulated buffer.
	 */
	protected void keyReset()
	{
		this.publicKey = null;
		this.privateKey = null;
		if (this.buffer != null) {
			try {
				this.buffer.close();
				this.buffer=null;
			} catch (IOException ee) {
				this.buffer=null;
			}
		}
	}
	
	/**
	 * This method is equivalent to RSASSA-PSS-SIGN, with a salt length
	 * equals to the hash length.
	 * 
	 * @param rsaPrivateKey
	 * @param message the message to sign.
	 * @return the signature.
	 */
	protected final byte[] sign(RSAPrivateKey rsaPrivateKey, byte[] message) throws IllegalBlockSizeException
	{
		// digestSize() is divided by 8 everywhere, so it is read as bits; the salt is as long as
		// the hash, e.g. 32 bytes for a 256-bit digest.
		byte[] salt = new byte[digest.digestSize() / 8];
		random.nextBytes(salt);
		return signWithSalt(rsaPrivateKey, message, salt);
	}

	/**
	 * This method is <em>almost</em> equivalent to RSASSA-PSS-SIGN. One
	 * should only use this method if one understands what one is doing.
	 * 
	 * <p>
	 * This methods implements EMSA-PSS (which is the method used with
	 * RSA-PSS). It uses a fixed salt.
	 * 
	 * @param rsaPrivateKey
	 * @param message
	 * @param salt
	 *            the salt to be used for generation.
	 * @return the signature.
	 */
	protected final byte[] signWithSalt(RSAPrivateKey rsaPrivateKey,
			byte[] message, byte[] salt) throws IllegalBlockSizeException{
		// A null salt is treated as a zero-length salt.
		if (salt == null) {
			/*
			 * We accept null as a synonym for the empty array (i.e. a salt of
			 * length 0).
			 */
			salt = new byte[0];
		}
		BigInteger m, s;
		BigInteger n = rsaPrivateKey.getModulus();
		int nBits = n.bitLength();
		// One digest instance hashes the message, H and every mask block, so each sequence must
		// end with digest() before the next one starts.
		digest.update(message);
		byte[] mHash = digest.digest();

		// One bit less than the modulus is encoded. Together with the top-bit clearing below, this
		// keeps the representative under n, so the range check passes for well-formed input.
		byte[] em = encodeEmsaPss(mHash, nBits - 1, salt);
		m = new BigInteger(1, em);
		s = rsaPrivateKey.getPrivateExponent();
		if (m.compareTo(ZERO) < 0 || m.compareTo(n.subtract(ONE)) > 0)
			throw new IllegalArgumentException("representative out of range");
		s = m.modPow(s, n);

		// The signature is always left-padded to the full modulus byte length (2048 bits gives 256
		// bytes), which is the exact length verification demands.
		return RSAESEngine.I2OSP(s, (nBits + 7) / 8);
	}

	/**
	 * Verify (RSASSA-PSS-VERIFY) with a default salt length of the hash length.
	 * 
	 * @param signature
	 * @return true if signature is valid, false otherwise
	 */
	protected final boolean verify(RSAPublicKey rsaPublicKey,
			byte[] message, byte[] signature) {
		// This uses the same salt length that sign produces, so signatures from sign verify
		// here.
		int saltLength = digest.digestSize() / 8;
		return verifyWithSaltLength(rsaPublicKey, message, signature, saltLength);
	}

	/**
	 * Verify (PSS-VERIFY'). One should only use this method if one understands
	 * what he is doing.
	 * 
	 * @param signature
	 * @param saltLength
	 *            the length of the salt.
	 * @return true if signature is valid, false otherwise
	 */
	private boolean verifyWithSaltLength(RSAPublicKey rsaPublicKey,
			byte[] message, byte[] signature, int saltLength) {

		int nBits = rsaPublicKey.getModulus().bitLength();
		int zBytes = (nBits + 7) / 8;
		// Only signatures exactly as long as the modulus in bytes are accepted; any other length
		// returns false rather than throwing.
		if (signature.length != zBytes) {
			return false;
		}
		BigInteger s = new BigInteger(1, signature);
		BigInteger m;
		try {
			BigInteger v = rsaPublicKey.getPublicExponent();
			BigInteger n = rsaPublicKey.getModulus();
			// Every failure from here on, including range and decoding errors, is turned into a
			// false result.
			if (s.compareTo(ZERO) < 0 || s.compareTo(n.subtract(ONE)) > 0)
				throw new IllegalArgumentException(
						"representative out of range");
			m = s.modPow(v, n);
		} catch (IllegalArgumentException e) {
			return false;
		}
		int emBits = nBits - 1;
		int emLen = (emBits + 7) / 8;
		byte[] em;
		try {
			// I2OSP here yields only the significant bytes of m, so a short result is left-padded
			// with zeros up to emLen and a longer one is rejected.
			em = RSAESEngine.I2OSP(m, (m.bitLength() + 7) / 8);
		} catch (IllegalBlockSizeException e1) {
			return false;
		}

		if (em.length > emLen)
			return false;
		if (em.length < emLen) {
			/* Should have zeroes on the MSB side */
			byte[] tmp = new byte[emLen];
			System.arraycopy(em, 0, tmp, emLen - em.length, em.length);
			em = tmp;
		}
		digest.update(message);
		byte[] mHash = digest.digest();

		try {
			return decodeEmsaPss(mHash, em, emBits, saltLength);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * EMSA-PSS encoding, as defined in PKCS#1 v2.1.
	 * 
	 * @param mHash
	 *            the hash of the message to encode.
	 * @param emBits
	 *            intended length for the encoded message.
	 * @param salt
	 *            the salt to be used for generation.
	 * @return the encoded message.
	 */
	private byte[] encodeEmsaPss(byte[] mHash, int emBits, byte[] salt) {
		int sLen = salt.length;
		int hLen;
		if ((hLen = digest.digestSize() / 8) != mHash.length) {
			throw new IllegalArgumentException("wrong hash");
		}
		// The encoding needs room for hash, salt, the 0x01 byte and the trailer, measured in bits.
		// For hLen = sLen = 32 that is at least 521 bits.
		if (emBits < (8 * hLen + 8 * sLen + 9)) {
			throw new IllegalArgumentException("encoding error");
		}
		int emLen = (emBits + 7) / 8;
		byte[] eM = new byte[emLen];
		byte[] h;
		/*
		 * H = Hash(8 zero bytes || mHash || salt)
		 */
		synchronized (digest) {
			for (int i = 0; i < 8; i++)
				digest.update((byte) 0);
			digest.update(mHash);
			digest.update(salt);
			h = digest.digest();
		}

		// This size reduces to emLen - hLen - 1. With a 2048-bit modulus (emLen 256) and hLen =
		// sLen = 32, db is 223 bytes: zero padding at 0..189, 0x01 at 190, salt at 191..222. The
		// padding relies on Java zero-filling new arrays.
		byte[] db = new byte[emLen - sLen - hLen - 2 + 1 + sLen];
		db[emLen - sLen - hLen - 2] = 0x01;
		System.arraycopy(salt, 0, db, emLen - sLen - hLen - 1, sLen);

		byte[] dbMask = maskGeneration(h, emLen - hLen - 1);
		for (int i = 0; i < db.length; i++) {
			db[i] ^= dbMask[i];
		}

		/* Clear the leftmost 8 * emLen - emBits bits of byte 0 */
		db[0] &= (0xFF >>> (8 * emLen - emBits));

		System.arraycopy(db, 0, eM, 0, emLen - hLen - 1);
		System.arraycopy(h, 0, eM, emLen - hLen - 1, hLen);
		eM[emLen - 1] = (byte) 0xBC;

		return eM;
	}

	/**
	 * EMSA-PSS decoding, as defined in PKCS#1 v2.1.
	 * 
	 * @param mHash
	 *            the hash of the message to decode.
	 * @param em
	 *            the encoded message.
	 * @param emBits
	 *            intended length for the encoded message.
	 * @param sLen
	 *            the length of the salt.
	 * @return true if the decoding has successfully run, false otherwise.
	 */
	private boolean decodeEmsaPss(byte[] mHash, byte[] em, int emBits, int sLen) {
		if (sLen < 0) {
			throw new IllegalArgumentException("sLen");
		}
		int hLen;
		if ((hLen = digest.digestSize() / 8) != mHash.length) {
			throw new IllegalArgumentException("wrong hash");
		}
		if (emBits < (8 * hLen + 8 * sLen + 9)) {
			throw new IllegalArgumentException("decoding error");
		}
		int emLen = (emBits + 7) / 8;
		// This is the last byte, the trailer, which must be 0xBC.
		int trailer = em[em.length - 1] & 0xFF;
		if (trailer != 0xbc) {
			return false;
		}
		int elen = emLen * 8 - emBits;
		// The top (8 * emLen - emBits) bits of the first byte must be zero, mirroring the clearing
		// done when encoding.
		if ((em[0] & (0xFF << (8 - elen))) != 0) {
			return false;
		}
		byte[] db = new byte[emLen - hLen - 1];
		byte[] h = new byte[hLen];
		System.arraycopy(em, 0, db, 0, emLen - hLen - 1);
		System.arraycopy(em, emLen - hLen - 1, h, 0, hLen);
		byte[] dbMask = maskGeneration(h, emLen - hLen - 1);
		for (int i = 0; i < db.length; i++) {
			db[i] ^= dbMask[i];
		}

		// 前8*emLen-emBits位 置0
		db[0] &= (0xFF >>> (8 * emLen - emBits));
		// 取出PS（emLen-hLen-sLen-2个 0x00），B（0x01）,S（sLen个字节） .

		int pslen = emLen - hLen - sLen - 2;
		int i;
		// Bytes before index pslen must all be zero, and the byte at pslen must be 0x01. Anything
		// else means the salt length or the key does not match.
		for (i = 0; i < pslen; i++) {
			if (db[i] != 0) {
				return false;
			}
		}
		if (db[i] != 1) {
			return false;
		}
		int sStart = db.length - sLen;
		byte[] salt = null;
		// With sLen 0 no salt is extracted or hashed, which matches signing with an empty salt.
		if (sLen > 0) {
			salt = new byte[sLen];
			System.arraycopy(db, sStart, salt, 0, sLen);
		}
		byte[] h2;
		synchronized (digest) {
			for (int j = 0; j < 8; j++)
				digest.update((byte) 0);
			digest.update(mHash);
			if (sLen > 0) {
				digest.update(salt);
			}
			h2 = digest.digest();
		}
		// The signature is valid only if the H carried in em equals H recomputed from the message
		// hash and the recovered salt.
		return Bytes.areEqual(h, h2);
	}

	/**
	 * This is mask generation from the engine digest: Z is hashed with a 4-byte big-endian
	 * counter, and k = ceil(maskLen / hLen) blocks are concatenated. For example, 223 bytes with
	 * hLen 32 gives 7 blocks, and the last contributes 31 bytes.
	 */
	private byte[] maskGeneration(byte[] Z, int maskLen) {
		int hLen = digest.digestSize() / 8;
		// maskLen must be positive and no more than hLen * 2^32; longs avoid int overflow in that
		// bound.
		if (maskLen <= 0
				|| ((long) maskLen & 0xFFFFFFFFL) > ((long) hLen & 0xffffffffL) << 32)
			throw new IllegalArgumentException("mask too long");
		byte[] T = new byte[maskLen];
		int k = maskLen % hLen == 0 ? maskLen / hLen : maskLen / hLen + 1;
		int c = 0;
		int len = 0;

		for (int i = 0; i < k; i++) {
			digest.update(Z);
			digest.update((byte) (i >> 24));
			digest.update((byte) (i >>> 16));
			digest.update((byte) (i >>> 8));
			digest.update((byte) i);
			byte[] result = digest.digest();
			len = maskLen - c;
			len = (len > hLen) ? hLen : len;
			System.arraycopy(result, 0, T, c, len);
			c += len;
		}
		return T;
	}

	public static void main(String[] argv) throws Exception {

		
		int status = 0;

		// Without an argument, status stays 0 and the test exits at the next check.
		if(argv.length>0){
			status = CipherState.initialize(argv[0]);
		}

		// The test proceeds only when initialization returns exactly CIPHER_START and the mode state
		// reads back as CIPHER_MODE_APPROVAL.
		if (status != CipherState.CIPHER_START) {
			System.out.println("Cipher module initialize failure!");
			return;
		}
		
		if ( CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL) == CipherState.CIPHER_ERROR_1001 ) {
			System.out.println("Appoval Operating mode setting failure!");
			return;
		}
		if ( CipherState.modeState() != CipherState.CIPHER_MODE_APPROVAL) {
			System.out.println("General Mode!");
			return;
		}
		System.out.println("Approval Mode!");
		System.out.println("\nBEGIN testing RSA-PSS ...");
		
		System.out.println("      RSA KeyPair Generator Test PROGRAM.");

		System.out.println("      e=03, KeySize=2048");
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		KeyPair kp = kpg.generateKeyPair(BigInteger.valueOf(3),2048);
		System.out.println("      n=" + ((McRSAPrivateKey) kp.getPrivate())
				.getModulus().toString(16));
		System.out.println("      v=" + ((McRSAPrivateKey) kp.getPrivate())
				.getPublicExponent().toString(16));
		System.out.println("      s=" + ((McRSAPrivateKey) kp.getPrivate())
				.getPrivateExponent().toString(16));

		System.out.println("\n      e=03, KeySize=3072");
		KeyPair kp3072 = kpg.generateKeyPair(BigInteger.valueOf(3),3072);
		System.out.println("      n=" + ((McRSAPrivateKey) kp3072.getPrivate())
				.getModulus().toString(16));
		System.out
				.println("      v="
						+ ((McRSAPrivateKey) kp3072.getPrivate())
								.getPublicExponent().toString(16));
		System.out.println("      s="
				+ ((McRSAPrivateKey) kp3072.getPrivate()).getPrivateExponent()
						.toString(16));
		
		// baseMessage
		System.out.println("      M=76c6cd1ed63bd5aab548edec6568de6c365f210520ed28ccdd75c11b581034690f83b57836ba630d126c7d889536e040d5f616009a9e475d332ad0b3de47ae931788b82a777156449b266449b72bfd49cf6dd34dc991d65776e32f5a99b9efeb0b502fe1c8d7f8f2b4fcde8620006e9f39d1ba4bca3c93112629e63978993a0df6008dfa2edc176fd126dc76c12803ffef69e6a16afbd69fb5576789c529d0355a8e49fd27e487ebf1dea5c614023bc406d42145f945ed546995c35459b6d212e5b9b2a2b8fdf4d2e61c4299e91578d3744c757c0a61f501b30f0d49c39e9667c91431961b4a90ca8738f567837c0df73a08660002d83925785bc87328def4e9516c88bbd00acecd98db108d7d72c0326bdfecdafc60139736ebf75e0b402480b8950d9c75d798fd029114d90220920c255a2d9bd7599852723dddd402700520f5962a580bd703f04a627d6882a0e9bbfb9086a28931dd535faa927d765f192985defe9b4f6cad1cd9fd14f427df2cbcc61cab3cbbff48b955cb28325c30471a52ac72e90dd80ee3cb69aa9f0af265f224319135c246a149bb3458ab72699f84723e3c62bf490d52d502b78174d55d613a5d322e909807278c94a8082435c07f7a1324ed5c6df3a3a188b320f4327686cbebb19c326a581e52b7fb517e03d07714db7c43ed4e53ca49c096082366b3fe99c44256e431bf4e363d9a2af67caf15");
		String baseMessage = "76c6cd1ed63bd5aab548edec6568de6c365f210520ed28ccdd75c11b581034690f83b57836ba630d126c7d889536e040d5f616009a9e475d332ad0b3de47ae931788b82a777156449b266449b72bfd49cf6dd34dc991d65776e32f5a99b9efeb0b502fe1c8d7f8f2b4fcde8620006e9f39d1ba4bca3c93112629e63978993a0df6008dfa2edc176fd126dc76c12803ffef69e6a16afbd69fb5576789c529d0355a8e49fd27e487ebf1dea5c614023bc406d42145f945ed546995c35459b6d212e5b9b2a2b8fdf4d2e61c4299e91578d3744c757c0a61f501b30f0d49c39e9667c91431961b4a90ca8738f567837c0df73a08660002d83925785bc87328def4e9516c88bbd00acecd98db108d7d72c0326bdfecdafc60139736ebf75e0b402480b8950d9c75d798fd029114d90220920c255a2d9bd7599852723dddd402700520f5962a580bd703f04a627d6882a0e9bbfb9086a28931dd535faa927d765f192985defe9b4f6cad1cd9fd14f427df2cbcc61cab3cbbff48b955cb28325c30471a52ac72e90dd80ee3cb69aa9f0af265f224319135c246a149bb3458ab72699f84723e3c62bf490d52d502b78174d55d613a5d322e909807278c94a8082435c07f7a1324ed5c6df3a3a188b320f4327686cbebb19c326a581e52b7fb517e03d07714db7c43ed4e53ca49c096082366b3fe99c44256e431bf4e363d9a2af67caf15";

		byte[] message = HexUtil.hexToBytes(baseMessage);
		
		// Signature Test
		Signature rsapss = null;

		// test RSA-PSS (SHA-224)
		System.out.println("\n      SHA224withRSAPSS Test PROGRAM.");
		rsapss = new SHA224WithRSAPSS();
	    rsapss.initSign(kp.getPrivate());
	    rsapss.update(message);
	    byte[] signature = rsapss.sign();
	    String szSignature = HexUtil.bytesToHex(signature);
	    System.out.println("      S=" + szSignature);
	    
	    rsapss.initVerify(kp.getPublic());
	    rsapss.update(message);
	    boolean rst = rsapss.verify(signature);
	    System.out.println("      Verify=" +(rst?"VALID":"INVALID"));
	    
	    rsapss.initSign(kp3072.getPrivate());
	    rsapss.update(message);
	    signature = rsapss.sign();
	    szSignature = HexUtil.bytesToHex(signature);
	    System.out.println("\n      S=" + szSignature);
	    
	    rsapss.initVerify(kp3072.getPublic());
	    rsapss.update(message);
	    rst = rsapss.verify(signature);
	    System.out.println("      Verify=" +(rst?"VALID":"INVALID"));
	    
	 // test RSA-PSS (SHA-256)
	    System.out.println("\n      SHA256withRSAPSS Test PROGRAM.");
	    rsapss = new SHA256WithRSAPSS();
	    rsapss.initSign(kp.getPrivate());
	    rsapss.update(message);
	    signature = rsapss.sign();
	    szSignature = HexUtil.bytesToHex(signature);
	    System.out.println("      S=" + szSignature);
	    
	    rsapss.initVerify(kp.getPublic());
	    rsapss.update(message);
	    rst = rsapss.verify(signature);
	    System.out.println("      Verify=" +(rst?"VALID":"INVALID"));
	    
	    rsapss.initSign(kp3072.getPrivate());
	    rsapss.update(message);
	    signature = rsapss.sign();
	    szSignature = HexUtil.bytesToHex(signature);
	    System.out.println("\n      S=" + szSignature);
	    
	    rsapss.initVerify(kp3072.getPublic());
	    rsapss.update(message);
	    rst = rsapss.verify(signature);
	    System.out.println("      Verify=" +(rst?"VALID":"INVALID"));
		
		System.out.println("END   testing RSA-PSS.");
	}
	
}
