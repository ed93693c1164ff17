package com.sybase.ua.services.security.tool;

import com.sybase.ua.util.StringUtil;
import com.sybase.ua.util.cli.CLIAppBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.Key;
import java.util.Arrays;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * PasswordEncrypt executes one of the following functions depending on the command-line options:
 *  
 * <p>
 * <ul>
 * <li>Print help 
 * <li>Encrypt clear text
 * </ul>
 */
public class PasswordEncrypt extends CLIAppBase implements EncryptionAlgorithm {
    
    public static final String USAGE = "[-help] [-algorithm <algorithm_name>] [-provider <cipher_provider_class>] [-text <clear_text>]";
    
    // cipher (algorithm) to be used for encrypting
    public static final String CL_OPTION_CIPHER = "algorithm";
    public static final String CL_OPTION_CIPHER_DESC = "encryption algorithm, optional. Default value: DES. Supported algorithms: " + StringUtil.join(EncryptionAlgorithm.SUPPORTED_ALGORITHMS, ", "); 
    public static final String CL_OPTION_PROVIDER_CLASS = "provider";
    public static final String CL_OPTION_PROVIDER_CLASS_DESC = "cipher provider class, optional. Default DES provider: Sun JCE. Default RSA provider: Sun JCE"; 
	
    // The clear text to be encrypted
    public static final String CL_OPTION_TEXT = "text";
    public static final String CL_OPTION_TEXT_DESC = "clear text, required."; 
    private final EncryptionKeyManager encryptionKeyManager = EncryptionKeyManager.getInstance(); 
    private final KeyCrypt keyCrypt = new KeyCrypt();
    
    public static void main(String[] args) {

        // use the default log4j configuration
        BasicConfigurator.configure();

        // set the default log level
        Logger.getRootLogger().setLevel(Level.WARN);
        PasswordEncrypt pe = new PasswordEncrypt(args);
        pe.run();
    }

    /**
     * Constructor.
     * 
     * @param args arguments passed to the main() function.
     */
    public PasswordEncrypt(String[] args) {
    	super(args); 
    }
    
    /**
     * Encrypts clear text using the specified algorithm and its stored key.
     *  
     * @param plainText clear text expressed as char array.
     * 
     * @param algorithm encryption algorithm, DES or RSA.
     * 
     * @param providerClass the encryption provider implementation class name.
     * 
     * @return encrypted text expressed as char array of the Base64 encoding of the encrypted array. 
     * Input must be a valid algorithm or exceptions will be generated. 
     */
    public char[] encrypt(char[] plainText, String algorithm, String providerClass) throws Exception {
    	// The stored key is itself encrypted; keyCrypt.decrypt turns it into the Base64 key
    	// material that the key factories parse.
    	String encodedKey = encryptionKeyManager.getEncryptionKey(algorithm); 
    	Key key = null;
    	// Algorithm names match case-insensitively. RSA encrypts with the stored public key and
    	// DES with the stored DES key.
    	if (algorithm.equalsIgnoreCase("RSA")) {
    		KeyPairFactory keypairFactory = new KeyPairFactory(algorithm, providerClass);
    		key = keypairFactory.generatePublicKeyFromBase64(keyCrypt.decrypt(encodedKey)); 
    	} else if (algorithm.equalsIgnoreCase("DES")) {    	 
    		DESKeyFactory keyFactory = new DESKeyFactory(algorithm, providerClass);
    		key = keyFactory.generateKeyFromBase64(keyCrypt.decrypt(encodedKey));
    	} else {
    		throw new Exception("Unsupported encrytion algorithm: " + algorithm);  
    	}
    	// The cipher must be initialised with the key before encryptAsBase64 is called.
    	CipherTool cipherTool = new CipherTool(algorithm, providerClass, key); 
    	cipherTool.init();
    	return cipherTool.encryptAsBase64(plainText); 
    }

	/**
	 *  Read a line of text from the input stream, blocking if necessary. 
	 *  The line is terminated by a line feed, a carriage return followed by a line feed, or the end of the stream. 
	 *  A carriage return not followed by a line feed is kept in the returned array. 
	 *  The char array returned MUST be cleaned after use to prevent security breach.
	 *  @param in input stream.
	 *  @param echoMsg string to be displayed in console or IDE.
	 *  @return the line read from the input stream as a char array, or null if nothing was read. 
	 */
	public char[] getPassword(InputStream in, String echoMsg) throws IOException {
        
	    // lineBuffer tracks the buffer being replaced when the line grows, so its characters can
	    // be overwritten after they are copied.
	    char[] lineBuffer;
	    char[] buf;
	    buf = lineBuffer = new char[128];

	    int room = buf.length;
	    int offset = 0;
	    int c;
        
	    MaskingThread maskingthread = new MaskingThread(echoMsg);
	    Thread thread = new Thread(maskingthread);
	    // Daemon, so a masking thread that is still running does not keep the JVM alive.
	    thread.setDaemon(true);
	    thread.start();
	    char[] ret;

	    loop:
	    while (true) {
	    	switch (c = in.read()) {
	        case -1:
	        case '\n':
	            break loop;
	
	        case '\r':
	            // One character of lookahead decides whether the carriage return ends the line.
	            // Any other character is pushed back and read on the next pass.
	            int c2 = in.read();
	            if ((c2 == '\n') || (c2 == -1)) break loop;

	            if (!(in instanceof PushbackInputStream)) {
	                in = new PushbackInputStream(in);
	            }
	            ((PushbackInputStream)in).unread(c2);
	            // fall through: the lone carriage return is stored
	
	        default:
	            // The buffer grows by 128 characters when full. room is one less than the free
	            // space because the current character takes a slot: at offset 128 the new buffer
	            // holds 256 and room becomes 127. The old buffer is overwritten with spaces so no
	            // copy of the input lingers.
	            if (--room < 0) {
	                buf = new char[offset + 128];
	                room = buf.length - offset - 1;
	                System.arraycopy(lineBuffer, 0, buf, 0, offset);
	                Arrays.fill(lineBuffer, ' ');
	                lineBuffer = buf;
	            }
	            buf[offset++] = (char) c;
	            break;
	        }
	    }

	    maskingthread.stopMasking();
	    // An empty line or an immediate end of stream yields null, which doRun reports as an entry
	    // failure.
	    if (offset == 0) {
	        return null;
	    }
	    
	    // Return an exact-length copy and blank the working buffer.
	    ret = new char[offset];
  
	    System.arraycopy(buf, 0, ret, 0, offset);
	    Arrays.fill(buf, ' ');
	        
        return ret;
    }
	
	
	/* (non-Javadoc)
	 * @see com.sybase.ua.util.cli.CLIAppBase#printHelp()
	 */
    public void printHelp() {
    	if (super.getRegisteredOptions() != null) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp( " ", this.getRegisteredOptions() );         
    	}
    }
      
    @Override
    /**
     * Registers valid command line options.
     */
    protected Options doRegisterCLOptions() { 
        Options clOptions = new Options();
        clOptions.addOption(CL_OPTION_CIPHER, true, CL_OPTION_CIPHER_DESC);
        clOptions.addOption(CL_OPTION_PROVIDER_CLASS, true, CL_OPTION_PROVIDER_CLASS_DESC);
        clOptions.addOption(CL_OPTION_TEXT, true, CL_OPTION_TEXT_DESC);        
    	return clOptions; 
    }
      
    @Override
	/**
	 * Executes the functions based on the command-line args parsed earlier.
	 */
    protected void doRun() {
    	String cipher = commandLine.getOptionValue(CL_OPTION_CIPHER);
    	// A blank or missing algorithm falls back to DES. Each known algorithm gets its own
    	// default provider, while an unknown one keeps whatever was given.
    	if (cipher == null || cipher.trim().equals("")) {
    		cipher = "DES";
    	} 
    	String provider = commandLine.getOptionValue(CL_OPTION_PROVIDER_CLASS); 
    	if (cipher.equalsIgnoreCase("RSA")) {
    		if (provider == null || provider.trim().equals("")) {
    			provider = "org.bouncycastle.jce.provider.BouncyCastleProvider"; 
    		}
    	} else if (cipher.equalsIgnoreCase("DES")) {
    		if (provider == null || provider.trim().equals("")) {
    			provider = "com.sun.crypto.provider.SunJCE"; 
    		}
    	}
    	String text = commandLine.getOptionValue(CL_OPTION_TEXT);  
        // Without -text, the value is read from standard input behind the masking prompt.
        if (text == null) {
        	char[] hiddenText;
			try {
				hiddenText = this.getPassword(System.in, "Password: "); 
			} catch (IOException ex) {
				System.err.println("Password entry failure.");
				return; 	
			}
			if (hiddenText == null) {
				System.err.println("Password entry failure.");
				return;
			}
			text = new String(hiddenText);
        }
    	// Failures are reported on standard error instead of being thrown, so the tool prints
    	// either the encrypted text or an error message.
    	if (cipher.equalsIgnoreCase("RSA")) { 
    		try {
    			System.out.println(new String(this.encrypt(text.toCharArray(), "RSA", provider)));
        	} catch (ClassNotFoundException e) {    			
    			System.err.println("Cipher provider class not found: " + e.getMessage());
    		} catch (Exception e) {    			
    			System.err.println("Failed to encrypt text with algorithm " + cipher + "; " + e.getMessage());
        	} 
    		return; 
    	} else if (cipher.equalsIgnoreCase("DES")) {
    		try {
    			System.out.println(new String(this.encrypt(text.toCharArray(), "DES", provider))); 
        	} catch (Exception e) {   
    			System.err.println("Failed to encyrpt text with algorithm " + cipher + "; " + e.getMessage());
        	} 
    		return; 
    	} else {
    		// unsupported algorithm has to handle specially 
     		System.err.println("Algorithm not supported: " + cipher + ". Currently supported algorithms: " + StringUtil.join(EncryptionAlgorithm.SUPPORTED_ALGORITHMS, ", "));
     		return; 
    	} 
    }    	
}
