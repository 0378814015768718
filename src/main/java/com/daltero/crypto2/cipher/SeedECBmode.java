package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

/**
 * <h1>SEED ECB</h1><br>
 * SEED ECB Cipher Class<br>
 * Padding처리시 (NONE)으로 구현할 경우 원문의 Size가 암호문의 Size와 같은
 * 블록사이즈로 된 Data인경우만 동작한다.
 */
final class SeedECBmode extends SeedEngine implements BlockModeIF {


    private PaddingIF padding = null;
    /**
     * 디폴트 생성자
     */
    public SeedECBmode(){
    	super();
    }

    /**
     * SEED KEYSIZE지정 사용자 생성자
     * @param keysize SEED KEY SIZE
     * @exception InvalidKeyException KEYSIZE가 128,256이 아닌경우
     */
    public SeedECBmode(int keysize) throws InvalidKeyException {
    	super(keysize);
    }

    /**
     * CIPHER알고리즘 명 조회
     * @return 알고리즘 명
     */
    public final String getAlgorithm(){
    	return "SEED_ECB";
    }
    /**
     * IV 셋팅 - ECB는 IV를 사용하지 않으므로 아무것도 하지 않는다.
     * @param iv 초기화 벡터 정보
     */
    public final void setIV(byte[] iv) throws InitialVectorException {
    }

    /**
     * IV 획득
     * @return 항상 null
     */
    public final byte[] getIV(){
    	return null;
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
     * 암호화루틴 (ECB mode ENC)
     * @see keysize longth 128비트 - 16바이트, 256비트 - 32바이트 가변사이즈;
     * @param original 평문
     * @return 암호문
     * @exception InvalidKeyException 키 이상 동작시
     * @exception BadPaddingException Padding에러 동작시
     */
    public final byte[] encrypt(byte[] original) throws InvalidKeyException, BadPaddingException{
    	
    	byte[] result = new byte[padding.getPaddingName().equalsIgnoreCase("NONE")?original.length:((original.length/16)+1)<<4];
    	//원문을 복사
    	System.arraycopy(original,0,result,0,original.length);
 
    	//-1이면 Padding추가에러
    	int rtnPadd = padding.addPadding(result, original.length);
    	
    	//패딩은 0~16까지 나온다
    	if( rtnPadd < 0 || rtnPadd > 16 || result.length % 16 != 0){
    		throw new BadPaddingException("Bad Block");
    	}
    	
    	byte[] enc;
    	int count =  result.length/16;
    	for(int i=0; i < count; i++){
    		
    		enc = super.encryptBlock(result,(i<<4));
    		System.arraycopy(enc, 0, result, (i<<4), enc.length);
    	}
    	
        return result;   	
    }

    /**
     * 복호화루틴 (ECB모드 DEC)
     * @see keysize longth 128비트 - 16바이트, 256비트 - 32바이트 가변사이즈;
     * @param encrypted 암호문
     * @return 평문
     * @exception InvalidKeyException 키 이상 동작시
     * @exception BadPaddingException Padding에러 동작시
     */
    public final byte[] decrypt(byte[] encrypted) throws InvalidKeyException, BadPaddingException{

    	byte[] result = encrypted.clone();
    	
    	byte[] dec;
    	int count =  result.length/16;
    	for(int i=0; i < count; i++){
    		dec = super.decryptBlock(result,(i<<4));
    		System.arraycopy(dec, 0, result, (i<<4), dec.length);
    	}
    	
    	
    	//-1이면 Padding count에러
    	int rtnPadd = padding.padCount(result);
    	
    	//패딩은 0~16까지 나온다
    	if( rtnPadd < 0 || rtnPadd > 16 || result.length % 16 != 0){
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
