package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

/**
 * <h1>SEED OFB</h1><br>
 * SEED OFB Cipher Class<br>
 */
final class SeedOFBmode extends SeedEngine implements BlockModeIF {

    private PaddingIF padding = null;
    private byte[] iv = null;

    /**
     * 디폴트 생성자
     */
    public SeedOFBmode(){
    	super();
    }

    /**
     * SEED KEYSIZE지정 사용자 생성자
     * @param keysize SEED KEY SIZE
     * @exception InvalidKeyException KEYSIZE가 128,256이 아닌경우
     */
    public SeedOFBmode(int keysize) throws InvalidKeyException {
    	super(keysize);
    }

    /**
     * CIPHER알고리즘 명 조회
     * @return 알고리즘 명
     */
    public final String getAlgorithm(){
    	return "SEED_OFB";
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
	 */
    public final void reset(){
    	//초기화 벡터 지우기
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
     * 암호화루틴 (OFB mode ENC)
     * @see keysize longth 128비트 - 16바이트, 256비트 - 32바이트 가변사이즈;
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
    	
    	int seq = (result.length+15)/16;
    	byte[] feed;
    	
    	//feed 바이트 배열 iv셋팅
    	checkIv();
    	feed = iv.clone();
    	
    	for(int i=0; i<seq; i++){
    		//feed로 셋팅된 동일 길이 byte[]을 seed enc하고 이 결과값을 다시 feed로 간주한다.
    		//이때 벡터 피드백은 단순히 업데이트된 벡터를 다시 feed로 간주하며 
    		//인덱스 연산은 수행하지 않는다.
    		feed = super.encryptBlock(feed, 0);
    		for(int j=0; j<16 && (i<<4) + j<result.length; j++){
    			result[(i<<4) + j] ^= feed[j];
    		}
    	}
        return result;
    	
    }

    /**
     * 복호화루틴 (OFB모드 DEC)
     * @see keysize longth 128비트 - 16바이트, 256비트 - 32바이트 가변사이즈;
     * @param encrypted 암호문
     * @return 평문
     * @exception InvalidKeyException 키 이상 동작시
     * @exception BadPaddingException Padding에러 동작시
     * @exception InitialVectorException 초기화 벡터 이상 동작시
     */
    public final byte[] decrypt(byte[] encrypted) throws InvalidKeyException, BadPaddingException, InitialVectorException{

    	byte[] result = encrypted.clone();
    	
    	int seq = (result.length+15)/16;
    	byte[] feed;
    	
    	//feed 초기화 벡터 셋팅
    	checkIv();
    	feed = iv.clone();
    	
    	for(int i=0; i<seq; i++){
    		//feed로 셋팅된 동일 길이 byte[]을 seed enc하고 이 결과값을 다시 feed로 간주한다.
    		//이때 벡터 피드백은 단순히 업데이트된 벡터를 다시 feed로 간주하며 
    		//인덱스 연산은 수행하지 않는다.
    		feed = super.encryptBlock(feed, 0);
    		for(int j=0; j<16 && (i<<4) + j<result.length; j++){
    			result[(i<<4) + j] ^= feed[j];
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
    	byte[] unpadded = new byte[result.length - rtnPadd];

    	System.arraycopy( result, 0, unpadded, 0, unpadded.length);

    	return unpadded;

    }
}
