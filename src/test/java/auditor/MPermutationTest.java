/*
 * Checks MPermutation's product, inverse and equality on a permutation made of parts of sizes 3
 * and 2, written as one space-separated list.
 */
package auditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MPermutationTest {
	@Test
	public void twoPartPermutations() throws Exception {
		int[] def = { 3, 2 };
		MPermutation a = new MPermutation("2 0 1 1 0", def);
		MPermutation b = new MPermutation("1 2 0 0 1", def);
		assertTrue(a.multiplyRight(b).Compare(new MPermutation("0 1 2 1 0", def)));
		// a sends 0 to 2, 1 to 0 and 2 to 1, so its first part inverts to 1 2 0; the swap 1 0 is
		// its own inverse.
		assertTrue(a.inversePerm().Compare(new MPermutation("1 2 0 1 0", def)));
		assertTrue(a.multiplyRight(a.inversePerm()).Compare(new MPermutation("0 1 2 0 1", def)));
		assertFalse(a.Compare(b));
	}
}
