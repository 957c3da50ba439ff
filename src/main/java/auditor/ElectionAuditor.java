/*
 * Command-line entry point that runs an audit on a data directory: the first argument sets the
 * path (a built-in default otherwise) and the second chooses post or pre mode.
 */
package auditor;

import java.util.Calendar;

public class ElectionAuditor {

	//  edit to set path for full post-election audit (see below)
	public static void main(String[] args) {
		long startTime = System.currentTimeMillis();
		String path;
		if (args.length != 0) {
			path = new String(args[0]);
		} else {
			path = "../scantegrity.org/svn/data/takoma-nov3-2009/PUBLIC/PUBLIC/ward1/";
		}

		boolean preAudit = false;
		String type;
		if (args.length > 1) {
			type = new String(args[1]);
			// Only the exact text "post" keeps post mode; any other second argument switches to
			// pre mode and is shown as "pre".
			if (type.compareTo("post") == 0)
				preAudit = false;
			else {
				preAudit = true;
				type = "pre";
			}
		} else {
			type = "post";
		}

		System.out.println("\n\tScantegrity II "+ type +"-Election Audit");
		System.out.println("\tVersion 1.0.");
		System.out.println("\twritten by Alex Sample\n");
		System.out.println("\tAudit start: "+ Calendar.getInstance().getTime().toString());
		System.out.println("\tPath set to: "+ path+"\n");
		// Any exception prints its message and exits with status 1, so the final OK line is
		// reached only when construction succeeds and, in pre mode, testRequestedData also
		// finishes without throwing.
		try {
			Auditor auditor = new Auditor(path, preAudit);
			
			if (preAudit) {
				auditor.testRequestedData();
			}
		} catch(Exception e) { 
			System.out.println(e.getMessage());
			System.exit(1);
		}
		System.out.println("\n\tAudit end: "+ Calendar.getInstance().getTime().toString());
		// Whole seconds rounded down plus one, so 2500 ms prints 3 sec.
		System.out.println("\tAudit last: "+(((System.currentTimeMillis()-startTime)/1000)+1)+" sec.");
		
		
		System.out.println("\n\t"+type+"-Election Audit result: OK ");
	}

}
