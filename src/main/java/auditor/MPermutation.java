/*
 * Splits a permutation into consecutive parts whose sizes come from a definition array, and
 * applies multiplication, inversion and comparison part by part.
 */
package auditor;

public class MPermutation {

		Permutation[] mperm;
		int[] permDef;
		int length;
		
		public MPermutation(int[] def) {
			length = def.length;
			permDef = new int[def.length];
			mperm = new Permutation[length];
			for(int i=0;i<def.length;i++) {
				mperm[i] = new Permutation(def[i]);
				permDef[i] = def[i];
			}
		}
		
		/**
		 * Parts take consecutive tokens: def {3,2} with "2 0 1 1 0" gives the parts {2,0,1} and
		 * {1,0}.
		 */
		public MPermutation(String pString, int[] def) {
			length = def.length;
			mperm = new Permutation[length];
			permDef = new int[def.length];
			int startFrom = 0;
			
			for(int i=0;i<def.length;i++) {
				mperm[i] = new Permutation(pString, startFrom, def[i]);
				startFrom += def[i];
			}
		}

		public Permutation getPart(int i) {
			return mperm[i];
		}
		
		public void setPart(int i, Permutation val) {
			mperm[i]=val;
		}
		
		public String showMPerm() {
		    String ret="";
		    for(int i=0;i<length;i++) {
		    	ret+=mperm[i].showPerm()+" ";
		    }
		    return ret;

		}
		
		/**
		 * Part i of the result is part i of this times part i of b; differing part counts throw.
		 */
		public MPermutation multiplyRight(MPermutation b) throws Exception {
			
			MPermutation retMPerm = new MPermutation(b.permDef);
			if (length != b.length) {
				throw new ArrayIndexOutOfBoundsException("Different lengths of the input permutations.");			
			}
			for(int i=0;i<length;i++) {
				retMPerm.setPart(i, mperm[i].multiplyRight(b.getPart(i)));
				
			}
			
		    return retMPerm;
		}
		
		/**
		 * Each part is inverted on its own, so part sizes stay the same.
		 */
		public MPermutation inversePerm() {		
			MPermutation ret = new MPermutation(permDef);
			
			for(int i=0;i<length;i++) {
				ret.setPart(i, mperm[i].inversePerm());
		    } 
			return ret;	
		}

		
		/**
		 * Equal only when the part counts match and every part matches element by element.
		 */
		public boolean Compare(MPermutation b) {
			if (length != b.length) {
				return false;			
			}
			for(int i=0;i<length;i++) {
				if (!mperm[i].Compare(b.getPart(i)))
				return false;
				
			}			
		    return true;
		}

}
