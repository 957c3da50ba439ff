package auditor;

/**
 * The constructor sets only cl and cr, so d3 stays null and sideLeft stays false until they are
 * set.
 */
public class Commitments {
	String cl; // r-c coins on left (VOTE/DESTROY)
	String cr; // r-c coins on right  (VOTE/DESTROY)
	String d3; // challenged d3 (DESTROY top/bottom)
	boolean sideLeft;   // true if left, false if right
	
	public Commitments(String l, String r) {
		cl = new String(l);
		cr = new String(r);	
	}
	
	public void setCL(String s) {cl = new String(s);}
	public void setCR(String s) {cr = new String(s);}
	public void setD3(String s) {d3 = new String(s);}
	
	public String getD3() {return d3;}
	

}
