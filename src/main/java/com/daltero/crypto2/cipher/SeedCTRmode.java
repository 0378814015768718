package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

/**
 * <h1>SEED CTR</h1><br>
 * SEED CTR Cipher Class<br>
 */
final class SeedCTRmode extends SeedEngine implements BlockModeIF {
	
    private PaddingIF padding = null;
    private byte[] iv = null;

    /**
     * 디폴트 생성자
     */
    public SeedCTRmode(){
    	super();
    }

    /**
     * SEED KEYSIZE지정 사용자 생성자
     * @param keysize SEED KEY SIZE
     * @exception InvalidKeyException KEYSIZE가 128,256이 아닌경우
     */
    public SeedCTRmode(int keysize) throws InvalidKeyException {
    	super(keysize);
    }

    /**
     * CIPHER알고리즘 명 조회
     * @return 알고리즘 명
     */
    public final String getAlgorithm(){
    	return "SEED_CTR";
    }
    /**
     * IV 셋팅
     * @param iv 초기화 벡터 정보
     * @exception InitialVectorException 초기화 벡터 이상 발생시
     */
    public final void setIV(byte[] iv) throws InitialVectorException {
    	if(iv == null){
    		throw new InitialVectorException("IV Null Invalid");
    	}
    	if(iv.length != 16){
    		throw new InitialVectorException("IV Length Invalid");
    	}
    	this.iv = iv;
    }

    /**
     * IV 획득
     * @return 초기화 벡터
     */
    public final byte[] getIV(){
    	return this.iv;
    }
    
    /**
     * Iv check
     * @throws InitialVectorException IV이상시 Throw
     */
    private void checkIv() throws InitialVectorException {
    	if(iv == null){
    		throw new InitialVectorException("IV Null Invalid");
    	}
    	if(iv.length != 16){
    		throw new InitialVectorException("IV Length Invalid");
    	}
    }
    
    /**
     * PaddingIF Interface 상속구현
     * @param aPadding PaddingIF구현체 
     */
    public final void setPadding(PaddingIF aPadding){
    	this.padding = aPadding;
    }
    /**
     * PaddingIF Interface 상속구현
     * @param name PaddingIF구현체 이름
     * @exception BadPaddingException PaddingIF구현체 이름 이상시
     */
    public final void setPadding(String name) throws BadPaddingException{
    	try{
    		this.padding = (PaddingIF) CipherAbstract.getInstance(name);
    	}catch(Exception e){
    		throw new BadPaddingException("Invalid Padding");
    	}
    }
    
	/**
	 * reset 실행
	 * CipherIF 상속 구현
	 */
    public final void reset(){
    	//입력된 초기화 벡터, 객체를 초기화시킨다.
    	this.iv = null;
    	
    	super.reset();
    }
    /**
     * CipherIF 상속 구현
     * @return KEYSIZE 사이즈
     */
    public final int getKeySize(){
    	return super.getKeySize();
    }
    /**
     * CipherIF KEYSIZE지정
     * @param keysize KEY사이즈(비트단위 : 128,256)
     * @exception InvalidKeyException 키사이즈 오류발생시
     */
    public final void setKeySize(int keysize) throws InvalidKeyException{
    	super.setKeySize(keysize);
    }
    
    /**
     * SEED KEY지정
     * @param aKey 키값( 128비트 = 16byte, 256비트 = 32byte
     */
    public final void setKey(byte[] aKey) throws InvalidKeyException{
    	super.setKeySize(aKey.length<<3);
    	super.setKey(aKey);
    }
    
    /**
     * 암호화루틴 (CTR mode ENC)
     * @see keysize longth 128비트 - 16바이트, 256비트 - 32바이트
     * @param original 평문
     * @return 암호문
     * @exception InvalidKeyException 키 이상 동작시
     * @exception BadPaddingException Padding에러 동작시
     * @exception InitialVectorException 초기화 벡터 이상 동작시
     */
    public final byte[] encrypt(byte[] original) throws InvalidKeyException, BadPaddingException, InitialVectorException{
    	
    	byte[] result = new byte[padding.getPaddingName().equalsIgnoreCase("NONE")?original.length:((original.length/16)+1)<<4];
    	//원문을 복사
    	System.arraycopy(original,0,result,0,original.length);
 
    	//-1이면 Padding추가에러
    	int rtnPadd = padding.addPadding(result, original.length);
    	
    	//패딩은 0~16까지 나온다
    	if( rtnPadd < 0 || rtnPadd > 16){
    		throw new BadPaddingException("Bad Block");
    	}
    	int offSet=0;
    	//ctr counter
    	byte[] cnt;
    	//ctr sequence number
    	int seq = (result.length+15)/16;
    	
    	checkIv();
    	cnt  = iv.clone();
    	
    	//encrypt
    	for(int i=0; i<seq ; i++){
    		//enc cnt seq
    		byte[] cntSeeded = super.encryptBlock(cnt, 0);
    		for(int j=0; j<cntSeeded.length && offSet<result.length; j++){
    			result[offSet++] ^= cntSeeded[j];
    		}
    		//inc ctr
    		for (int j = cnt.length - 1; j >= 0; j--) {
                cnt[j]++;
                if ((cnt[j] & 0x0FF) != 0) {
                    break;
                } else if (j == 0) { //카운터 전체 오버플로우 시 마지막 바이트를 1증가
                	cnt[cnt.length-1]++;
                }    			
    		}
    	}
    	return result;
    }

    /**
     * 복호화루틴 (CTR모드 DEC)
     * @see keysize longth 128비트 - 16바이트, 256비트 - 32바이트 가변사이즈;
     * @param encrypted 암호문
     * @return 평문
     * @exception InvalidKeyException 키 이상 동작시
     * @exception BadPaddingException Padding에러 동작시
     * @exception InitialVectorException 초기화 벡터 이상 동작시
     */
    public final byte[] decrypt(byte[] encrypted) throws InvalidKeyException, BadPaddingException, InitialVectorException{

    	byte[] result = new byte[encrypted.length];
    	int offSet = 0;
    	int offSet2 = 0;
    	
    	byte[] cnt;
    	//ctr sequence number
    	int seq = (encrypted.length+15)/16;
    	
    	checkIv();
    	cnt  = iv.clone();

    	//decrypt
    	for(int i=0; i<seq ; i++){
    		//enc cnt seq
    		byte[] cntSeeded = super.encryptBlock(cnt, 0);
    		for(int j=0; j<16 && offSet<result.length; j++){
    			result[offSet++] ^= encrypted[offSet2++] ^ cntSeeded[j];
    		}
    		//inc ctr
    		for (int j = cnt.length - 1; j >= 0; j--) {
                cnt[j]++;
                if ((cnt[j] & 0x0FF) != 0) {
                    break;
                } else if (j == 0) { //카운터 전체 오버플로우 시 마지막 바이트를 1증가
                	cnt[cnt.length-1]++;
                }    			
    		}
    	}
    	
    	//-1이면 Padding count에러
    	int rtnPadd = padding.padCount(result);
    	
    	//패딩은 0~16까지 나온다
    	if( rtnPadd < 0 || rtnPadd > 16){
    		throw new BadPaddingException("Bad Block");
    	}
    	if(padding.getPaddingName().equalsIgnoreCase("NONE")){
    		return result;
    	}
    	
    	//패드가 있을경우 패딩을 뺀 결과를 가져갈수 있도록 한다.
    	byte[] unpadded = new byte[encrypted.length - rtnPadd];

    	System.arraycopy( result, 0, unpadded, 0, unpadded.length);

    	return unpadded;

    }
}
