/*
 * Calls Crypto directly: a serial commitment opens only for its own chit, a prow input that cannot
 * be parsed yields false instead of throwing, and calculateHash returns lowercase hex SHA-1.
 */
package auditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CryptoTest {
	/**
	 * Fixed Base64 texts used as the constant and the salt.
	 */
	static final String C = "+SEPWY7jBxVwo57RiUxpgA==", SALT = "Tme26S6ANAOkLoGRNGuL+w==";

	@Test
	public void chitSerialCommitmentOpensOnlyForItsChit() throws Exception {
		// the chit serial commitment is to "barcode chit" written twice
		String cmt = java.util.Base64.getEncoder().encodeToString(
				Crypto.computeCommitment(SALT, C, "12 345612 3456".getBytes()));
		// Empty strings fill the parameters this case does not use.
		assertTrue(Crypto.checkSerialCommitment("12", "3456", SALT, cmt, "", "", "", "", "", "", C));
		assertFalse(Crypto.checkSerialCommitment("12", "3457", SALT, cmt, "", "", "", "", "", "", C));
	}

	@Test
	public void prowCommitmentThatCannotBeComputedIsFalse() {
		// "x" is not a number, so the commitment cannot be computed.
		assertFalse(Crypto.checkProwCommitment(SALT, "1 x", 0, "", C));
	}

	@Test
	public void calculateHashGivesTheFilesSha1() throws Exception {
		File f = File.createTempFile("hash", ".txt");
		f.deleteOnExit();
		Files.writeString(f.toPath(), "abc");
		// The expected value is the standard SHA-1 of the three bytes "abc".
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Crypto.calculateHash("SHA1", f.getPath()));
	}
}
