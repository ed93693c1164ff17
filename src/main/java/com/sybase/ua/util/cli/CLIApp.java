/*
 * Contract for command-line programs: an implementation exposes its registered options and the
 * parsed command line, prints usage and runs, while the help constants name the flag pair that
 * CLIAppBase adds to every option set.
 */
package com.sybase.ua.util.cli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public interface CLIApp {
	
	public static final String PREFIX_CL_OPTION = "-";
	public static final String CL_OPTION_HELP = "help";
	public static final String CL_OPTION_HELP_SHORT = "H";
	public static final String CL_OPTION_DESC_HELP = "print help";

    public CommandLine getCommandLine();
    
    public Options getRegisteredOptions();
    
    /**
     * Print command line help/usage.
     */
    public void printHelp();
    
    
    /**
     * Run the application.
     */
    public void run();
}
