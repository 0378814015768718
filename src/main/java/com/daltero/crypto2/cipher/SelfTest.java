/*
 * Runs known-answer tests over block cipher modes, authenticated modes, hashes, MACs, random bit
 * generators, RSA, Diffie-Hellman key agreement and a seed source when the class is initialized,
 * then checks a signature over the library archive. The checks live in private methods and in the
 * static initializer. They build objects from hex constants and compare results with stored
 * expected bytes, with a round trip, or, for the seed source, with a second output. The methods
 * turn the exceptions they catch into false. The static initializer calls the checks in a fixed
 * chain in which a failure skips every later step, and the final result chooses between
 * CipherStateManager.start and stop. loadSignature fills two static fields that verifyJarSignature
 * reads, so these two must run in that order; the initializer clears both fields afterwards.
 */
package com.daltero.crypto2.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 * Has no instance members; all work happens in the static initializer, which runs once, when the
 * class is first initialized.
 */
final class SelfTest {
   /**
    * Verification key read from a provider property in loadSignature and used by
    * verifyJarSignature; the static initializer sets it back to null at its end.
    */
   private static RSAPublicKey rsaPublicKey = null;
   /**
    * Raw bytes of the signature file, sized to the file length by loadSignature and checked by
    * verifyJarSignature; the static initializer also clears this field at its end.
    */
   private static byte[] signatureBytes = null;

   /**
    * Checks ECB, CBC, CFB, OFB and CTR with one fixed plaintext under 16-, 24- and 32-byte keys,
    * which makes 15 encryptions. Each encryption is followed by a decryption that must give the
    * plaintext back. The first mismatch returns false at once, so later cases are not run.
    */
   private static boolean testAriaModes() {
      try {
         byte[] key = HexUtil.hexToBytes("00112233445566778899aabbccddeeff");
         byte[] iv = HexUtil.hexToBytes("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
         // Exactly one 16-byte block, so every mode can run with NonePadding and each ciphertext
         // is one block long.
         byte[] pt = HexUtil.hexToBytes("11111111aaaaaaaa11111111bbbbbbbb");
         AriaECBmode ecb = new AriaECBmode();
         ecb.setPadding(new NonePadding());
         ecb.setKey(key);
         byte[] ct = ecb.encrypt(pt);
         byte[] bb = HexUtil.hexToBytes("c6ecd08e22c30abdb215cf74e2075e6e");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         // Decrypting with the same object and key must restore pt, so the inverse path is checked
         // as well as the forward one.
         bb = ecb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         AriaCBCmode cbc = new AriaCBCmode();
         cbc.setPadding(new NonePadding());
         cbc.setKey(key);
         cbc.setIV(iv);
         ct = cbc.encrypt(pt);
         bb = HexUtil.hexToBytes("49d61860b14909109cef0d22a9268134");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = cbc.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         AriaCFBmode cfb = new AriaCFBmode();
         cfb.setPadding(new NonePadding());
         cfb.setKey(key);
         cfb.setIV(iv);
         ct = cfb.encrypt(pt);
         bb = HexUtil.hexToBytes("3720e53ba7d615383406b09f0a05a200");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = cfb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         AriaOFBmode ofb = new AriaOFBmode();
         ofb.setPadding(new NonePadding());
         ofb.setKey(key);
         ofb.setIV(iv);
         ct = ofb.encrypt(pt);
         // Same expected value as CFB: for a single block, both modes XOR the plaintext with the
         // encryption of the IV, so their outputs would only diverge from the second block on.
         bb = HexUtil.hexToBytes("3720e53ba7d615383406b09f0a05a200");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ofb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         AriaCTRmode ctr = new AriaCTRmode();
         ctr.setPadding(new NonePadding());
         ctr.setKey(key);
         // CTR takes its own fixed starting counter block instead of iv; it is set again before
         // each key size so every run starts from the same counter.
         ctr.setIV(HexUtil.hexToBytes("00000000000000000000000000000000"));
         ct = ctr.encrypt(pt);
         bb = HexUtil.hexToBytes("ac5d7de805a0bf1c57c854501af60fa1");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ctr.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         byte[] key192 = HexUtil.hexToBytes("00112233445566778899aabbccddeeff0011223344556677");
         // The mode objects are reused: setKey switches ECB to the 24-byte key (48 hex digits)
         // without creating a new instance.
         ecb.setKey(key192);
         ct = ecb.encrypt(pt);
         bb = HexUtil.hexToBytes("8d1470625f59ebacb0e55b534b3e462b");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ecb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         cbc.setKey(key192);
         // The IV is set again after the new key, so the CBC run for this key size starts from the
         // same IV as the 16-byte case.
         cbc.setIV(iv);
         ct = cbc.encrypt(pt);
         bb = HexUtil.hexToBytes("afe6cf23974b533c672a826264ea785f");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = cbc.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         cfb.setKey(key192);
         cfb.setIV(iv);
         ct = cfb.encrypt(pt);
         bb = HexUtil.hexToBytes("4171f7192bf4495494d2736129640f5c");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = cfb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         ofb.setKey(key192);
         ofb.setIV(iv);
         ct = ofb.encrypt(pt);
         bb = HexUtil.hexToBytes("4171f7192bf4495494d2736129640f5c");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ofb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         ctr.setKey(key192);
         ctr.setIV(HexUtil.hexToBytes("00000000000000000000000000000000"));
         ct = ctr.encrypt(pt);
         bb = HexUtil.hexToBytes("08625ca8fe569c19ba7af3760a6ed1ce");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ctr.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         // 64 hex digits give the 32-byte key for the last round of the same five checks.
         byte[] key256 = HexUtil.hexToBytes("00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff");
         ecb.setKey(key256);
         ct = ecb.encrypt(pt);
         bb = HexUtil.hexToBytes("58a875e6044ad7fffa4f58420f7f442d");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ecb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         cbc.setKey(key256);
         cbc.setIV(iv);
         ct = cbc.encrypt(pt);
         bb = HexUtil.hexToBytes("523a8a806ae621f155fdd28dbc34e1ab");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = cbc.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         cfb.setKey(key256);
         cfb.setIV(iv);
         ct = cfb.encrypt(pt);
         bb = HexUtil.hexToBytes("26834705b0f2c0e2588d4a7f09009635");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = cfb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         ofb.setKey(key256);
         ofb.setIV(iv);
         ct = ofb.encrypt(pt);
         bb = HexUtil.hexToBytes("26834705b0f2c0e2588d4a7f09009635");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ofb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         ctr.setKey(key256);
         ctr.setIV(HexUtil.hexToBytes("00000000000000000000000000000000"));
         ct = ctr.encrypt(pt);
         bb = HexUtil.hexToBytes("30026c329666141721178b99c0a1f1b2");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ctr.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }
      } catch (RuntimeException ex) {
         return false;
      } catch (Exception ex) {
         return false;
      }

      return true;
   }

   /**
    * Checks the five SEED modes, each with its own key, IV and plaintext. For each mode, one
    * encryption is compared with a stored value and one decryption must give back the plaintext.
    */
   private static boolean testSeedModes() {
      try {
         byte[] key = HexUtil.hexToBytes("a1b9b1d323a93fc229375a127eed4058");
         byte[] iv = HexUtil.hexToBytes("f4cf2e81224f8147d9ddb80f1a84a752");
         byte[] pt = HexUtil.hexToBytes("f4cf2e81224f8147d9ddb80f1a84a752");
         // ECB takes no IV, so only the padding and key are set on this object.
         SeedECBmode ecb = new SeedECBmode();
         ecb.setPadding(new NonePadding());
         ecb.setKey(key);
         byte[] ct = ecb.encrypt(pt);
         byte[] bb = HexUtil.hexToBytes("f4214fd671db19bf205750db8695b7e8");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ecb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         // Fresh key, IV and plaintext for each mode, unlike the ARIA test, which reuses one set
         // for all modes and key sizes.
         key = HexUtil.hexToBytes("274bec08b6c1362bb51c37a63ae8b751");
         iv = HexUtil.hexToBytes("ed568f5ecaa00658f9ea52a9217c8aac");
         pt = HexUtil.hexToBytes("5114ea2a3406935a7c563576a8cea0dd");
         SeedCBCmode cbc = new SeedCBCmode();
         cbc.setPadding(new NonePadding());
         cbc.setKey(key);
         cbc.setIV(iv);
         ct = cbc.encrypt(pt);
         bb = HexUtil.hexToBytes("73c1f3efea44763b8503005720a68769");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = cbc.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         key = HexUtil.hexToBytes("e9afa2ab6a8dd178f85ce7423fe819f3");
         iv = HexUtil.hexToBytes("dec599db311e158ecf48143f70f201eb");
         pt = HexUtil.hexToBytes("c9c2e2e255474a102f2b227ca0e6674a");
         SeedCFBmode cfb = new SeedCFBmode();
         cfb.setPadding(new NonePadding());
         cfb.setKey(key);
         cfb.setIV(iv);
         ct = cfb.encrypt(pt);
         bb = HexUtil.hexToBytes("229c101579965bd3b8cd38d3823f185e");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = cfb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         key = HexUtil.hexToBytes("e4e90b5e11b4ab9b70f3982af5201bca");
         iv = HexUtil.hexToBytes("565ee33e89bc9fa8709bce3917c645b0");
         pt = HexUtil.hexToBytes("7403f6403ea5db0a529cc16d9a22f6c8");
         SeedOFBmode ofb = new SeedOFBmode();
         ofb.setPadding(new NonePadding());
         ofb.setKey(key);
         ofb.setIV(iv);
         ct = ofb.encrypt(pt);
         bb = HexUtil.hexToBytes("717b5016f2af57e89d222ece603dc903");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ofb.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }

         key = HexUtil.hexToBytes("280bbb4e9ad829c73253395c6231969e");
         iv = HexUtil.hexToBytes("ce96a7e9b1e513db7cd7800bc1caa1f8");
         pt = HexUtil.hexToBytes("505c6f40a039b6137031d4e6ad8ebd6c");
         SeedCTRmode ctr = new SeedCTRmode();
         ctr.setPadding(new NonePadding());
         ctr.setKey(key);
         // Unlike the ARIA CTR case, the starting counter block comes from this test's iv value.
         ctr.setIV(iv);
         ct = ctr.encrypt(pt);
         bb = HexUtil.hexToBytes("94dec9c9fbe14523ac78b13000cb25ce");
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         }

         bb = ctr.decrypt(ct);
         if(!Bytes.areEqual(pt, bb)) {
            return false;
         }
      } catch (RuntimeException ex) {
         return false;
      } catch (Exception ex) {
         return false;
      }

      return true;
   }

   /**
    * Encrypts a fixed message with the public key and compares the result with a stored
    * ciphertext. It then decrypts a second, separate stored ciphertext with the private key and
    * compares that with its own expected plaintext.
    */
   private static boolean testRsaEngine() {
      try {
         // One engine instance serves both directions; the public-key call passes an extra iv
         // argument that the private-key call does not.
         RSAESEngine engine = new RSAESWithSha224REM1();
         // Public key with exponent 3, built from an unsigned big-endian modulus; the leading 1 in
         // the BigInteger constructor keeps a high first byte from making the number negative.
         McRSAPublicKey publicKey = new McRSAPublicKey(new BigInteger(1, HexUtil.hexToBytes("c82d7cc6d41cf4cfe46e7f4872270f96190a44d674a401d13626e90fdfdf2920291beeb11fc0717d0173755eeb27709f5b3ac7eee21e85abaf9779b438492ce1abeb838af33775e51c1e8e665564be69626a987f1546889bf3c668bb14709e723c91060a2dde0f9fcbbf47da9321bcb88bff4ca9fdc27409cb758a92d1eec801445645804363fd360990fad5db254e48d0844d4ed17798f462a5401e51f44f9cf4ff83cfd7640c24598591794a93779d9eef3a66a79c97ba71445e8f3006d0bc18a3cd94bcef4fa9543383cccb33541d33f324bcea1a7334f587ab73a79a03608dc0a653c8fb3b32f231b13f1a03814dd6efdcc6c5655a6cd2806cac27521ba9")), BigInteger.valueOf(3L));
         // 28 bytes (56 hex digits), the same length as pt; passing a fixed value here lets the
         // output be checked against the stored bb.
         byte[] iv = HexUtil.hexToBytes("00000000000000000000000000000000000000000000000000000000");
         byte[] pt = HexUtil.hexToBytes("c0c18d93576673ab572c65ee45294fb527559a5f88375af577692f3c");
         byte[] bb = HexUtil.hexToBytes("c0425847c2e770cb4f297c493c0a9244a4b5ecaed609556bdba512e0107988408bbd081705519fba3231d7eaa93f2807ee7da72742b60efca1c709161d6a513589ec1cacbc3b0a85b325af396364dc3634ef965946741ea95eeadf5a2db3199ee8050de2170841e3fbff48cec7ce439bd2c23747d10b8371caf7d809c5f82073636625cc242221934c3bd0a3b721a1437856179a512a009cae55b6b64aabf879646aa773da1a178e98e758ec21f7153febd780df682f6e165eab2cf3d5356adc3bcf19a39b57ccf5169021182a6364ddcfb56f447b5a3f1495f602e0156da9a7ce8bddc6bb36ad939b0ec3b4993365fe65cdb23dd0c489fbdc3f5c8e4ed036ab");
         byte[] ct = engine.process(publicKey, pt, null, iv);
         if(!Bytes.areEqual(ct, bb)) {
            return false;
         } else {
            // Only the modulus and the private exponent are given; the public exponent and the
            // last two parameters are null.
            McRSAPrivateKey privateKey = new McRSAPrivateKey(new BigInteger(1, HexUtil.hexToBytes("9e3c75e2efd2828155ffd39e846a00449c65f0bfd0da89ed1c3197e285e4bac235822f36b9179cc82611b46609a1ef680a10b4af6c16cc79f077189733c0f7a8b4846784e376a80414725963790ca4605ba07bb58bff15a545822891f3be25de453e3529abb83ce0d7b517d380c15d68e2b26690d8e27367e588efa21168648a83990e302836e499d1ecbda1c2b3039827d35ce8b77519ee5f211c2596b9f061b3cf5be44c4e486c90cd85ce37183f51cbd26812bbb6c05c3c0f0027c4df0c61692568f0d3f37e14ae8a48b33e4f82538b03b70aae9f93a96b53a55bd104013c3ace85088ed8cd00ced49712af920fa795a845a08e5395ff7242b5545a4d75b6")), null, new BigInteger(1, HexUtil.hexToBytes("697da3ec9fe1ac56395537bf0f426665843f924d2cf2e06aed7e8153c9781a0e92188115ff741abc525200875a2852ced298a8d4060c1f9e32d7e1b06ea4faf8af37737294efe4f23068f442a02226fb33e4d099af264e330da82e3e893e4015553b0286f867c8ac1437bf6f91e5d3ad1721c20497d867126b87578f3fbdab71c04524540a83a19787c88d0c90e8614f2f2230da1c617f525e89399d6f5d0037c6f5099d6c2f022a89e9c09c896a1b3339455d10fcb5849a0d2cb6f8a93b5bcc22337bec0f842698524f25a11fefc431e8a59ca006a5e6936a40cd10ccf07eca09050b5accd2690a7e2cdfa03916d2946674d7c4743f35a2018f9e0cc2639910")), null, null);
            // Decryption is checked on a stored ciphertext, not on ct from above, so its expected
            // result is a different 28-byte plaintext.
            ct = HexUtil.hexToBytes("3796f0672ff63b8ac339074d5c23751795540694e898ed90a326d6354c79671ac9e5d9d3121840cb457817368cf0c9731dc60bf562070dcd34d2f7c61d0ba87d8c18f0d60afd974c296106446ca39e60bd453ced0d582d49e1da0cd11f39e75c8e05b7af0841975c59ebee2ebf747663eee59a3f2298d601400804fdfe24e3a21dc718a5bc977d1786c874c83a83dfcd3766d7a3479fc3672a02373c1fdd3ef928d38ad5ad2d7fc9362d5d189dcb995e00a33659b25596ca8b020d3b8a4f843c022d8e381992c02f4b2c71e4d16eea11d8e39c4c3dacb079e0494fc9bd281e643cb2afb5237d872fb48a33fda9d9241729f9b25cc0f5078393e099d30366925d");
            bb = HexUtil.hexToBytes("b34e523a4e18803a35899845f2e5e60faf4986d26178b63648293850");
            ct = engine.process(privateKey, ct, null);
            if(!Bytes.areEqual(ct, bb)) {
               return false;
            }

            return true;
         }
      } catch (RuntimeException ex) {
         return false;
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Signs a message with a private key and verifies it with the matching public key. The round
    * trip, not a stored signature, decides the result, as a PSS signature normally carries a
    * random salt.
    */
   private static boolean testRsaPssSignature() {
      try {
         Signature sig = new SHA224WithRSAPSS();
         byte[] modulus = HexUtil.hexToBytes("8c1acfcc61466c9df07c723ee328416612000175939109ff3fdbbe2d20ebd6149cd8e857036e1bd3e6efccd1aa96d4b235826ded275ec44b4b730e32abd8de1cd889fe02a0b865d596a31d315a6c92e3604fe3c38fbd654516e0d20f49bbdd39df3a96a62a4622b8c871d1d1a8c736d2969052cfd776acaf6adfd6b72c48cc7200f309bd9e9eb867a995c029ceaa63b69b5d9645124a71f1f1fa11d7b2ce61e7c6f5c125fde5d2390cb469270b6c31ecf712f1fc43f8b37f7d7653900fbecd4ef251ba138e90df541d08dc2a938561a214fbf4a349f39752c90a7765596dc9848d600ed47ec4bee92af8d8b3c8ea865ab63846eaa75f177d2aba691e42d60907");
         byte[] privateExponent = HexUtil.hexToBytes("5d673532eb8448694afda17f421ad6440c0000f90d0b5bff7fe7d41e15f28eb868909ae4acf4128d449fdde11c648dcc23ac4948c4e9d832324cb421c7e5e968905bfeac6b2599390f1768cb919db742403542825fd398d8b9eb36b4dbd2937bea270f1971841725daf68be11b2f79e1b9b58c8a8fa4731f9c9539cf72db32f5ae0de629e319211d860d714b41bd04dae8c68dc6981b0ff769b945028a84930d42df9c9f91279cf3d1583e1b27c9ecbf33e136e08cf6851a494312a421261d55bbc537feee98eaa95d7ae40a85dbd752fe4b87f925aa60e8b77e1eaab65a960d2abc4b8700fb9c5bb2501c5903a2098696cba0690f17fc6ac93b57416b68e49b");
         byte[] message = HexUtil.hexToBytes("76c6cd1ed63bd5aab548edec6568de6c365f210520ed28ccdd75c11b581034690f83b57836ba630d126c7d889536e040d5f616009a9e475d332ad0b3de47ae931788b82a777156449b266449b72bfd49cf6dd34dc991d65776e32f5a99b9efeb0b502fe1c8d7f8f2b4fcde8620006e9f39d1ba4bca3c93112629e63978993a0df6008dfa2edc176fd126dc76c12803ffef69e6a16afbd69fb5576789c529d0355a8e49fd27e487ebf1dea5c614023bc406d42145f945ed546995c35459b6d212e5b9b2a2b8fdf4d2e61c4299e91578d3744c757c0a61f501b30f0d49c39e9667c91431961b4a90ca8738f567837c0df73a08660002d83925785bc87328def4e9516c88bbd00acecd98db108d7d72c0326bdfecdafc60139736ebf75e0b402480b8950d9c75d798fd029114d90220920c255a2d9bd7599852723dddd402700520f5962a580bd703f04a627d6882a0e9bbfb9086a28931dd535faa927d765f192985defe9b4f6cad1cd9fd14f427df2cbcc61cab3cbbff48b955cb28325c30471a52ac72e90dd80ee3cb69aa9f0af265f224319135c246a149bb3458ab72699f84723e3c62bf490d52d502b78174d55d613a5d322e909807278c94a8082435c07f7a1324ed5c6df3a3a188b320f4327686cbebb19c326a581e52b7fb517e03d07714db7c43ed4e53ca49c096082366b3fe99c44256e431bf4e363d9a2af67caf15");
         // Both keys share the same modulus and exponent 3, so verification succeeds only if
         // signing and verifying agree.
         sig.initSign(new McRSAPrivateKey(new BigInteger(1, modulus), BigInteger.valueOf(3L), new BigInteger(1, privateExponent), null, null));
         sig.update(message);
         byte[] signature = sig.sign();
         // The message is fed again after initVerify, so the verification covers the same bytes
         // that were signed.
         sig.initVerify(new McRSAPublicKey(new BigInteger(1, modulus), BigInteger.valueOf(3L)));
         sig.update(message);
         return sig.verify(signature);
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Runs one ARIA and one SEED GCM case. For each, only the 12-byte tag from encryption is
    * compared with a stored value, and decryption must then run without throwing.
    */
   private static boolean testGcmModes() {
      try {
         byte[] key = HexUtil.hexToBytes("847d9edb96f5467373c924fcd0613883");
         byte[] iv = HexUtil.hexToBytes("94ee23f04c318ca4b66bf18f");
         byte[] aad = HexUtil.hexToBytes("ef1693463ffdc654714a84bddfcc4c33acf70e0fe011d63eca09b3f5ba7b612c01");
         byte[] pt = HexUtil.hexToBytes("ffd62555c9e963");
         byte[] mac = HexUtil.hexToBytes("fdc832e96ea63bddc1fee654");
         CipherCM gcm = new AriaGCM();
         gcm.init(key, iv, aad);
         gcm.setMode(CipherState.ENCRYPT_MODE);
         // The 12 matches the length of the stored tag (24 hex digits); the returned ciphertext is
         // kept for the decryption step.
         byte[] ct = gcm.doFinal(pt, 12);
         byte[] bb = gcm.getMacCode();
         if(!Bytes.areEqual(bb, mac)) {
            return false;
         }

         gcm.setMode(CipherState.DECRYPT_MODE);
         // The tag just computed is passed along with ct; the decryption result is not compared,
         // so this step fails the test only by throwing.
         gcm.doFinal(ct, bb, 12);
         key = HexUtil.hexToBytes("e3341d52084744d47860e032866fc017");
         iv = HexUtil.hexToBytes("f617f3f35a490851d2b4e820");
         aad = HexUtil.hexToBytes("ec238376f8c1c4fdd1abaf9b12689e705eb676758c2d0dab3d3cd23e46a5cf6561");
         pt = HexUtil.hexToBytes("2aacd0290c212b");
         mac = HexUtil.hexToBytes("dd1e6e79b0da1085cd8854e7");
         // A new object is built for SEED instead of reusing gcm, and init, then setMode, run
         // again in the same order as for ARIA.
         gcm = new SeedGCM();
         gcm.init(key, iv, aad);
         gcm.setMode(CipherState.ENCRYPT_MODE);
         ct = gcm.doFinal(pt, 12);
         bb = gcm.getMacCode();
         if(!Bytes.areEqual(bb, mac)) {
            return false;
         }

         gcm.setMode(CipherState.DECRYPT_MODE);
         gcm.doFinal(ct, bb, 12);
      } catch (Exception ex) {
         return false;
      }

      return true;
   }

   /**
    * Runs one ARIA and one SEED CCM case with a 7-byte nonce and a 14-byte associated data block.
    * Each case encrypts a 4-byte plaintext and checks the whole output against a stored value.
    */
   private static boolean testCcmModes() {
      try {
         byte[] key = HexUtil.hexToBytes("fa22f2f84588c42e54aa6d32ac82f85b");
         byte[] iv = HexUtil.hexToBytes("1115e622da0c20");
         byte[] aad = HexUtil.hexToBytes("1bf6689184b5eb9062875209ce5f");
         byte[] pt = HexUtil.hexToBytes("6972296d");
         // 20 bytes: room for the 4 bytes of enciphered plaintext plus the 16 bytes requested from
         // doFinal below.
         byte[] expected = HexUtil.hexToBytes("9bcadddea918fe606cfaa3a8b45b27656e0d6e05");
         CipherCM ccm = new AriaCCM();
         ccm.init(key, iv, aad);
         ccm.setMode(CipherState.ENCRYPT_MODE);
         byte[] ct = ccm.doFinal(pt, 16);
         if(!Bytes.areEqual(ct, expected)) {
            return false;
         }

         ccm.setMode(CipherState.DECRYPT_MODE);
         // The output of decryption is not compared; this step fails the test only if it throws.
         ccm.doFinal(ct, 16);
         key = HexUtil.hexToBytes("f02a1dbfaa38dfc0484a43ab9592f8b3");
         iv = HexUtil.hexToBytes("7a5fd0bb2fe809");
         aad = HexUtil.hexToBytes("669425abfbd6b79ebc196c7066dd");
         pt = HexUtil.hexToBytes("7503c2de");
         expected = HexUtil.hexToBytes("f7d2b02c5762c64fcadbf0cf3d7aafd2b3336839");
         ccm = new SeedCCM();
         ccm.init(key, iv, aad);
         ccm.setMode(CipherState.ENCRYPT_MODE);
         ct = ccm.doFinal(pt, 16);
         if(!Bytes.areEqual(ct, expected)) {
            return false;
         }

         ccm.setMode(CipherState.DECRYPT_MODE);
         ccm.doFinal(ct, 16);
      } catch (Exception ex) {
         return false;
      }

      return true;
   }

   /**
    * Checks HMAC with SHA-224, -256, -384 and -512 on one key and one message; the expected codes
    * are 28, 32, 48 and 64 bytes long, the digest size of each hash.
    */
   private static boolean testHmacs() {
      try {
         // "8859_1" is a Java alias for ISO-8859-1, which maps each of these characters to one
         // byte; the checked UnsupportedEncodingException it can throw is caught below.
         byte[] msg = "Hi There".getBytes("8859_1");
         // 20 bytes, each 0x0b, reused by all four HMAC instances.
         byte[] key = HexUtil.hexToBytes("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");
         HMAC224 hmac224 = new HMAC224();
         hmac224.init(key);
         byte[] bb = hmac224.doFinal(msg);
         byte[] code = HexUtil.hexToBytes("896fb1128abbdf196832107cd49df33f47b4b1169912ba4f53684b22");
         if(!Bytes.areEqual(bb, code)) {
            return false;
         }

         HMAC256 hmac256 = new HMAC256();
         hmac256.init(key);
         bb = hmac256.doFinal(msg);
         code = HexUtil.hexToBytes("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7");
         if(!Bytes.areEqual(bb, code)) {
            return false;
         }

         HMAC384 hmac384 = new HMAC384();
         hmac384.init(key);
         bb = hmac384.doFinal(msg);
         code = HexUtil.hexToBytes("afd03944d84895626b0825f4ab46907f15f9dadbe4101ec682aa034c7cebc59cfaea9ea9076ede7f4af152e8b2fa9cb6");
         if(!Bytes.areEqual(bb, code)) {
            return false;
         }

         HMAC512 hmac512 = new HMAC512();
         hmac512.init(key);
         bb = hmac512.doFinal(msg);
         code = HexUtil.hexToBytes("87aa7cdea5ef619d4ff0b4241a1d6cb02379f4e2ce4ec2787ad0b30545e17cdedaa833b7d6b8a702038b274eaea3f4e4be9d914eeb61f1702e696c203a126854");
         if(!Bytes.areEqual(bb, code)) {
            return false;
         }
      } catch (RuntimeException ex) {
         return false;
      } catch (Exception ex) {
         return false;
      }

      return true;
   }

   /**
    * Checks truncated CMACs: an 18-byte message under a 32-byte ARIA key cut to 10 bytes, and a
    * 4-byte message under a 16-byte SEED key cut to 7 bytes.
    */
   private static boolean testCmacs() {
      byte[] msg = HexUtil.hexToBytes("38cef714ccbd08be8afb563a7ca847595c94");
      byte[] key = HexUtil.hexToBytes("19b395db33142ee9df816c36036b0bc238b49600a52a5f321183757a57078023");

      try {
         AriaCMAC aria = new AriaCMAC();
         aria.init(key);
         aria.update(msg);
         // The 10 matches the stored code's length of 20 hex digits; the SEED case below pairs 7
         // with 14 hex digits in the same way.
         byte[] mac = aria.doFinal(10);
         byte[] code = HexUtil.hexToBytes("68b805c94354da3a8c09");
         if(!Bytes.areEqual(mac, code)) {
            return false;
         }

         key = HexUtil.hexToBytes("e2180362b90974b351ca2a45ddf88b84");
         msg = HexUtil.hexToBytes("9b62726d");
         SeedCMAC seed = new SeedCMAC();
         seed.init(key);
         seed.update(msg);
         mac = seed.doFinal(7);
         code = HexUtil.hexToBytes("848650a80e0cae");
         if(!Bytes.areEqual(mac, code)) {
            return false;
         }
      } catch (RuntimeException ex) {
         return false;
      } catch (Exception ex) {
         return false;
      }

      return true;
   }

   /**
    * Instantiates an ARIA CTR generator from entropy, nonce and personalization data, draws 16
    * bytes twice, and compares only the second output.
    */
   private static boolean testCtrDrbg() {
      try {
         AriaCtrDrbg128 drbg = new AriaCtrDrbg128();
         byte[] entropy = HexUtil.hexToBytes("4b90e62497e86455455bdcbde050e71e");
         byte[] nonce = HexUtil.hexToBytes("71c264725b9575db");
         byte[] personal = HexUtil.hexToBytes("842acbddb53124cb44be117ff09ffd4e");
         byte[] input = HexUtil.hexToBytes("0cee6b3ce0e27f6b4ceac0daaefd1c4c");
         byte[] bb = HexUtil.hexToBytes("062b2d855879babc52eb814e2fe233b0");
         // Must run before nextBytes, which draws from the state set up here.
         drbg.Instantiate(entropy, nonce, personal);
         // The output of this first call is discarded, but the call still advances the generator's
         // state, so removing it would change the value checked below.
         drbg.nextBytes(bb, input, 16);
         input = HexUtil.hexToBytes("dba8c1a7584ad6bb60a6a4e94cc4e498");
         bb = HexUtil.hexToBytes("346a18ce58ea14a4be3fbcf71d580f61");
         bb = drbg.nextBytes(bb, input, 16);
         byte[] code = HexUtil.hexToBytes("ff867a8e863a6a3197a70dc1631baa7f");
         if(!Bytes.areEqual(bb, code)) {
            return false;
         }
      } catch (InvalidKeySpecException ex) {
         return false;
      }

      return true;
   }

   /**
    * Same two-draw pattern as the CTR test, using a SHA-224 hash generator. It makes 28-byte draws
    * with no personalization or additional input, and compares only the second output.
    */
   private static boolean testHashDrbg() {
      try {
         SHA224HashDrbg drbg = new SHA224HashDrbg();
         byte[] entropy = HexUtil.hexToBytes("f61a3448fe66b8fd0360f10be92ac8c1adc0e5b213c893c5");
         byte[] nonce = HexUtil.hexToBytes("1fcf010ebb76e3157ba1fa5e");
         byte[] bb = HexUtil.hexToBytes("003f06760e0a989bbe983f5340423ec5c8fdc1d59a15e780");
         drbg.Instantiate(entropy, nonce, null);
         // Discarded first draw; it still moves the state that the second draw depends on.
         drbg.nextBytes(bb, null, 28);
         entropy = HexUtil.hexToBytes("5adb73c1230585d9ed1e809b5c8468ee5d4c61d317f194be");
         bb = drbg.nextBytes(entropy, null, 28);
         byte[] code = HexUtil.hexToBytes("ada9c4e9ee89bff5ec600ac5319e63bb5cba9519eec7c9a3debf9890");
         if(!Bytes.areEqual(bb, code)) {
            return false;
         }

         // After the check the generator is instantiated again with no arguments; an exception
         // there still makes the test fail through the catch below.
         drbg.Instantiate();
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Mirrors testHashDrbg for the SHA-224 HMAC generator, with the expected 28-byte value decoded
    * before the second draw instead of after it.
    */
   private static boolean testHmacDrbg() {
      try {
         SHA224HmacDrbg drbg = new SHA224HmacDrbg();
         byte[] entropy = HexUtil.hexToBytes("a4efdc881f5cb9d2e7949dad4135476ab94a4886c19a9059");
         byte[] nonce = HexUtil.hexToBytes("f4fb8b1312f055cbec020c32");
         byte[] bb = HexUtil.hexToBytes("c8a7f49cf15e8b245984879ec9f45771e36fd857f3afc28e");
         drbg.Instantiate(entropy, nonce, null);
         // Discarded first draw; the second draw below is computed from the state it leaves
         // behind.
         drbg.nextBytes(bb, null, 28);
         entropy = HexUtil.hexToBytes("16e25e63c01232275636a2a07dd0790da442ff72b9c1f330");
         byte[] code = HexUtil.hexToBytes("a5d410d93ded77ce33fb0ddd2f77a4e8680b641c5a65329c32b7dde2");
         bb = drbg.nextBytes(entropy, null, 28);
         if(!Bytes.areEqual(bb, code)) {
            return false;
         }

         drbg.Instantiate();
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   // Two consecutive seeds must differ.
   private static boolean testSeeder() {
      // Two separate getInstance calls are made; equal outputs or any exception count as a
      // failure.
      try {
         byte[] first = Seeder.getInstance().getSeeder();
         byte[] bb = Seeder.getInstance().getSeeder();
         return !Bytes.areEqual(first, bb);
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Loads the verification key and the signature file named under CipherStateManager.m_initPath
    * into the two static fields; a missing file or an IOException gives false.
    */
   private static boolean loadSignature() {
      MCProvider prov = new MCProvider();
      File sf = new File(CipherStateManager.m_initPath + "/MPowerCrypto2.0.sig");
      if(!sf.exists()) {
         return false;
      } else {
         FileInputStream fis = null;

         boolean loaded;
         try {
            fis = new FileInputStream(sf);
            // The key is read from the provider property as hex and is stored before the file is
            // read.
            rsaPublicKey = new McRSAPublicKey(HexUtil.hexToBytes(prov.getProperty("RSAPSS.Public.Key", "")));
            // The buffer is sized to the whole file, with the length cast to int, and filled by a
            // single read call.
            signatureBytes = new byte[(int)sf.length()];
            int read = fis.read(signatureBytes);
            fis.close();
            // read returns -1 only at end of stream. For an empty file the array has length 0 and
            // read returns 0, so the method returns true with an empty signature.
            if(read != -1) {
               return true;
            }

            // Reached only when read returned -1; this value is returned after the finally block
            // runs.
            loaded = false;
         } catch (IOException ex) {
            return false;
         } finally {
            // Closes the stream again on every exit path, including an IOException thrown before
            // the close above; closing an already closed FileInputStream has no effect, and errors
            // here are ignored.
            try {
               if(fis != null) {
                  fis.close();
               }
            } catch (Exception ex) {
               ;
            }

         }

         return loaded;
      }
   }

   // Terminates the process if the library archive does not match its signature.
   private static boolean verifyJarSignature() {
      new MCProvider();
      // The archive path is built from the same base directory as the signature file in
      // loadSignature.
      String name = CipherStateManager.m_initPath + "/MPowerCrypto2.0.jar";
      Signature sig = new SHA256WithRSAPSS();
      FileInputStream fis = null;
      File jf = new File(name);
      if(!jf.exists()) {
         // A missing archive returns false without exiting, so the static initializer stops the
         // cipher state instead of ending the process.
         return false;
      } else {
         try {
            // Relies on rsaPublicKey having been set by loadSignature, which the static
            // initializer runs just before this method.
            sig.initVerify(rsaPublicKey);
            fis = new FileInputStream(jf);
            // The whole archive is read into one array, sized by the file length cast to int, and
            // passed to the signature in a single update call.
            byte[] data = new byte[(int)jf.length()];
            int read = fis.read(data);
            fis.close();
            if(read == -1) {
               return false;
            }

            sig.update(data);
            if(!sig.verify(signatureBytes)) {
               // System.exit(0) ends the process with status 0, so on a mismatch this method does
               // not return to the static initializer.
               System.exit(0);
            }

            return true;
         } catch (RuntimeException ex) {
            // Any exception during key setup, reading or verification also ends the process
            // instead of returning false.
            System.exit(0);
         } catch (Exception ex) {
            System.exit(0);
         } finally {
            try {
               if(fis != null) {
                  fis.close();
               }
            } catch (Exception ex) {
               ;
            }

         }

         return false;
      }
   }

   // Runs the known-answer tests; the cipher state is started only if all of them pass.
   static {
      // isEqual tracks only the four SHA checks below; isOk carries the result of the whole chain.
      boolean isEqual = true;
      boolean isOk;
      // The assignment inside the condition records the ARIA result, and the SEED test runs only
      // if ARIA passed.
      if(isOk = testAriaModes()) {
         isOk = testSeedModes();
      }

      if(isOk) {
         // Each hash is fed the three bytes 97, 98 and 99, the ASCII codes of "abc", one byte at a
         // time. The digest is compared with a stored value of 28, 32, 48 or 64 bytes.
         SHA224Engine sha224 = new SHA224Engine();
         sha224.update((byte)97);
         sha224.update((byte)98);
         sha224.update((byte)99);
         byte[] digest = sha224.digest();
         byte[] expected = HexUtil.hexToBytes("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7");
         // A null digest counts as a failure and is tested first, so areEqual is not called on it.
         if(digest == null ||!Bytes.areEqual(digest, expected)) {
            isEqual = false;
         }

         if(isEqual) {
            SHA256Engine sha256 = new SHA256Engine();
            sha256.update((byte)97);
            sha256.update((byte)98);
            sha256.update((byte)99);
            digest = sha256.digest();
            expected = HexUtil.hexToBytes("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");
            if(digest == null ||!Bytes.areEqual(digest, expected)) {
               isEqual = false;
            }

            if(isEqual) {
               SHA384Engine sha384 = new SHA384Engine();
               sha384.update((byte)97);
               sha384.update((byte)98);
               sha384.update((byte)99);
               digest = sha384.digest();
               expected = HexUtil.hexToBytes("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7");
               if(digest == null ||!Bytes.areEqual(digest, expected)) {
                  isEqual = false;
               }

               if(isEqual) {
                  SHA512Engine sha512 = new SHA512Engine();
                  sha512.update((byte)97);
                  sha512.update((byte)98);
                  sha512.update((byte)99);
                  digest = sha512.digest();
                  expected = HexUtil.hexToBytes("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f");
                  if(digest == null ||!Bytes.areEqual(digest, expected)) {
                     isEqual = false;
                  }
               }
            }
         }

         // Copies the hash result into the chain, so later steps run only if all four digests
         // matched.
         isOk = isEqual;
      }

      if(isOk) {
         isOk = testHmacs();
      }

      if(isOk) {
         isOk = testCmacs();
      }

      if(isOk) {
         isOk = testCtrDrbg();
      }

      if(isOk) {
         isOk = testHashDrbg();
      }

      if(isOk) {
         isOk = testHmacDrbg();
      }

      if(isOk) {
         isOk = testSeeder();
      }

      if(isOk) {
         isOk = testRsaEngine();
      }

      if(isOk) {
         isOk = testRsaPssSignature();
      }

      if(isOk) {
         byte[] privateKeyBytes1 = HexUtil.hexToBytes("82010100b14c6faaaf91cb5f923a545e5b4f7ac4ee7107bad5889bfc0ea9f4bd7aa359a85743f6c8ca4926bc1ba38b8bd167da8a9af3d6b6411030f62ff3433a651c855e0b913f141b90796f97cd3d5b74b7cc9ce77c37429109b9c2125cdd13fe27a2c2400bd115e58710491d673168c5579bb76bee6c980712d92501737408dcc95945cf09200538a4956142345f0907f29b5801303f85f8d7b83be6db4831511194fbc35100ef34525df0a55b9f0ea939be0368679768d9c76335f18306a3b7896915c42a37f6aaa348742dc69913ca01dc3c03bcce07eae38d4c73900fa7a752f349f803b5c62ec185ca5fa6ddf14a227fdd944d234f534908efc45bc2217778517a11eb2724301927c070958f14bec7959a76873a026eff6cd9440be5b586a62761a8c8ffdf4fcaf210514a838f1f654871ae88b1a792b9492c91a5a3b9034066d46abe2f658d05569138d49831185a6e2e144a4e820f7bac5e4843c675ca4b0a322863cbcefebc92268d448513a1490ced0e62401ca862cd5d3e48b4508a5cf0f70cc578b13fd71c476a808c95e51fa7f2a04b0e08d4422a578e7ef1bc7326d01cf46738764fd6762c7a99dd21e07ba4cf95526d47069814962a7f218f547e51faff5c3bb1662e0b190acc285742c85bda4502732405ffe4d457fe10a6a2c67a4713e2a4563b11da2de831bc634f629a2e2802ae6618740cb173213c3e62fbf98f8ea35b641b2127904bbe8c645d4e5df5bd9f621f90cb1bf8c02ce7a57c0d84cc8e473dc65a0f96e0f0bcce6d6e6bdee18567634846278734ea426c2b5abc");
         byte[] publicKeyBytes1 = HexUtil.hexToBytes("82010100b14c6faaaf91cb5f923a545e5b4f7ac4ee7107bad5889bfc02facbb1c543023da4df66f08a1146c69e40d57747593c5c72f851582d581a8f6f3c2e1caa482f09275a6f49ca5dde5907d19d50da6c9cf9676291b5a2eacf618b20be45af7e78e13fb6c9069b43c6bb7a10080bdb47bd54fa018e7d0269da6fd558edb3b29173a46acb84fd1e3be0f3d42ed470a2e66350e119df0fd14cae2207916f0b73eb44db7bc470bbccb5dd13eba79b800ea4fdeef8092fd5e3be0ee91cbc0460589a9e7d8c4e77972be5044d03bf9e0501a4e3f8696a0492a42f2101c6b20f91765bd1f8c5e68e71ae66ab534ccf777c3dc2bfbc98f128d6523bdf1801e57a6e033328af1d008e0b66a31b520f677c0d0801bf8d96d4ba5c44a61db1fc611fec7229820100671112e22733835cfe3a60f2b29bbf37d753b89f20f579564421059125fa65f0673bd3d9fd4e378b955d82245103841f36352c9ff4931f0ca43c7b257dfc9073503f9781c4c78653a5b2d026555f0c6f44587cb9a2df56a70d7c8d727a097a4c563da090e4fcddfb4523c0f41caababf23e165a1ba735fd970883ac4d4a2b60431517a47378e3f94c1a7827c037d6e30aee86374a4039138e39abaff84e1b5827b196ebb23af320e244214e1e5b350b154448735f69bdea32b7b2f4320f3793203922b1bc842dc15501d90275d299b34623afa4e77790b7a885a7a3f198aa1f9aaae965f6476b9f31780b2566c024ddfc873d5b20d9a4ee6fb9c364c4725142c82010100a484b28dca63e957a0d570dbbe220e8b3d4e85e06c2d7a890cbbda51f6abc951ab393bb88d11df55d72a28541fe234c6319cbfd83a0b56675ff97f35e27ce262480d028b8a50f34f2f1698927d91a7e5dc4e2762bf449a19a26299ca7e2c0c9748db4fed91b583cd4e0dcd5b995941e5adaea5afa8ecb0c672e2c15a012f7974dcb290e4a11cf9b45ed18b67026ed930e06391a9c2573c57559c5379b84f631272a8d88267f6cfb23c0524359b5f5181a596e7492394135927ffa6dcdf0344ff3869fced6352869c5642d01e0f519546d78a4ff3cbbea74fd25dcef46cb92fd08d3221c3435f8b0fb0b2df0dec67af1ce541154470a367dd79717f80ca137f88");
         byte[] privateKeyBytes2 = HexUtil.hexToBytes("82010100b14c6faaaf91cb5f923a545e5b4f7ac4ee7107bad5889bfc0866d395cc3035b627a7efd709df896c5059c2c796a303cf1f2fab44575ca60b6959081a0042a0a63c7e8a1b01204399cd4bf43850f34c52949718257bace9774b79dcd45867f266a1cf9d7bac64c88ca576ddf2807115c80e4721903154c1ff2ff91e4c3d3b0c154310811da219e1211cfe16f50a62a8b1265bd9fb134b8f8b894697603bfa1fb923de72cae22b73038fae4ff6f37f7362a3ad28c77df2bc7f55f0594859550ad455d001c1d758af89716fa8b92634171b50c5c22852a7cf54d77fce5d811d8b53055870220e806462942f4b772884e2be37a76f8f9954d9374796a5f2b77508bd7182f6eed5672fb1e32a59e51f5e37045c4b9a4584a3c6fe82a75ca85ce5df7ad98d028aec9255f10a9ac759e924ca1f79f802390e7575eceb054b90ce8f6d4ed48642f2dfe037735ef0389ae729c0ff9151df78037dcb39f5903c6e6a2f767adc0cf5ea902bf505ac2802c5d448c8df88def18488685330b7b6bb3e01a8623c4758074c18949d77a7defb2182eb4241c6ccabfc3226b5f5bd9d1d92e28de9d172d90d6960450e2eba465e5a3be374714b0dbef3349875351810d9928e1a95f349ea352798e83d052892a5e5dd057c5795ce7f22e70b9cce5fdbb15667d882ed2c47d9843392a93b8a6fb3ba583594f48166b0da65cbc4cba990a4accdebacb0694d83ab338128d1203066ebb5678f80c06b5f4306f436e7c881debe748dba0ca10f3eebfefb3819cc89fdf5075e42978c98ea50bd0c72220d6d0325ff1c");
         byte[] publicKeyBytes2 = HexUtil.hexToBytes("82010100b14c6faaaf91cb5f923a545e5b4f7ac4ee7107bad5889bfc02facbb1c543023da4df66f08a1146c69e40d57747593c5c72f851582d581a8f6f3c2e1caa482f09275a6f49ca5dde5907d19d50da6c9cf9676291b5a2eacf618b20be45af7e78e13fb6c9069b43c6bb7a10080bdb47bd54fa018e7d0269da6fd558edb3b29173a46acb84fd1e3be0f3d42ed470a2e66350e119df0fd14cae2207916f0b73eb44db7bc470bbccb5dd13eba79b800ea4fdeef8092fd5e3be0ee91cbc0460589a9e7d8c4e77972be5044d03bf9e0501a4e3f8696a0492a42f2101c6b20f91765bd1f8c5e68e71ae66ab534ccf777c3dc2bfbc98f128d6523bdf1801e57a6e033328af1d008e0b66a31b520f677c0d0801bf8d96d4ba5c44a61db1fc611fec7229820100671112e22733835cfe3a60f2b29bbf37d753b89f20f579564421059125fa65f0673bd3d9fd4e378b955d82245103841f36352c9ff4931f0ca43c7b257dfc9073503f9781c4c78653a5b2d026555f0c6f44587cb9a2df56a70d7c8d727a097a4c563da090e4fcddfb4523c0f41caababf23e165a1ba735fd970883ac4d4a2b60431517a47378e3f94c1a7827c037d6e30aee86374a4039138e39abaff84e1b5827b196ebb23af320e244214e1e5b350b154448735f69bdea32b7b2f4320f3793203922b1bc842dc15501d90275d299b34623afa4e77790b7a885a7a3f198aa1f9aaae965f6476b9f31780b2566c024ddfc873d5b20d9a4ee6fb9c364c4725142c8201006e517299acb7d881b418c89f7b74637dafc601f3a99094b2321e4a72fb262c7c0052f84d0c54cb7e3032498dde734d6e6edc15786e3bf444958ba22f70939d4d99e1084fbb48f889a88dba1b033e311881a5a2e287ae0da2f8614cb3e0cc01cf4ac9c172c84c29bb859ca5848e558b178959491a2d6896f0da9f8d7b252bd06fecd8a03d8c6e83d5a8c035faabeb8c99cabed6954883ee094249688f6d1b7e5eacc402fd7c0c87b2083ccec450f4c07883f7a645ed437141989b9a436ac5f854acd4f5dab2c20cc37f9473f27537a735ea4cc71a25b32be60a50092ffcef51ac20138942c0f89889b8460cfe9ac671ced3217ff2bdca6832c3db68e5603ae5e2");
         // Checks key agreement from both sides. The first private key with the second public key,
         // and then the second private key with the first public key, must yield the same secret.
         McDHPrivateKey ktPrivateKey = new McDHPrivateKey(privateKeyBytes1);
         McDHPublicKey ktPublicKey = new McDHPublicKey(publicKeyBytes1);
         McDHPrivateKey nwPrivateKey = new McDHPrivateKey(privateKeyBytes2);
         McDHPublicKey nwPublicKey = new McDHPublicKey(publicKeyBytes2);
         KeyAgreementDH ktDh = new KeyAgreementDH();
         ktDh.init(ktPrivateKey);
         ktDh.doPhase(nwPublicKey);
         byte[] nwDh = ktDh.generateSecret(256);
         // The same KeyAgreementDH object is reused: init with the other private key starts the
         // second exchange.
         ktDh.init(nwPrivateKey);
         ktDh.doPhase(ktPublicKey);
         byte[] ktDh1 = ktDh.generateSecret(256);
         isOk = Bytes.areEqual(nwDh, ktDh1);
      }

      if(isOk) {
         isOk = testGcmModes();
      }

      if(isOk) {
         isOk = testCcmModes();
      }

      // loadSignature must run before verifyJarSignature because it fills the two fields that
      // verification reads.
      if(isOk) {
         isOk = loadSignature();
      }

      if(isOk) {
         isOk = verifyJarSignature();
      }

      // The key and signature are cleared whether or not the checks passed, so they are held only
      // during initialization.
      rsaPublicKey = null;
      signatureBytes = null;
      // The one place where the outcome is acted on: start on success, stop on any failure.
      if(isOk) {
         CipherStateManager.start();
      } else {
         CipherStateManager.stop();
      }

   }
}
