/*
 * Audits an election record by reading a fixed series of XML files from one directory and checking
 * the commitments and permutations in later files against the values stored from earlier ones. The
 * constructor drives the series. The election spec and the first meeting files size the shared
 * state: question offsets, the c1 and c2 commitments, one Partition per question and the
 * ballotState counters. Later files are verified against that state, and any exception ends the
 * process. Each file that requests, opens, prints or spoils a ballot raises that ballot's
 * ballotState value, so the last step can fail on a ballot that no file accounted for.
 */
package auditor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds every value read from the election files in instance fields, so the readers depend on one
 * another and must run in the order the constructor uses.
 */
public class Auditor {
	// no of ballots
	private int numberOfBallots;
	// no of partial tables D

	private int numberOfDTables;
	/**
	 * Read once from MeetingOneIn and passed as the last argument to every Crypto commitment
	 * check, so all later verification depends on readMeetingOneIn having run.
	 */
	private String electionConstant;
	// list of c1 numbers
	private String[] c1;
	// list of c2 numbers
	private String[] c2;
	// cl and cr for each partition and each question
	private Partition[] partitionCommitments;

	/**
	 * One Results per question, indexed by partition number. readMeetingThreeOut fills it with r
	 * values keyed by row id, and readMeetingFourOut reads them to check the right-side openings.
	 */
	private Results[] results;
	/**
	 * Only the first readMeetingThreeOut call allocates the results array. Every call still
	 * replaces each entry with a fresh Results object.
	 */
	private boolean resultsCreated = false;

	// ballots - used for checking serial correctness
	private Ballot[] ballotCodes;
	// states of ballots, they can be -used, -opened, -opened and used, -opened and opened
	private int[] ballotState;
	//ballots that were requested to be opened
	private int[] ballotsRequestedForAudit;
	//number of the next audit step
	private int auditStep = 1;

	/**
	 * Returns the current step number as text and then advances the counter, so the first step
	 * printed is "1" and each reader uses a new number in the order it runs.
	 */
	private String nextAuditStep(){
		String x = Integer.toString(auditStep);
		auditStep++;
		return x;
	}

	//ballot that were opened during audit
	private int[] ballotsOpenedForAudit;
	//p1 for all ballots (direct encrypted pid)
	private String[] p1;
	//p2 for all ballots (shuffled pid)
	private String[] p2;
	//p3 for all ballots (shuffled pid)
	private String[] p3;
	/**
	 * p3 is allocated only when readMeetingThreeIn first runs, so p3 must exist before
	 * readMeetingFourOut indexes it by pid.
	 */
	boolean p3Created = false;

	// # of questions
	private int numberOfQuestions;

	// number of possible answers for each question
	// starting from 0, for each next question we
	// have to add number of answers in previous
	// questions
	private int[] numberOfAnswers;
	// used for calculating the starting point in
	// partial ballots
	private int[] startFrom;

	// max possible number of answers selected for each question
	private int[] numberOfAnswersMax;

	// used for calculating the starting point in
	// P3 and Results
	private int[] startFromAnswers;

	// type of answer choice for questions
	private String[] typeOfAnswerChoice;
	//max number of answers selected for each question
	private int[] maxNumberOfAnswersSelected;
	
	//number of symbols in question
	private int[] symbolsInQuestion;

	// constructor - reads all election data from files
	public Auditor(String path, boolean preAudit) {
		// The order of these reads is required. The election spec sets numberOfQuestions and the
		// offsets that MeetingOneIn uses to size the partitions, and MeetingOneIn allocates
		// ballotState before MeetingTwoIn marks requested ballots. Each step prints the stack
		// trace and message and then exits with status 1, so one bad file stops the whole audit.
		try {
			readElectionSpec(path, "ElectionSpec.xml");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out
					.println("\n\tFailed on reading ElectionSpec.xml");
			System.exit(1);
		}
		try {
			readMeetingOneIn(path, "MeetingOneIn.xml");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out
					.println("\n\tFailed on reading MeetingOneIn.xml");
			System.exit(1);
		}
		try {
			readMeetingOneOut(path, "MeetingOneOut.xml");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out
					.println("\n\tFailed on reading MeetingOneOut.xml");
			System.exit(1);
		}
		try {
			readMeetingTwoIn(path, "MeetingTwoIn.xml");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out
					.println("\n\tFailed on reading MeetingTwoIn.xml");
			System.exit(1);
		}
		try {
			readMeetingTwoOut(path, "MeetingTwoOut.xml", false);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			System.out
					.println("\n\tFailed on reading MeetingTwoOut.xml");
			System.exit(1);
		}
		// With preAudit set, only the spec and the first two meetings are checked. Otherwise the
		// provisional third meeting, the fourth meeting, the print audits and the spoiled list
		// follow.
		if (!preAudit) {
			try {
				readMeetingThreeIn(path, "MeetingThreeIn-Provisional-Manual.xml");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				System.out
						.println("\n\tFailed on reading MeetingThreeIn-Provisional-Manual.xml");
				System.exit(1);
			}
			try {
				readMeetingThreeOut(path,
						"MeetingThreeOut-Provisional-Manual.xml");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				System.out
						.println("\n\tFailed on reading MeetingThreeOut-Provisional-Manual.xml");
				System.exit(1);
			}
			try {
				// The ballot commitments must be loaded here, because readMeetingThreeOutCodes
				// looks up ballotCodes[pid] to check each serial and symbol code.
				readMeetingTwoOutCommitments(path,
						"MeetingTwoOutCommitments.xml");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				System.out
						.println("\n\tFailed on reading MeetingTwoOutCommitments.xml");
				System.exit(1);
			}
			try {
				// This pass raises ballotState for every ballot whose codes appear in the
				// provisional file. The later PrintAuditBallots pass raises it again for printed
				// ballots.
				readMeetingThreeOutCodes(path,
						"MeetingThreeOutCodes-Provisional-Manual.xml", false);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				System.out
						.println("\n\tFailed on reading MeetingThreeOutCodes-Provisional-Manual.xml");
				System.exit(1);
			}
			try {
				// Records which side (left or right) of each row is opened. readMeetingFourOut
				// reads these sides, so this read must come first.
				readMeetingFourIn(path, "MeetingFourIn.xml");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				System.out
						.println("\n\tFailed on reading MeetingFourIn.xml");
				System.exit(1);
			}
			try {
				readMeetingFourOut(path, "MeetingFourOut.xml");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				System.out
						.println("\n\tFailed on reading MeetingFourOut.xml");
				System.exit(1);
			}
			try {
				// Reuses the third-meeting code check with auditPrinting set. That flag is
				// accepted but not read in the method, so the pass behaves like the first one and
				// also raises ballotState.
				readMeetingThreeOutCodes(path, "PrintAuditBallots.xml", true);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				System.out
						.println("\n\tFailed on reading PrintAuditBallots.xml");
				System.exit(1);
			}
			try {
				// Reruns the second-meeting check on the print-audit file. Because
				// printAuditMixnet is true, the requested-versus-opened bookkeeping in ballotState
				// is skipped. p1, p2 and ballotsOpenedForAudit are replaced by this file's
				// contents.
				readMeetingTwoOut(path, "PrintAuditMixnet.xml", true);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				System.out
						.println("\n\tFailed on reading PrintAuditMixnet.xml");
				System.exit(1);
			}
			try {
				// Spoiled ballots are read last, because its final check fails on any ballot whose
				// state was never raised by an earlier file.
				readSpoiledBallotsPid(path, "SpoiledBallotsPid.xml");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				System.out
						.println("\n\tFailed on reading SpoiledBallotsPid.xml");
				System.exit(1);
			}
		}

	}

	// test requested, and given data
	protected void testRequestedData() throws Exception {
		// Compares the arrays left by the most recent readers. Both are sorted by their readers,
		// so an element-by-element match means the two lists hold the same ids in the same
		// multiplicity. Later reads overwrite both arrays.
		System.out
				.println("	Step " + nextAuditStep()
						+ ": checking opened ballots");
		// check no of requested ballots vs no of opened ballots
		if (ballotsOpenedForAudit.length != ballotsRequestedForAudit.length) {
			throw new Exception(
					"\n	Audit failed! Number of Ballots requested to be opened differs from the number of ballots opened");

		}else{
			System.out.println("		T1: OK Number of requested and opened ballots");
		}
		// Because both arrays are sorted, the first differing position names a requested id that
		// is missing from the opened list. For example, requested {3,5,8} against opened {3,6,8}
		// fails at index 1 and reports 5.
		for (int i = 0; i < ballotsOpenedForAudit.length; i++) {
			if (ballotsOpenedForAudit[i] != ballotsRequestedForAudit[i]) {
				throw new Exception("\n	 Audit failed! Ballot id " + ballotsRequestedForAudit[i] + " was requested, but was not opened");
			}
		}
		System.out.println("		T2: OK All ballots requested are opened");
	}

	private void readElectionSpec(String path, String xmlFilename) throws Exception {
		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		// The file name is appended directly to path, so path must already end with a separator.
		// The hash is printed so the exact input file can be matched to the audit output.
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		//questions
		NodeList nlQuestions = mainElement.getElementsByTagName("questions");
		//only one questions element
		Element questionsEl = (Element) nlQuestions.item(0);
		//Get list of questions
		NodeList nlQuestion = questionsEl.getElementsByTagName("question");
		// The question count sizes every per-question array below, and readMeetingOneIn later uses
		// it to size partitionCommitments.
		numberOfQuestions = nlQuestion.getLength();
		System.out.println("		Number of questions: "+ numberOfQuestions);
		//initialize arrays
		symbolsInQuestion = new int[numberOfQuestions];
		maxNumberOfAnswersSelected = new int[numberOfQuestions];
		numberOfAnswers = new int[numberOfQuestions];
		startFrom = new int[numberOfQuestions];
		typeOfAnswerChoice = new String[numberOfQuestions];
		numberOfAnswersMax = new int[numberOfQuestions];
		startFromAnswers = new int[numberOfQuestions];
		System.out.println("		Reading question's definitions");

		if (nlQuestion != null && nlQuestion.getLength() > 0) {
			for (int i = 0; i < nlQuestion.getLength(); i++) {
				Element el = (Element) nlQuestion.item(i);
				// The id attribute, not the element's position, indexes the arrays. Ids must
				// therefore lie in 0..numberOfQuestions-1, and any id that is absent leaves zeros
				// and null for that question.
				int qid = Integer.parseInt(el.getAttribute("id"));
				// get max number of answers
				maxNumberOfAnswersSelected[qid] = Integer.parseInt(el.getAttribute("max_number_of_answers_selected"));
				typeOfAnswerChoice[qid] = el.getAttribute("typeOfAnswerChoice");
				NodeList nlAnswers = el.getElementsByTagName("answer");
				numberOfAnswers[qid] = nlAnswers.getLength();
				numberOfAnswersMax[qid] = Integer.parseInt(el.getAttribute("max_number_of_answers_selected"));
				System.out.println("		Question id: " + el.getAttribute("id")
						+ " :: type: " + el.getAttribute("typeOfAnswerChoice") 
						+ " :: max answers: " + el.getAttribute("max_number_of_answers_selected")
						+ " :: no of answers: " + nlAnswers.getLength());
				//no of symbols, for rank answers can be number of answers * max number of answers
				if(typeOfAnswerChoice[qid].compareTo("rank") == 0){
					symbolsInQuestion[qid] = numberOfAnswers[qid] * numberOfAnswersMax[qid];
				}else{
					symbolsInQuestion[qid] = numberOfAnswers[qid];
				}
			}
			System.out.println("");
		}
		//calculate starting points of each question
		for (int i = 0; i < numberOfQuestions; i++) {
			// Running sums give each question's offset. With answer counts 3, 4, 2, startFrom is
			// 0, 3, 7. With max selections 1, 2, 1, startFromAnswers is 0, 1, 3. The offsets
			// select each question's slice of the p1/p2 strings and of p3 respectively.
			if (i == 0) {
				startFrom[0] = 0;
				startFromAnswers[0] = 0;
			} else {
				startFrom[i] = numberOfAnswers[i - 1] + startFrom[i - 1];
				startFromAnswers[i] = numberOfAnswersMax[i-1] + startFromAnswers[i -1];
			}
		}
	}

	// read MeetingOneIn - number of ballots, number of D tables and
	// election constant
	private void readMeetingOneIn(String path, String xmlFilename) throws Exception {

		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);

		// Each value is the text of the first child of the first matching element, so each tag
		// must exist and hold text, or a null dereference or parse error follows.
		numberOfBallots = Integer.parseInt(docEC.getElementsByTagName("noBallots").item(0).getFirstChild().getNodeValue());
		numberOfDTables = Integer.parseInt(docEC.getElementsByTagName("noDs").item(0).getFirstChild().getNodeValue());
		electionConstant = docEC.getElementsByTagName("constant").item(0).getFirstChild().getNodeValue();

		System.out.println("		Election constant: "+ electionConstant);
		System.out.println("		Number of ballots: "+ Integer.toString(numberOfBallots));
		System.out.println("		Number of D-tables: "+ Integer.toString(numberOfDTables));
		System.out.println("		Reading complete\n");
		System.out.println("");

		// initialize list for storing cls and crs for each table
		partitionCommitments = new Partition[numberOfQuestions];
		//create one partition for each question
		for(int i = 0; i< numberOfQuestions; i++){

			// Each question gets its own Partition sized by D-table count and ballot count. That
			// Partition later stores cl, cr, d3 and side for every instance and row id.
			partitionCommitments[i] = new Partition(numberOfDTables,numberOfBallots);
		}
		// Every ballot starts at state 0. Later readers raise it, and readSpoiledBallotsPid fails
		// on any ballot that is still 0 at the end.
		ballotState = new int[numberOfBallots];
	}

	// read MeetingOneOut - commitments to cls, crs in all partitions and
	// commitments (cs) for all ballots
	private void readMeetingOneOut(String path, String xmlFilename) throws Exception {
		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		// print
		NodeList nlPrint = mainElement.getElementsByTagName("print");
		// Uses the first print element. Its rows carry one c1/c2 commitment pair per ballot.
		Element printE = (Element) nlPrint.item(0);
		NodeList nl = printE.getElementsByTagName("row");
		// controll number of rows
		if (nl.getLength() != numberOfBallots) {
			throw new Exception("	Number of rows in " + xmlFilename
					+ " is different than numberOfBallots");
		}
		// initialize lists of commitments
		System.out.println("		Reading commitments c1, c2 into memory ("+ numberOfBallots + " total)");
		c1 = new String[numberOfBallots];
		c2 = new String[numberOfBallots];
		if (nl != null && nl.getLength() > 0) {
			System.out.print("		");
			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				// Prints about 20 progress marks. With 100 ballots the step is 100/20+1 = 6, so
				// rows 0, 6, …, 96 print a mark, 17 in total. The +1 keeps the divisor non-zero
				// when there are fewer than 20 ballots.
				if (i % (numberOfBallots / 20 + 1) == 0) {
					System.out.print("#");

				}
				// The row's id attribute, not its position, is the slot, so ids must fall in
				// 0..numberOfBallots-1.
				c1[Integer.parseInt(el.getAttribute("id"))] = el
						.getAttribute("c1");
				c2[Integer.parseInt(el.getAttribute("id"))] = el
						.getAttribute("c2");
			}
			System.out.println("");

		}
		// get all partitions
		NodeList nlPartition = mainElement.getElementsByTagName("partition");
		System.out.println("\n		Reading commitments cl, cr into memory ("+ (numberOfQuestions * numberOfBallots * numberOfDTables * 2) + " total)");
		System.out.print("		");
		int stepNr =0;
		// Partitions are matched to questions by document order. Partition number i is stored in
		// partitionCommitments[i], which has one entry per question.
		for (int partitionNr = 0; partitionNr < nlPartition.getLength(); partitionNr++) {
			Element partitionElement = (Element) nlPartition.item(partitionNr);
			// get all D tables (instances*partitions)
			NodeList nlDecrypt = partitionElement.getElementsByTagName("decrypt");
			Element decryptElement = (Element) nlDecrypt.item(0);
			NodeList nlInstance = decryptElement.getElementsByTagName("instance");
			// Each partition must hold exactly one instance per D-table. The message here names
			// numberOfBallots, but the value compared is numberOfDTables.
			if (nlInstance.getLength() != numberOfDTables) {
				throw new Exception("	Number of instances in "
						+ xmlFilename + " in partition " + partitionNr
						+ " is different than numberOfBallots");
			}
			for (int instanceNr = 0; instanceNr < nlInstance.getLength(); instanceNr++) {
				Element instanceElement = (Element) nlInstance.item(instanceNr);
				// get all commitments
				NodeList nlRow = instanceElement.getElementsByTagName("row");
				// Every instance must carry one row per ballot, so each table has a cl/cr pair for
				// every row id.
				if (nlRow.getLength() != numberOfBallots) {
					throw new Exception("	Number of rows in " + xmlFilename
							+ " in instance " + instanceNr
							+ " is different than numberOfBallots");
				}
				// read all commitments from each D table for given partition
				if (nl != null && nlRow.getLength() > 0) {
					for (int i = 0; i < nlRow.getLength(); i++) {
						Element el = (Element) nlRow.item(i);
						// stepNr counts rows across all partitions and instances, and the step is
						// the total row count / 20 + 1. Marks therefore spread over the whole read
						// rather than restarting in each table.
						if (stepNr % (numberOfBallots * numberOfDTables * numberOfQuestions / 20 + 1) == 0) {
							System.out.print("#");
						}
						stepNr++;
						// cl and cr are stored under the instance and the row id. They are kept as
						// the declared commitments that readMeetingTwoOut and readMeetingFourOut
						// decommit.
						partitionCommitments[partitionNr].setCL(instanceNr, Integer.parseInt(el.getAttribute("id")), el.getAttribute("cl"));
						partitionCommitments[partitionNr].setCR(instanceNr, Integer.parseInt(el.getAttribute("id")), el.getAttribute("cr"));
					}

				}
			}
		}

		System.out.println("\n		Reading from the file completed\n");
		System.out.println("");
	}

	// read MeetingTwoIn - list of ballots requested for opening
	private void readMeetingTwoIn(String path, String xmlFilename) throws Exception {

		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		NodeList nlPrint = mainElement.getElementsByTagName("print");
		Element printE = (Element) nlPrint.item(0);
		NodeList nlRow = printE.getElementsByTagName("row");
		//Read ballots to be opened
		System.out.print("		Reading id's of ballots to be opened: ");
		// Replaces any earlier request list, so testRequestedData sees only the latest requests.
		ballotsRequestedForAudit = new int[nlRow.getLength()];
		if (nlRow != null && nlRow.getLength() > 0) {
			for (int i = 0; i < nlRow.getLength(); i++) {
				Element el = (Element) nlRow.item(i);
				ballotsRequestedForAudit[i] = Integer.parseInt(el
						.getAttribute("id"));
				// State 1 marks "requested". readMeetingTwoOut moves it to 2 when the ballot is
				// opened and fails on any ballot still at 1.
				ballotState[Integer.parseInt(el.getAttribute("id"))] = 1;
			}
		}
		// Sorting lets testRequestedData compare this list with the opened list position by
		// position.
		Arrays.sort(ballotsRequestedForAudit);
		System.out.println("\n		Reading from the file completed\n");
	}

	// ReadMeetingTwoOut - read p1, p2, and check correctness of
	// prove of knowledge of p1 and p2

	private void readMeetingTwoOut(String path, String xmlFilename, boolean printAuditMixnet) throws Exception {

		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		// Read commited p1 and p2
		NodeList nlPrint = mainElement.getElementsByTagName("print");
		Element printE = (Element) nlPrint.item(0);
		NodeList nl = printE.getElementsByTagName("row");
		// Each call allocates new p1, p2 and opened-id arrays. A second call with the print-audit
		// file therefore replaces the values from the first call.
		ballotsOpenedForAudit = new int[nl.getLength()];
		p1 = new String[numberOfBallots];
		p2 = new String[numberOfBallots];

		System.out.print("		Verification of commitments to p1 and p2: ");
		if (nl != null && nl.getLength() > 0) {

			for (int i = 0; i < nl.getLength(); i++) {
				// Same progress step as in readMeetingOneOut: ballots/20+1, so about 20 marks.
				if (i % (numberOfBallots / 20 + 1) == 0) {
					System.out.print("#");
				}
				Element el = (Element) nl.item(i);
				// p1 and p2 are stored by ballot id. The partition check below looks them up by
				// the pid attribute of each D-table row.
				ballotsOpenedForAudit[i] = Integer.parseInt(el
						.getAttribute("id"));
				p1[Integer.parseInt(el.getAttribute("id"))] = el
						.getAttribute("p1");
				p2[Integer.parseInt(el.getAttribute("id"))] = el
						.getAttribute("p2");
				// check prove of knowledge in plain
				if (!Crypto.checkProwCommitment(el.getAttribute("s1"),
						el.getAttribute("p1"),
						Integer.parseInt(el.getAttribute("id")),
						c1[Integer.parseInt(el.getAttribute("id"))],
						electionConstant)) {
					throw new Exception(
							"	PCommitment is invalid for: " + "\n	s1: "
									+ el.getAttribute("s1") + "\n	p1: "
									+ el.getAttribute("p1")
									+ "\n	pid: "
									+ Integer.parseInt(el.getAttribute("id"))
									+ "\n	" + "declared commitment: "
									+ c1[Integer.parseInt(el
											.getAttribute("id"))]);
				}
				// Both the p1 and p2 openings must reproduce the c1 and c2 values declared in
				// MeetingOneOut for the same ballot id, each with its own salt (s1 or s2) and the
				// election constant.
				if (!Crypto.checkProwCommitment(el.getAttribute("s2"),
						el.getAttribute("p2"),
						Integer.parseInt(el.getAttribute("id")),
						c2[Integer.parseInt(el.getAttribute("id"))],
						electionConstant)) {
					throw new Exception(
							"	PCommitment is invalid for: " + "\n	s2: "
									+ el.getAttribute("s2") + "\n	p2: "
									+ el.getAttribute("p2")
									+ "\n	pid: "
									+ Integer.parseInt(el.getAttribute("id"))
									+ "\n	" + "declared commitment: "
									+ c2[Integer.parseInt(el
											.getAttribute("id"))]);
				}
				//audit print mixnet should finished here, no keep checking
				if(printAuditMixnet){
					// For the print-audit file, the ballots opened need not be the requested ones,
					// so the state checks are skipped. The D-table checks below still run.
					continue;
				}
				// An opened ballot must be at state 1, meaning requested and not yet opened. A
				// ballot listed twice fails on its second row, because its first row has already
				// set it to 2.
				if (ballotState[Integer.parseInt(el.getAttribute("id"))] != 1) {
					throw new Exception("Ballot id:"
							+ Integer.parseInt(el.getAttribute("id"))
							+ " was not requested for audit, but was opened"
							);
				} else {
					ballotState[Integer.parseInt(el.getAttribute("id"))] = 2;
				}
			}
		}
		System.out
				.println("\n		Verification of commitments to p1 and p2 succeeded");
		// Sorted so testRequestedData can compare it with the sorted request list.
		Arrays.sort(ballotsOpenedForAudit);

		//audit print mixnet should finished here, no keep checking
		if(!printAuditMixnet){
			// After every opened row has moved its ballot from 1 to 2, any ballot left at 1 was
			// requested but not opened.
			for (int i = 0; i < numberOfBallots; i++) {
				if (ballotState[i] == 1) {
					throw new Exception("Ballot id: " + i
							+ " was requested, but was not opened.");
				}
			}
		}
		// check D2 and D4 decommitments
		System.out.print("\n		Verification of commitments to d2 and d4: ");
		// get all partitions
		NodeList nlPartition = mainElement.getElementsByTagName("partition");
		// The partition count must equal the question count, because each partition is checked
		// against that question's stored commitments and answer offsets.
		if (nlPartition.getLength() != numberOfQuestions) {
			throw new Exception("	Number of partitions in " + xmlFilename
					+ " is different than numberOfQuestions");
		}
		for (int partitionNr = 0; partitionNr < nlPartition.getLength(); partitionNr++) {
			Element partitionElement = (Element) nlPartition.item(partitionNr);
			// get all D tables (instances*partitions)
			NodeList nlDecrypt = partitionElement
					.getElementsByTagName("decrypt");
			Element decryptElement = (Element) nlDecrypt.item(0);
			NodeList nlInstance = decryptElement
					.getElementsByTagName("instance");
			if (nlInstance.getLength() != numberOfDTables) {
				throw new Exception("	Number of instances in "
						+ xmlFilename + " in partition " + partitionNr
						+ " is different than numberOfDTables");
			}
			// stepNr restarts in every partition. With fewer than 20 tables, every other instance
			// prints a mark, so 5 tables print marks at instances 0, 2 and 4. Otherwise the step
			// is tables/20+1.
			int stepNr = 0;
			for (int instanceNr = 0; instanceNr < nlInstance.getLength(); instanceNr++) {
				Element instanceElement = (Element) nlInstance.item(instanceNr);
				// get all commitments
				NodeList nlRow = instanceElement.getElementsByTagName("row");
				if (numberOfDTables < 20) {
					if (stepNr % 2 == 0) {
						System.out.print("#");
					}
				} else {
					if (stepNr % (numberOfDTables / 20 + 1) == 0) {
						System.out.print("#");
					}
				}
				stepNr++;

				// read all commitments from each D table for given partition
				if (nlRow != null && nlRow.getLength() > 0) {
					for (int i = 0; i < nlRow.getLength(); i++) {
						// Each row is checked twice. The left opening (sl, pid, d2) must match the
						// cl stored for this partition, instance and row id, and the right opening
						// (sr, rid, d4) must match the stored cr. Partition and instance numbers
						// are part of each check.
						Element el = (Element) nlRow.item(i);
						// check if commitment cl has valid decommitment
						if (!Crypto.checkDrowCommitment(
								el.getAttribute("sl"),
								Integer.parseInt(el.getAttribute("pid")),
								el.getAttribute("d2"),
								partitionCommitments[partitionNr].getCL(
										instanceNr, Integer.parseInt(el
												.getAttribute("id"))),
								partitionNr,
								instanceNr,
								Integer.parseInt(el.getAttribute("id")),
								electionConstant)) {
							throw new Exception(
									"	DCommitment is invalid for: " + "\n	s1: "
											+ el.getAttribute("sl") + "\n	d2: "
											+ el.getAttribute("d2") + "\n	pid: "
											+ Integer.parseInt(el.getAttribute("pid"))
											+ "\n	" + "declared commitment: "
											+ partitionCommitments[partitionNr].getCL(
													instanceNr, Integer.parseInt(el
															.getAttribute("id"))));
						}
						if (!Crypto.checkDrowCommitment(
								el.getAttribute("sr"),
								Integer.parseInt(el.getAttribute("rid")),
								el.getAttribute("d4"),
								partitionCommitments[partitionNr].getCR(
										instanceNr, Integer.parseInt(el
												.getAttribute("id"))),
								partitionNr,
								instanceNr,
								Integer.parseInt(el.getAttribute("id")),
								electionConstant)) {
							throw new Exception(
									"DCommitment is invalid for: " + "\n	s1: "
											+ el.getAttribute("sr") + "\n	d4: "
											+ el.getAttribute("d4") + "\n	rid: "
											+ Integer.parseInt(el.getAttribute("rid"))
											+ "\n	" + "declared commitment: "
											+ partitionCommitments[partitionNr].getCR(
													instanceNr, Integer.parseInt(el
															.getAttribute("id"))));
						}

						// Once both decommitments pass, d2 and d4 are combined with the p1 and p2
						// of the row's pid. p1 and p2 are built from the ballot's strings using
						// this question's offset and answer count, so only that question's slice
						// enters the comparison.
						Permutation d2 = new Permutation(
								el.getAttribute("d2"));
						Permutation d4 = new Permutation(
								el.getAttribute("d4"));
						Permutation p1 = new Permutation(
								this.p1[Integer.parseInt(el
										.getAttribute("pid"))],
								startFrom[partitionNr],
								numberOfAnswers[partitionNr]);
						Permutation p2 = new Permutation(
								this.p2[Integer.parseInt(el
										.getAttribute("pid"))],
								startFrom[partitionNr],
								numberOfAnswers[partitionNr]);
						// d4 multiplied on the right by d2 must equal the inverse of p1 multiplied
						// on the right by p2. Any row where the opened D-table pair does not link
						// the ballot's p1 and p2 this way stops the audit.
						if (!d4.multiplyRight(d2).Compare(
								p1.inversePerm().multiplyRight(p2))) {
							throw new Exception("Permutations does not match: "
									+ "pid:" + el.getAttribute("pid")
									+ " partitionID: " + partitionNr);
						}
					}

				}

			}
		}
		System.out
				.println("\n		Verification of commitments to d2 and d4 succeeded");
		System.out.println("		d2 + d4 = p2 + p1");
		Arrays.sort(ballotsOpenedForAudit);
		System.out.println("		Reading from the file completed\n\n");
	}

	// read MeetingThreeIn - list of ballots requested for opening
	private void readMeetingThreeIn(String path, String xmlFilename) throws Exception {

		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		NodeList nlPrint = mainElement.getElementsByTagName("print");
		Element printE = (Element) nlPrint.item(0);
		NodeList nlRow = printE.getElementsByTagName("row");
		// Read ballots to be opened
		System.out.print("		Reading id's of ballots to be opened: ");
		// Replaces the second-meeting request list with the third-meeting one, and both feed the
		// same testRequestedData comparison.
		ballotsRequestedForAudit = new int[nlRow.getLength()];

		if (!p3Created) {
			p3 = new String[numberOfBallots];
			p3Created = true;
		}
		if (nlRow != null && nlRow.getLength() > 0) {
			for (int i = 0; i < nlRow.getLength(); i++) {
				Element el = (Element) nlRow.item(i);
				// Each requested row stores its p3 by ballot id and raises that ballot's state by
				// one. A ballot listed here therefore counts as accounted for in the final
				// spoiled-ballot check.
				ballotsRequestedForAudit[i] = Integer.parseInt(el
						.getAttribute("id"));
				p3[Integer.parseInt(el.getAttribute("id"))] = el
						.getAttribute("p3");
				//increase state of given ballot
				ballotState[Integer.parseInt(el.getAttribute("id"))]++;
			}
		}
		Arrays.sort(ballotsRequestedForAudit);
		System.out.println("\n		Reading from the file completed\n");
	}

	// ReadMeetingThreeOut - stores d3, and results

	private void readMeetingThreeOut(String path, String xmlFilename) throws Exception {

		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		//if results were not yet created
		if (!resultsCreated) {
			results = new Results[numberOfQuestions];
			resultsCreated = true;
		}
		//create new results for each question
		for (int i = 0; i < numberOfQuestions; i++) {

			// Each question gets an empty Results sized by ballot count before any r value is
			// read, so values from an earlier call are not kept.
			results[i] = new Results(numberOfBallots);
		}
		System.out.println("\n		Reading d3 and r ");
		// get all partitions
		NodeList nlPartition = mainElement.getElementsByTagName("partition");
		// No count checks are made here. Partition and instance positions in the document must
		// line up with those stored from MeetingOneOut, because d3 is written into the same
		// Partition slots.
		for (int partitionNr = 0; partitionNr < nlPartition.getLength(); partitionNr++) {
			Element partitionElement = (Element) nlPartition.item(partitionNr);
			// get all D tables (instances*partitions)
			NodeList nlDecrypt = partitionElement
					.getElementsByTagName("decrypt");
			Element decryptElement = (Element) nlDecrypt.item(0);
			NodeList nlInstance = decryptElement
					.getElementsByTagName("instance");
			for (int instanceNr = 0; instanceNr < nlInstance.getLength(); instanceNr++) {
				Element instanceElement = (Element) nlInstance.item(instanceNr);
				// get all commitments
				NodeList nlRow = instanceElement.getElementsByTagName("row");

				// read all d3 from each D table for given partition
				if (nlRow != null && nlRow.getLength() > 0) {
					for (int i = 0; i < nlRow.getLength(); i++) {
						Element el = (Element) nlRow.item(i);
						// d3 is stored by instance and row id beside the cl/cr commitments.
						// readMeetingFourOut later checks it against both the left-side and the
						// right-side openings.
						partitionCommitments[partitionNr].setD3(instanceNr,
								Integer.parseInt(el.getAttribute("id")),
								el.getAttribute("d3"));
					}
				}
			}
			// read results
			NodeList nlResults = partitionElement
					.getElementsByTagName("results");
			Element resultsElement = (Element) nlResults.item(0);
			// Each partition's results element lists r values by id. readMeetingFourOut looks them
			// up by a row's rid attribute.
			NodeList nlRow = resultsElement.getElementsByTagName("row");
			if (nlRow != null && nlRow.getLength() > 0) {
				for (int i = 0; i < nlRow.getLength(); i++) {
					Element el = (Element) nlRow.item(i);
					results[partitionNr].setR(
							Integer.parseInt(el.getAttribute("id")),
							el.getAttribute("r"));
				}
			}
		}
		System.out.println("		Reading from the file completed\n\n");
	}

	// Read meetingFourIn - side which should be opened for each row
	private void readMeetingFourIn(String path, String xmlFilename) throws Exception {

		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();

		
		System.out.println("\n		Reading which sides should be opened ");
		// get all partitions
		NodeList nlPartition = mainElement.getElementsByTagName("partition");
		// Only one side per row is recorded here. readMeetingFourOut reads this value to decide
		// whether to verify the left opening (cl, d2, p3) or the right one (cr, d4, r).
		for (int partitionNr = 0; partitionNr < nlPartition.getLength(); partitionNr++) {
			Element partitionElement = (Element) nlPartition.item(partitionNr);
			// get all D tables (instances*partitions)
			NodeList nlDecrypt = partitionElement
					.getElementsByTagName("decrypt");
			Element decryptElement = (Element) nlDecrypt.item(0);
			NodeList nlInstance = decryptElement
					.getElementsByTagName("instance");
			for (int instanceNr = 0; instanceNr < nlInstance.getLength(); instanceNr++) {
				Element instanceElement = (Element) nlInstance.item(instanceNr);
				// get all rows
				NodeList nlRow = instanceElement.getElementsByTagName("row");
				// read sides from each D table for given partition
				if (nlRow != null && nlRow.getLength() > 0) {
					for (int i = 0; i < nlRow.getLength(); i++) {
						Element el = (Element) nlRow.item(i);
						partitionCommitments[partitionNr].setSide(instanceNr,
								Integer.parseInt(el.getAttribute("id")),
								el.getAttribute("side"));
					}

				}
			}
		}
		System.out
				.println("		Reading from the file completed\n\n");
	}

	// ReadMeetingFourOut - verification of openings of all ballots, p3, d2, d3, d4 and r
	private void readMeetingFourOut(String path, String xmlFilename) throws Exception {

		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		// check D2 and D4 decommitments
		System.out.print("\n		Verification of correctness of p3 and d3: ");
		// get all partitions
		NodeList nlPartition = mainElement.getElementsByTagName("partition");
		// The same partition and instance counts as in readMeetingTwoOut must hold, so every
		// question and D-table is covered.
		if (nlPartition.getLength() != numberOfQuestions) {
			throw new Exception("	Number of partitions in " + xmlFilename
					+ " is different than numberOfQuestions");
		}
		for (int partitionNr = 0; partitionNr < nlPartition.getLength(); partitionNr++) {
			Element partitionElement = (Element) nlPartition.item(partitionNr);
			// get all D tables (instances*partitions)
			NodeList nlDecrypt = partitionElement
					.getElementsByTagName("decrypt");
			Element decryptElement = (Element) nlDecrypt.item(0);
			NodeList nlInstance = decryptElement
					.getElementsByTagName("instance");
			if (nlInstance.getLength() != numberOfDTables) {
				throw new Exception("	Number of instances in "
						+ xmlFilename + " in partition " + partitionNr
						+ " is different than numberOfDTables");
			}
			int stepNr = 0;
			for (int instanceNr = 0; instanceNr < nlInstance.getLength(); instanceNr++) {

				Element instanceElement = (Element) nlInstance.item(instanceNr);
				// get all commitments
				NodeList nlRow = instanceElement.getElementsByTagName("row");
				if (numberOfDTables < 20) {
					if (stepNr % 2 == 0) {
						System.out.print("#");
					}
				} else {
					if (stepNr % (numberOfDTables / 20 + 1) == 0) {
						System.out.print("#");
					}
				}
				stepNr++;
				// read all commitments from each D table for given partition
				if (nlRow != null && nlRow.getLength() > 0) {
					for (int i = 0; i < nlRow.getLength(); i++) {
						Element el = (Element) nlRow.item(i);
						// The row id keys the stored side, cl/cr and d3, while pid and rid select
						// the ballot's p3 and the result value.
						int rowID = Integer.parseInt(el.getAttribute("id"));
						// if left side opened
						if (partitionCommitments[partitionNr].getSide(instanceNr,
								rowID)) {
							// check if commitment cl has valid decommitment
							if (!Crypto.checkDrowCommitment(
									el.getAttribute("sl"),
									Integer.parseInt(el.getAttribute("pid")),
									el.getAttribute("d2"),
									partitionCommitments[partitionNr].getCL(
											instanceNr, Integer.parseInt(el
													.getAttribute("id"))),
									partitionNr,
									instanceNr,
									Integer.parseInt(el.getAttribute("id")),
									electionConstant)) {
								throw new Exception(
										"	DCommitment is invalid for: " + "\n	s1: "
												+ el.getAttribute("sl") + "\n	d2: "
												+ el.getAttribute("d2") + "\n	pid: "
												+ Integer.parseInt(el.getAttribute("pid"))
												+ "\n	"
												+ "declared commitment: "
												+ partitionCommitments[partitionNr].getCL(
														instanceNr, rowID));
							}

							// After the cl decommitment passes, d2 multiplied on the right by the
							// p3 slice of the row's pid must equal the stored d3. The slice uses
							// this question's startFromAnswers offset and max-selection count.
							Permutation d2 = new Permutation(
									el.getAttribute("d2"));
							Permutation d3 = new Permutation(
									partitionCommitments[partitionNr].getD3(
											instanceNr, rowID));

							Permutation p3 = new Permutation(this.p3[Integer
									.parseInt(el.getAttribute("pid"))],
									startFromAnswers[partitionNr],
									
									numberOfAnswersMax[partitionNr]);
							if (!d2.multiplyRight(p3).Compare(d3)) {
								throw new Exception(
										"Permutations does not match: "
												+ "pid:" + el.getAttribute("pid")
												+ " partitionID: "
												+ partitionNr);
							}
						} else {
							// check right side commitment
							if (!Crypto.checkDrowCommitment(
									el.getAttribute("sr"),
									Integer.parseInt(el.getAttribute("rid")),
									el.getAttribute("d4"),
									partitionCommitments[partitionNr].getCR(
											instanceNr, Integer.parseInt(el
													.getAttribute("id"))),
									partitionNr,
									instanceNr,
									Integer.parseInt(el.getAttribute("id")),
									electionConstant)) {

								throw new Exception(
										"		DCommitment is invalid for: "
												+ "\n	s1: " + el.getAttribute("sr")
												+ "\n	d4: " + el.getAttribute("d4")
												+ "\n	rid: "
												+ Integer.parseInt(el.getAttribute("rid"))
												+ "\n	" + "declared commitment: "
												+ partitionCommitments[partitionNr].getCR(
														instanceNr, rowID));
							}
							// After the cr decommitment passes, d4 multiplied on the right by the
							// stored d3 must equal the r published for the row's rid. This links
							// the opened right side to the declared result.
							Permutation d4 = new Permutation(
									el.getAttribute("d4"));
							Permutation d3 = new Permutation(
									partitionCommitments[partitionNr].getD3(
											instanceNr, rowID));
							Permutation r = new Permutation(
									results[partitionNr].getR(

									Integer.parseInt(el.getAttribute("rid"))));
							if (!d4.multiplyRight(d3).Compare(r)) {
								throw new Exception(
										"Permutations does not match: "
												+ "rid:" + el.getAttribute("rid")
												+ " partitionID: "
												+ partitionNr);
							}
						}
					}

				}

			}
		}
		System.out
				.println("\n		Verification of commitments to d2 and d4 succeeded");
		System.out
				.println("		p3 + d2 = d3 and d3 + d4 = r for all rows requested");
		System.out.println("		Reading from the file completed\n");

	}

	// meeting two out Commitments
	private void readMeetingTwoOutCommitments(String path, String xmlFilename) throws Exception {

		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		NodeList nlPrint = mainElement.getElementsByTagName("printCommitments");
		Element printE = (Element) nlPrint.item(0);
		NodeList nlRow = printE.getElementsByTagName("ballot");
		// Read commitments to ballots
		System.out.print("		Reading commitments to ballots ");
		// Every ballot first gets an empty Ballot built with the per-question symbol counts, so a
		// ballot missing from the file still has an object, with empty serial commitments.
		ballotCodes = new Ballot[numberOfBallots];
		for (int i = 0; i < numberOfBallots; i++) {
			try {
				ballotCodes[i] = new Ballot("","",symbolsInQuestion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (nlRow != null && nlRow.getLength() > 0) {
			for (int i = 0; i < nlRow.getLength(); i++) {
				Element el = (Element) nlRow.item(i);
				// create commitment which will be stored in ballot serial
				String bcSCmt = el.getAttribute("barcodeSerialCommitment");
				// The stored commitment is the chit and web serial commitments joined in that
				// order. readMeetingThreeOutCodes joins the serials and salts in the same
				// chit-then-web order before checking.
				String wSCmt = el.getAttribute("chitSerialCommitment") + el.getAttribute("webSerialCommitment");
				int pid = Integer.parseInt(el.getAttribute("pid"));
				NodeList nlQuestions = el.getElementsByTagName("question");
				// read symbols for all questions
				if (nlQuestions != null && nlQuestions.getLength() > 0) {
					for (int j = 0; j < nlQuestions.getLength(); j++) {
						
						Element elQuestion = (Element) nlQuestions.item(j);
						int questionID = Integer.parseInt(elQuestion.getAttribute("id"));
						NodeList nlSymbols = elQuestion.getElementsByTagName("symbol");
						
						// One slot per symbol the question allows, for example 12 for a rank
						// question with 4 answers and 3 positions.
						String[] ballotCodesCommitments = new String[symbolsInQuestion[questionID]];
						// read all symbol for given question
						if (nlSymbols != null && nlSymbols.getLength() > 0) {
							for (int k = 0; k < nlSymbols.getLength(); k++) {
								Element elSymbol = (Element) nlSymbols.item(k);
								// add commitments to ballot codes array
								try {
									// Symbol ids at or beyond the question's symbol count are
									// ignored. A parse error is printed and that symbol skipped,
									// so its slot stays null.
									if(Integer.parseInt(elSymbol.getAttribute("id")) < symbolsInQuestion[questionID]){
										ballotCodesCommitments[Integer.parseInt(elSymbol
												.getAttribute("id"))] = elSymbol.getAttribute("c");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The serial commitments and the question's codes are written only
							// when the question has at least one symbol element. Each question
							// element replaces that question's entry for this ballot.
							try {
								ballotCodes[pid].barcodeSerialCmt = bcSCmt;
								ballotCodes[pid].webSerialCmt = wSCmt;
								ballotCodes[pid].questions[questionID] = new Question(ballotCodesCommitments);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}
			}
		}

		System.out.println("\n		Reading from the file completed\n");
	}

	// ReadMeetingThreeOutCodes - read, check correctness of serial codes and
	// serial commitments
	// third parameter marks verification of audit printing
	private void readMeetingThreeOutCodes(String path, String xmlFilename, boolean auditPrinting) throws Exception {

		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		NodeList nlPrint = mainElement.getElementsByTagName("printCommitments");
		Element printE = (Element) nlPrint.item(0);
		NodeList nlRow = printE.getElementsByTagName("ballot");
		// Verify commitments to ballots
		System.out.print("		Verifying commitments to ballots ");
		if (nlRow != null && nlRow.getLength() > 0) {
			for (int i = 0; i < nlRow.getLength(); i++) {

				Element el = (Element) nlRow.item(i);
				int pid = Integer.parseInt(el.getAttribute("pid"));
				// Every ballot in the file raises its state. Its chit+web serial and chit+web
				// salt, together with the pid as the first argument, must then match the joined
				// commitment stored by readMeetingTwoOutCommitments.
				ballotState[pid]++;
				// check ballot serial commitment
				if (!Crypto.checkSerialCommitment(Integer.toString(pid), el.getAttribute("chitSerial") +el.getAttribute("webSerial"),
						el.getAttribute("chitSerialSalt") + el.getAttribute("webSerialSalt"), ballotCodes[pid].getWebSerialCmt(), electionConstant)) {
					System.out.print("\n " + pid + " cmt: " + ballotCodes[pid].getWebSerialCmt());
					System.out.print(" serial: " + el.getAttribute("webSerial") +el.getAttribute("chitSerial") +" salt: " +el.getAttribute("webSerialSalt")+el.getAttribute("chitSerialSalt"));
					throw new Exception("Verification of commitment failed for serial: " + pid);
				}
				NodeList nlQuestions = el.getElementsByTagName("question");
				// read symbols for all questions
				if (nlQuestions != null && nlQuestions.getLength() > 0) {
					for (int j = 0; j < nlQuestions.getLength(); j++) {

						Element elQuestion = (Element) nlQuestions.item(j);
						int questionID = Integer.parseInt(elQuestion.getAttribute("id"));

						// Check ballot codes commitments
						NodeList nlSymbols = elQuestion.getElementsByTagName("symbol");
						// read all symbols for given question

						if (nlSymbols != null && nlSymbols.getLength() > 0) {
							for (int k = 0; k < nlSymbols.getLength(); k++) {
								Element elSymbol = (Element) nlSymbols.item(k);
								// Each symbol code is checked with "pid questionID" as the first
								// argument and "sid code" as the second. For ballot 7, question 1,
								// symbol 3 with code X, these are "7 1" and "3 X", checked with
								// the symbol's salt against the commitment stored for that
								// question and symbol.
								if (elSymbol.getAttribute("id") != null) {
									int sid = Integer.parseInt(elSymbol
											.getAttribute("id"));
									
									if (!Crypto.checkSerialCommitment(
											Integer.toString(pid) + " "
													+ Integer.toString(questionID),
											Integer.toString(sid)
													+ " "
													+ elSymbol.getAttribute("code"),elSymbol.getAttribute("salt"),
													ballotCodes[pid].getC(questionID,sid),electionConstant)) {
										throw new Exception("Verification of code commitment failed for serial: " + pid
												+ " question: " + questionID + " symbol: " + sid);
									}
								}
							}
						}
					}
				}
			}
		}
		System.out.println("\n		Reading from the file completed\n");
	}

	//Read Spoiled ballots pid, check if every ballot from all ballots is marked
	//as opened and use, thus every ballot was spoiled, used during election or
	//used during provisional election
	private void readSpoiledBallotsPid(String path, String xmlFilename)
			throws Exception {
		System.out.println("	Step "+ nextAuditStep() +". Reading data from: " + xmlFilename);
		System.out.println("		File hash: " + Crypto.calculateHash("SHA1", path + xmlFilename));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		BufferedInputStream inp = new BufferedInputStream(new FileInputStream(
				path + xmlFilename));
		Document docEC = docBuilder.parse(inp);
		Element mainElement = docEC.getDocumentElement();
		// PRINT ELEMENT
		NodeList nlPrint = mainElement.getElementsByTagName("print");
		Element printE = (Element) nlPrint.item(0);
		NodeList nlRow = printE.getElementsByTagName("row");

		System.out.print("		Reading id's of ballots that were spoiled");
		if (nlRow != null && nlRow.getLength() > 0) {
			for (int i = 0; i < nlRow.getLength(); i++) {
				Element el = (Element) nlRow.item(i);

				// A spoiled ballot raises its state like any requested, opened or printed ballot.
				// Duplicates only raise it further.
				ballotState[Integer.parseInt(el.getAttribute("id"))]++;
			}
		}
		System.out.println("\n		Reading from the file completed\n");
		// check if every ballot was opened
		for (int i = 0; i < numberOfBallots; i++) {
			if (ballotState[i] == 0) {
				throw new Exception(
						"Ballot id: "
								+ i
								+ " was not used for elections or audit and was not opened!");
			}
		}

	}
}
