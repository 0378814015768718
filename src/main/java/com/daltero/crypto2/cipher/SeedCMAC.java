package com.daltero.crypto2.cipher;

/**
 * SeedCMAC 클래스 CMACEngine 을 이용하여 SEED 를 CMAC 알고리즘으로 제공
 */
final class SeedCMAC extends CMACEngine implements Mac {

    private String algorithmName = "SEED-CMAC";

    public SeedCMAC() {
        // CMAC over SEED, with the ECB mode as the block cipher.
        super(new SeedECBmode());
    }

    public final String getAlgorithm() {
        return algorithmName;
    }

}
