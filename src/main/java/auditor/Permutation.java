/*
 * Holds a permutation as an int array, built empty, from space-separated text or a slice of it, or
 * as a copy, and supports composition, inversion and equality.
 */
package auditor;

public class Permutation {
	
	int[] perm; 
	int length=0;
	
	public Permutation(int n) {		
		perm = new int[n];
		length = n;
	}
	
	public Permutation(String permutation) {		
		String[] tokens = permutation.split(" ");
		perm = new int[tokens.length];
		for(int i=0;i<tokens.length;i++){
			perm[i]=Integer.parseInt(tokens[i]);
		}
		length = tokens.length;
	}
	
	/**
	 * Reads only tokens start to start+pLength-1; for example, start 3 and pLength 2 on "2 0 1 1
	 * 0" give {1,0}.
	 */
	public Permutation(String pString, int start, int pLength) {		
		
		String[] tokens = pString.split(" ");
		perm = new int[pLength];

		for(int i=start;i<(start+pLength);i++) {
				perm[i-start]=Integer.parseInt(tokens[i]);
		}

		length = pLength;
	}
	
	public Permutation(Permutation p) {		
		
		perm = new int[p.length];

		for(int i=0;i<p.length;i++) {
				perm[i]=p.getElement(i);
		}
		length = p.length;

	}
	
	public int getLength() {
		return length;
	}
	
	public String showPerm() {
	    String ret="";
	    for(int i=0;i<length;i++) {
	    	ret+=perm[i]+" ";
	    }
	    return ret;
	}
	
	public int getElement(int i) {
		return perm[i];
	}
	public void setElement(int i, int val) {
		perm[i]=val;
	}
	
	
	// a * b
	public Permutation multiplyRight(Permutation b) throws Exception {
		
		// The result uses the shorter of the two lengths: ret[i] = this[b[i]], and any negative
		// b[i] yields -1. For example, this {2,0,1} with b {1,-1,0} gives {0,-1,2}.
		int minLen = length;
		if (b.length < length)
			minLen = b.length;
		
		Permutation ret = new Permutation(minLen);
		for(int i=0;i<minLen;i++) {
			if (b.perm[i]<0) 
				ret.perm[i]=-1;
			else
				ret.perm[i] = perm[b.perm[i]];		
		}		
	    return ret;
	}
	
	public Permutation inversePerm() {		
		Permutation ret = new Permutation(length);

	    // ret[perm[i]] = i, so values must lie in 0 to length-1; for example, {2,0,1} inverts to
	    // {1,2,0}.
	    for(int i=0;i<length;i++) {
	    	ret.setElement(perm[i], i);
	    }
	    return ret;	
	}
	
	
	public boolean Compare(Permutation b) {
		if (length != b.length) {
			return false;			
		}
		for(int i=0;i<length;i++) {
			if ((perm[i])!=b.getElement(i)) return false;
			
		}			
	    return true;
	}
}
