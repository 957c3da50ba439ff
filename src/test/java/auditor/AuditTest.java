/*
 * Each test either audits the committed sample and expects exit status 0 with an OK line, or
 * breaks one value in a private copy and expects status 1 with a given message. The copy is made
 * first by copy, then changed by edit, then checked by fails, which wraps audit. Most faults are
 * checked against both starts, since each must catch them on its own. The sample folder itself is
 * only ever read.
 */
package auditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the starts as a user does, in a child java process, on the sample election or on a copy of
 * it with one fault. The edits name values of the committed sample.
 */
public class AuditTest {
	/**
	 * Ends in a slash because file names are joined to it by plain string concatenation, as in
	 * edit and missingFileFails.
	 */
	static final String SAMPLE = "src/test/resources/election/";
	/**
	 * Passed to the child by class name, so a renamed start breaks every test here, not the
	 * compile.
	 */
	static final String POST = "auditor.ElectionAuditor", PRE = "auditor.PreElectionAudit";

	/**
	 * Gives each test fresh folders and removes them afterwards, so one test's edits never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// runs the start on dir, checks its exit status and returns what it printed
	private String audit(int status, String main, String dir, String... type) throws Exception {
		// Reuses this JVM's binary and classpath so the child finds the compiled auditor classes;
		// dir is the first argument, and any type strings such as "pre" follow it.
		List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), main, dir));
		cmd.addAll(Arrays.asList(type));
		// Merging stderr into stdout puts messages printed to either stream into out.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Reading to end of stream before waitFor drains the pipe, so the child cannot stall on a
		// full output buffer.
		String out = new String(p.getInputStream().readAllBytes());
		// The child's output is the assertion message, so a wrong status shows what it printed.
		assertEquals(out, status, p.waitFor());
		return out;
	}

	private void fails(String message, String main, String dir, String... type) throws Exception {
		// Every fault is expected to end with status 1; the message only has to appear somewhere
		// in the output.
		String out = audit(1, main, dir, type);
		assertTrue(out, out.contains(message));
	}

	private String copy() throws Exception {
		Path dir = tmp.newFolder().toPath();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(SAMPLE))) {
			// Files are copied flat by name into the new folder.
			for (Path f : files) Files.copy(f, dir.resolve(f.getFileName()));
		}
		// Same trailing slash as SAMPLE so edit can append file names.
		return dir + "/";
	}

	// replaces the first match of regex in the file
	private void edit(String dir, String file, String regex, String to) throws Exception {
		Path f = Paths.get(dir + file);
		Matcher m = Pattern.compile(regex).matcher(Files.readString(f));
		// Asserting a match first stops a stale regex from silently leaving the sample unchanged
		// and passing for the wrong reason.
		assertTrue(file + ": " + regex, m.find());
		// quoteReplacement keeps '$' and '\' in the new text literal.
		Files.writeString(f, m.replaceFirst(Matcher.quoteReplacement(to)));
	}

	@Test
	public void postElectionAuditPasses() throws Exception {
		assertTrue(audit(0, POST, SAMPLE).contains("post-Election Audit result: OK"));
	}

	@Test
	public void preElectionAuditThroughElectionAuditorPasses() throws Exception {
		// The extra "pre" argument makes ElectionAuditor run its pre-election audit instead of the
		// post one.
		assertTrue(audit(0, POST, SAMPLE, "pre").contains("pre-Election Audit result: OK"));
	}

	@Test
	public void standalonePreElectionAuditPasses() throws Exception {
		assertTrue(audit(0, PRE, SAMPLE).contains("Pre Election Audit result: OK"));
	}

	@Test
	public void c1ThatDoesNotOpenFails() throws Exception {
		String dir = copy();
		// Changes the first letter of the first c1 value starting with 'b', so that commitment no
		// longer opens.
		edit(dir, "MeetingOneOut.xml", "c1=\"b", "c1=\"c");
		fails("PCommitment is invalid", POST, dir);
		fails("PCommitment is invalid", PRE, dir);
	}

	@Test
	public void openedBallotsMustBeTheRequestedOnes() throws Exception {
		String missing = copy();
		// Five passes, each removing the first remaining row for ballot 1, matched either as row
		// id 1 with p1 or by pid="1"; edit fails the test if a pass finds none.
		for (int i = 0; i < 5; i++) edit(missing, "MeetingTwoOut.xml", "\\s*<row id=\"1\" p1=[^>]*>|\\s*<row [^>]*pid=\"1\"[^>]*>", "");
		fails("Ballot id: 1 was requested, but was not opened.", POST, missing);
		fails("Number of Ballots requested to be opened differs from the number of ballots opened", PRE, missing);

		String other = copy();
		// Ballot 4 is requested instead of 1 while ballot 1 stays opened, so post names the
		// unrequested ballot 1 and pre names the unopened ballot 4.
		edit(other, "MeetingTwoIn.xml", "<row id=\"1\"/>", "<row id=\"4\"/>");
		fails("Ballot id:1 was not requested for audit, but was opened", POST, other, "pre");
		fails("Ballot id 4 was requested, but was not opened", PRE, other);
	}

	@Test
	public void editedD2OrD4Fails() throws Exception {
		String dir = copy();
		// "1 0" is still a valid permutation, so only the D commitment catches it.
		edit(dir, "MeetingTwoOut.xml", "d2=\"0 1\"", "d2=\"1 0\"");
		fails("DCommitment is invalid", POST, dir, "pre");
		fails("DCommitment is invalid", PRE, dir);

		dir = copy();
		edit(dir, "MeetingFourOut.xml", "d4=\"0 1\"", "d4=\"1 0\"");
		fails("DCommitment is invalid", POST, dir);
	}

	@Test
	public void partitionOrInstanceLeftOutFails() throws Exception {
		String dir = copy();
		// (?s) lets .*? span lines, and the lazy match stops at the first closing tag, so only
		// partition 1 goes.
		edit(dir, "MeetingTwoOut.xml", "(?s)\\s*<partition id=\"1\">.*?</partition>", "");
		fails("Number of partitions in MeetingTwoOut.xml is different than numberOfQuestions", POST, dir, "pre");
		fails("Number of partitions in MeetingTwoOut.xml is different than numberOfQuestions", PRE, dir);

		dir = copy();
		edit(dir, "MeetingTwoOut.xml", "(?s)\\s*<instance id=\"1\">.*?</instance>", "");
		fails("Number of instances in MeetingTwoOut.xml in partition 0 is different than numberOfDTables", POST, dir, "pre");
		fails("Number of instances in MeetingTwoOut.xml in partition 0 is different than numberOfDTables", PRE, dir);

		dir = copy();
		edit(dir, "MeetingFourOut.xml", "(?s)\\s*<partition id=\"1\">.*?</partition>", "");
		fails("Number of partitions in MeetingFourOut.xml is different than numberOfQuestions", POST, dir);
	}

	@Test
	public void permutationsThatDisagreeFail() throws Exception {
		// pre-election: ballot 1's d2 in partition 0, instance 0, row 4 changes, and its cl is
		// recomputed, so only d4 * d2 = p1^-1 * p2 fails
		String dir = copy();
		edit(dir, "MeetingTwoOut.xml", "d2=\"0 1\"", "d2=\"1 0\"");
		// cl is recomputed over these bytes with the same salt and constant, so the commitment
		// check still passes and only the permutation check can fail.
		byte[] m = { 0, 0, '4', '1', 1, 0 };
		String cl = java.util.Base64.getEncoder().encodeToString(
				Crypto.computeCommitment("ciIdWKRA2hnxo8Bk2rJ8CA==", "+SEPWY7jBxVwo57RiUxpgA==", m));
		// Replaces only row 4's cl, keeping the rest of the row as committed.
		edit(dir, "MeetingOneOut.xml", "<row id=\"4\" cl=\"[^\"]*\"", "<row id=\"4\" cl=\"" + cl + "\"");
		fails("Permutations does not match: pid:1 partitionID: 0", POST, dir, "pre");
		fails("Permutations does not match: pid:1 partitionID: 0", PRE, dir);

		// a LEFT row whose d3 is not d2 * p3
		dir = copy();
		// Changing d3 from 0 to 1 breaks d3 = d2 * p3 for that LEFT row.
		edit(dir, "MeetingThreeOut-Provisional-Manual.xml", "<row id=\"2\" d3=\"0\"/>", "<row id=\"2\" d3=\"1\"/>");
		fails("Permutations does not match: pid:2 partitionID: 0", POST, dir);

		// a result that is not d4 * d3 for a RIGHT row
		dir = copy();
		edit(dir, "MeetingThreeOut-Provisional-Manual.xml", "<row id=\"2\" r=\"1 2\"/>", "<row id=\"2\" r=\"2 1\"/>");
		fails("Permutations does not match: rid:2 partitionID: 1", POST, dir);
	}

	@Test
	public void wrongCodeOrWebSerialFails() throws Exception {
		String dir = copy();
		// A one-character change to the first code "8K" is enough to fail its code commitment.
		edit(dir, "MeetingThreeOutCodes-Provisional-Manual.xml", "code=\"8K\"", "code=\"8L\"");
		fails("Verification of code commitment failed for serial: 2 question: 0 symbol: 1", POST, dir);

		dir = copy();
		// Incrementing the web serial by one fails the serial's commitment.
		edit(dir, "MeetingThreeOutCodes-Provisional-Manual.xml", "webSerial=\"34744987\"", "webSerial=\"34744988\"");
		fails("Verification of commitment failed for serial: 2", POST, dir);
	}

	@Test
	public void ballotInNoListFails() throws Exception {
		String dir = copy();
		// With ballot 5 dropped from the spoiled list, it belongs to no list at all.
		edit(dir, "SpoiledBallotsPid.xml", "<row id=\"5\"/>", "");
		fails("Ballot id: 5 was not used for elections or audit and was not opened!", POST, dir);
	}

	@Test
	public void missingFileFails() throws Exception {
		String dir = copy();
		// Post needs MeetingFourIn; after MeetingTwoIn also goes, pre is expected to name
		// MeetingTwoIn even with both missing.
		Files.delete(Paths.get(dir + "MeetingFourIn.xml"));
		fails("Failed on reading MeetingFourIn.xml", POST, dir);
		Files.delete(Paths.get(dir + "MeetingTwoIn.xml"));
		fails("Failed on reading MeetingTwoIn.xml", PRE, dir);
	}
}
