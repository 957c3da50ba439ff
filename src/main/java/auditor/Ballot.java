/*
 * Holds one ballot's barcode-serial and web-serial commitment strings plus one Question per entry
 * of the size array given at construction; setC fills a question's commitments and the getters
 * read them back.
 */
package auditor;

public class Ballot {	
	String barcodeSerialCmt;	
	String webSerialCmt; // chit serial from web page 
	Question[] questions;	
	
	// need to know how many questions and how many possible choices
	Ballot(String bsCmt, String wSerialCmt, int[] q){
		
		barcodeSerialCmt = new String(bsCmt);
		webSerialCmt = new String(wSerialCmt);
		
		questions = new Question[q.length];
		for(int i=0;i<q.length;i++) {
			questions[i] = new Question(q[i]); 
		}
	}	
	
	/**
	 * Replaces both serial commitments, then writes cmts into slots 0 onward of question qid.
	 */
	public void setC(int qid, String bsCmt, String wSCmt, String[] cmts) {
		barcodeSerialCmt = bsCmt;
		webSerialCmt = wSCmt;
			
		for(int i=0; i<cmts.length; i++) {	
			questions[qid].commitments[i] = new String(cmts[i]);
		}
		
	}

	public String getC(int qid, int sid) {
		return questions[qid].getC(sid);
	}
	
	public String getBCCmt() {
		return barcodeSerialCmt;
	}
	public String getWebSerialCmt() {
		return webSerialCmt;
	}

}
