/*
 * Computes a Diffie-Hellman shared value from an own private key given to init and a peer public
 * key given to doPhase, and also serves as a SecretKey whose algorithm, encoding and format come
 * from the last secret it derived. init and doPhase only store their keys, and generateSecret
 * returns null until both are set; keyReset clears them, so the next agreement must call init and
 * doPhase again. The byte overload derives z = y^x mod p and truncates it, while the algorithm
 * overload packs that value behind a one-byte code from KeyGeneratorImpl.getMagicCode. Both
 * overloads write the shared secretKeySpec field that the SecretKey getters read. Helper methods
 * test primality, check yA^Q mod P against one and recompute g^x mod p.
 */
package com.daltero.crypto2.cipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Diffie-Hellman key agreement. The last generated shared secret is also
 * exposed as a secret key.
 * 
 */
final class KeyAgreementDH implements KeyAgreementIF, SecretKey {

    /** DH private key. */
    private DHPrivateKey privateKey;

    /** DH public key. */
    private DHPublicKey publicKey;

    /** Security secret Key spec. */
    private SecretKeySpec secretKeySpec = null;

    /**
     * Initializing.
     * 
     */
    public KeyAgreementDH() {
    }

    /**
     * secretKeySpec is null until a generateSecret call has stored a key, so this and the other
     * SecretKey getters throw NullPointerException if called first.
     */
    public final String getAlgorithm() {
        return secretKeySpec.getAlgorithm();
    }

    /**
     * After generateSecret(int) these are the truncated shared bytes, and after
     * generateSecret(String, int) they are the magic-prefixed layout.
     */
    public final byte[] getEncoded() {
        return secretKeySpec.getEncoded();
    }

    /**
     * SecretKeySpec reports the format "RAW".
     */
    public final String getFormat() {
        return secretKeySpec.getFormat();
    }

    /**
     * Only one peer key is held, and a later call replaces it. A key that is not a DHPublicKey
     * fails here with ClassCastException rather than in generateSecret.
     */
    public final void doPhase(Key peer) {
        this.publicKey = (DHPublicKey) peer;
    }

    /**
     * Returns null until both init and doPhase have set keys. z = y^x mod p is encoded big-endian
     * to the byte length of p, and the first byteLen bytes are returned. byteLen must not exceed
     * that length, or the copy throws IndexOutOfBoundsException. The result also becomes
     * the key exposed through getEncoded.
     */
    public final byte[] generateSecret(int byteLen) {
        if (publicKey == null || privateKey == null) {
            return null;
        }

        // The buffer length is set by the caller, not by p. With a 2048-bit p, the encoding below
        // is (2048 + 7) / 8 = 256 bytes, so generateSecret(256) returns all of z and
        // generateSecret(28) returns its first 28 bytes.
        byte[] buf = new byte[byteLen];

        // The modulus comes from the own private key's parameters, and the peer key's parameters
        // are not read.
        BigInteger n = privateKey.getParams().getP();
        // Both sides reach the same z because (g^b)^a = (g^a)^b mod p, with each side's own x as
        // the exponent and the other side's y as the base.
        BigInteger z = publicKey.getY().modPow(privateKey.getX(), n);

        try {
            // z is encoded to the prime's byte length, zero-filled on the left, so a z with leading
            // zero bytes still fills the result.
            byte[] k = RSAESEngine.I2OSP(z, (n.bitLength() + 7) / 8);
            // Copies the most significant byteLen bytes of the fixed-length encoding.
            System.arraycopy(k, 0, buf, 0, buf.length);
            // secretKeySpec is replaced only when I2OSP succeeds. If it throws, the previous key
            // stays exposed and the all-zero buf is returned.
            secretKeySpec = new SecretKeySpec(buf, "");
        } catch (IllegalBlockSizeException ibse) {
            // ignore.
        }

        return buf;
    }

    /**
     * Builds a key layout for the named algorithm from the same shared value, then stores it as
     * secretKeySpec under the caller's algorithm name.
     */
    public final SecretKey generateSecret(String algorithm, int byteLen) {
        if (publicKey == null || privateKey == null) {
            return null;
        }

        // getMagicCode maps the key size and algorithm name to a one-byte code that picks the
        // layout below and also becomes its first byte.
        byte magic = (byte) KeyGeneratorImpl.getMagicCode(byteLen, algorithm);

        byte[] buf = null;
        switch (magic) {
        case KeyGeneratorIF.MAGIC_HMAC:
        case KeyGeneratorIF.MAGIC_ARIA_CMAC_128:
        case KeyGeneratorIF.MAGIC_ARIA_CMAC_192:
        case KeyGeneratorIF.MAGIC_ARIA_CMAC_256:
        case KeyGeneratorIF.MAGIC_SEED_CMAC_128:
            buf = new byte[byteLen + 1];
            buf[0] = magic;
            System.arraycopy(generateSecret(buf.length - 1), 0, buf, 1, buf.length - 1);
            break;
        case KeyGeneratorIF.MAGIC_ARIA_128:
        case KeyGeneratorIF.MAGIC_ARIA_192:
        case KeyGeneratorIF.MAGIC_ARIA_256:
        case KeyGeneratorIF.MAGIC_SEED_128:
            // 16 more secret bytes follow the key. For byteLen 16, buf is 33 bytes and
            // generateSecret(32) fills bytes 1 to 32.
            buf = new byte[byteLen + 1 + 16];
            buf[0] = magic;
            System.arraycopy(generateSecret(buf.length - 1), 0, buf, 1, buf.length - 1);
            break;
        case KeyGeneratorIF.MAGIC_ARIA_CCM_128:
        case KeyGeneratorIF.MAGIC_ARIA_CCM_192:
        case KeyGeneratorIF.MAGIC_ARIA_CCM_256:
        case KeyGeneratorIF.MAGIC_SEED_CCM_128:
        case KeyGeneratorIF.MAGIC_ARIA_GCM_128:
        case KeyGeneratorIF.MAGIC_ARIA_GCM_192:
        case KeyGeneratorIF.MAGIC_ARIA_GCM_256:
        case KeyGeneratorIF.MAGIC_SEED_GCM_128:
            // All three fields are read in order from one 256-byte secret: byteLen key bytes, then
            // 12, then 32. This only fills every field when byteLen + 44 is at most 256 and the
            // prime is long enough for a 256-byte encoding.
            ByteArrayInputStream in = new ByteArrayInputStream(generateSecret(256));
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                os.write(magic);
                // Each field is written as a length from Bytes.writeLength followed by its bytes,
                // so a reader can split the fields without knowing byteLen in advance.
                Bytes.writeLength(os, byteLen);
                byte[] tmp = new byte[byteLen];
                in.read(tmp);
                os.write(tmp);

                // The 12-byte field is taken from the secret bytes that directly follow the key.
                Bytes.writeLength(os, 12);
                tmp = new byte[12];
                in.read(tmp);
                os.write(tmp);

                // The 32-byte field is taken from the next 32 secret bytes after the 12-byte
                // field.
                Bytes.writeLength(os, 32);
                tmp = new byte[32];
                in.read(tmp);
                os.write(tmp);

                buf = os.toByteArray();
                os.close();
                in.close();
            } catch (IOException ioe) {
                // ignore.
            }
            break;
        default:
            buf = new byte[0];
        }

        // getAlgorithm on this object returns the caller's name from now on.
        secretKeySpec = new SecretKeySpec(buf, algorithm);
        return secretKeySpec;
    }

    /**
     * The key must be a DHPrivateKey; its x and its p and g parameters are used by generateSecret
     * and getY.
     */
    public final void init(Key key) {
        this.privateKey = (DHPrivateKey) key;
    }

    // DH key pair agreement helpers.

    /** Returns whether yA^Q mod P equals one. */
    public final boolean validG(BigInteger P, BigInteger Q, BigInteger yA) {
        // The result is one when yA lies in the subgroup of order Q, which is the check made on a
        // received public value.
        BigInteger rem = yA.modPow(Q, P);
        if (rem.compareTo(BigInteger.ONE) == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isPrime(BigInteger P) {
        int certainty = 100;
        // With certainty 100, a composite P passes with probability at most 2^-100.
        return P.isProbablePrime(certainty);
    }

    public final BigInteger getY(PrivateKey privateKey) {
        // Recomputes the public value g^x mod p from the private key's own parameters; a key of
        // any other type throws ClassCastException.
        return ((DHPrivateKey) privateKey).getParams().getG().modPow(((DHPrivateKey) privateKey).getX(),
                ((DHPrivateKey) privateKey).getParams().getP());
    }

    public final void keyReset() {
        // secretKeySpec is left as it is, so getEncoded still returns the last derived secret
        // after a reset.
        this.privateKey = null;
        this.publicKey = null;
    }

    /**
     * This self-test runs only when CipherState.initialize(args[0]) returns CIPHER_START; without
     * arguments status stays 0 and the test stops. It also needs approval mode to be accepted.
     */
    public static void main(String[] args) throws InvalidKeySpecException {
        int status = 0;
        if (args.length > 0) {
            status = CipherState.initialize(args[0]);
        }

        if (status != CipherState.CIPHER_START) {
            System.out.println("Cipher module initialize failure!");
            return;
        }

        // Only CIPHER_ERROR_1001 stops the test here, and the mode actually in effect is checked
        // again on the next line.
        status = CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL);
        if (status == CipherState.CIPHER_ERROR_1001) {
            System.out.println("Appoval Operating mode setting failure!");
            return;
        }
        if (CipherState.modeState() == CipherState.CIPHER_MODE_APPROVAL) {
            System.out.println("Approval Mode!");

            System.out.println("\nBEGIN testing DH KeyAgreement ...");
            byte[] encodedPrivateA =
                    HexUtil.hexToBytes("82010100b14c6faaaf91cb5f923a545e5b4f7ac4ee7107bad5889bfc02facbb1c543023da4df66f08a1146c69e40d57747593c5c72f851582d581a8f6f3c2e1caa482f09275a6f49ca5dde5907d19d50da6c9cf9676291b5a2eacf618b20be45af7e78e13fb6c9069b43c6bb7a10080bdb47bd54fa018e7d0269da6fd558edb3b29173a46acb84fd1e3be0f3d42ed470a2e66350e119df0fd14cae2207916f0b73eb44db7bc470bbccb5dd13eba79b800ea4fdeef8092fd5e3be0ee91cbc0460589a9e7d8c4e77972be5044d03bf9e0501a4e3f8696a0492a42f2101c6b20f91765bd1f8c5e68e71ae66ab534ccf777c3dc2bfbc98f128d6523bdf1801e57a6e033328af1d008e0b66a31b520f677c0d0801bf8d96d4ba5c44a61db1fc611fec7229820100671112e22733835cfe3a60f2b29bbf37d753b89f20f579564421059125fa65f0673bd3d9fd4e378b955d82245103841f36352c9ff4931f0ca43c7b257dfc9073503f9781c4c78653a5b2d026555f0c6f44587cb9a2df56a70d7c8d727a097a4c563da090e4fcddfb4523c0f41caababf23e165a1ba735fd970883ac4d4a2b60431517a47378e3f94c1a7827c037d6e30aee86374a4039138e39abaff84e1b5827b196ebb23af320e244214e1e5b350b154448735f69bdea32b7b2f4320f3793203922b1bc842dc15501d90275d299b34623afa4e77790b7a885a7a3f198aa1f9aaae965f6476b9f31780b2566c024ddfc873d5b20d9a4ee6fb9c364c4725142c1c795f8c8fc3a9896870800f49ec06161587d2122eca60e8b70e7cd1a4");
            byte[] encodedPublicA =
                    HexUtil.hexToBytes("82010100b14c6faaaf91cb5f923a545e5b4f7ac4ee7107bad5889bfc02facbb1c543023da4df66f08a1146c69e40d57747593c5c72f851582d581a8f6f3c2e1caa482f09275a6f49ca5dde5907d19d50da6c9cf9676291b5a2eacf618b20be45af7e78e13fb6c9069b43c6bb7a10080bdb47bd54fa018e7d0269da6fd558edb3b29173a46acb84fd1e3be0f3d42ed470a2e66350e119df0fd14cae2207916f0b73eb44db7bc470bbccb5dd13eba79b800ea4fdeef8092fd5e3be0ee91cbc0460589a9e7d8c4e77972be5044d03bf9e0501a4e3f8696a0492a42f2101c6b20f91765bd1f8c5e68e71ae66ab534ccf777c3dc2bfbc98f128d6523bdf1801e57a6e033328af1d008e0b66a31b520f677c0d0801bf8d96d4ba5c44a61db1fc611fec7229820100671112e22733835cfe3a60f2b29bbf37d753b89f20f579564421059125fa65f0673bd3d9fd4e378b955d82245103841f36352c9ff4931f0ca43c7b257dfc9073503f9781c4c78653a5b2d026555f0c6f44587cb9a2df56a70d7c8d727a097a4c563da090e4fcddfb4523c0f41caababf23e165a1ba735fd970883ac4d4a2b60431517a47378e3f94c1a7827c037d6e30aee86374a4039138e39abaff84e1b5827b196ebb23af320e244214e1e5b350b154448735f69bdea32b7b2f4320f3793203922b1bc842dc15501d90275d299b34623afa4e77790b7a885a7a3f198aa1f9aaae965f6476b9f31780b2566c024ddfc873d5b20d9a4ee6fb9c364c4725142c82010100a484b28dca63e957a0d570dbbe220e8b3d4e85e06c2d7a890cbbda51f6abc951ab393bb88d11df55d72a28541fe234c6319cbfd83a0b56675ff97f35e27ce262480d028b8a50f34f2f1698927d91a7e5dc4e2762bf449a19a26299ca7e2c0c9748db4fed91b583cd4e0dcd5b995941e5adaea5afa8ecb0c672e2c15a012f7974dcb290e4a11cf9b45ed18b67026ed930e06391a9c2573c57559c5379b84f631272a8d88267f6cfb23c0524359b5f5181a596e7492394135927ffa6dcdf0344ff3869fced6352869c5642d01e0f519546d78a4ff3cbbea74fd25dcef46cb92fd08d3221c3435f8b0fb0b2df0dec67af1ce541154470a367dd79717f80ca137f88");
            byte[] encodedPrivateB =
                    HexUtil.hexToBytes("82010100b14c6faaaf91cb5f923a545e5b4f7ac4ee7107bad5889bfc02facbb1c543023da4df66f08a1146c69e40d57747593c5c72f851582d581a8f6f3c2e1caa482f09275a6f49ca5dde5907d19d50da6c9cf9676291b5a2eacf618b20be45af7e78e13fb6c9069b43c6bb7a10080bdb47bd54fa018e7d0269da6fd558edb3b29173a46acb84fd1e3be0f3d42ed470a2e66350e119df0fd14cae2207916f0b73eb44db7bc470bbccb5dd13eba79b800ea4fdeef8092fd5e3be0ee91cbc0460589a9e7d8c4e77972be5044d03bf9e0501a4e3f8696a0492a42f2101c6b20f91765bd1f8c5e68e71ae66ab534ccf777c3dc2bfbc98f128d6523bdf1801e57a6e033328af1d008e0b66a31b520f677c0d0801bf8d96d4ba5c44a61db1fc611fec7229820100671112e22733835cfe3a60f2b29bbf37d753b89f20f579564421059125fa65f0673bd3d9fd4e378b955d82245103841f36352c9ff4931f0ca43c7b257dfc9073503f9781c4c78653a5b2d026555f0c6f44587cb9a2df56a70d7c8d727a097a4c563da090e4fcddfb4523c0f41caababf23e165a1ba735fd970883ac4d4a2b60431517a47378e3f94c1a7827c037d6e30aee86374a4039138e39abaff84e1b5827b196ebb23af320e244214e1e5b350b154448735f69bdea32b7b2f4320f3793203922b1bc842dc15501d90275d299b34623afa4e77790b7a885a7a3f198aa1f9aaae965f6476b9f31780b2566c024ddfc873d5b20d9a4ee6fb9c364c4725142c1c2ac0ff49aac17e34a86c072d6ef1c90bf984f07a487cad66f60c2924");
            byte[] encodedPublicB =
                    HexUtil.hexToBytes("82010100b14c6faaaf91cb5f923a545e5b4f7ac4ee7107bad5889bfc02facbb1c543023da4df66f08a1146c69e40d57747593c5c72f851582d581a8f6f3c2e1caa482f09275a6f49ca5dde5907d19d50da6c9cf9676291b5a2eacf618b20be45af7e78e13fb6c9069b43c6bb7a10080bdb47bd54fa018e7d0269da6fd558edb3b29173a46acb84fd1e3be0f3d42ed470a2e66350e119df0fd14cae2207916f0b73eb44db7bc470bbccb5dd13eba79b800ea4fdeef8092fd5e3be0ee91cbc0460589a9e7d8c4e77972be5044d03bf9e0501a4e3f8696a0492a42f2101c6b20f91765bd1f8c5e68e71ae66ab534ccf777c3dc2bfbc98f128d6523bdf1801e57a6e033328af1d008e0b66a31b520f677c0d0801bf8d96d4ba5c44a61db1fc611fec7229820100671112e22733835cfe3a60f2b29bbf37d753b89f20f579564421059125fa65f0673bd3d9fd4e378b955d82245103841f36352c9ff4931f0ca43c7b257dfc9073503f9781c4c78653a5b2d026555f0c6f44587cb9a2df56a70d7c8d727a097a4c563da090e4fcddfb4523c0f41caababf23e165a1ba735fd970883ac4d4a2b60431517a47378e3f94c1a7827c037d6e30aee86374a4039138e39abaff84e1b5827b196ebb23af320e244214e1e5b350b154448735f69bdea32b7b2f4320f3793203922b1bc842dc15501d90275d299b34623afa4e77790b7a885a7a3f198aa1f9aaae965f6476b9f31780b2566c024ddfc873d5b20d9a4ee6fb9c364c4725142c8201006e517299acb7d881b418c89f7b74637dafc601f3a99094b2321e4a72fb262c7c0052f84d0c54cb7e3032498dde734d6e6edc15786e3bf444958ba22f70939d4d99e1084fbb48f889a88dba1b033e311881a5a2e287ae0da2f8614cb3e0cc01cf4ac9c172c84c29bb859ca5848e558b178959491a2d6896f0da9f8d7b252bd06fecd8a03d8c6e83d5a8c035faabeb8c99cabed6954883ee094249688f6d1b7e5eacc402fd7c0c87b2083ccec450f4c07883f7a645ed437141989b9a436ac5f854acd4f5dab2c20cc37f9473f27537a735ea4cc71a25b32be60a50092ffcef51ac20138942c0f89889b8460cfe9ac671ced3217ff2bdca6832c3db68e5603ae5e2");

            McDHPrivateKey privKey1 = new McDHPrivateKey(encodedPrivateA);
            McDHPublicKey pubKey1 = new McDHPublicKey(encodedPublicA);
            McDHPrivateKey anothorPartiesPrivKey = new McDHPrivateKey(encodedPrivateB);
            McDHPublicKey anothorPartiesPubKey = new McDHPublicKey(encodedPublicB);

            System.out.println("      P = " + privKey1.getParams().getP().toString(16));
            System.out.println("      Q = " + privKey1.getQ().toString(16));
            System.out.println("      G = " + privKey1.getParams().getG().toString(16));

            System.out.println("      rA1 = " + privKey1.getX().toString(16));
            System.out.println("      rB1 = " + anothorPartiesPrivKey.getX().toString(16));

            System.out.println("      KTA1 = " + pubKey1.getY().toString(16));
            System.out.println("      KTB1 = " + anothorPartiesPubKey.getY().toString(16));

            // One instance serves both sides: the second init and doPhase pair overwrite A's keys
            // with B's, so KAB and KBA should print the same bytes.
            KeyAgreementDH keyAgreement = new KeyAgreementDH();

            keyAgreement.init(privKey1);
            keyAgreement.doPhase(anothorPartiesPubKey);
            // 256 bytes is the full encoding when p is 2048 bits long.
            byte[] sharedSecret = keyAgreement.generateSecret(256);

            System.out.println("      KAB = " + HexUtil.bytesToHex(sharedSecret));

            keyAgreement.init(anothorPartiesPrivKey);
            keyAgreement.doPhase(pubKey1);
            byte[] sharedSecret1 = keyAgreement.generateSecret(256);

            System.out.println("      KBA= " + HexUtil.bytesToHex(sharedSecret1));

            System.out.println("END   testing DH KeyAgreement.");

            System.out.println("\nBEGIN testing DH Key Pair Agreement...");
            System.out.print("\n      |P|=2048, |Q|=224\n");
            try {
                KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("DH");
                KeyPair kpA = keyPairGen.generateKeyPair(224);
                // B's pair is generated from A's private key, since agreement needs both key pairs
                // to share the same p.
                KeyPair kpB = keyPairGen.generateKeyPair(kpA.getPrivate());
                KeyAgreementDH keyAgree = new KeyAgreementDH();
                keyAgree.init(kpA.getPrivate());
                keyAgree.doPhase(kpB.getPublic());
                // 28 bytes is 224 bits, which matches the |Q| printed above.
                byte[] secretKeyMaterialA = keyAgree.generateSecret(28);
                System.out.print("\n      KTab1=" + HexUtil.bytesToHex(secretKeyMaterialA));
                keyAgree.init(kpB.getPrivate());
                keyAgree.doPhase(kpA.getPublic());
                byte[] secretKeyMaterialB = keyAgree.generateSecret(28);
                System.out.print("\n      KTab2=" + HexUtil.bytesToHex(secretKeyMaterialB));
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            System.out.print("\n      |P|=2048, |Q|=256\n");
            try {
                KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("DH");
                KeyPair kpA = keyPairGen.generateKeyPair(256);
                KeyPair kpB = keyPairGen.generateKeyPair(kpA.getPrivate());
                KeyAgreementDH keyAgree = new KeyAgreementDH();
                keyAgree.init(kpA.getPrivate());
                keyAgree.doPhase(kpB.getPublic());
                // 32 bytes is 256 bits, which matches this run's |Q|.
                byte[] secretKeyMaterialA = keyAgree.generateSecret(32);
                System.out.print("\n      KTab1=" + HexUtil.bytesToHex(secretKeyMaterialA));
                keyAgree.init(kpB.getPrivate());
                keyAgree.doPhase(kpA.getPublic());
                byte[] secretKeyMaterialB = keyAgree.generateSecret(32);
                System.out.print("\n      KTab2=" + HexUtil.bytesToHex(secretKeyMaterialB));
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            System.out.println("\nEND testing DH Key Pair Agreement.");

        } // End Approval Mode
        else {
            // In general mode nothing is tested; only the mode name is printed.
            System.out.println("General Mode!");
        }
    }
}
