package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * SeedGCM 인증 암호 모드
 * 
 */
final class SeedGCM extends GCMEngine implements CipherCM {
	/**
	 * operation mode (1: encrypt, 0: decrypt)
	 */
	private int operationMode = -1;
	/**
	 * mac code
	 */
	private byte[] macCode;
	/**
	 * mac size
	 */
	private int macSize = -1;
	/**
	 * valid result
	 */
	private boolean macVerified = false;

	/**
	 * 기본생성자
	 */
	public SeedGCM() {
		super();
		//SEED 블록암호를 ECB 모드로 GCM 엔진에 설정한다.
		super.setEngines(new SeedECBmode(), new GCMMultiplier());
	}

	/**
	 * 알고리즘 반환
	 */
	public final String getAlgorithm() {
		return "SEED-GCM";
	}

	/**
	 * 암호화 준비(CipherIF 상속구현)
	 * 
	 * @param password password that unwraps wrappedKey
	 * @param wrappedKey 키(128,256만 지원 가변사이즈)
	 * @exception IllegalArgumentException 초기화시 이상상황 발생
	 */
	public final void init(byte[] password, Key wrappedKey)
	        throws IllegalArgumentException {
		super.init(password, wrappedKey);
	}

	/**
	 * 암호화 준비(CipherIF 상속구현)
	 * 
	 * @param key 키(128,256만 지원 가변사이즈)
	 * @exception IllegalArgumentException 초기화시 이상상황 발생
	 */
	public final void init(Key key) throws IllegalArgumentException {
		super.init(key);
	}

	/**
	 * for GCM Mode Extension this setting additional authenticated data.
	 * 
	 * @param key 키
	 * @param nonce IV Data
	 * @param header 추가적인 인증데이터 ( header 같은 데이터 )
	 */
	public final void init(byte[] key, byte[] nonce, byte[] header)
	        throws IllegalArgumentException {
		super.init(key, nonce, header);
	}

	/**
	 * encrypt data and returns the encrypted output data.
	 * 
	 * @param src 입력데이터
	 * @param macSize MAC SIZE(Byte)
	 * @return 결과데이터
	 * @throws InvalidKeyException 인증처리시 이상발생의 경우 발생
	 */
	public final byte[] doFinal(byte[] src, int macSize) throws InvalidKeyException {
		macVerified = false;
		// check for the invalid mac size
		if (macSize <= 0) {
			throw new InvalidKeyException("Mac size must be at least 1 byte");
		}
		this.macSize = macSize;

		if (this.operationMode == CipherStateIF.ENCRYPT_MODE) {
			int outLen = (src == null) ? 0 : src.length;
			byte[] result = new byte[outLen];
			macCode = new byte[macSize];
			try {
				super.finishEncrypt(src, result, macCode);
				return result;
			} catch (InvalidKeyException e) {
				throw e;
			}
		} else {
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
		}
	}

	/**
	 * decrypt the last block in the buffer.
	 * 
	 * @param src 입력데이터
	 * @param tags 인증 태그 헤더 값
	 * @param size 인증 태그 길이
	 * @return 결과데이터, 인증 실패시 null
	 * @throws InvalidKeyException 인증처리시 이상발생의 경우 발생
	 */
	public final byte[] doFinal(byte[] src, byte[] tags, int size) throws InvalidKeyException {
		// clear verification flag
		macVerified = false;
		if (tags == null) {
			throw new InvalidKeyException("mac check in GCM failed.");
		}
		if (tags.length == 0 || tags.length != size) {
			throw new InvalidKeyException("mac check in GCM failed.");
		}

		if (this.operationMode == CipherStateIF.DECRYPT_MODE) {
			this.macSize = tags.length;
			int outLen = (src == null) ? 0 : src.length;
			byte[] result = new byte[outLen];

			try {
				super.finishDecrypt(src, tags, result);
			} catch (InvalidKeyException e) {
				throw e;
			}

			// GCM check MAC
			macVerified = Bytes.areEqual(tags, this.mac);

			// backup mac
			this.macCode = tags.clone();
			// if resultant mac header is same the value,
			// then authentication(integrity and confidential) is successful.
			if (macVerified) {
				return result;
			} else {
				return null;
			}
		} else {
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
		}
	}

	/**
	 * returns mac code of the last doFinal
	 * 
	 * @return mac code of gcm
	 */
	public final byte[] getMacCode() {
		return this.macCode;
	}

	/**
	 * returns mac size of the last doFinal
	 * 
	 * @return mac size of gcm
	 */
	public final int getMacSize() {
		return this.macSize;
	}

	/**
	 * result of verifying tag when using doFinal(byte[], byte[], int) as input
	 * 
	 * @return result verify message authentication code 
	 */
	public final boolean valid() {
		return this.macVerified;
	}

	/**
	 * clear engines
	 */
	public final void keyReset() {
		super.clear();
	}

	/**
	 * set mode CIPHER_MODE (1: encrypt, 0: decrypt)
	 */
	public final void setMode(int mode) throws IllegalStateException {
		if (mode != CipherStateIF.DECRYPT_MODE && mode != CipherStateIF.ENCRYPT_MODE) {
			throw new IllegalStateException("Invalid operation mode(ENCRYPT_MODE,DECRYPT_MODE)");
		}
		this.operationMode = mode;
	}
}
