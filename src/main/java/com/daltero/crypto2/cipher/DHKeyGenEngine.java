/*
 * Generates finite-field Diffie-Hellman domain parameters and key pairs. generateKeyPair(int) and
 * generateKeyParameters first store SHA-224 or SHA-256 in digest and only then call
 * generateParams. generateParams searches hash-derived J and Q with P = 2JQ + 1 of at most 2048
 * bits, plus an element G of order Q. A private value x is random bytes reduced mod Q, and the
 * public value is G^x mod P. Both keys are serialized as length-prefixed P, Q, G and y or x.
 * generateKeyPair(PrivateKey) reuses another key's parameters so two pairs can agree on a secret,
 * as main checks.
 */
package com.daltero.crypto2.cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

class DHKeyGenEngine implements KeyPairGeneratorIF {
  /**
   * Indices into the seven-element array returned by generateParams and generateKeyParameters.
   */
  public static final int DH_PARAMS_SEED = 0;
  public static final int DH_PARAMS_COUNTER = DH_PARAMS_SEED + 1;
  public static final int DH_PARAMS_Q = DH_PARAMS_COUNTER + 1;
  public static final int DH_PARAMS_P = DH_PARAMS_Q + 1;
  public static final int DH_PARAMS_J = DH_PARAMS_P + 1;
  public static final int DH_PARAMS_g = DH_PARAMS_J + 1;
  public static final int DH_PARAMS_G = DH_PARAMS_g + 1;

  private static final BigInteger TWO = BigInteger.valueOf(2);

  /**
   * DRBG supplying the private-value bytes, the parameter seed and the generator candidates.
   */
  private DRBG random = null;
  /**
   * Hash chosen from the L argument. generateParams and maskGenerate read it, so it must be set
   * before either runs.
   */
  private MessageDigest digest = null;

  public DHKeyGenEngine() {
    try {
      if (random != null)
        return;
      random = new AriaCtrDrbg128();
    }
    catch (Exception e) {
      // Failure to create the DRBG is rethrown unchecked, with the cause kept.
      throw new IllegalStateException(e);
    }
  }

  public KeyPair generateKeyPair(PrivateKey parameters) {

    // Only McDHPrivateKey is accepted; any other PrivateKey fails this cast.
    McDHPrivateKey param = (McDHPrivateKey) parameters;

    BigInteger Q = param.getQ();
    BigInteger P = param.getParams().getP();
    BigInteger g = param.getParams().getG();

    // Q.bitLength() / 8 random bytes and 8 more (64 extra bits, FIPS 186-4 B.1.1) reduced mod Q,
    // so the reduction leaves no usable bias. A 224-bit Q takes 36 bytes.
    byte[] temp = new byte[Q.bitLength() / 8 + 8];
    random.nextBytes(temp);

    BigInteger private_key = (new BigInteger(1, temp)).mod(Q);
    BigInteger public_key = g.modPow(private_key, P);
    
    // The public key encodes P, Q, g and y, each length-prefixed by writeInteger. The stream is
    // then reset and reused for the private key, with x in place of y.
    ByteArrayOutputStream bytes_params = new ByteArrayOutputStream();
    writeInteger(bytes_params, P);
    writeInteger(bytes_params, Q);
    writeInteger(bytes_params, g);
    writeInteger(bytes_params, public_key);

    McDHPublicKey publicKey = new McDHPublicKey(bytes_params.toByteArray());

    bytes_params.reset();

    writeInteger(bytes_params, P);
    writeInteger(bytes_params, Q);
    writeInteger(bytes_params, g);
    writeInteger(bytes_params, private_key);

    McDHPrivateKey privateKey = new McDHPrivateKey(bytes_params.toByteArray());

    try {
      bytes_params.close();
    }
    catch (Exception e) {
      return null;
    }

    return new KeyPair(publicKey, privateKey);
  }

  /**
   * L picks the hash and the size of the random private value: 224 selects SHA-224, 256 selects
   * SHA-256, and any other value falls back to SHA-224. P is always searched at 2048 bits.
   */
  public KeyPair generateKeyPair(int L) {
    BigInteger[] params = null;

    if (L == 224) {
      digest = new SHA224Engine();
    }

    else if (L == 256) {
      digest = new SHA256Engine();
    }

    else
      digest = new SHA224Engine();

    params = generateParams(2048);

    BigInteger Q = params[DH_PARAMS_Q];
    BigInteger P = params[DH_PARAMS_P];
    // The base used for keys is G, the order-Q element, not the raw candidate g.
    BigInteger g = params[DH_PARAMS_G];

    // 64 extra random bits, as in generateKeyPair(PrivateKey).
    byte[] temp = new byte[L / 8 + 8];
    random.nextBytes(temp);

    BigInteger private_key = (new BigInteger(1, temp)).mod(Q);
    BigInteger public_key = g.modPow(private_key, P);
    
    ByteArrayOutputStream bytes_params = new ByteArrayOutputStream();
    writeInteger(bytes_params, P);
    writeInteger(bytes_params, Q);
    writeInteger(bytes_params, g);
    writeInteger(bytes_params, public_key);

    McDHPublicKey publicKey = new McDHPublicKey(bytes_params.toByteArray());

    bytes_params.reset();

    writeInteger(bytes_params, P);
    writeInteger(bytes_params, Q);
    writeInteger(bytes_params, g);
    writeInteger(bytes_params, private_key);

    McDHPrivateKey privateKey = new McDHPrivateKey(bytes_params.toByteArray());

    try {
      bytes_params.close();
    }
    catch (Exception e) {
      return null;
    }

    return new KeyPair(publicKey, privateKey);

  }

  public KeyPair generateKeyPair(BigInteger P, int L) {
      	//지원 안함
      return null;
  }

  public KeyPair generateKeyPair(BigInteger P, BigInteger Q, BigInteger g, int L) {
	//지원안함
	return null;
  }

  /**
   * Uses the same hash selection as generateKeyPair(int), but returns the full parameter set,
   * including seed and counter, instead of keys.
   */
  public BigInteger[] generateKeyParameters(int L) {
    BigInteger[] params = null;

    if (L == 224) {
       digest = new SHA224Engine();
      
    }

    else if (L == 256) {
       digest = new SHA256Engine();
    }

    else
      digest = new SHA224Engine();
  

    params = generateParams(2048);

    return params;
  }

  /**
   * Derives J from a DRBG seed and then Q from seed || counter, until P = 2JQ + 1 has at most L
   * bits and both Q and P test prime.
   */
  private BigInteger[] generateParams(int L) {
    BigInteger[] out = null;
    byte[] seed = null;
    byte[] temp = null;
    // digestSize is used as a bit count here: hLen / 8 is the seed's byte length, and Q gets
    // exactly hLen bits.
    int hLen = digest.digestSize();
    boolean stop = false;
    int counter = 0;
    int outlen = 0;
    BigInteger Q = null;
    BigInteger P = null;
    BigInteger J = null;
    BigInteger g = null;
    BigInteger G = null;

    out = new BigInteger[7];

    outlen = hLen;
    seed = random.nextBytes(hLen / 8);
    seed[0] = (byte) (seed[0] | 0x80);

    while (!stop) {
      // With L = 2048 and SHA-224 the mask is 1820 bits and bit 1823 is then set, so J has 1824
      // bits and is odd.
      J = new BigInteger(1, maskGenerate(seed, L - outlen - 4));

      J = J.setBit(L - outlen - 1).setBit(0);

      if (!J.isProbablePrime(64)) {
        // A composite J moves the seed up by one as a big-endian counter, and the search restarts.
        for (int i = seed.length - 1; i >= 0; i--) {
          seed[i]++;
          if ((seed[i] & 0x000000ff) != 0x00)
            break;
          if (i == 0)
            seed[seed.length - 1]++;
        }
      }
      else {
        // J has L - hLen bits and Q has hLen bits, so 2JQ + 1 has L or L + 1 bits; the bit-length
        // test rejects the L + 1 case. counter is never reset, so each try hashes a new seed ||
        // counter, and the final count is stored in the result.
        do {
          counter++;
          Q = new BigInteger(1, maskGenerate(Bytes.append(seed, Bytes.toBytes(counter)), hLen));

          Q = Q.setBit(hLen - 1).setBit(0);

          P = TWO.multiply(J).multiply(Q).add(BigInteger.ONE);
        }
        while ((P.bitLength() > 2048) || !Q.isProbablePrime(64) || !P.isProbablePrime(64));

        stop = true;

        while (true) {
          // A candidate g is P.bitLength() / 8 random bytes with the top bit set, reduced mod P.
          temp = random.nextBytes(P.bitLength() / 8);

          temp[0] = (byte) (temp[0] | 0x80);
          g = new BigInteger(1, temp).mod(P);
          // P - 1 = 2JQ, so G = g^(2J) has order dividing Q. Because Q is prime, any G other than
          // 1 has order exactly Q.
          G = g.modPow(TWO.multiply(J), P);

          if (!G.equals(BigInteger.ONE))
            break;
        }
      }
    }

    out[DH_PARAMS_SEED] = new BigInteger(1, seed);
    out[DH_PARAMS_COUNTER] = BigInteger.valueOf(counter);
    out[DH_PARAMS_Q] = Q;
    out[DH_PARAMS_P] = P;
    out[DH_PARAMS_J] = J;
    out[DH_PARAMS_g] = g;
    out[DH_PARAMS_G] = G;

    return out;
  }

  public String getAlgorithm() {
    return "DH";
  }

  /**
   * Writes the length through Bytes.writeLength, followed by BigInteger's two's-complement bytes,
   * which may include a leading zero sign byte.
   */
  private static void writeInteger(OutputStream out, BigInteger source) {
    byte[] temp = source.toByteArray();
    try {
      Bytes.writeLength(out, temp.length);
      out.write(temp);
    }
    catch (Exception e) {
      try {
        out.close();
      }
      catch (IOException e1) {;
      }
    }
  }

  /**
   * Builds a maskLen-bit integer from hashes of seed || i, with i as one byte, placing digest i at
   * bit offset i * hLen so the first digest is least significant. For maskLen 1820 and hLen 224,
   * eight full digests fill 1792 bits and the ninth adds its low 28 bits.
   */
  private byte[] maskGenerate(byte[] seed, int maskLen) {
    int hLen = digest.digestSize();
    int counter = maskLen / hLen;
    int remainderBits = maskLen % hLen;
    BigInteger[] tempArray = new BigInteger[counter + 1];
    BigInteger out = BigInteger.ZERO;

    for (int i = 0; i < counter; i++) {
      digest.update(seed);
      digest.update((byte) i);
      byte[] temp = digest.digest();

      tempArray[i] = new BigInteger(1, temp);
      out = out.add(tempArray[i].multiply(TWO.pow(i * hLen)));
    }

    digest.update(seed);
    digest.update((byte) counter);

    byte[] temp = digest.digest();

    tempArray[counter] = new BigInteger(1, temp);
    // When remainderBits is 0, mod 2^0 gives 0, so the last digest adds nothing.
    tempArray[counter] = tempArray[counter].mod(TWO.pow(remainderBits));

    out = out.add(tempArray[counter].multiply(TWO.pow(counter * hLen)));

    // toByteArray may add a sign byte or drop leading zeros; callers only read these bytes back as
    // an unsigned BigInteger.
    return out.toByteArray();
  }

  /**
   * Self-test that brings the cipher module into approval mode, stopping with a message if that
   * fails. It then prints two key agreements and two parameter sets.
   */
  public static void main(String[] args) throws Exception {
    int retValue = 0;
    if (args.length > 0) {
      retValue = CipherState.initialize(args[0]);
    }

    if (retValue != CipherState.CIPHER_START) {
      System.out.println("Cipher module initialize failure!");
      return;
    }

    retValue = CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL);

    if (retValue == CipherState.CIPHER_ERROR_1001) {
      System.out.println("Appoval Operating mode setting failure!");
      return;
    }

    retValue = CipherState.modeState();

    if (retValue != CipherState.CIPHER_MODE_APPROVAL) {
      System.out.println("General Mode!");
      return;
    }
    else
      System.out.println("Approval Mode!");

    KeyPair KTab1 = null;
    KeyPair KTab2 = null;
    BigInteger Ka1Text = null;
    BigInteger Kb1Text = null;
    BigInteger z1 = null;
    BigInteger z2 = null;
    KeyPairGeneratorIF keyPairGenerator = null;
    BigInteger[] genParam = null;

    System.out.print("\nBEGIN testing DH Key Generator ...");

    System.out.print("\n      |P|=2048, |Q|=224\n");
    keyPairGenerator = new DHKeyGenEngine();
    KTab1 = keyPairGenerator.generateKeyPair(224);
    // The second pair shares the first pair's P, Q and G, so z1 and z2 should match.
    KTab2 = keyPairGenerator.generateKeyPair(KTab1.getPrivate());
    Ka1Text = ((DHPublicKey) KTab1.getPublic()).getY();
    Kb1Text = ((DHPublicKey) KTab2.getPublic()).getY();
    // Each side raises the other's public value to its own private value mod P.
    z1 = Ka1Text.modPow(((DHPrivateKey) KTab2.getPrivate()).getX(),
        ((DHPrivateKey) KTab2.getPrivate()).getParams().getP());
    z2 = Kb1Text.modPow(((DHPrivateKey) KTab1.getPrivate()).getX(),
        ((DHPrivateKey) KTab1.getPrivate()).getParams().getP());
    System.out.println("        KTa : " + Ka1Text.toString(16));
    System.out.println("        KTb : " + Kb1Text.toString(16));
    System.out.println("        Ra : " + ((DHPrivateKey) KTab1.getPrivate()).getX().toString(16));
    System.out.println("        Rb : " + ((DHPrivateKey) KTab2.getPrivate()).getX().toString(16));
    System.out.println("        KTab1 : " + z1.toString(16));
    System.out.println("        KTab2 : " + z2.toString(16));

    System.out.print("\n      |P|=2048, |Q|=256\n");
    KTab1 = keyPairGenerator.generateKeyPair(256);
    KTab2 = keyPairGenerator.generateKeyPair(KTab1.getPrivate());
    Ka1Text = ((DHPublicKey) KTab1.getPublic()).getY();
    Kb1Text = ((DHPublicKey) KTab2.getPublic()).getY();
    z1 = Ka1Text.modPow(((DHPrivateKey) KTab2.getPrivate()).getX(),
        ((DHPrivateKey) KTab2.getPrivate()).getParams().getP());
    z2 = Kb1Text.modPow(((DHPrivateKey) KTab1.getPrivate()).getX(),
        ((DHPrivateKey) KTab1.getPrivate()).getParams().getP());
    System.out.println("        KTa : " + Ka1Text.toString(16));
    System.out.println("        KTb : " + Kb1Text.toString(16));
    System.out.println("        Ra : " + ((DHPrivateKey) KTab1.getPrivate()).getX().toString(16));
    System.out.println("        Rb : " + ((DHPrivateKey) KTab2.getPrivate()).getX().toString(16));
    System.out.println("        KTab1 : " + z1.toString(16));
    System.out.println("        KTab2 : " + z2.toString(16));

    System.out.print("\n      |P|=2048, |Q|=224 Key Parameters\n");
    // generateKeyParameters only returns parameters; no key pair is made here.
    genParam = keyPairGenerator.generateKeyParameters(224);
    System.out.println("        SEED : " + genParam[DH_PARAMS_SEED].toString(16));
    System.out.println("        counter : " + genParam[DH_PARAMS_COUNTER].toString(16));
    System.out.println("        Q : " + genParam[DH_PARAMS_Q].toString(16));
    System.out.println("        P : " + genParam[DH_PARAMS_P].toString(16));
    System.out.println("        J : " + genParam[DH_PARAMS_J].toString(16));
    System.out.println("        g : " + genParam[DH_PARAMS_g].toString(16));
    System.out.println("        G : " + genParam[DH_PARAMS_G].toString(16));

    System.out.print("\n      |P|=2048, |Q|=256 Key Parameters\n");
    genParam = keyPairGenerator.generateKeyParameters(256);
    System.out.println("        SEED : " + genParam[DH_PARAMS_SEED].toString(16));
    System.out.println("        counter : " + genParam[DH_PARAMS_COUNTER].toString(16));
    System.out.println("        Q : " + genParam[DH_PARAMS_Q].toString(16));
    System.out.println("        P : " + genParam[DH_PARAMS_P].toString(16));
    System.out.println("        J : " + genParam[DH_PARAMS_J].toString(16));
    System.out.println("        g : " + genParam[DH_PARAMS_g].toString(16));
    System.out.println("        G : " + genParam[DH_PARAMS_G].toString(16));

    System.out.println("\nEND testing DH Key Generator ...");
  }

}
