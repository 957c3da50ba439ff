/*
 * Runs a pre-election audit over five XML files read from one directory, in a fixed order where
 * each step needs state left by the one before. The election spec sets the per-question answer
 * counts and offsets. The first meeting's input sets the ballot and table counts and the constant,
 * and its output fills the row and partition commitments. The second meeting's input lists the
 * ballots requested for audit. Its output supplies the opened values, which are checked against
 * the stored commitments and against one another, before `main` compares requested and opened ids.
 */
package auditor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PreElectionAudit {

	/**
	 * Ballot count from `MeetingOneIn.xml`; it sizes `c1`, `c2`, `p1`, `p2` and each partition,
	 * and every later row count is checked against it.
	 */
	private int numberOfBallots;
	/**
	 * Number of instances expected in each partition's decrypt block, read from
	 * `MeetingOneIn.xml`.
	 */
	private int numberOfDTables;
	private String electionConstant;

	/**
	 * Commitments from the print rows of `MeetingOneOut.xml`, indexed by the row's id attribute
	 * rather than by its position in the file.
	 */
	private String c1[];
	private String c2[];
	/**
	 * One entry per question, indexed by partition position; each is built as
	 * `Partition(numberOfDTables, numberOfBallots)` and holds the cl and cr values by instance and
	 * row id.
	 */
	private Partition[] partitionCommitments; 
	/**
	 * Ids from `MeetingTwoIn.xml`, sorted after reading so that they can be compared position by
	 * position with `ballotsOpenedForAudit`.
	 */
	private int ballotsRequestedForAudit[];
	private int ballotsOpenedForAudit[];
	/**
	 * Opened values, indexed by ballot id; entries for ballots that were not opened stay null.
	 */
	private String p1[];
	private String p2[];
	private int numberOfQuestions;
	/**
	 * Answer count per question, indexed by the question's id attribute.
	 */
	private int numberOfAnswers[];
	/**
	 * Offset of each question's first answer when all answers are counted in one sequence, as a
	 * running sum of the earlier questions' answer counts.
	 */
	private int startFrom[];
	private String typeOfAnswerChoice[];
	private int maxNumberOfAnswersSelected[];
	
	
	/**
	 * The main constructor reads all the files from the public subdirectory
	 * @param path - the path to the public subdirectory
	 */
	public PreElectionAudit(String path) {
		// Each step exits the process with status 1 on failure, so a later step never runs on
		// fields that an earlier step failed to fill. The order matters: each read uses counts or
		// commitments stored by the reads before it.
		try {
			readElectionSpec(path, "ElectionSpec.xml");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.out.println("\n\tFailed on reading ElectionSpec.xml" );
			System.exit(1);
		}
		
		try {
			readMeetingOneIn(path, "MeetingOneIn.xml");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.out.println("\n\tFailed on reading MeetingOneIn.xml" );
			System.exit(1);
		}

		try {
			readMeetingOneOut(path, "MeetingOneOut.xml");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.out.println("\n\tFailed on reading MeetingOneOut.xml" );
			System.exit(1);
		}
		
		try {
			readMeetingTwoIn(path, "MeetingTwoIn.xml");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.out.println("\n\tFailed on reading MeetingTwoIn.xml" );
			System.exit(1);
		}
		
		try {
			readMeetingTwoOut(path, "MeetingTwoOut.xml");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.out.println("\n\tFailed on reading MeetingTwoOut.xml" );
			System.exit(1);
		}

	}
	
	
	/**
     * Method tests if selection of requested ballots was proper
	 * @throws Exception 
     */	
	private void testRequestedData() throws Exception
	{
		// Needs both id arrays sorted; `readMeetingTwoIn` and `readMeetingTwoOut` sort them, so
		// the files may list the ballots in any order.
		System.out.println("\tStep 4: checking opened ballots");
		
		// Checking the lengths first keeps the loop below inside both arrays.
		if(ballotsOpenedForAudit.length != ballotsRequestedForAudit.length) {
			throw new Exception("\n\tAudit failed! Number of Ballots requested to be opened differs from the number of ballots opened");
		} else {
			System.out.println("\t\tT1: OK Number of requested and opened ballots");
		}
		
		// Equal sorted arrays pass, duplicates included: if both files list id 7 twice, the arrays
		// still match.
		for(int i=0; i<ballotsOpenedForAudit.length; i++) {
			if(ballotsOpenedForAudit[i] != ballotsRequestedForAudit[i]) {
				throw new Exception("\n\t Audit failed! Ballot id " + ballotsRequestedForAudit[i] + " was requested, but was not opened");
			}
		}
		System.out.println("\t\tT2: OK All ballots requested are opened");
	}
	
	/**
     * reads data from ElectionSpec.xml // step 0
	 * @throws Exception 
     */
	private void readElectionSpec(String path, String xmlFilename) throws Exception
	{
		System.out.println("\tStep 0. Reading data from: " + xmlFilename);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder docBuilder = factory.newDocumentBuilder();
	    // `path` is joined directly to the file name, so it must end with a separator.
	    Document docEC = docBuilder.parse (new BufferedInputStream(new FileInputStream(path + xmlFilename)));
	    Element mainElement = docEC.getDocumentElement();

	    NodeList nlQuestions = mainElement.getElementsByTagName("questions");
	    // Only the first `questions` element is read; if it is absent, the cast result is null and
	    // the next call throws.
	    Element questionsEl = (Element)nlQuestions.item(0);
	    NodeList nlQuestion = questionsEl.getElementsByTagName("question");
	    numberOfQuestions = nlQuestion.getLength();
	    System.out.println("\t\tNumber of questions: " + numberOfQuestions);
	    
	    maxNumberOfAnswersSelected = new int[numberOfQuestions]; 
	    numberOfAnswers = new int[numberOfQuestions];
	    startFrom = new int[numberOfQuestions];
	    typeOfAnswerChoice = new String[numberOfQuestions];
	    
	    System.out.println("\t\tReading question's definitions");
	    if (nlQuestion != null && nlQuestion.getLength() > 0) {
        	for (int i = 0; i < nlQuestion.getLength(); i++) {
        		Element el = (Element)nlQuestion.item(i);
        		// Question ids index the arrays directly, so they must lie in
        		// 0..numberOfQuestions-1. A repeated id overwrites an earlier entry and leaves
        		// some slot at its default.
        		maxNumberOfAnswersSelected[Integer.parseInt(el.getAttribute("id"))] = Integer.parseInt(el.getAttribute("max_number_of_answers_selected"));
        		typeOfAnswerChoice[Integer.parseInt(el.getAttribute("id"))] = el.getAttribute("typeOfAnswerChoice");

        		NodeList nlAnswers = el.getElementsByTagName("answer");
    		    numberOfAnswers[Integer.parseInt(el.getAttribute("id"))] = nlAnswers.getLength();
    		    System.out.println("\t\tQuestion id: " + el.getAttribute("id") + " :: type: " + el.getAttribute("typeOfAnswerChoice") + " :: max answers: " + el.getAttribute("max_number_of_answers_selected") + " :: no of answers: " + nlAnswers.getLength());
        	}
        	System.out.println("");
	    }

	    
	    // Running sum of answer counts. For example, counts {3, 4, 2} give `startFrom` {0, 3, 7},
	    // so question 2's answers begin at overall position 7.
	    for(int i = 0; i < numberOfQuestions; ++i) {
	    	   if (i==0)
	    		   startFrom[0] = 0;
	    	   else
	    		   startFrom[i] = numberOfAnswers[i-1] + startFrom[i-1];
	    }
	}
	
	/**
     * reads data from MeetingOneIn.xml // step 1
	 * @throws Exception 
     */
	private void readMeetingOneIn(String path, String xmlFilename) throws Exception
	{
		System.out.println("\tStep 1. Reading data from: " + xmlFilename);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder docBuilder = factory.newDocumentBuilder();
	    Document docEC = docBuilder.parse (new BufferedInputStream(new FileInputStream(path + xmlFilename)));
	    
	    // Each value is taken from the text child of the first matching element. A missing element
	    // or empty text throws here, and the constructor reports it and exits.
	    numberOfBallots = Integer.parseInt(docEC.getElementsByTagName("noBallots").item(0).getFirstChild().getNodeValue());
	    numberOfDTables = Integer.parseInt(docEC.getElementsByTagName("noDs").item(0).getFirstChild().getNodeValue());
	    electionConstant = docEC.getElementsByTagName("constant").item(0).getFirstChild().getNodeValue();

	    
	    System.out.println("\t\tElection constant: " + electionConstant);
	    System.out.println("\t\tNumber of ballots: " + Integer.toString(numberOfBallots));
	    System.out.println("\t\tNumber of D-tables: " + Integer.toString(numberOfDTables));
	    System.out.println("\t\tReading complete\n\n");
	    
	    // Needs `numberOfQuestions` from step 0, which is why `readElectionSpec` must run first.
	    partitionCommitments = new Partition[numberOfQuestions];
	    for(int i=0; i < numberOfQuestions; i++) {
	    	partitionCommitments[i] = new Partition(numberOfDTables, numberOfBallots);
	    }
	}
	
	/**
     * reads data from MeetingOneOut.xml // step 2
     * @throws Exception 
     */
	private void readMeetingOneOut(String path, String xmlFilename) throws Exception
	{
		System.out.println("\tStep 2. Reading data from: " + xmlFilename);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder docBuilder = factory.newDocumentBuilder();
	    Document docEC = docBuilder.parse (new BufferedInputStream(new FileInputStream(path + xmlFilename)));
	    Element mainElement = docEC.getDocumentElement();

	    NodeList nlPrint = mainElement.getElementsByTagName("print");
	    Element printE = (Element)nlPrint.item(0);
	    NodeList nl = printE.getElementsByTagName("row");
	    // Every ballot must have exactly one print row, so that no `c1`/`c2` slot is left unset
	    // for a valid id.
	    if(nl.getLength() != numberOfBallots) {
	    	throw new Exception("\tNumber of rows in " + xmlFilename + " is different than numberOfBallots");
	    }
	    
	    // stores c1 and c2 into memory
	    System.out.println("\t\tReading commitments c1, c2 into memory (" + numberOfBallots + " total)");
	    c1 = new String[numberOfBallots];
	    c2 = new String[numberOfBallots];
	    
	    if (nl != null && nl.getLength() > 0) {
    		System.out.print("\t\t");
    		final long m = 20;
        	for (int i = 0; i < nl.getLength(); i++) {
        		Element el = (Element)nl.item(i);
        		// Progress bar of about 20 marks. Adding 1 keeps the divisor nonzero for fewer
        		// than 20 ballots. With 100 ballots the divisor is 6, so marks print at rows 0, 6,
        		// …, 96: 17 marks.
        		if(i % (numberOfBallots/m + 1) == 0)
        			System.out.print("#");

        		// Row ids outside 0..numberOfBallots-1 throw. A duplicated id overwrites and
        		// leaves another slot null.
        		c1[Integer.parseInt(el.getAttribute("id"))] = el.getAttribute("c1");
        		c2[Integer.parseInt(el.getAttribute("id"))] = el.getAttribute("c2");
	        }
        	System.out.println("");
	    }
	    
	    // read partition commitments into memory
	    NodeList nlPartition = mainElement.getElementsByTagName("partition");
	    // Total count: for example, 2 questions × 100 ballots × 5 tables × 2 values (cl and cr) =
	    // 2000.
	    System.out.println("\n\t\tReading commitments cl, cr into memory (" + 
	    		numberOfQuestions*numberOfBallots*numberOfDTables*2 + " total)");
	    System.out.print("\t\t");

	    final long m = 20;
	    int stepNr = 0;
	    
	    // Partitions are matched to questions by their order in the file, and the index also
	    // selects the entry in `partitionCommitments`.
	    for (int partitionNr=0; partitionNr < nlPartition.getLength(); partitionNr++) {
	    	Element partitionElement = (Element)nlPartition.item(partitionNr);
	    	NodeList nlDecrypt = partitionElement.getElementsByTagName("decrypt");
	    	Element decryptElement = (Element)nlDecrypt.item(0);
	    	NodeList nlInstance = decryptElement.getElementsByTagName("instance");
	    	
	    	if(nlInstance.getLength() != numberOfDTables) {
	    		throw new Exception("\tNumber of instances in " + xmlFilename + 
	    				" in partition " + partitionNr + " is different than numberOfBallots");
	    	}
	    	
	    	for(int instanceNr=0; instanceNr < nlInstance.getLength(); instanceNr++) {
	    		Element instanceElement = (Element)nlInstance.item(instanceNr);
	    		NodeList nlRow = instanceElement.getElementsByTagName("row");

	    		// Each instance must hold one row per ballot, which matches the `Partition` size
	    		// given at construction.
	    		if(nlRow.getLength() != numberOfBallots) {
	    			throw new Exception("\tNumber of rows in " + xmlFilename + " in instance " + instanceNr + " is different than numberOfBallots");
	    		}
	    		
	    		if (nl != null && nlRow.getLength() > 0) {
	            	for (int i = 0; i < nlRow.getLength(); i++) {
	            		Element el = (Element)nlRow.item(i);
	            		// `stepNr` counts rows across all partitions and instances. With 100
	            		// ballots, 5 tables and 2 questions the divisor is 1000/20+1 = 51, so
	            		// marks print at steps 0, 51, …, 969: 20 marks.
	            		if(stepNr % (numberOfBallots * numberOfDTables * numberOfQuestions/m + 1) == 0)
	            			System.out.print("#");
	            		
	            		stepNr++;
	            		// cl and cr are stored under the partition position, the instance position
	            		// and the row's id attribute; `readMeetingTwoOut` later looks them up with
	            		// the same three keys.
	            		partitionCommitments[partitionNr].setCL(instanceNr, Integer.parseInt(el.getAttribute("id")), el.getAttribute("cl"));
	            		partitionCommitments[partitionNr].setCR(instanceNr, Integer.parseInt(el.getAttribute("id")), el.getAttribute("cr"));
	            	}
	            }
	    	}
	    }
	    System.out.println("\n\t\tReading from the file completed\n\n");
	}
	
	/**
     * reads data from MeetingTwoIn.xml // step 3
	 * @throws Exception 
     */
	private void readMeetingTwoIn(String path, String xmlFilename) throws Exception
	{
		System.out.println("\tStep 3. Reading data from: " + xmlFilename);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder docBuilder = factory.newDocumentBuilder();
	    Document docEC = docBuilder.parse (new BufferedInputStream(new FileInputStream(path + xmlFilename)));
	    Element mainElement = docEC.getDocumentElement();
	    
	    NodeList nlPrint = mainElement.getElementsByTagName("print");
	    Element printE = (Element)nlPrint.item(0);
	    NodeList nlRow = printE.getElementsByTagName("row");
	    System.out.print("\t\tReading id's of ballots to be opened: ");
	    // Sized from the row count, so this step accepts any number of requested ballots,
	    // including none; step 4 compares the counts.
	    ballotsRequestedForAudit = new int [nlRow.getLength()];
	    if (nlRow != null && nlRow.getLength() > 0) {
    		for (int i = 0; i < nlRow.getLength(); i++) {
        		Element el = (Element)nlRow.item(i);
        		ballotsRequestedForAudit[i] = Integer.parseInt(el.getAttribute("id"));
        	}
	    }
	    // Sorting lets `testRequestedData` compare ids position by position, whatever order the
	    // file uses.
	    Arrays.sort(ballotsRequestedForAudit);
	    
	    System.out.println("\n\t\tReading from the file completed\n");
	}
	
	/**
     * reads data from MeetingTwoOut.xml // step 4
     * and performs verification steps 4.1 and 4.2
	 * @throws Exception 
     */
	private void readMeetingTwoOut(String path, String xmlFilename) throws Exception
	{
		System.out.println("\tStep 4. Reading data from: " + xmlFilename);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder docBuilder = factory.newDocumentBuilder();
	    Document docEC = docBuilder.parse (new BufferedInputStream(new FileInputStream(path + xmlFilename)));
	    Element mainElement = docEC.getDocumentElement();

	    // read opened p values (s, p, pid)
	    NodeList nlPrint = mainElement.getElementsByTagName("print");
	    Element printE = (Element)nlPrint.item(0);
	    NodeList nl = printE.getElementsByTagName("row");
	    // Ids are recorded in file order here and sorted after the commitment checks.
	    ballotsOpenedForAudit = new int[nl.getLength()];
	    p1 = new String[numberOfBallots];
	    p2 = new String[numberOfBallots];
	    
	    System.out.print("\t\tVerification of commitments to p1 and p2: ");
	    final int m = 20;
	    
    	if (nl != null && nl.getLength() > 0) {
    		for (int i = 0; i < nl.getLength(); i++) {
        		// Same progress scheme as step 2: about 20 marks scaled by the total ballot count,
        		// not by the number opened.
        		if(i % (numberOfBallots/m+1) == 0)
        			System.out.print("#");

        		Element el = (Element)nl.item(i);
	            ballotsOpenedForAudit[i] = Integer.parseInt(el.getAttribute("id"));
        		// The opened values are kept by ballot id, because the row checks below look them
        		// up through each row's pid.
        		p1[Integer.parseInt(el.getAttribute("id"))] = el.getAttribute("p1");
        		p2[Integer.parseInt(el.getAttribute("id"))] = el.getAttribute("p2");

        		// `Crypto.checkProwCommitment` gets the salt, opened value, ballot id, stored
        		// commitment and election constant. A false result stops the audit and reports
        		// every input of the failed check.
        		if(!Crypto.checkProwCommitment(el.getAttribute("s1"), el.getAttribute("p1"), Integer.parseInt(el.getAttribute("id")),
    					c1[Integer.parseInt(el.getAttribute("id"))], electionConstant)) {
        			throw new Exception("\tPCommitment is invalid for: \n\ts1: " +
    						el.getAttribute("s1") + "\n\tp1: " + el.getAttribute("p1") + "\n\tpid: " + 
    						Integer.parseInt(el.getAttribute("id")) + "\n\tdeclared commitment: " + 
    						c1[Integer.parseInt(el.getAttribute("id"))]);
        		}
        		if(!Crypto.checkProwCommitment(el.getAttribute("s2"), el.getAttribute("p2"), Integer.parseInt(el.getAttribute("id")),
    					c2[Integer.parseInt(el.getAttribute("id"))], electionConstant)) {
        			throw new Exception("\tPCommitment is invalid for: \n\ts2: " +
    						el.getAttribute("s2") + "\n\tp2: " + el.getAttribute("p2") + "\n\tpid: " + 
    						Integer.parseInt(el.getAttribute("id")) + "\n\tdeclared commitment: " + 
    						c2[Integer.parseInt(el.getAttribute("id"))]);
        		}
        	}
	    }
    	System.out.println("\n\t\tVerification of commitments to p1 and p2 succeeded");
	    Arrays.sort(ballotsOpenedForAudit);
	    
	    // verify commitments to d2 and d4
	    
	    System.out.print("\n\t\tVerification of commitments to d2 and d4: ");
	    
	    NodeList nlPartition = mainElement.getElementsByTagName("partition");
	    // Partition positions index `startFrom`, `numberOfAnswers` and `partitionCommitments`, so
	    // there must be exactly one partition per question.
	    if(nlPartition.getLength() != numberOfQuestions) {
	    	throw new Exception("\tNumber of partitions in " + xmlFilename + " is different than numberOfQuestions");
	    }
	    for (int partitionNr=0; partitionNr < nlPartition.getLength(); partitionNr++) {
	    	Element partitionElement = (Element)nlPartition.item(partitionNr);
	    	NodeList nlDecrypt = partitionElement.getElementsByTagName("decrypt");
	    	Element decryptElement = (Element)nlDecrypt.item(0);
	    	NodeList nlInstance = decryptElement.getElementsByTagName("instance");
	    	if(nlInstance.getLength() != numberOfDTables) {
	    		throw new Exception("\tNumber of instances in " + xmlFilename + " in partition " + partitionNr + " is different than numberOfDTables");
	    	}

	    	// Reset for each partition, so the progress marks repeat per partition.
	    	int stepNr = 0;
	    	for(int instanceNr=0; instanceNr < nlInstance.getLength(); instanceNr++) {
	    		Element instanceElement = (Element)nlInstance.item(instanceNr);
	    		NodeList nlRow = instanceElement.getElementsByTagName("row");
	    		
	    		// With fewer than 20 tables, a mark prints for every other instance; for example,
	    		// 5 tables print at steps 0, 2 and 4. Otherwise the divisor scales; for example,
	    		// 50 tables give 50/20+1 = 3, which prints 17 marks.
	    		if(numberOfDTables<m) {
	    			if(stepNr % (2) == 0)
	    				System.out.print("#");
	    		} else {
	    			if(stepNr % (numberOfDTables/m+1) == 0)
	    				System.out.print("#");
	    		}
	    		stepNr++;
	    		
	    		if (nl != null && nlRow.getLength() > 0) {
		            for (int i = 0; i < nlRow.getLength(); i++) {
		            	Element el = (Element)nlRow.item(i);
	            		// check the commitments to d2 (left) and d4 (right)
	            		if(!Crypto.checkDrowCommitment(el.getAttribute("sl"), Integer.parseInt(el.getAttribute("pid")), 
		            			el.getAttribute("d2"), partitionCommitments[partitionNr].getCL(instanceNr, Integer.parseInt(el.getAttribute("id"))), 
		            			partitionNr, instanceNr, Integer.parseInt(el.getAttribute("id")), electionConstant)) {
	            			throw new Exception("\tDCommitment is invalid for: \n\ts1: " +
		            				el.getAttribute("sl") + "\n\td2: " + el.getAttribute("d2") + "\n\tpid: " + 
		            				Integer.parseInt(el.getAttribute("pid")) + "\n\tdeclared commitment: " + 
		            				partitionCommitments[partitionNr].getCL(instanceNr, Integer.parseInt(el.getAttribute("id"))));
	            		}
	            		if(!Crypto.checkDrowCommitment(el.getAttribute("sr"), Integer.parseInt(el.getAttribute("rid")), 
		            			el.getAttribute("d4"), partitionCommitments[partitionNr].getCR(instanceNr, Integer.parseInt(el.getAttribute("id"))), 
		            			partitionNr, instanceNr, Integer.parseInt(el.getAttribute("id")), electionConstant)) {
	            			throw new Exception("DCommitment is invalid for: \n\ts1: " +
		            				el.getAttribute("sr") + "\n\td4: " + el.getAttribute("d4") + "\n\trid: " + 
		            				Integer.parseInt(el.getAttribute("rid")) + "\n\tdeclared commitment: " + 
		            				partitionCommitments[partitionNr].getCR(instanceNr, Integer.parseInt(el.getAttribute("id"))));
	            		}
	            		
	            		// Built only after both commitment checks pass, so the permutation test
	            		// uses only committed values.
	            		Permutation d2 = new Permutation(el.getAttribute("d2"));
	            		Permutation d4 = new Permutation(el.getAttribute("d4"));
	            		
	            		// The local names shadow the fields, hence `this.p1` and `this.p2`. The
	            		// stored value for the row's pid is read with this question's offset and
	            		// answer count; a pid that was never opened leaves a null string here.
	            		Permutation p1 = new Permutation(this.p1[Integer.parseInt(el.getAttribute("pid"))], 
	            				startFrom[partitionNr], numberOfAnswers[partitionNr]);
	            		Permutation p2 = new Permutation(this.p2[Integer.parseInt(el.getAttribute("pid"))],
	            				startFrom[partitionNr], numberOfAnswers[partitionNr]);
	            		
	            		// check if permutations match
	            		if(!d4.multiplyRight(d2).Compare(p1.inversePerm().multiplyRight(p2))) {
	            			throw new Exception("Permutations does not match: pid:" + el.getAttribute("pid") + " partitionID: " + partitionNr);
	            		}
	            	}
	            }
	    	}
	    }
    	System.out.println("\n\t\tVerification of commitments to d2 and d4 succeeded");
    	System.out.println("\t\td2 + d4 = p2 + p1");
	    // The array was already sorted after the first check; a second sort leaves the order
	    // unchanged.
	    Arrays.sort(ballotsOpenedForAudit);
	    System.out.println("\t\tReading from the file completed\n\n");
	}
	
	public static void main(String[] args) {
		String path;
		long startTime = System.currentTimeMillis();
		
		// The first argument, if given, is used as the directory as is. It needs a trailing
		// separator, because the file names are appended directly.
		if (args.length != 0)
			path = new String(args[0]);
		else
			path = "../SampleScantegrityII/public/"; // set default path here
			
		System.out.println("\n\tScantegrity II Pre-Election Auditor");
		System.out.println("\tVersion 1.0. November 1, 2009");
		System.out.println("\twritten by Alex Example\n");
		System.out.println("\tAudit start: " + Calendar.getInstance().getTime().toString());
		System.out.println("\tPath set to: " + path + "\n");
		
		// The constructor exits by itself when a read fails. This catch covers an exception from
		// `testRequestedData`, whose message explains the failure.
		try {
			PreElectionAudit audit = new PreElectionAudit(path);
			audit.testRequestedData();
		} catch ( Exception e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
		System.out.println("\n\tAudit end: " + Calendar.getInstance().getTime().toString());
		// Whole seconds, rounded down and then increased by 1. For example, 2500 ms gives 2 + 1 =
		// 3 sec, so a run always reports at least 1.
		System.out.println("\tAudit last: " + ((System.currentTimeMillis() - startTime)/1000 + 1) + " sec.");
		// Reached only if every read, commitment check and the requested-versus-opened comparison
		// passed without exiting.
		System.out.println("\n\tPre Election Audit result: OK ");
		
	}
}
