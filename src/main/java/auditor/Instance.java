/*
 * Holds n Commitments, each created with empty left and right strings.
 */
package auditor;

public class Instance {
	
	Commitments[] cm;	
	public Instance(int n) {
		cm = new Commitments[n];
		for(int i=0;i<n;i++) cm[i] = new Commitments("", "");
	}
}
