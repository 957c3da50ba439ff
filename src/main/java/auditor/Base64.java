/*
 * Package-private helpers that turn Base64 text into bytes and back for other auditor classes.
 */
package auditor;

// Base64 text of commitments, salts and the election constant. Hands on to the JDK's coder:
// standard alphabet, '=' padding, no line breaks.
public class Base64 {

	static byte[] decode(String s) {
		// Malformed text or bad padding makes the JDK decoder throw IllegalArgumentException.
		return java.util.Base64.getDecoder().decode(s);
	}

	static String encode(byte[] b) {
		return java.util.Base64.getEncoder().encodeToString(b);
	}
}
