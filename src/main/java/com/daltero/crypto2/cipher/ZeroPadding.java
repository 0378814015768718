package com.daltero.crypto2.cipher;

/**
 * <h1>ZeroPadding Class</h1><br>
 * Zero Padding Class<br>
 */
class ZeroPadding implements PaddingIF{

	/**
	 * PANDDING명칭반환함수
	 * @return ZERO-0x00 바이트로 패딩
	 */
	public String getPaddingName(){ return "ZERO"; }
	/**
	 * 평문길이 이후를 0으로 채우고, 추가된 패딩 바이트 길이 반환
	 * @param bs 패딩을 추가할 대상 Input/Output INOUT Data
	 * @param N 평문길이
	 * @return 추가된 바이트 사이즈
	 */
	public int addPadding(byte[] bs, int N){
		int result = bs.length - N;
		for(;N<bs.length;N++){
			bs[N] = 0x00;
		}
		return result;
	}
	/**
	 * byte데이터 끝의 0x00 패딩 바이트 개수를 리턴한다.
	 * @param bs 패딩을 셀 대상
	 * @return 끝에 연속된 0x00 바이트 수
	 */
	public int padCount(byte[] bs){
		int N = bs.length;
		for(;N>0;){
			if(bs[N-1] == 0x00){
				N--;
			}else{
				break;
			}
		}
		return bs.length - N;
	}
}
