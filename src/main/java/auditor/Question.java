package auditor;

//stores commitments to answers: c_1j1 ... c1_jn for question i
public class Question {
	/**
	 * One commitment per answer, indexed by answer id.
	 */
	String[] commitments;

	/**
	 * question constructor - initialization with empty strings
	 * @param n number of answers to store
	 */
	Question(int n)
	{
		// Every slot starts as an empty string, so getC never returns null for an index that was
		// never set.
		this.commitments = new String[n];
		for (int i=0; i<n; i++)
			commitments[i] = new String("");
	}
	
	
	/**
	 * Creates a question from an array of commitments
	 * 
	 * @param cmts array of commitments
	 * @return new Question object
	 */
	static Question createQuestion(String[] cmts)
	{
		Question ret = new Question(cmts.length);
		// Replaces the array built by the constructor with a copy of each entry in cmts.
		ret.commitments = new String[cmts.length];
		for (int i=0; i<cmts.length; i++)
		{
			ret.commitments[i] = new String(cmts[i]);
		}
		return ret;
	}
	
	/**
	 * Constructor with an array of commitments
	 * 
	 * @param cmts array of commitments
	 */
	Question(String[] cmts)
	{
		this.commitments = new String[cmts.length];
		for (int i=0; i<cmts.length; i++)
		{
			commitments[i] = new String(cmts[i]); //trick for anti-ref-aliasing
		}
	}

	/**
	 * set commitment c for i-th answer of the question
	 * @param i - id of the answer
	 * @param c - the value of the commitment
	 */
	protected void setC(int i, String c)
	{
		commitments[i] = new String(c);
	}
	
	/**
	 * returns commitment to the i-th answer of the question
	 * 
	 * @param i - id of the answer
	 * @return string - the value of c_i
	 */
	protected String getC(int i) {
		return commitments[i];
	}
	
	

}
