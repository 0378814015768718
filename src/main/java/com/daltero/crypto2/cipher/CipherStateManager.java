/*
 * Keeps the module's process-wide state in static fields. initialize runs the self test unless the
 * module has already started, and it puts a started module into approval mode. The setters are
 * synchronized, while state and modeState read the fields without locking. Version and info come
 * from the provider that CipherAbstract returns.
 */
package com.daltero.crypto2.cipher;

final class CipherStateManager implements CipherStateIF  {
      public static String m_initPath = "";
      private static int modeValue  = CIPHER_MODE_NONE;
      private static int stateValue = CIPHER_STOP;

      protected CipherStateManager() {}

	static synchronized protected int initialize(String initPath) {
		// A started module returns at once, so the self test runs only while the module is
		// stopped.
		if(state() == CIPHER_START) return stateValue;

		m_initPath = initPath;

		// the self test sets the module state
		new SelfTest();
		// Approval mode is set only when the self test left the module started; otherwise the mode
		// stays as it was.
		if(stateValue == CIPHER_START) setApprovalMode();

		return stateValue;
    }

   static synchronized protected void stop()  {    stateValue  = CIPHER_STOP; }
   static synchronized protected void start() {    stateValue  = CIPHER_START; }
   static protected int state() { return stateValue; }

   static synchronized protected void setGeneralMode() { modeValue = CIPHER_MODE_GENERAL; }
   static synchronized protected void setApprovalMode() { modeValue = CIPHER_MODE_APPROVAL; }
   static protected int modeState()  { return modeValue; }


   static protected String getVersion() { return String.valueOf(CipherAbstract.getProvider().getVersion()); }
   static protected String getInfo()    { return CipherAbstract.getProvider().getInfo(); }
}
