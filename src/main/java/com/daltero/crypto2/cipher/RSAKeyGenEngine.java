/*
 * Generates RSA key pairs by drawing random prime candidates from a DRBG that the constructor
 * creates and instantiates. The public entry points pass an exponent to the four-argument
 * generateKeyPair. That method finds or accepts p and q, derives n and d, and serialises the
 * numbers as length-prefixed fields into the public and private key objects. Both the callers and
 * the core method re-check the stored primes against e and call CipherStateManager.stop() before
 * throwing if a check fails. main initialises the cipher state, requires approval mode, and prints
 * keys generated with e=3.
 */
package com.daltero.crypto2.cipher;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;

class RSAKeyGenEngine implements KeyPairGeneratorIF
{

    private final static BigInteger ONE = BigInteger.ONE;
    private final static BigInteger TWO = BigInteger.valueOf(2);

    /**
     * Shared by every generateKeyPair call on this instance, so all candidate bytes come from one
     * instantiated generator.
     */
    private DRBG drbg = null;		// DRBG
	private BigInteger publicExponent = BigInteger.valueOf(65537);

	public RSAKeyGenEngine()
	{
	    super();

        try {
            if (drbg != null) return;
            drbg = new AriaCtrDrbg128();
            // Any failure while creating or instantiating the generator is rethrown as an
            // IllegalStateException, so the object is never left without a DRBG.
            drbg.Instantiate();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }//end try
	}

	public String getAlgorithm() {
		return "RSA";
	}

	/**
	 * Uses the default exponent 65537 for this key generation.
	 */
	public KeyPair generateKeyPair(int bits) throws Exception {
	    KeyPair keyPair = generateKeyPair(publicExponent, null, null, bits);

	    McRSAPrivateKey privateKey = (McRSAPrivateKey)keyPair.getPrivate();
        // Rejects a prime p that is 1 mod e or whose p-1 shares a factor with e. Before throwing,
        // it moves the cipher state to stopped through CipherStateManager.stop().
        if (privateKey.getPrimeP().mod(privateKey.getPublicExponent()).equals(ONE)
            || !privateKey.getPublicExponent().gcd(privateKey.getPrimeP().subtract(ONE)).equals(ONE))
        {
            CipherStateManager.stop();
            throw new Exception("RSA Key Pair Generate Conditional Error!");
        }//end if

        if (privateKey.getPrimeQ().mod(privateKey.getPublicExponent()).equals(ONE)
            || !privateKey.getPublicExponent().gcd(privateKey.getPrimeQ().subtract(ONE)).equals(ONE))
        {
            CipherStateManager.stop();
            throw new Exception("RSA Key Pair Generate Conditional Error!");
        }//end if

		return keyPair;
	}

	public KeyPair generateKeyPair(BigInteger e, int bits) throws Exception {
        KeyPair keyPair = generateKeyPair(e, null, null, bits);

        McRSAPrivateKey privateKey = (McRSAPrivateKey)keyPair.getPrivate();
        if (privateKey.getPrimeP().mod(privateKey.getPublicExponent()).equals(ONE)
            || !privateKey.getPublicExponent().gcd(privateKey.getPrimeP().subtract(ONE)).equals(ONE))
        {
            CipherStateManager.stop();
            throw new Exception("RSA Key Pair Generate Conditional Error!");
        }//end if

        if (privateKey.getPrimeQ().mod(privateKey.getPublicExponent()).equals(ONE)
            || !privateKey.getPublicExponent().gcd(privateKey.getPrimeQ().subtract(ONE)).equals(ONE))
        {
            CipherStateManager.stop();
            throw new Exception("RSA Key Pair Genreate Conditional Error!");
        }//end if

	    return keyPair;
	}

	public KeyPair generateKeyPair(BigInteger e, BigInteger p, BigInteger q, int bits) throws Exception {
		// Any other size falls back silently to 2048, so a request for 4096 returns a 2048-bit
		// modulus.
		if(bits != 2048 && bits != 3072) {
		    bits = 2048;
		}//end if

		// For 2048 bits, halfLength is 1024 and minDiff is 682; for 3072 bits, they are 1536 and
		// 1024.
		int halfLength = (bits + 1) / 2;
		int minDiff = bits / 3;

		BigInteger pValue;
		BigInteger qValue;
		// p must lie in [2^(halfLength-1), 2^halfLength - 1], so a 1024-bit p has its top bit set.
		// v holds 128 bytes for that width.
		BigInteger lowerBound = TWO.pow(halfLength - 1);
		BigInteger upperBound = TWO.pow(halfLength).subtract(ONE);
		byte[] v = new byte[(halfLength + 7) / 8];
		if(p == null) {
			do {
			    do {
                    do
                    {
                        v = drbg.nextBytes(v.length);

                        // set a high bit and make the candidate odd
                        v[0] |= 0x08;
                        v[v.length - 1] |= 0x01;
                        // The value is read as unsigned, and the loop redraws until it falls
                        // inside the bounds.
                        pValue = new BigInteger(1, v);
                    } while (pValue.compareTo(lowerBound) < 0 || pValue.compareTo(upperBound) > 0);

                    if (pValue.mod(e).equals(ONE))
                    {
                        continue;
                    }//end if
			    } while (!pValue.isProbablePrime(64) );

			    // If e divides p-1, e has no inverse modulo p-1, so the whole search restarts with
			    // fresh bytes.
			    if (!e.gcd(pValue.subtract(ONE)).equals(ONE)) continue;
			    break;
			} while (true);
		} else {
			pValue = p;
		}//end if

		if(q == null) {
			do {
                do
                {
                    do
                    {
                        v = drbg.nextBytes(v.length);

                        // set a high bit and make the candidate odd
                        v[0] |= 0x08;
                        v[v.length - 1] |= 0x01;
                        qValue = new BigInteger(1, v);
                    } while (pValue.subtract(qValue).abs().bitLength() < minDiff);

                    if (qValue.mod(e).equals(ONE))
                    {
                        continue;
                    }//end if
                } while (!qValue.isProbablePrime(64));

                if (!e.gcd(qValue.subtract(ONE)).equals(ONE))
                {
                    continue;
                }//end if

                // Requiring n to have exactly the requested bit length rejects a q that is too
                // small or too large.
                if ((pValue.multiply(qValue)).bitLength() != bits) {
                    continue;
                }//end if
                break;
			} while (true);
		} else {
			qValue = q;
		}//end if

		BigInteger n = pValue.multiply(qValue);

		// The swap runs after n is computed, so n is unchanged while the stored prime p becomes
		// the larger one, p >= q.
		if (pValue.compareTo(qValue) < 0)
		{
		    BigInteger tmp = pValue; pValue = qValue; qValue = tmp;
		}//end if

		// d is the inverse of e modulo (p-1)(q-1). modInverse throws ArithmeticException if the
		// primes supplied by the caller share a factor with e in p-1 or q-1.
		BigInteger d = e.modInverse(pValue.subtract(ONE).multiply(qValue.subtract(ONE)));

		// Build Public-Key
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The public key receives n then e. Each number is written as a length followed by its
		// two's-complement bytes.
		writeBigInteger(os, n);
		writeBigInteger(os, e);

        // Create a new public key
        McRSAPublicKey publicKey = new McRSAPublicKey(os.toByteArray());
        os.reset();

		// Build Private-Key
		writeBigInteger(os, n);
		writeBigInteger(os, e);
		writeBigInteger(os, d);
		writeBigInteger(os, pValue);
		writeBigInteger(os, qValue);

		McRSAPrivateKey privateKey = new McRSAPrivateKey(os.toByteArray());
		os.reset();
		try
		{
		    os.close();
		}
		catch(Exception ex){}//end try

        // These checks also cover primes passed in by the caller, which skipped the search loops
        // above.
        if (privateKey.getPrimeP().mod(privateKey.getPublicExponent()).equals(ONE)
            || !privateKey.getPublicExponent().gcd(privateKey.getPrimeP().subtract(ONE)).equals(ONE))
        {
            CipherStateManager.stop();
            throw new Exception("RSA Key Pair Genrate Conditional Error!");
        }//end if

        if (privateKey.getPrimeQ().mod(privateKey.getPublicExponent()).equals(ONE)
            || !privateKey.getPublicExponent().gcd(privateKey.getPrimeQ().subtract(ONE)).equals(ONE))
        {
            CipherStateManager.stop();
            throw new Exception("RSA Key Pair Generate Conditional Error!");
        }//end if

		return new KeyPair(publicKey, privateKey);
	}

	public KeyPair generateKeyPair(PrivateKey privateKey) {
		return null;
	}

	public BigInteger[] generateKeyParameters(int bits) {
	    return null;
	}

	/**
	 * The length written is the byte count of toByteArray(), which can include a leading zero byte
	 * that keeps the value positive.
	 */
	private static void writeBigInteger(OutputStream os, BigInteger number) {
		byte[] b = number.toByteArray();
		try {
			Bytes.writeLength(os, b.length);
			os.write(b);
		}catch(Exception ex){}//end try
	}

	public static void main(String[] arg) throws Exception
	{
        // With no argument, result is 0. The module then proceeds only if 0 equals CIPHER_START.
        int result =
            (arg.length > 0 ? CipherState.initialize(arg[0]) : 0);

        if (result != CipherState.CIPHER_START)
        {
            System.out.println("Cipher module initialize failure!");
            return;
        }//end if

        // Key generation runs only after approval mode is both set and read back. Any other mode
        // prints a message and returns.
        if ((CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL) == CipherState.CIPHER_ERROR_1001)) {
            System.out.println("Appoval Operating mode setting failure!");
            return;
        }//end if

        if (CipherState.modeState() != CipherState.CIPHER_MODE_APPROVAL)
        {
            System.out.println("General Mode!");
            return;
        } else
        {
            System.out.println("Approval Mode!");
        }//end if

	    System.out.print("\nBEGIN testing RSA Key Generator ...");
	    System.out.print("\n      |n|=2048, e=3, ARIA_128_CTR_DRBG\n");
        KeyPairGeneratorIF ke = new RSAKeyGenEngine();

        KeyPair k = ke.generateKeyPair(BigInteger.valueOf(3), 2048);
        McRSAPrivateKey prk = (McRSAPrivateKey)k.getPrivate();

        // Each value is printed as hex over its minimal byte length, (bitLength+7)/8. A 2048-bit n
        // gives 256 bytes.
        System.out.print("\n      n=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk.getModulus(), (prk.getModulus().bitLength()+7) / 8)));
        System.out.print("\n      e=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk.getPublicExponent(), (prk.getPublicExponent().bitLength()+7) / 8)));
        System.out.print("\n      q=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk.getPrimeQ(), (prk.getPrimeQ().bitLength()+7) / 8)));
        System.out.print("\n      p=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk.getPrimeP(), (prk.getPrimeP().bitLength()+7) / 8)));
        System.out.print("\n      d=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk.getPrivateExponent(), (prk.getPrivateExponent().bitLength()+7) / 8)));

        System.out.print("\n      |n|=3072, e=3, ARIA_128_CTR_DRBG\n");
        // The same generator instance is reused, so the 3072-bit key continues from the same DRBG
        // state.
        KeyPair k1 = ke.generateKeyPair(BigInteger.valueOf(3), 3072);
        McRSAPrivateKey prk1 = (McRSAPrivateKey)k1.getPrivate();

        System.out.print("\n      n=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk1.getModulus(), (prk1.getModulus().bitLength()+7) / 8)));
        System.out.print("\n      e=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk1.getPublicExponent(), (prk1.getPublicExponent().bitLength()+7) / 8)));
        System.out.print("\n      q=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk1.getPrimeQ(), (prk1.getPrimeQ().bitLength()+7) / 8)));
        System.out.print("\n      p=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk1.getPrimeP(), (prk1.getPrimeP().bitLength()+7) / 8)));
        System.out.print("\n      d=" + HexUtil.bytesToHex(RSAESEngine.I2OSP(prk1.getPrivateExponent(), (prk1.getPrivateExponent().bitLength()+7) / 8)));

        System.out.println("\nEND testing RSA Key Generator ...");
        return;
	}

}
