/*
 * Skeleton for command-line programs: a subclass supplies its options through doRegisterCLOptions
 * and its work through doRun, and run parses the stored arguments with the commons-cli
 * BasicParser, then either prints usage or calls doRun. The parsed CommandLine is kept in a field
 * so doRun can read it through getCommandLine. The help flags -help and -H are added unless the
 * subclass already registered them.
 */
package com.sybase.ua.util.cli;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for 'CLI apps'.
 */
public abstract class CLIAppBase implements CLIApp {

    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Runs during field initialization, before the subclass constructor body and the subclass's
     * own field initializers, so doRegisterCLOptions must not rely on subclass state; it must also
     * return non-null, or the constructor fails on hasOption.
     */
    protected Options registeredOptions = doRegisterCLOptions();
    
    protected CommandLine commandLine;
    
    private final String[] args;
    
    public CLIAppBase(String[] args) {
        this.args = args;
        if (!registeredOptions.hasOption(CL_OPTION_HELP)) {
            registeredOptions.addOption(CL_OPTION_HELP, false, CL_OPTION_DESC_HELP);
        }
        if (!registeredOptions.hasOption(CL_OPTION_HELP_SHORT)) {
            registeredOptions.addOption(CL_OPTION_HELP_SHORT, false, CL_OPTION_DESC_HELP);
        }
    }
    
    
    public String[] getArgs() {
        return args;
    }

    
    public CommandLine getCommandLine() {
        return commandLine;
    }

    
    public Options getRegisteredOptions() {
        return registeredOptions;
    }

    
    /**
     * Log the incoming args at debug level.
     */
    public void printArgs() {
        if (args == null) {
            return; 
        }
        
        StringBuffer sb = new StringBuffer();
        for (String arg : args) {
            sb.append(arg).append(" ");
        }

        log.debug("Arguments: " + sb.toString());
    }

    
    /** 
     * Print command line help/usage.
     */
    public void printHelp() {
        if (getRegisteredOptions() != null) {
            HelpFormatter formatter = new HelpFormatter( );
            formatter.printHelp("java " + this.getClass().getName(), getRegisteredOptions());
        }
    }

    
    /**
     * Parse the arguments, then print help or run the application.
     */
    public void run() {
        CommandLineParser clParser = new BasicParser();
        try {
            // On a parse failure commandLine keeps its previous value (null on a first run), and
            // doRun is not reached.
            commandLine = clParser.parse(registeredOptions, args);
        } catch (ParseException pe) {
            log.error(pe.toString());
            printHelp();
            return;
        }

        // Help wins: if either flag is present, doRun is skipped entirely.
        if (commandLine.hasOption(CL_OPTION_HELP) || commandLine.hasOption(CL_OPTION_HELP_SHORT)) {
            printHelp();
        } else {
            doRun();
        }
    }
  
    
    /**
     * Register the command line options.
     */
    protected abstract Options doRegisterCLOptions();
    

    /**
     * Application logic, run once the command line has been parsed.
     */
    protected abstract void doRun();
}
