/*
 * Recomputes commitments and compares them with expected Base64 strings, and hashes files. Each
 * check builds a message byte array with makePMessage or makeDMessage, where parse turns a
 * space-separated permutation into bytes. It passes that message with a salt and a constant to
 * computeCommitment, Base64-encodes the 64-byte result and compares it with the expected text. The
 * two ciphers and the SHA-256 digest are static and shared by every call, and digest() leaves the
 * digest reset for the next computation.
 */
package auditor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	public static Cipher cipherNoPaddingNoKey = null;
	public static Cipher cipherPkcs5Padding = null;
	static MessageDigest sha = null;
	static {
		// If an algorithm is unavailable, the error is only printed and the field stays null, so
		// later commitment calls end in a NullPointerException.
		try {
			cipherPkcs5Padding = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipherNoPaddingNoKey  = Cipher.getInstance("AES/ECB/NoPadding");

			sha = MessageDigest.getInstance("SHA-256");
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

	}
	//////////////////////////////////////////////////////////////////////
	//  this method computes commitments from base64-encoded salt and constant
	public static byte[] computeCommitment(String slt, String c, byte[] m) throws Exception { 
		return computeCommitment(Base64.decode(slt), Base64.decode(c), m);
	}
	
	//////////////////////////////////////////////////////////////////////
	protected static byte[] computeCommitment(byte[] slt, byte[] c, byte[] m) throws Exception {

		
		// Step one: sak is the constant encrypted under the salt as an AES key, so the salt must
		// be 16, 24 or 32 bytes. With no padding, the constant must be a whole number of 16-byte
		// blocks, and sak has the constant's length.
		cipherNoPaddingNoKey.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(slt, "AES"));
		byte[] sak = cipherNoPaddingNoKey.doFinal(c);		
		
		sha.update(m, 0, m.length);
		sha.update(sak, 0, sak.length);
		// h1 = SHA-256(m || sak); digest() also resets the shared digest, so the second hash
		// starts empty.
		byte[] h1 = sha.digest();	
		
		//  next block for the commitment	
		cipherNoPaddingNoKey.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sak, "AES"));
		// sak is used as the key here, so the constant's length must itself be a valid AES key
		// length; h1 is 32 bytes, or two blocks, so h1c is 32 bytes too.
		byte[] h1c = cipherNoPaddingNoKey.doFinal(h1);	
	
		// H( m || h1c )
	
		sha.update(m, 0, m.length);
		sha.update(h1c, 0, h1c.length);
		byte[] h2 = sha.digest();
		
		// commitment = h1 || h2
		byte[] commitment = new byte[h1.length + h2.length];		
		// The result is always 64 bytes: h1 fills bytes 0 to 31 and h2 fills bytes 32 to 63.
		System.arraycopy(h1, 0, commitment, 0, h1.length);
		System.arraycopy(h2, 0, commitment, h1.length, h2.length);
		
		return commitment;             
	}
	
	//////////////////////////////////////////////////////////////////////
	// The public interface for checking PROW commitment 
	public static boolean checkProwCommitment(String slt, String permutation, int pid, String cmt, String c) {
		byte[] commitmentReconstructed = null;		
		try {
			// Any failure, such as a permutation token that is not a number or does not fit a
			// byte, or a bad key length, is printed and reported as a mismatch rather than thrown.
			commitmentReconstructed = Crypto.computeCommitment(Base64.decode(slt), Base64.decode(c), 
					makePMessage(Integer.toString(pid).getBytes(), parse(permutation)));
		} catch (Exception e) {
			e.printStackTrace();
			return (false);
		}
		
		// Exact string comparison, so the expected commitment must be in the same Base64 form the
		// encoder produces.
		if ((Base64.encode(commitmentReconstructed).compareTo(cmt))!=0 ){
			return (false);
		}				
		return (true);
		
	}


	//////////////////////////////////////////////////////////////////////
	//  makes  m for PROW commitments from: prid and perm
	protected static byte[] makePMessage(byte[] serial, byte[] p) {
		// Example: the bytes of "12" and p {3,0,1} give {'1','2',3,0,1}, with no separator between
		// the two parts.
		byte[] m = new byte[serial.length + p.length];  
		
		int pos = 0;
		System.arraycopy(serial, 0, m, pos, serial.length);		
		pos = serial.length;
		
		System.arraycopy(p, 0, m, pos, p.length);		
	    return m;
	}

        
	//////////////////////////////////////////////////////////////////////
	// The public interface for checking DROW commitment 
	public static boolean checkDrowCommitment(String slt, int prid, String perm, String cmt, int partitionID, int instanceID, int rowID, String c) throws Exception {
				byte[] commitmentReconstructed = null;
				
				try {
					// partitionID and instanceID go through Byte.parseByte, so values outside -128
					// to 127 throw; unlike the PROW check, failures are rethrown carrying only the
					// message.
					commitmentReconstructed= Crypto.computeCommitment(Base64.decode(slt), Base64.decode(c),
									makeDMessage(Byte.parseByte(Integer.toString(partitionID)), Byte.parseByte(Integer.toString(instanceID)), 
										Integer.toString(rowID).getBytes(), prid, parse(perm)));
				} catch(Exception e){
					e.printStackTrace();
					throw new Exception(e.getMessage());
				}
				
				if ((Base64.encode(commitmentReconstructed).compareTo(cmt))!=0 ){
					return false;
				}
				
				return true;
		
	}
	//////////////////////////////////////////////////////////////////////
	//  make m for DROW commitments      
	private static byte[] makeDMessage(byte partitionId, byte instanceId, byte[] rowId, int prid, byte[] perm) {
		// Layout: partition byte, instance byte, decimal digits of rowId, decimal digits of prid,
		// then permutation bytes. For example, partition 0, instance 2, row 15, prid 7 and perm
		// {1,0} give {0,2,'1','5','7',1,0}.
		byte[] d1ByteArray = (Integer.toString(prid)).getBytes();		
		byte[] m = new byte[2 + rowId.length + d1ByteArray.length + perm.length]; 
		
		m[0] = partitionId;
		m[1] = instanceId;
		
		int pos = 2;
		System.arraycopy(rowId, 0, m, pos, rowId.length);
		
		pos += rowId.length;
		System.arraycopy(d1ByteArray, 0, m, pos, d1ByteArray.length);
		
		pos += d1ByteArray.length;
		System.arraycopy(perm, 0, m, pos, perm.length);
	    return m;
		
	}
	//////////////////////////////////////////////////////////////////////
	protected static byte[] parse(String permutation) {
		// Splits on single spaces, so doubled or leading spaces produce an empty token and a
		// NumberFormatException; each value must fit a byte, from -128 to 127.
		String[] tokens = permutation.split(" ");
		byte[] ret = new byte[tokens.length];
		
		for(int i=0;i<tokens.length;i++){
			ret[i]=Byte.parseByte(tokens[i]);
		}
			
		return ret;
	}
	//////////////////////////////////////////////////////////////////////
	public static boolean checkSerialCommitment(String barcodeSerial, String chitSerial, String chitSerialSalt, String chitSerialCmt, String password1, String password1Salt, String password1Cmt, String password2, String password2Salt, String password2Cmt, String c) throws Exception {
		 byte[] reconstructedCommitment = null;
		 
		 try {
			// The message is the text barcodeSerial, a space and chitSerial, appended to itself;
			// for example, "A B" becomes the bytes of "A BA B".
			reconstructedCommitment = Crypto.computeCommitment(
						  chitSerialSalt, c,
						 (makePMessage((barcodeSerial + " " + chitSerial).getBytes(),
								 (barcodeSerial + " " + chitSerial).getBytes()))
						  );			
		 } catch(Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		 }
	
		if (((Base64.encode(reconstructedCommitment)).compareTo(chitSerialCmt))!=0){
			return false;
		}
		
		return true;
	}	
	
	//////////////////////////////////////////////////////////////////////
	public static boolean checkSerialCommitment(String barcodeSerial, String webSerial, String webSerialSalt, String webSerialCmt, String c) throws Exception {
		byte[] reconstructedCommitment = null;
		
		try {
			 // Here the message is just the bytes of barcodeSerial, a space and webSerial, with no
			 // doubling.
			 reconstructedCommitment = Crypto.computeCommitment(webSerialSalt, c, (barcodeSerial+" "+webSerial).getBytes());
		} catch(Exception e) {
			// A failure prints the inputs in the form of a call that can be rerun, then is
			// rethrown with only its message.
			System.out.println("_System.out.println(Crypto.computeCommitment(\""+webSerialSalt+"\",\""+c+"\", ("+barcodeSerial+" "+webSerial+ "\").getBytes());" );			
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		
		
		// On mismatch, the inputs are printed as a ready-to-run call, followed by the expected and
		// computed commitments, before the method returns false.
		if (((Base64.encode(reconstructedCommitment)).compareTo(webSerialCmt))!=0){
			System.out.println("[System.out.println(Crypto.computeCommitment(\""+webSerialSalt+"\",\""+c+"\", (\""+barcodeSerial+" "+webSerial+ "\").getBytes()));" );
			System.out.println("\tshould be: "+webSerialCmt);
			System.out.println("\tbut is: "+Base64.encode(reconstructedCommitment));
			return false;
		}
		return true;		
	}	

	////////////////
	// returns the hex-encoded digest of the file
	public static String calculateHash(String algorithm, String fileName)
	        throws Exception {
	    MessageDigest hash = MessageDigest.getInstance(algorithm);
	    
	    FileInputStream fis = new FileInputStream(fileName);
	    BufferedInputStream bis = new BufferedInputStream(fis);
	    // Reading through the DigestInputStream feeds every byte to hash, so the loop body is
	    // empty. Closing it also closes the buffered and file streams beneath.
	    try (DigestInputStream dis = new DigestInputStream(bis, hash)) {
	    	while (dis.read() != -1) ;
	    }
	    byte[] hashF = hash.digest();
		return byteArray2Hex(hashF);
	}

	/////////////////
	/*
	 * Converts a byte array to a string of hex digits
	 */
	private static String byteArray2Hex(byte[]hash) {
		
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			// Each byte becomes exactly two lower-case hex digits, so 10 gives "0a" and -1 gives
			// "ff", and the text is twice as long as the digest.
			formatter.format("%02x", b);
			}
		return (formatter.toString());
		}

}
