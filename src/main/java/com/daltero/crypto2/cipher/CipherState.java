package com.daltero.crypto2.cipher;

/**
 * Static access point over CipherStateManager, which holds the single module and mode state.
 */
public final class CipherState implements CipherStateIF {

    /**
     * Prints no state line for values other than CIPHER_START or CIPHER_STOP.
     */
    public static final void stateDisplay() {
		System.out.println("BEGIN Cipher state display...");
		System.out.println("");
		if(state() == CIPHER_START) {
			System.out.println("      Cipher Module Start.");
		}
		else if(state() == CIPHER_STOP) {
			System.out.println("      Cipher Module Stop.");
		}

		if(modeState() == CIPHER_MODE_APPROVAL) {
			System.out.println("      Cipher Module Approval Mode.");
		}
		else if(modeState() == CIPHER_MODE_GENERAL) {
			System.out.println("      Cipher Module General Mode.");
		}
		else if(modeState() == CIPHER_MODE_NONE) {
			System.out.println("      Cipher Module None Mode.");
		}

		System.out.println("");
		System.out.println("END   Cipher state display.");
    }
    /***************************************************************************
     * 이 메소드는 운영모드 승인 여부를 결정한다.
     * 이 메소드는 암/복호 모듈을 초기화하며, 초기화하는 과정에서 자가시험을 수행한다.
     * 자가시험 수행후 자가시험의 결과에 따라 모듈을 시작(CIPHER_START) 하거나,
     * 에러로 인해 모듈이 중지(CIPHER_STOP)될 수 있다.
     * 모듈이 시작되면 운영모드 승인상태가 되고, 모듈이 중지되어 있다면, 운영 모드는 None 상태를 유지한다.
     ***************************************************************************/
    public static int initialize (String initPath) {
	// Once the module has started, later calls return CIPHER_START without running the self test
	// again, and the first initPath is kept.
	return CipherStateManager.initialize(initPath);
    }


    /***************************************************************************
     * 암/복호 모듈의 상태를 반환한다.
     ***************************************************************************/
    public static final int state() { return CipherStateManager.state(); }

    public static final int modeState() { return CipherStateManager.modeState(); }


    /***************************************************************************
     * 운영모드를 변경하기 위한 메소드
     ***************************************************************************/
    public static final int setModeState(final int mode) {
		// Mode changes are refused until the self test has started the module.
		if(state() != CIPHER_START) return CIPHER_ERROR_1001;

		// CIPHER_MODE_NONE cannot be set here; only approval and general are accepted.
		if     (CIPHER_MODE_APPROVAL == mode) CipherStateManager.setApprovalMode();
		else if(CIPHER_MODE_GENERAL  == mode) CipherStateManager.setGeneralMode();
		else    return CIPHER_ERROR_1001;

		return CIPHER_ERROR_NONE;
    }


    /***************************************************************************
     * 버전 정보를 반환한다.
     ***************************************************************************/
    public static final String getVersion() { return "MPowerCrypto v" + CipherStateManager.getVersion(); }


    /***************************************************************************
     * 구현사 정보를 반환한다.
     ***************************************************************************/
    public static final String getInfo() { return CipherStateManager.getInfo(); }


	/**
	 * Without an argument no initialization runs, so the display shows the stopped state and None
	 * mode.
	 */
	public static void main( String args[] ) {

		if( args.length > 0 ) {
			initialize( args[0] );
		}

		stateDisplay();
	}
}
