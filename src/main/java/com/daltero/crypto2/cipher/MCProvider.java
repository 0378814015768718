/*
 * Builds a single JCA provider named MC whose only behaviour is filling its inherited Properties
 * table once, in the constructor. Most entries follow the pattern type.name mapped to a class
 * name, or alg.alias.type.name mapped to another name in the same table, and their keys are passed
 * through toLowerCase before being stored while the values keep their mixed case. Code reading
 * this table by exact key, such as getProperty, must lowercase the requested name first, and must
 * lowercase and prefix an alias target before looking it up again. The two RSAPSS entries are
 * stored without lowercasing.
 */
package com.daltero.crypto2.cipher;

import java.security.Provider;

/**
 * Has no fields of its own beyond the two strings below; everything a caller can read from an
 * instance lives in the Properties table that Provider extends.
 */
public final class MCProvider extends Provider {

    /**
     * Passed as the provider's info text; being a non-final static, reassigning it changes only
     * the info of MCProvider instances created after the change.
     */
    private static String providerInfo = "Examplesoft MPowerCrypto Provider v2.0";    
    /**
     * Holds the same text that the constructor passes as the provider name, but the constructor
     * uses its own literal, so editing one without the other makes them differ.
     */
    public static final String PROVIDER_NAME = "MC";
       
    /**
     * Each put below goes into the inherited Hashtable, so a second put with an existing key would
     * silently replace the earlier value; every name therefore needs to appear once.
     */
    public MCProvider() {
        // Sets the provider name, a version of 2.0 and the info string; the table entries are
        // added only after this call returns.
        super ("MC", 2.0, providerInfo);
        
        
        // Unlike every entry from the block cipher class onward, this key is not lowercased, so it
        // is found only under exactly this mixed-case spelling; the value is stored verbatim as
        // one string.
        put("RSAPSS.Public.Key","8201010083cdaebebc76103aa2defb5ede9793d830fde3a8aa76f4ea8013cb12936bbb5cbf1516100e6ca2941344def9f6aa1df86824fa5d9d1b0093854e1b65a23ebf27fd6824efe13126eeda50c9dd2a52375a1c926c4068c4a05e02b4426863511d1a88f1878c08a9263ece9856b17865e09ee973f68cd858cb7e6285457b92b5aff9d5580ca41d7ea608ca4a9f2b713446867302b2c8b2f0420ec22af6bd1be73e1f397c5a9c7df44bf34a7e7a437e627af79663db1bb7926147d1958d9da2444ea2c4545dbd2e1d798265abaa52c44522cd9a8dabf7c27cf9d8367080079ba4cdd03340ee08186a63d5c513a758bc8a9f413fb220375df5e79834761652375b9c9303010001");
        // Also kept in its original case, so a lookup with "rsapss.sign.name" would return null.
        put("RSAPSS.Sign.Name", "MPowerCrypto2.0.");
              
        // Stored as "cipher.cipherblock"; the value is a fully qualified class name, unlike the
        // mode entries that follow, whose values are bare mode names.
        put("Cipher.CipherBlock".toLowerCase(), "com.daltero.crypto2.cipher.CipherBlockImpl");
        // The five mode entries map to short names such as "ECB" rather than classes, so any
        // reader gets a label back, not something it can instantiate.
        put("Cipher.CipherMode.ECB".toLowerCase(), "ECB");
        put("Cipher.CipherMode.CBC".toLowerCase(), "CBC");
        put("Cipher.CipherMode.CFB".toLowerCase(), "CFB");
        put("Cipher.CipherMode.OFB".toLowerCase(), "OFB");
        put("Cipher.CipherMode.CTR".toLowerCase(), "CTR");
        
        // Mode keys end with a slash and carry no padding part, e.g. "cipher.aria/cbc/" maps to
        // the ARIA CBC class; the alias block below supplies the full transformation names.
        put("Cipher.ARIA/ECB/".toLowerCase(), "com.daltero.crypto2.cipher.AriaECBmode");
        put("Cipher.ARIA/CBC/".toLowerCase(), "com.daltero.crypto2.cipher.AriaCBCmode");
        put("Cipher.ARIA/CFB/".toLowerCase(), "com.daltero.crypto2.cipher.AriaCFBmode");
        put("Cipher.ARIA/OFB/".toLowerCase(), "com.daltero.crypto2.cipher.AriaOFBmode");
        put("Cipher.ARIA/CTR/".toLowerCase(), "com.daltero.crypto2.cipher.AriaCTRmode");        
        
        // Each padding variant of a mode points to the same mode key, so the padding name is
        // dropped by this step. Worked trace: "ARIA/ECB/PKCS5Padding" is lowercased to
        // "alg.alias.cipher.aria/ecb/pkcs5padding", which yields "ARIA/ECB/"; lowercasing that and
        // adding "cipher." gives "cipher.aria/ecb/", whose value is the ARIA ECB class.
        put("Alg.Alias.Cipher.ARIA/ECB/PKCS7Padding".toLowerCase(), "ARIA/ECB/");
        put("Alg.Alias.Cipher.ARIA/ECB/PKCS5Padding".toLowerCase(), "ARIA/ECB/");
        put("Alg.Alias.Cipher.ARIA/ECB/ZEROPadding".toLowerCase(), "ARIA/ECB/");
        put("Alg.Alias.Cipher.ARIA/ECB/NONEPadding".toLowerCase(), "ARIA/ECB/");
        put("Alg.Alias.Cipher.ARIA/ECB/ISO7816Padding".toLowerCase(), "ARIA/ECB/");
        
        // Same five-padding fan-in as the ECB block; the alias value stays uppercase and must be
        // lowercased before it can match "cipher.aria/cbc/".
        put("Alg.Alias.Cipher.ARIA/CBC/PKCS7Padding".toLowerCase(), "ARIA/CBC/");
        put("Alg.Alias.Cipher.ARIA/CBC/PKCS5Padding".toLowerCase(), "ARIA/CBC/");
        put("Alg.Alias.Cipher.ARIA/CBC/ZEROPadding".toLowerCase(), "ARIA/CBC/");
        put("Alg.Alias.Cipher.ARIA/CBC/NONEPadding".toLowerCase(), "ARIA/CBC/");
        put("Alg.Alias.Cipher.ARIA/CBC/ISO7816Padding".toLowerCase(), "ARIA/CBC/");
        
        // Counter, feedback and output-feedback modes get the same five padding aliases, so names
        // like "ARIA/CFB/NONEPadding" resolve to the one CFB class.
        put("Alg.Alias.Cipher.ARIA/CFB/PKCS7Padding".toLowerCase(), "ARIA/CFB/");
        put("Alg.Alias.Cipher.ARIA/CFB/PKCS5Padding".toLowerCase(), "ARIA/CFB/");
        put("Alg.Alias.Cipher.ARIA/CFB/ZEROPadding".toLowerCase(), "ARIA/CFB/");
        put("Alg.Alias.Cipher.ARIA/CFB/NONEPadding".toLowerCase(), "ARIA/CFB/");
        put("Alg.Alias.Cipher.ARIA/CFB/ISO7816Padding".toLowerCase(), "ARIA/CFB/");
                
        put("Alg.Alias.Cipher.ARIA/OFB/PKCS7Padding".toLowerCase(), "ARIA/OFB/");
        put("Alg.Alias.Cipher.ARIA/OFB/PKCS5Padding".toLowerCase(), "ARIA/OFB/");
        put("Alg.Alias.Cipher.ARIA/OFB/ZEROPadding".toLowerCase(), "ARIA/OFB/");
        put("Alg.Alias.Cipher.ARIA/OFB/NONEPadding".toLowerCase(), "ARIA/OFB/");
        put("Alg.Alias.Cipher.ARIA/OFB/ISO7816Padding".toLowerCase(), "ARIA/OFB/");
        
        put("Alg.Alias.Cipher.ARIA/CTR/PKCS7Padding".toLowerCase(), "ARIA/CTR/");
        put("Alg.Alias.Cipher.ARIA/CTR/PKCS5Padding".toLowerCase(), "ARIA/CTR/");
        put("Alg.Alias.Cipher.ARIA/CTR/ZEROPadding".toLowerCase(), "ARIA/CTR/");
        put("Alg.Alias.Cipher.ARIA/CTR/NONEPadding".toLowerCase(), "ARIA/CTR/");
        put("Alg.Alias.Cipher.ARIA/CTR/ISO7816Padding".toLowerCase(), "ARIA/CTR/");
                                   
        // Mirrors the ARIA mode entries one for one, with the SEED classes in place of the ARIA
        // ones and the same trailing-slash keys.
        put("Cipher.SEED/ECB/".toLowerCase(), "com.daltero.crypto2.cipher.SeedECBmode");
        put("Cipher.SEED/CBC/".toLowerCase(), "com.daltero.crypto2.cipher.SeedCBCmode");
        put("Cipher.SEED/CFB/".toLowerCase(), "com.daltero.crypto2.cipher.SeedCFBmode");
        put("Cipher.SEED/OFB/".toLowerCase(), "com.daltero.crypto2.cipher.SeedOFBmode");
        put("Cipher.SEED/CTR/".toLowerCase(), "com.daltero.crypto2.cipher.SeedCTRmode"); 
        
        // Each SEED mode again receives five padding aliases, giving 25 SEED alias keys that all
        // end at one of the five keys above.
        put("Alg.Alias.Cipher.SEED/ECB/PKCS7Padding".toLowerCase(), "SEED/ECB/");
        put("Alg.Alias.Cipher.SEED/ECB/PKCS5Padding".toLowerCase(), "SEED/ECB/");
        put("Alg.Alias.Cipher.SEED/ECB/ZEROPadding".toLowerCase(), "SEED/ECB/");
        put("Alg.Alias.Cipher.SEED/ECB/NONEPadding".toLowerCase(), "SEED/ECB/");
        put("Alg.Alias.Cipher.SEED/ECB/ISO7816Padding".toLowerCase(), "SEED/ECB/");
        
        put("Alg.Alias.Cipher.SEED/CBC/PKCS7Padding".toLowerCase(), "SEED/CBC/");
        put("Alg.Alias.Cipher.SEED/CBC/PKCS5Padding".toLowerCase(), "SEED/CBC/");
        put("Alg.Alias.Cipher.SEED/CBC/ZEROPadding".toLowerCase(), "SEED/CBC/");
        put("Alg.Alias.Cipher.SEED/CBC/NONEPadding".toLowerCase(), "SEED/CBC/");
        put("Alg.Alias.Cipher.SEED/CBC/ISO7816Padding".toLowerCase(), "SEED/CBC/");
        
        put("Alg.Alias.Cipher.SEED/CFB/PKCS7Padding".toLowerCase(), "SEED/CFB/");
        put("Alg.Alias.Cipher.SEED/CFB/PKCS5Padding".toLowerCase(), "SEED/CFB/");
        put("Alg.Alias.Cipher.SEED/CFB/ZEROPadding".toLowerCase(), "SEED/CFB/");
        put("Alg.Alias.Cipher.SEED/CFB/NONEPadding".toLowerCase(), "SEED/CFB/");
        put("Alg.Alias.Cipher.SEED/CFB/ISO7816Padding".toLowerCase(), "SEED/CFB/");
                
        put("Alg.Alias.Cipher.SEED/OFB/PKCS7Padding".toLowerCase(), "SEED/OFB/");
        put("Alg.Alias.Cipher.SEED/OFB/PKCS5Padding".toLowerCase(), "SEED/OFB/");
        put("Alg.Alias.Cipher.SEED/OFB/ZEROPadding".toLowerCase(), "SEED/OFB/");
        put("Alg.Alias.Cipher.SEED/OFB/NONEPadding".toLowerCase(), "SEED/OFB/");
        put("Alg.Alias.Cipher.SEED/OFB/ISO7816Padding".toLowerCase(), "SEED/OFB/");
        
        put("Alg.Alias.Cipher.SEED/CTR/PKCS7Padding".toLowerCase(), "SEED/CTR/");
        put("Alg.Alias.Cipher.SEED/CTR/PKCS5Padding".toLowerCase(), "SEED/CTR/");
        put("Alg.Alias.Cipher.SEED/CTR/ZEROPadding".toLowerCase(), "SEED/CTR/");
        put("Alg.Alias.Cipher.SEED/CTR/NONEPadding".toLowerCase(), "SEED/CTR/");
        put("Alg.Alias.Cipher.SEED/CTR/ISO7816Padding".toLowerCase(), "SEED/CTR/");
                
                
        // The padding classes are registered separately from the modes, so a padding name stripped
        // off by the alias step can still be looked up on its own here, e.g.
        // "cipher.iso7816padding".
        put("Cipher.PKCS7Padding".toLowerCase(), "com.daltero.crypto2.cipher.PKCS7Padding");
        // PKCS5Padding is given the same class as PKCS7Padding, so both names produce the same
        // implementation.
        put("Cipher.PKCS5Padding".toLowerCase(), "com.daltero.crypto2.cipher.PKCS7Padding");
        put("Cipher.ZEROPadding".toLowerCase(), "com.daltero.crypto2.cipher.ZeroPadding");
        put("Cipher.NONEPadding".toLowerCase(), "com.daltero.crypto2.cipher.NonePadding");
        put("Cipher.ISO7816Padding".toLowerCase(), "com.daltero.crypto2.cipher.ISO7816Padding");
                
        // Digests are registered under the Cipher type, not MessageDigest, so their keys begin
        // with "cipher." like the block ciphers.
        put("Cipher.SHA160".toLowerCase(), "com.daltero.crypto2.cipher.SHA160Engine");
        put("Alg.Alias.Cipher.SHA-160".toLowerCase(), "SHA160");
        // The alias and its target are both "SHA160", so following this alias leads back to the
        // same name; the dashed and SHA1 spellings are the ones that actually rename.
        put("Alg.Alias.Cipher.SHA160".toLowerCase(), "SHA160");
        put("Alg.Alias.Cipher.SHA1".toLowerCase(), "SHA160");
                
        // The SHA-2 digests repeat the same shape: one class entry plus a dashed alias and a
        // self-alias per size.
        put("Cipher.SHA224".toLowerCase(), "com.daltero.crypto2.cipher.SHA224Engine");
        put("Alg.Alias.Cipher.SHA-224".toLowerCase(), "SHA224");
        put("Alg.Alias.Cipher.SHA224".toLowerCase(), "SHA224");
        
        put("Cipher.SHA256".toLowerCase(), "com.daltero.crypto2.cipher.SHA256Engine");
        put("Alg.Alias.Cipher.SHA-256".toLowerCase(), "SHA256");
        put("Alg.Alias.Cipher.SHA256".toLowerCase(), "SHA256");
                
        put("Cipher.SHA384".toLowerCase(), "com.daltero.crypto2.cipher.SHA384Engine");
        put("Alg.Alias.Cipher.SHA-384".toLowerCase(), "SHA384");
        put("Alg.Alias.Cipher.SHA384".toLowerCase(), "SHA384");
        
        put("Cipher.SHA512".toLowerCase(), "com.daltero.crypto2.cipher.SHA512Engine");
        put("Alg.Alias.Cipher.SHA-512".toLowerCase(), "SHA512");
        put("Alg.Alias.Cipher.SHA512".toLowerCase(), "SHA512");
                        
        // HMAC entries are also under Cipher; each size has a self-alias and a dashed alias such
        // as "HMAC-224" pointing to "HMAC224".
        put("Cipher.HMAC224".toLowerCase(), "com.daltero.crypto2.cipher.HMAC224");
        put("Alg.Alias.Cipher.HMAC224".toLowerCase(), "HMAC224");
        put("Alg.Alias.Cipher.HMAC-224".toLowerCase(), "HMAC224");
                
        put("Cipher.HMAC256".toLowerCase(), "com.daltero.crypto2.cipher.HMAC256");
        put("Alg.Alias.Cipher.HMAC256".toLowerCase(), "HMAC256");
        put("Alg.Alias.Cipher.HMAC-256".toLowerCase(), "HMAC256");
        
        put("Cipher.HMAC384".toLowerCase(), "com.daltero.crypto2.cipher.HMAC384");
        put("Alg.Alias.Cipher.HMAC384".toLowerCase(), "HMAC384");
        put("Alg.Alias.Cipher.HMAC-384".toLowerCase(), "HMAC384");
                
        put("Cipher.HMAC512".toLowerCase(), "com.daltero.crypto2.cipher.HMAC512");
        put("Alg.Alias.Cipher.HMAC512".toLowerCase(), "HMAC512");
        put("Alg.Alias.Cipher.HMAC-512".toLowerCase(), "HMAC512");
                
        // The CMAC entries have only a self-alias, so "ARIA-CMAC" and its alias key resolve to the
        // same name.
        put("Cipher.ARIA-CMAC".toLowerCase(), "com.daltero.crypto2.cipher.AriaCMAC");
        put("Alg.Alias.Cipher.ARIA-CMAC".toLowerCase(), "ARIA-CMAC");
        
       
        put("Cipher.SEED-CMAC".toLowerCase(), "com.daltero.crypto2.cipher.SeedCMAC");
        put("Alg.Alias.Cipher.SEED-CMAC".toLowerCase(), "SEED-CMAC");
        
        // Each DRBG has a class entry, a self-alias and a dashed alias, e.g. "ARIA-128_CTR_DRBG"
        // leads to "ARIA128_CTR_DRBG".
        put("Cipher.ARIA128_CTR_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.AriaCtrDrbg128");
        put("Alg.Alias.Cipher.ARIA128_CTR_DRBG".toLowerCase(), "ARIA128_CTR_DRBG");
        put("Alg.Alias.Cipher.ARIA-128_CTR_DRBG".toLowerCase(), "ARIA128_CTR_DRBG");
        
        put("Cipher.ARIA192_CTR_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.AriaCtrDrbg192");
        put("Alg.Alias.Cipher.ARIA192_CTR_DRBG".toLowerCase(), "ARIA192_CTR_DRBG");
        put("Alg.Alias.Cipher.ARIA-192_CTR_DRBG".toLowerCase(), "ARIA192_CTR_DRBG");
        
        put("Cipher.ARIA256_CTR_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.AriaCtrDrbg256");
        put("Alg.Alias.Cipher.ARIA256_CTR_DRBG".toLowerCase(), "ARIA256_CTR_DRBG");
        put("Alg.Alias.Cipher.ARIA-256_CTR_DRBG".toLowerCase(), "ARIA256_CTR_DRBG");
        
        // Hash-based generators follow the same three-entry pattern per digest size as the ARIA
        // counter-mode generators above.
        put("Cipher.SHA224_HASH_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.SHA224HashDrbg");
        put("Alg.Alias.Cipher.SHA224_HASH_DRBG".toLowerCase(), "SHA224_HASH_DRBG");
        put("Alg.Alias.Cipher.SHA-224_HASH_DRBG".toLowerCase(), "SHA224_HASH_DRBG");
        
        put("Cipher.SHA256_HASH_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.SHA256HashDrbg");
        put("Alg.Alias.Cipher.SHA256_HASH_DRBG".toLowerCase(), "SHA256_HASH_DRBG");
        put("Alg.Alias.Cipher.SHA-256_HASH_DRBG".toLowerCase(), "SHA256_HASH_DRBG");
        
        put("Cipher.SHA384_HASH_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.SHA384HashDrbg");
        put("Alg.Alias.Cipher.SHA384_HASH_DRBG".toLowerCase(), "SHA384_HASH_DRBG");
        put("Alg.Alias.Cipher.SHA-384_HASH_DRBG".toLowerCase(), "SHA384_HASH_DRBG");
        
        put("Cipher.SHA512_HASH_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.SHA512HashDrbg");
        put("Alg.Alias.Cipher.SHA512_HASH_DRBG".toLowerCase(), "SHA512_HASH_DRBG");
        put("Alg.Alias.Cipher.SHA-512_HASH_DRBG".toLowerCase(), "SHA512_HASH_DRBG");
        
        // HMAC-based generators repeat that pattern once more, one block per digest size from 224
        // to 512.
        put("Cipher.SHA224_HMAC_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.SHA224HmacDrbg");
        put("Alg.Alias.Cipher.SHA224_HMAC_DRBG".toLowerCase(), "SHA224_HMAC_DRBG");
        put("Alg.Alias.Cipher.SHA-224_HMAC_DRBG".toLowerCase(), "SHA224_HMAC_DRBG");
        
        put("Cipher.SHA256_HMAC_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.SHA256HmacDrbg");
        put("Alg.Alias.Cipher.SHA256_HMAC_DRBG".toLowerCase(), "SHA256_HMAC_DRBG");
        put("Alg.Alias.Cipher.SHA-256_HMAC_DRBG".toLowerCase(), "SHA256_HMAC_DRBG");
        
        put("Cipher.SHA384_HMAC_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.SHA384HmacDrbg");
        put("Alg.Alias.Cipher.SHA384_HMAC_DRBG".toLowerCase(), "SHA384_HMAC_DRBG");
        put("Alg.Alias.Cipher.SHA-384_HMAC_DRBG".toLowerCase(), "SHA384_HMAC_DRBG");
        
        put("Cipher.SHA512_HMAC_DRBG".toLowerCase(), "com.daltero.crypto2.cipher.SHA512HmacDrbg");
        put("Alg.Alias.Cipher.SHA512_HMAC_DRBG".toLowerCase(), "SHA512_HMAC_DRBG");
        put("Alg.Alias.Cipher.SHA-512_HMAC_DRBG".toLowerCase(), "SHA512_HMAC_DRBG");
        
        // One key generator class serves every symmetric algorithm name aliased to KEYGEN below,
        // so the requested name alone does not select a different class.
        put("KeyGenerator.KEYGEN".toLowerCase(), "com.daltero.crypto2.cipher.KeyGeneratorImpl");
        put("Alg.Alias.KeyGenerator.ARIA".toLowerCase(), "KEYGEN");
        put("Alg.Alias.KeyGenerator.SEED".toLowerCase(), "KEYGEN");
        put("Alg.Alias.KeyGenerator.HMAC".toLowerCase(), "KEYGEN");
        put("Alg.Alias.KeyGenerator.ARIA-CMAC".toLowerCase(), "KEYGEN");
        put("Alg.Alias.KeyGenerator.SEED-CMAC".toLowerCase(), "KEYGEN");       
        put("Alg.Alias.KeyGenerator.ARIA-CCM".toLowerCase(), "KEYGEN");
        put("Alg.Alias.KeyGenerator.SEED-CCM".toLowerCase(), "KEYGEN");  
        put("Alg.Alias.KeyGenerator.ARIA-GCM".toLowerCase(), "KEYGEN");
        put("Alg.Alias.KeyGenerator.SEED-GCM".toLowerCase(), "KEYGEN");
        
        // These keys end in "And" with nothing after it; they exist as targets for the aliases
        // below rather than as names callers would type.
        put("KeyGenerator.PBKDF2WithSha224And".toLowerCase(), "com.daltero.crypto2.cipher.KeyGenPBKDF2WithSha224Impl");
        put("KeyGenerator.PBKDF2WithSha256And".toLowerCase(), "com.daltero.crypto2.cipher.KeyGenPBKDF2WithSha256Impl");
        put("KeyGenerator.PBKDF2WithSha384And".toLowerCase(), "com.daltero.crypto2.cipher.KeyGenPBKDF2WithSha384Impl");
        put("KeyGenerator.PBKDF2WithSha512And".toLowerCase(), "com.daltero.crypto2.cipher.KeyGenPBKDF2WithSha512Impl");
        
        
        // For each digest size, the eight suffixes (ARIA, SEED, HMAC and the CMAC, CCM and GCM
        // names) all map to the same "…And" key, e.g. "PBKDF2WithSha256AndSEED-GCM" ends at the
        // SHA-256 class.
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha224AndARIA".toLowerCase(), "PBKDF2WithSha224And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha256AndARIA".toLowerCase(), "PBKDF2WithSha256And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha384AndARIA".toLowerCase(), "PBKDF2WithSha384And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha512AndARIA".toLowerCase(), "PBKDF2WithSha512And");
        
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha224AndSEED".toLowerCase(), "PBKDF2WithSha224And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha256AndSEED".toLowerCase(), "PBKDF2WithSha256And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha384AndSEED".toLowerCase(), "PBKDF2WithSha384And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha512AndSEED".toLowerCase(), "PBKDF2WithSha512And");
        
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha224AndHMAC".toLowerCase(), "PBKDF2WithSha224And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha256AndHMAC".toLowerCase(), "PBKDF2WithSha256And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha384AndHMAC".toLowerCase(), "PBKDF2WithSha384And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha512AndHMAC".toLowerCase(), "PBKDF2WithSha512And");
        
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha224AndARIA-CMAC".toLowerCase(), "PBKDF2WithSha224And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha256AndARIA-CMAC".toLowerCase(), "PBKDF2WithSha256And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha384AndARIA-CMAC".toLowerCase(), "PBKDF2WithSha384And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha512AndARIA-CMAC".toLowerCase(), "PBKDF2WithSha512And");
        
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha224AndSEED-CMAC".toLowerCase(), "PBKDF2WithSha224And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha256AndSEED-CMAC".toLowerCase(), "PBKDF2WithSha256And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha384AndSEED-CMAC".toLowerCase(), "PBKDF2WithSha384And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha512AndSEED-CMAC".toLowerCase(), "PBKDF2WithSha512And");
        
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha224AndARIA-CCM".toLowerCase(), "PBKDF2WithSha224And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha256AndARIA-CCM".toLowerCase(), "PBKDF2WithSha256And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha384AndARIA-CCM".toLowerCase(), "PBKDF2WithSha384And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha512AndARIA-CCM".toLowerCase(), "PBKDF2WithSha512And");
        
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha224AndSEED-CCM".toLowerCase(), "PBKDF2WithSha224And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha256AndSEED-CCM".toLowerCase(), "PBKDF2WithSha256And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha384AndSEED-CCM".toLowerCase(), "PBKDF2WithSha384And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha512AndSEED-CCM".toLowerCase(), "PBKDF2WithSha512And");
        
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha224AndARIA-GCM".toLowerCase(), "PBKDF2WithSha224And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha256AndARIA-GCM".toLowerCase(), "PBKDF2WithSha256And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha384AndARIA-GCM".toLowerCase(), "PBKDF2WithSha384And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha512AndARIA-GCM".toLowerCase(), "PBKDF2WithSha512And");
        
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha224AndSEED-GCM".toLowerCase(), "PBKDF2WithSha224And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha256AndSEED-GCM".toLowerCase(), "PBKDF2WithSha256And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha384AndSEED-GCM".toLowerCase(), "PBKDF2WithSha384And");
        put("Alg.Alias.KeyGenerator.PBKDF2WithSha512AndSEED-GCM".toLowerCase(), "PBKDF2WithSha512And");
               
        // A second set of PBKDF2 key generators without the "And" suffix; they map to different
        // class names than the "…And" entries and have no aliases.
        put("KeyGenerator.PBKDF2WithSha224".toLowerCase(), "com.daltero.crypto2.cipher.PBKDF2WithSha224");
        put("KeyGenerator.PBKDF2WithSha256".toLowerCase(), "com.daltero.crypto2.cipher.PBKDF2WithSha256");
        put("KeyGenerator.PBKDF2WithSha384".toLowerCase(), "com.daltero.crypto2.cipher.PBKDF2WithSha384");
        put("KeyGenerator.PBKDF2WithSha512".toLowerCase(), "com.daltero.crypto2.cipher.PBKDF2WithSha512");
                
        // Key-pair generators are registered under their own type, so their keys start with
        // "keypairgenerator." rather than "cipher.".
        put("KeyPairGenerator.RSA".toLowerCase(), "com.daltero.crypto2.cipher.RSAKeyGenEngine");
        put("KeyPairGenerator.DH".toLowerCase(), "com.daltero.crypto2.cipher.DHKeyGenEngine");
        
        // Only SHA-224 and SHA-256 variants are registered for this RSA transformation, each under
        // its full lowercased transformation string.
        put("Cipher.RSA/None/OAEPWithSHA224AndREM1Padding".toLowerCase(), "com.daltero.crypto2.cipher.RSAESWithSha224REM1");
        put("Cipher.RSA/None/OAEPWithSHA256AndREM1Padding".toLowerCase(), "com.daltero.crypto2.cipher.RSAESWithSha256REM1");
        
   
        // Unlike the mode entries, the GCM keys have no trailing slash, so "cipher.aria/gcm" must
        // be matched exactly.
        put("Cipher.ARIA/GCM".toLowerCase(), "com.daltero.crypto2.cipher.AriaGCM");
        put("Cipher.SEED/GCM".toLowerCase(), "com.daltero.crypto2.cipher.SeedGCM");
        // The dashed name is the only alias; for example, "ARIA-GCM" yields "ARIA/GCM", which
        // lowercases to the key above.
        put("Alg.Alias.Cipher.ARIA-GCM".toLowerCase(), "ARIA/GCM");
        put("Alg.Alias.Cipher.SEED-GCM".toLowerCase(), "SEED/GCM");
        
        
        // CCM follows the same two-class, two-alias layout as GCM, with no padding variants.
        put("Cipher.ARIA/CCM".toLowerCase(), "com.daltero.crypto2.cipher.AriaCCM");
        put("Cipher.SEED/CCM".toLowerCase(), "com.daltero.crypto2.cipher.SeedCCM");
        put("Alg.Alias.Cipher.ARIA-CCM".toLowerCase(), "ARIA/CCM");
        put("Alg.Alias.Cipher.SEED-CCM".toLowerCase(), "SEED/CCM");
        
        // Signature schemes are also filed under Cipher; the aliases add the dashed "RSA-PSS"
        // spelling for the two digest sizes.
        put("Cipher.SHA224withRSAPSS".toLowerCase(), "com.daltero.crypto2.cipher.SHA224WithRSAPSS");
        put("Cipher.SHA256withRSAPSS".toLowerCase(), "com.daltero.crypto2.cipher.SHA256WithRSAPSS");
        put("Alg.Alias.Cipher.SHA224withRSA-PSS".toLowerCase(), "SHA224withRSAPSS");
        put("Alg.Alias.Cipher.SHA256withRSA-PSS".toLowerCase(), "SHA256withRSAPSS");
                
        // Diffie-Hellman key agreement has a single entry and no aliases, matching the DH key-pair
        // generator registered above.
        put("KeyAgreement.DH".toLowerCase(), "com.daltero.crypto2.cipher.KeyAgreementDH");      
        
                   
    }
   
   
}
