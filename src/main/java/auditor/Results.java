package auditor;

//class to store results
public class Results {
	/**
	 * One entry per ballot, indexed by ballot id; unset entries stay null.
	 */
	private String[] r;
	
	public Results(int ballots)
	{
		r = new String[ballots];
	}
	
	//Getters	
	public String getR(int id)
	{
		return r[id];
	}
	
	//setters
	public void setR(int id, String cmt)
	{
		r[id] = new String(cmt);
	}
}
