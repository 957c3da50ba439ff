/*
 * Groups Instance objects, each holding one Commitments per ballot, and reads or writes a
 * commitment's fields by instance index and ballot index.
 */
package auditor;

public class Partition {

	Instance[] in;

	public Partition(int inst, int ballots) {
		
		in = new Instance[inst];
		for(int i=0;i<inst;i++) {
			in[i] = new Instance(ballots);
		}
	}

	public String getCL(int instanceID, int id) {
		return in[instanceID].cm[id].cl;
	}

	public String getCR(int instanceID, int id) {
		return in[instanceID].cm[id].cr;
	}
	
	/**
	 * These setters store the given reference directly, while the Commitments setters wrap it in a
	 * new String.
	 */
	public void setCL(int instanceID, int id, String cmt) {		
		in[instanceID].cm[id].cl=cmt;
	}

	public void setCR(int instanceID, int id, String cmt) {		
		in[instanceID].cm[id].cr=cmt;
	}
	
	public String getD3(int instanceID, int id) {
		return in[instanceID].cm[id].d3;
	}

	public void setD3(int instanceID, int id, String cmt) {		
		in[instanceID].cm[id].d3=cmt;
	}

	
	/**
	 * Returns false until setSide runs, because a new boolean field defaults to false.
	 */
	public boolean getSide(int instanceID, int id) {
		return in[instanceID].cm[id].sideLeft;
	}

	public void setSide(int instanceID, int id, String cmt) {	
		// anything other than "RIGHT" means left
		if(cmt.compareTo("RIGHT")==0) 
			in[instanceID].cm[id].sideLeft = false;
		else 
			in[instanceID].cm[id].sideLeft = true;
	
	}
}
