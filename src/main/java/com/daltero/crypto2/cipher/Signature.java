package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.IllegalBlockSizeException;

/**
 * <h1>Signature interface</h1><br>
 * 서명 인터페이스 클래스<br>
 * 
 */
public interface Signature {
	/**
	 * 서명 알고리즘 명칭을 구한다.
	 * @return 서명 알고리즘 명칭
	 */
	public String getAlgorithm();
	/**
	 * 서명 개인키 입력
	 * @param pri 개인키
	 * @exception InvalidKeyException 입력된 키가 서명키 역할을 하지 못하는 경우
	 */
	public void initSign(PrivateKey pri) throws InvalidKeyException;
	/**
	 * 서명 검증 공개키 입력
	 * @param pub 공개키
	 * @exception InvalidKeyException 입력된 키가 서명키 역할을 하지 못하는 경우
	 */
	public void initVerify(PublicKey pub) throws InvalidKeyException;
	/**
	 * 평문데이터 입력
	 * @param data 평문데이터
	 */
	public void update(byte data);
	/**
	 * 평문데이터 입력
	 * @param data 평문데이터
	 */
	public void update(byte[] data);

	/**
	 * 평문데이터의 일부 입력
	 * @param data 평문데이터
	 * @param _offset 시작 위치
	 * @param _len 길이
	 */
	public void update(byte[] data, int _offset, int _len);
	/**
	 * 함축과 서명 부호문 생성
	 * @return 서명부호문
	 * @exception IllegalBlockSizeException 데이터가 억셉되지 않는 경우(소수크기, 키 등)
	 */
	public byte[] sign() throws IllegalBlockSizeException;
	/**
	 * 데이터를 입력하고 함축과 서명 부호문 생성
	 * @param data 평문데이터
	 * @return 서명부호문
	 * @exception IllegalBlockSizeException 데이터가 억셉되지 않는 경우(소수크기, 키 등)
	 */
	public byte[] sign(byte[] data) throws IllegalBlockSizeException; 
	/**
	 * 함축과 서명 검증루틴
	 * @param signed 서명부호문
	 * @return 검증 유무
	 */
	public boolean verify(byte[] signed); 
	/**
	 * 초기화
	 */
	public void keyReset();
	/**
	 * 블라인딩을 이용한 서명함축 생성
	 * @return 서명코드
	 * @exception IllegalBlockSizeException 데이터가 억셉되지 않는 경우(소수크기, 키 등)
	 */
	public byte[] blindingSign() throws IllegalBlockSizeException;
	/**
	 * 블라인딩을 이용한 서명함축 검증
	 * @param signed 서명코드
	 * @return 검증유무
	 */
	public boolean blindingVerify(byte[] signed);
}
