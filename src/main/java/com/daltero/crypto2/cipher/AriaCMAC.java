package com.daltero.crypto2.cipher;

/**
 * CMAC computed over an ARIA ECB cipher and reported under the name "ARIA-CMAC".
 */
final class AriaCMAC extends CMACEngine implements Mac {
  private String algorithmName="ARIA-CMAC";

  /**
   * AriaCMAC 생성자
   */
  public AriaCMAC() {
    super( new AriaECBmode() );
  }

  /**
   * 해당 알고리즘의 이름을 리턴한다.
   * @return String
   */
  public final String getAlgorithm(){
    return algorithmName;
  }
}
