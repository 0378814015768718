/*
 * Tests how the cipher module starts, reports its state and mode, and finds algorithms by name.
 * The self-test cases launch CipherState in a child JVM with a temp directory as its argument,
 * then judge only its printed output and exit code. The other cases call the module in process.
 * Cases that stop the module restart it in a finally block, so later tests find it started.
 */
package com.daltero.crypto2.cipher;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Module start and state, algorithm lookup. */
class StartTest {
	@BeforeEach
	void open() {
		Gate.open();
	}

	/**
	 * Runs the child with this JVM's own java binary and the compiled classes. Stderr is merged
	 * into the output so failures show the full log, and exit code 0 is required.
	 */
	private static String runState(Path dir) throws Exception {
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", Path.of("target", "classes").toString(), "com.daltero.crypto2.cipher.CipherState", dir.toString())
				.redirectErrorStream(true).start();
		// Reads all output before waitFor, since a child that fills an unread pipe can block and
		// never exit.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	@Test
	void selfTestsPassAndTheUnsignedModuleStaysStopped(@TempDir Path dir) throws Exception {
		assertEquals(CipherStateIF.CIPHER_STOP, Gate.INIT_STATE);
		String out = runState(dir);
		// An empty directory holds no archive or signature, so the module should report stop and
		// none mode.
		assertTrue(out.contains("Cipher Module Stop.") && out.contains("Cipher Module None Mode."), out);
	}

	@Test
	void aMismatchedSignatureRefusesTheArchiveAfterEverySelfTest(@TempDir Path dir) throws Exception {
		// A three-byte archive with a 256-byte signature; the run must end before printing the
		// state display.
		Files.write(dir.resolve("MPowerCrypto2.0.jar"), new byte[] { 1, 2, 3 });
		Files.write(dir.resolve("MPowerCrypto2.0.sig"), new byte[256]);
		String out = runState(dir);
		assertFalse(out.contains("Cipher state display"), out);
	}

	@Test
	void modeStateVersionAndInfo() {
		assertEquals(CipherStateIF.CIPHER_START, CipherState.initialize("ignored"));
		assertEquals(CipherStateIF.CIPHER_MODE_APPROVAL, CipherState.modeState());
		// Code 101 switches the mode to general, and 0 is rejected with error 1001.
		assertEquals(CipherStateIF.CIPHER_ERROR_NONE, CipherState.setModeState(101));
		assertEquals(CipherStateIF.CIPHER_MODE_GENERAL, CipherState.modeState());
		assertEquals(CipherStateIF.CIPHER_ERROR_1001, CipherState.setModeState(0));
		assertEquals("MPowerCrypto v2.0", CipherState.getVersion());
		assertTrue(CipherState.getInfo().contains("Provider"));
		CipherStateManager.stop();
		try {
			// While the module is stopped, even a mode change is rejected with 1001.
			assertEquals(CipherStateIF.CIPHER_ERROR_1001, CipherState.setModeState(100));
		} finally {
			CipherStateManager.start();
		}
	}

	@Test
	void lookupByNameAndAlias() throws Exception {
		assertTrue(Cipher.getInstance("SHA-256") instanceof SHA256Engine);
		// Hyphenless and lower-case names resolve to the same engine.
		assertTrue(Cipher.getInstance("sha256") instanceof SHA256Engine);
		assertTrue(Cipher.getInstance("ARIA/CBC/PKCS7Padding") instanceof CipherBlock);
		assertTrue(Cipher.getInstance("SEED-GCM") instanceof SeedGCM);
		assertEquals("SHA256WithRSA-PSS", ((Signature) Cipher.getInstance("SHA256withRSA-PSS")).getAlgorithm());
	}

	@Test
	void refusals() throws Exception {
		InvalidAlgorithmParameterException e = assertThrows(InvalidAlgorithmParameterException.class, () -> Cipher.getInstance("MD5"));
		assertEquals("Not Found Algorithm!", e.getMessage());
		// SHA1 is refused in approval mode, and a name with spaces around it is refused as well.
		assertThrows(InvalidAlgorithmParameterException.class, () -> Cipher.getInstance("SHA1"));
		assertThrows(InvalidAlgorithmParameterException.class, () -> Cipher.getInstance(" sha-160 "));
		CipherState.setModeState(101);
		// The same name resolves once the mode is general.
		assertTrue(Cipher.getInstance("SHA1") instanceof SHA160Engine);
		CipherStateManager.stop();
		try {
			// Stopping the module makes every lookup fail, including an approved algorithm and key
			// generators.
			e = assertThrows(InvalidAlgorithmParameterException.class, () -> Cipher.getInstance("SHA-256"));
			assertEquals("Crypto Module Stop.", e.getMessage());
			assertThrows(InvalidAlgorithmParameterException.class, () -> KeyGenerator.getInstance("ARIA"));
		} finally {
			CipherStateManager.start();
		}
	}
}
