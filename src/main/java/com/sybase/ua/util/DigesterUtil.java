package com.sybase.ua.util;

import java.io.File;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * Utility class for commons digester.
 * 
 * <p>
 * Example usage:
 * 
 * <pre>
 * <code>
 * Digester digester = DigesterUtil.initDigester(cfg.getDtdFile(), 
 * 	                                               cfg.getDTDPublicID(), 
 * 	                                               ruleset);
 * Object o = DigesterUtil.parse(digester, cfg.getConfigFile());
 * </code>
 * </pre>
 */
public class DigesterUtil {

    /**
     * Initializes a digester.
     * 
     * @param dtd
     *            dtd file
     * @param dtdPublicId
     *            public ID of the dtd file
     * @param ruleset
     *            digester rule set.
     * @return the initialized digester
     * @throws Exception
     */
    public static Digester initDigester(File dtd, String dtdPublicId, RuleSetBase ruleset)
	    throws Exception {
	// A null class loader leaves the digester's own default in place.
	return initDigester(dtd, dtdPublicId, ruleset, null);
    }

    /**
     * Initializes a digester.
     * 
     * @param dtd
     *            dtd file
     * @param dtdPublicId
     *            public ID of the dtd file
     * @param ruleset
     *            digester rule set.
     * @param classLoader
     *            class loader for the digester, or null for the default
     * @return the initialized digester
     * @throws Exception
     */
    public static Digester initDigester(File dtd, String dtdPublicId, RuleSetBase ruleset,
	    ClassLoader classLoader) throws Exception {
	Digester digester = new Digester();
	if (classLoader != null) {
	    digester.setClassLoader(classLoader);
	}
	// The rule set must be added before parsing, because the rules decide which objects are built.
	digester.addRuleSet(ruleset);
	String dtdUrl = dtd.toURL().toString();
	// Maps the DTD public ID to the local DTD file, so a document that declares this ID is
	// validated against that file.
	digester.register(dtdPublicId, dtdUrl);
	return digester;
    }

    /**
     * Parses a configuration file.
     * 
     * @param digester
     *            digester to parse with
     * @param xml
     *            xml file
     * 
     * @return the root object
     * @throws Exception
     */
    public static Object parse(Digester digester, File xml) throws Exception {
	Object rootObject = null;

	try {
	    rootObject = digester.parse(xml);
	} catch (Exception e) {
	    // Every parse failure, including I/O and SAX errors, is rewrapped with the cause kept.
	    throw new Exception("Failed to parse config.", e);
	}

	return rootObject;
    }

}
