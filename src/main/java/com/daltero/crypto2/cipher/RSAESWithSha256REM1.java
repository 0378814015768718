/*
 * Adapts the RSAESEngine's OAEP-style process methods to a stateful cipher interface. Callers
 * choose a direction with setMode, store the matching RSA key with setKey, then call doFinal,
 * which sends encryption to process with the public key and decryption to process with the private
 * key. Mode and both keys are instance fields that persist across calls until they are
 * overwritten, or until keyReset clears the keys. The constructors initialise the engine with an
 * AriaCtrDrbg128 generator and a digest; the two-argument form also fixes the name that
 * getAlgorithm returns. main is a self-test: it brings the CipherState module into approval mode,
 * runs engine-level encryption and decryption with fixed keys, then round-trips a message through
 * generated 2048-bit and 3072-bit key pairs.
 */
package com.daltero.crypto2.cipher;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/* --------------------------------------------------------------------------
 설    명 : RSAES REM1 with SHA-256 암호화 클래스 
-------------------------------------------------------------------------- */
class RSAESWithSha256REM1 extends RSAESEngine implements CipherRSA
{
	/**
	 * Holds the value getAlgorithm returns; the two-argument constructor always overwrites this
	 * default, including when it is reached through the no-argument constructor.
	 */
	private String         transformation = "RSA/None/OAEPWithSHA256AndREM1Padding";
	/**
	 * -1 means no direction has been chosen; both doFinal paths throw IllegalStateException until
	 * setMode stores ENCRYPT_MODE or DECRYPT_MODE.
	 */
	private int            mode = -1;
    /**
     * Only encryption reads this key and only decryption reads privateKey; doFinal does not check
     * either for null before handing it to the engine.
     */
    private RSAPublicKey   publicKey = null;
    private RSAPrivateKey  privateKey = null;
	
	/* --------------------------------------------------------------------------
	    함 수 명 : RSAESWithSha256REM1()
	    설    명 : 생성자함수
    -------------------------------------------------------------------------- */
	public RSAESWithSha256REM1() {
		// Pairs a SHA256Engine with the SHA-256 transformation name, so the digest and the
		// reported algorithm stay consistent.
		this(new SHA256Engine(), "RSA/None/OAEPWithSHA256AndREM1Padding");
	}

	/**
	 * The same cipher over another digest, for RSAESWithSha224REM1.
	 */
	RSAESWithSha256REM1(MessageDigest digest, String transformation) {
		// Assigned before init, so getAlgorithm still reports the requested name even if engine
		// initialisation fails.
		this.transformation = transformation;
        try {
        	// Any exception from init is caught and not rethrown, so construction never fails; the
        	// catch puts mode and both keys back to their unset values.
        	this.init(new AriaCtrDrbg128(), digest);
        } catch(Exception e) {
        	this.mode 	  = -1;
        	this.publicKey  = null;
        	this.privateKey = null;
        }			
	}
		
	/* --------------------------------------------------------------------------
	    함  수 명  : getAlgorithm
	    함수설명   : 알고리즘 정보출력
	              
	    인     자   : 없음
	    리 턴 값   : 알고리즘정보 String(size:variable)
	-------------------------------------------------------------------------- */
	public final String getAlgorithm() {
		// Reports the stored name only and does not reflect whether a key or mode has been set.
		return transformation;
	}

    /* --------------------------------------------------------------------------
       함  수 명  : doFinal
       함수설명   : 암호문출력(encryption, decryption 일때의 동일루틴 인터페이스)
                 
       인     자   : data     - 입력문(size:variable)
       리 턴 값   : output   - 출력문(size:variable)
    -------------------------------------------------------------------------- */
	public final byte[] doFinal(byte[] data)
		throws IllegalStateException,
			 IllegalBlockSizeException,
			 BadPaddingException	
	{
		// Delegates with a null label, so the mode check and the routing to encryption or
		// decryption happen in the two-argument overload.
		return doFinal(data, null);
	}

    /* --------------------------------------------------------------------------
       함  수 명  : doFinal
       함수설명   : 암호문출력(encryption, decryption 일때의 동일루틴 인터페이스)
                 
       인     자   : data     - 입력문(size:variable)
                   label    - 레이블
       리 턴 값   : output   - 출력문(size:variable)
    -------------------------------------------------------------------------- */
	public final byte[] doFinal(byte[] data, byte[] label)
		throws IllegalStateException,
			 IllegalBlockSizeException,
			 BadPaddingException
	{
		byte[]  	output = null;

		// Rejects the -1 sentinel and any other value, which can only remain if setMode has never
		// succeeded.
		if(mode!=CipherStateIF.DECRYPT_MODE && mode!=CipherStateIF.ENCRYPT_MODE)
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
	
		// Encryption goes through the three-argument overload with a null seed, leaving the seed
		// choice to the engine.
		if(mode==CipherStateIF.ENCRYPT_MODE) {
			output=doFinal(data, label, null);  
		} else {
			try {
				// The same label used at encryption must be passed here for the engine to recover
				// the message; BadPaddingException from the engine reaches the caller unchanged,
				// as the method's throws clause allows.
				output = super.process(privateKey, data, label);
			} catch (IllegalBlockSizeException e) {
				throw e;
			}
		}

		return output;
	}
	
    /* --------------------------------------------------------------------------
       함  수 명  : doFinal
       함수설명   : 암호문출력(공개키 암호화)
                 
       인     자   : data     - 입력문(size:variable)
                   label    - 레이블
                   seed     - 시드
       리 턴 값   : output   - 출력문(size:variable)
    -------------------------------------------------------------------------- */
	public final byte[] doFinal(byte[] data, byte[] label, byte[] seed)
		throws IllegalStateException,
			 IllegalBlockSizeException
	{
		// Unlike the two-argument overload, this one accepts only encryption, because a seed has
		// meaning only when padding is built.
		byte[]  	output = null;

		// Calling this overload in DECRYPT_MODE throws even if a public key is stored.
		if(mode!=CipherStateIF.ENCRYPT_MODE)
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
	
		try {
			// The label and the caller's seed are passed straight through to the engine, which
			// builds the padding and applies the public key.
			output = super.process(publicKey, data, label, seed);
		} catch (IllegalBlockSizeException e) {
			throw e;
		}
				
		return output;
	}
		
	/* --------------------------------------------------------------------------
	    함 수 명  : keyReset
	    함수설명  : setKey된 키정보 삭제
	              
	    인     자  : 없음
	    리 턴 값  : 없음
	-------------------------------------------------------------------------- */
	public final void keyReset()	
	{
		// Mode is left as it is, so after a reset the next doFinal runs in the old direction with
		// a null key unless setKey is called again.
		this.publicKey  = null;
		this.privateKey = null;
	}

	/* --------------------------------------------------------------------------
	    함 수 명  : setKey
	    함수설명  : 공개키 설정
	              
	    인     자  : sPubKey - 공개키
	    리 턴 값  : 없음
	-------------------------------------------------------------------------- */
	public final void setKey(RSAPublicKey sPubKey) throws InvalidKeyException
	{
		// Calling getModulus on a null key throws NullPointerException before this check can run,
		// so null keys are never stored.
		if(sPubKey.getModulus()==null)
			throw new InvalidKeyException("Modulus null");
		if(sPubKey.getPublicExponent()==null)
			throw new InvalidKeyException("Exponent null");		

		// Replaces any earlier public key; the private key, if any, stays in place.
		this.publicKey = sPubKey;		
	}

	/* --------------------------------------------------------------------------
	    함 수 명  : setKey
	    함수설명  : 개인키 설정
	              
	    인     자  : sPriKey - 개인키
	    리 턴 값  : 없음
	-------------------------------------------------------------------------- */
	public final void setKey(RSAPrivateKey sPriKey) throws InvalidKeyException
	{
		// Same checks as the public overload, but on the private exponent; neither overload checks
		// that the two keys share a modulus.
		if(sPriKey.getModulus()==null)
			throw new InvalidKeyException("Modulus null");
		if(sPriKey.getPrivateExponent()==null)
			throw new InvalidKeyException("Exponent null");		

		// Replaces any earlier private key; the public key, if any, stays in place.
		this.privateKey = sPriKey;		
	}

	/* --------------------------------------------------------------------------
	    함 수 명  : setMode
	    함수설명  : 알고리즘 모드설정(암호화/복호화 설정)
	              
	    인     자  : cryptMode - 암호화모드(1: 암호화, 0: 복호화)
	    리 턴 값  : 없음
	-------------------------------------------------------------------------- */
	public final void setMode(int cryptMode) throws IllegalStateException
	{
		// An invalid value throws before the assignment, so the previous mode, or the unset -1, is
		// kept.
		if(cryptMode!=CipherStateIF.DECRYPT_MODE && cryptMode!=CipherStateIF.ENCRYPT_MODE)
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");		
        this.mode = cryptMode;		
	}
	
	/* --------------------------------------------------------------------------
	    함 수 명  : main
	    함수설명  : 테스팅 메인 함수
	              
	    인     자  : args       - args[0]: 모듈 초기화 입력
	    리 턴 값  : 없음
	-------------------------------------------------------------------------- */
	public final static void main(String[] args) throws Exception 
	{
		byte[] message = null;
		// Starts at 0, so with no argument the module is never initialised and the check below
		// decides whether the test goes on.
		int    status = 0;
		byte[] seed = null;

		if (args.length > 0)
			status = CipherState.initialize(args[0]);
					
		// Every later step needs a started module, so the test stops here rather than running the
		// ciphers.
		if (status != CipherState.CIPHER_START) {
			System.out.println("Cipher module initialize failure!");
			return;
		}
				
		// Only the error code 1001 is treated as failure here; the next check confirms the mode
		// actually took effect.
		if(CipherState.setModeState(CipherState.CIPHER_MODE_APPROVAL) == CipherState.CIPHER_ERROR_1001) {
			System.out.println("Appoval Operating mode setting failure!");
			return;
		}

		// The tests below run only in approval mode; any other reported mode ends the program.
		if(CipherState.modeState()!= CipherState.CIPHER_MODE_APPROVAL) {
			System.out.println("General Mode!");
			return;
		}
		
		System.out.println("Approval Mode!");
		
		{
			// RSAES Testing n=2048
			System.out.print("\nBEGIN testing RSAES REM1 ...");
			System.out.print("\n      |n|=2048, e=3, SHA256 encrypto testing\n");
			System.out.print("\n      n=c82d7cc6d41cf4cfe46e7f4872270f96190a44d674a401d13626e90fdfdf2920291beeb11fc0717d0173755eeb27709f5b3ac7eee21e85abaf9779b438492ce1abeb838af33775e51c1e8e665564be69626a987f1546889bf3c668bb14709e723c91060a2dde0f9fcbbf47da9321bcb88bff4ca9fdc27409cb758a92d1eec801445645804363fd360990fad5db254e48d0844d4ed17798f462a5401e51f44f9cf4ff83cfd7640c24598591794a93779d9eef3a66a79c97ba71445e8f3006d0bc18a3cd94bcef4fa9543383cccb33541d33f324bcea1a7334f587ab73a79a03608dc0a653c8fb3b32f231b13f1a03814dd6efdcc6c5655a6cd2806cac27521ba9");
			System.out.print("\n      e=03");
			System.out.print("\n      M=6763120d478455f007329e94b07aea7b7683b6c47a01c6e856289def");
			System.out.print("\n      C=a34d729264591ba367582ef913b5bef885fa1d6a44e69e95faf37b250cd1597141d735dfae20c1ce8bf17853276a11735841d55da6e6b920ba70f9bf70247e4c820167ca95609739d66dfdc067188cdb7b05e2be38988ea2fc17efb2775eb7859b7140b5e67ba6c4dde00b50251672b4444a4c547d126295a4b42bb603d021088fd007d0dc91f9f75060aeaa1e1c205beaf46afaeeb0a528c139572d4abe8f60b0552c27d20ae9cb145c25bd9f129473b77b163550b7beacc98cbfa0ee5e5eec60480b923328fadee24106eace6cae30c162cf84147b0902d9e593c38bc26972f00768ee023fc95a890d339a7d582f8c28b290c756e0686ffc2ce22e2ba07f39");
	
			/******************************** RSA ENCRYPTION *********************************/
			RSAESEngine cipher = new RSAESWithSha256REM1();
			// The signum of 1 makes BigInteger read the bytes as an unsigned big-endian magnitude,
			// so a leading high bit does not make the modulus negative.
			BigInteger rsa_n = new BigInteger(1, HexUtil.hexToBytes("c82d7cc6d41cf4cfe46e7f4872270f96190a44d674a401d13626e90fdfdf2920291beeb11fc0717d0173755eeb27709f5b3ac7eee21e85abaf9779b438492ce1abeb838af33775e51c1e8e665564be69626a987f1546889bf3c668bb14709e723c91060a2dde0f9fcbbf47da9321bcb88bff4ca9fdc27409cb758a92d1eec801445645804363fd360990fad5db254e48d0844d4ed17798f462a5401e51f44f9cf4ff83cfd7640c24598591794a93779d9eef3a66a79c97ba71445e8f3006d0bc18a3cd94bcef4fa9543383cccb33541d33f324bcea1a7334f587ab73a79a03608dc0a653c8fb3b32f231b13f1a03814dd6efdcc6c5655a6cd2806cac27521ba9"));
			BigInteger rsa_e = BigInteger.valueOf(3);
			// A fixed seed is passed in explicitly, so the printed E line can be set beside the
			// listed C for comparison.
			seed = HexUtil.hexToBytes("0000000000000000000000000000000000000000000000000000000000000000");
			message = HexUtil.hexToBytes("6763120d478455f007329e94b07aea7b7683b6c47a01c6e856289def");
			// Calls the engine directly through an RSAESEngine reference, so setMode and setKey
			// are bypassed and the key is built on the spot from n and e.
			byte[] encrypt = cipher.process(new McRSAPublicKey(rsa_n, rsa_e), message, null, seed);
			System.out.print("\n      E="+HexUtil.bytesToHex(encrypt));

			/******************************** RSA DECRYPTION *********************************/	
			System.out.print("\n      |n|=2048, e=3, SHA256 decrypto testing\n");
			System.out.print("\n      n=9e3c75e2efd2828155ffd39e88ae9781c51d57e729d70d80719339dfebd71bbe2814c606c2ec8d2e9c37033d8525b47d420a4ef7fcf218151f3078d17b54c55fe93fc5465c40b8e9b0dd75aa7c071afe8073b69d4d698301e9a6144a50897f78774a717d9f9e70504a1f948646f31f74ae73058b2e140410bfddfcb7d532c152cd1a8cd7c51e9e264f1ba37dbc46bd9883d9a18354f730361f213c26a7ef06bfe31e4cf7787299b1e90b6a3fe572f1655e6e41f637b46a9c729cbdf4fa70ff263cc955a00b1d1a6bf8e0559e4674c15e0d8b4932136351f32b16dbb80948b1653629cbee40009c3dcf4a1ed56ea104346980f92176b42f966047e1d70e4247bf");
			System.out.print("\n      d=697da3ec9fe1ac56395537bf05c9ba568368e544c68f5e55a10cd13ff28f67d41ab8840481f308c9bd7a0229036e7853815c34a5534c100e14cafb3652388395462a83843d807b4675e8f91c52af675455a279be339bacabf11962dc35b0ffa5a4dc4ba915144ae0316a63042f4cbfa31ef75907740d580b2a93fdcfe3772b8b7c5f94d4eb1e833effc6e7c763417a6bacdacde427291f3b9af154dd4975ead92841093c8eb265cd6a1b685fac5399609a27637a789b867fa368b1ceec042e136cf625fb9dfef037a505745f2f686518e8c51d07832b702381338f7123ee82a0521c8f9a6bc47087f8fc255fd9e69b71e258520bd28bf8d2f16ed55044372bbb");
			System.out.print("\n      C=07e5753394759b5859ac1dd2a5924fc1812b5d956896de1c7a78e47c5da4346e819c5ddac1789c59862d68486e9da54cc359d5ac0076431c371c0afa4c1d4ad9aba5e2070fccfcfe05a360215bd15dedd58e71c0b0719b170e075dd9a2cb0266a546dbddd0bbfeb9e694339c5b3988cc935e1babdb27ec2f76d4c612719a9ad07eea852449420013513d533c4c31135b9eed67e28b51052c571309aad11054651bce6b6a7a85c0ef448742cd80069919ab1d85e281f4930b4d0218e19374b390f0387faee1154b2989ca847e5f45f29e952dedc41992a3c7c9914ceea56464eecde824b6d558258d6af2fb71a0e352c46ebfe0a5d658689e22cb2e5877f1d8ec");
			System.out.print("\n      M=68d2331b11a4b31f41fba9fe39c94a6a32e36c4f38a1f0da57b25d18");
			// Decryption uses a different modulus from the encryption step, paired with its own
			// private exponent d.
			rsa_n = new BigInteger(1, HexUtil.hexToBytes("9e3c75e2efd2828155ffd39e88ae9781c51d57e729d70d80719339dfebd71bbe2814c606c2ec8d2e9c37033d8525b47d420a4ef7fcf218151f3078d17b54c55fe93fc5465c40b8e9b0dd75aa7c071afe8073b69d4d698301e9a6144a50897f78774a717d9f9e70504a1f948646f31f74ae73058b2e140410bfddfcb7d532c152cd1a8cd7c51e9e264f1ba37dbc46bd9883d9a18354f730361f213c26a7ef06bfe31e4cf7787299b1e90b6a3fe572f1655e6e41f637b46a9c729cbdf4fa70ff263cc955a00b1d1a6bf8e0559e4674c15e0d8b4932136351f32b16dbb80948b1653629cbee40009c3dcf4a1ed56ea104346980f92176b42f966047e1d70e4247bf"));
			BigInteger d = new BigInteger(1, HexUtil.hexToBytes("697da3ec9fe1ac56395537bf05c9ba568368e544c68f5e55a10cd13ff28f67d41ab8840481f308c9bd7a0229036e7853815c34a5534c100e14cafb3652388395462a83843d807b4675e8f91c52af675455a279be339bacabf11962dc35b0ffa5a4dc4ba915144ae0316a63042f4cbfa31ef75907740d580b2a93fdcfe3772b8b7c5f94d4eb1e833effc6e7c763417a6bacdacde427291f3b9af154dd4975ead92841093c8eb265cd6a1b685fac5399609a27637a789b867fa368b1ceec042e136cf625fb9dfef037a505745f2f686518e8c51d07832b702381338f7123ee82a0521c8f9a6bc47087f8fc255fd9e69b71e258520bd28bf8d2f16ed55044372bbb"));
			byte[] ciphertext = HexUtil.hexToBytes("07e5753394759b5859ac1dd2a5924fc1812b5d956896de1c7a78e47c5da4346e819c5ddac1789c59862d68486e9da54cc359d5ac0076431c371c0afa4c1d4ad9aba5e2070fccfcfe05a360215bd15dedd58e71c0b0719b170e075dd9a2cb0266a546dbddd0bbfeb9e694339c5b3988cc935e1babdb27ec2f76d4c612719a9ad07eea852449420013513d533c4c31135b9eed67e28b51052c571309aad11054651bce6b6a7a85c0ef448742cd80069919ab1d85e281f4930b4d0218e19374b390f0387faee1154b2989ca847e5f45f29e952dedc41992a3c7c9914ceea56464eecde824b6d558258d6af2fb71a0e352c46ebfe0a5d658689e22cb2e5877f1d8ec");
			// Only n and d are supplied; the other constructor arguments are null, and the label
			// is null, matching how that ciphertext is assumed to have been made.
			byte[] decrypt = cipher.process(new McRSAPrivateKey(rsa_n, null, d, null, null), ciphertext, null);
			System.out.print("\n      D="+HexUtil.bytesToHex(decrypt));
			System.out.print("\nEND testing RSAES REM1 ...");
		}		
	
		{
			System.out.println("\nBEGIN testing RSA Key Pair Agreement...");
			System.out.println("\n      RSAESWithSha256REM1 |n|=2048 \n");
			byte[] plain = null;
			byte[] cipher = null;
       		// 키생성
    		KeyPairGenerator kpgen = KeyPairGenerator.getInstance("RSA");
    		// The first argument is the public exponent, 3 in both runs, and the second is the
    		// modulus size in bits.
    		KeyPair pair = kpgen.generateKeyPair(BigInteger.valueOf(3L), 2048);
    		// Uses the CipherRSA interface, so this round trip goes through the mode and key state
    		// rather than calling process directly.
    		CipherRSA cipherTool = new RSAESWithSha256REM1();

    	    System.out.print("\n      M=c0c18d93576673ab572c65ee45294fb527559a5f88375af577692f3c");
    		plain = HexUtil.hexToBytes("c0c18d93576673ab572c65ee45294fb527559a5f88375af577692f3c");

       		// The required order is mode, then key, then doFinal; doFinal throws if the mode has
       		// not been set first.
       		cipherTool.setMode(CipherStateIF.ENCRYPT_MODE);
       		cipherTool.setKey((RSAPublicKey) pair.getPublic());
       		// The single-argument doFinal encrypts here with a null label and a null seed.
       		cipher = cipherTool.doFinal(plain);
       		System.out.print("\n      C="+HexUtil.bytesToHex(cipher));

       		// The same instance is switched to decryption; the public key stays stored but is not
       		// read on this path.
       		cipherTool.setMode(CipherStateIF.DECRYPT_MODE);
       		cipherTool.setKey((RSAPrivateKey) pair.getPrivate());
       		// Decrypts with a null label, matching the encryption call, so the printed M should
       		// equal the plaintext printed before it.
       		plain = cipherTool.doFinal(cipher);
       		System.out.println("\n      M="+HexUtil.bytesToHex(plain));
       		
			System.out.print("\n      RSAESWithSha256REM1 |n|=3072 \n");	
       		// 키생성
    		kpgen = KeyPairGenerator.getInstance("RSA");
    		pair = kpgen.generateKeyPair(BigInteger.valueOf(3L), 3072);
    		// A new instance is built for the larger key, so no mode or key carries over from the
    		// 2048-bit run.
    		cipherTool = new RSAESWithSha256REM1();

    	        	System.out.print("\n      M=c0c18d93576673ab572c65ee45294fb527559a5f88375af577692f3c");
    		plain = HexUtil.hexToBytes("c0c18d93576673ab572c65ee45294fb527559a5f88375af577692f3c");

       		cipherTool.setMode(CipherStateIF.ENCRYPT_MODE);
       		cipherTool.setKey((RSAPublicKey) pair.getPublic());
       		// The ciphertext length follows the modulus size, so this output is longer than the
       		// 2048-bit one.
       		cipher = cipherTool.doFinal(plain);
       		System.out.print("\n      C="+HexUtil.bytesToHex(cipher));

    	        	cipherTool.setMode(CipherStateIF.DECRYPT_MODE);
       		cipherTool.setKey((RSAPrivateKey) pair.getPrivate());
       		// The decrypted bytes should again equal the message printed at the start of this run.
       		plain = cipherTool.doFinal(cipher);
       		System.out.print("\n      M="+HexUtil.bytesToHex(plain));
       		System.out.println("\nEND testing RSA Key Pair Agreement.");			
		}
	}
}
