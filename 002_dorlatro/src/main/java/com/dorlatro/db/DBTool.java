/*
 * Command-line driver for database maintenance: a concrete subclass supplies create and update
 * operations for a local and a remote database, and cliMain picks one of the four. cliMain parses
 * the options built by getCmdLineOptions, checks that the log4j and application properties files
 * exist, configures log4j, loads the application properties and hands them to the chosen
 * operation. Parse errors and missing files are reported on standard output before log4j is
 * configured; later problems are written to the log.
 */
package com.dorlatro.db;

import com.dorlatro.config.PersistentProperties;

import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DBTool {
	
	private static Logger logger = LoggerFactory.getLogger(DBTool.class);	

	
	public static final String ACTION_CREATE = "create";

	public static final String ACTION_UPDATE = "update";
	

	public static final String MODE_LOCAL = "local";
	

	public static final String MODE_REMOTE = "remote";


	/**
	 * Default paths are relative to the process working directory, because they are passed
	 * unchanged to File and PropertyConfigurator.
	 */
	public static final String LOGCFG_DEFAULT = "etc/log4j.properties";

	
	public static final String APPCFG_DEFAULT = "etc/app.properties";

	
	/**
	 * Used when -mode or -action is omitted, so a bare invocation creates the remote database.
	 */
	public static final String MODE_DEFAULT = MODE_REMOTE;
	
	
	public static final String ACTION_DEFAULT = ACTION_CREATE;
	
	
	public static final String LOGCFG_OPTION = "logcfg";
	

	public static final String APPCFG_OPTION = "appcfg";
	

	public static final String MODE_OPTION = "mode";


	public static final String ACTION_OPTION = "action";
	
	
	/**
	 * Creates the remote DB
	 */
	public abstract void createRemoteDb(Properties app);
	
	
	/**
	 * Creates the local DB
	 */
	public abstract void createLocalDb(Properties app);
	
	
	/**
	 * Updates the remote DB
	 */
	public abstract void updateRemoteDb(Properties app);

	
	/**
	 * Updates the local DB
	 */
	public abstract void updateLocalDb(Properties app);


	/**
	 * Return the supported command line options
	 */
	public Options getCmdLineOptions() {
		// Each option takes one argument. A new Options set is built on every call, so cliMain can
		// call this again to print the usage text.
		Option logcfgOption = Option.builder(LOGCFG_OPTION)
			.hasArg()
			.argName("properties file")
			.desc("Log4j properties file")
			.build();
		Option appcfgOption = Option.builder(APPCFG_OPTION)
			.hasArg()
			.argName("properties file")
			.desc("Appliaction properties file")
			.build();
		Option modeOption = Option.builder(MODE_OPTION)
			.hasArg()
			.argName(MODE_LOCAL+"|"+MODE_REMOTE)
			.desc("DB connection mode, one of: "+MODE_LOCAL+" or "+MODE_REMOTE)
			.build();
		Option actionOption = Option.builder(ACTION_OPTION)
			.hasArg()
			.argName(ACTION_CREATE+"|"+ACTION_UPDATE)
			.desc("Action to perform, one of: craete or update")
			.build();
				
		Options o = new Options();
		o.addOption(logcfgOption);
		o.addOption(appcfgOption);
		o.addOption(modeOption);
		o.addOption(actionOption);
		return o;
	}

	
	
	public void cliMain(String[] cmdLineArgs) {

		CommandLineParser cmdLineParser = new DefaultParser();
		CommandLine cmdLine = null;
		try {
			// An unknown option, or a known one without its argument, raises ParseException; the
			// handler ends with System.exit, so cmdLine is never used while null.
			cmdLine = cmdLineParser.parse(getCmdLineOptions(), cmdLineArgs);
		}
		catch (ParseException e) {
			System.out.println("Cannot parse command line arguments: "+e.getMessage());
			System.out.println("======");
			HelpFormatter hf = new HelpFormatter();
			hf.printUsage(new PrintWriter(System.out, true), 80, DBTool.class.getName(), getCmdLineOptions());
			System.exit(-1);
		}
		
		// Logging is not configured yet, so this check and the next one can only report to
		// standard output.
		String logPropertiesFileName = LOGCFG_DEFAULT;
		if (cmdLine.hasOption(LOGCFG_OPTION))
			logPropertiesFileName = cmdLine.getOptionValue(LOGCFG_OPTION); 
		File f = new File(logPropertiesFileName);
		if (!f.exists()) {
			String msg = "Missing log4j properties file: "+logPropertiesFileName;
			System.out.println(msg);
			System.exit(-1);
		}
		System.out.println("Using log properties file: "+logPropertiesFileName);
		
		String appPropertiesFileName = APPCFG_DEFAULT;
		if (cmdLine.hasOption(APPCFG_OPTION))
			appPropertiesFileName = cmdLine.getOptionValue(APPCFG_OPTION); 
		f = new File(appPropertiesFileName);
		if (!f.exists()) {
			String msg = "Missing application properties file: "+appPropertiesFileName;
			System.out.println(msg);
			System.exit(-1);
		}
		System.out.println("Using application properties file: "+appPropertiesFileName);
		
		// Mode and action are not validated here; unknown values reach the dispatch below and are
		// only logged as errors there.
		String mode = MODE_DEFAULT;
		if (cmdLine.hasOption(MODE_OPTION))
			mode = cmdLine.getOptionValue(MODE_OPTION);
		
		String action = ACTION_DEFAULT;
		if (cmdLine.hasOption(ACTION_OPTION))
			action = cmdLine.getOptionValue(ACTION_OPTION);
		
		// Runs only after both files were found; from here on, messages go through log4j.
		PropertyConfigurator.configure(logPropertiesFileName);
		logger.info("START - DB Tool");
		logger.info("Log properties file: "+logPropertiesFileName);
		logger.info("Application properties file: "+appPropertiesFileName);
		logger.info("Mode: "+mode);
		logger.info("Action: "+action);
		try 
		{
			// A failure to load the properties ends up in the catch below, as does any Throwable
			// thrown by the four operations.
			Properties p = new PersistentProperties(appPropertiesFileName);
			logger.info("Application configuration: "+p);
			
			// compareTo returning 0 means exact, case-sensitive equality, so a value like "Local"
			// matches neither mode.
			if (MODE_REMOTE.compareTo(mode) == 0) {
				if (ACTION_CREATE.compareTo(action) == 0) {
					logger.info("Creating remote DB ...");
					createRemoteDb(p);
					logger.info("Done");
				}
				else if (ACTION_UPDATE.compareTo(action) == 0) {
					logger.info("Update remote DB ...");
					updateRemoteDb(p);
					logger.info("Done");
				}
				else {
					// An unsupported action or mode is logged, but cliMain still returns normally
					// instead of exiting with -1.
					logger.error("Unsupported action: "+action);
				}
			}
			else if (MODE_LOCAL.compareTo(mode) == 0) {
				if (ACTION_CREATE.compareTo(action) == 0) {
					logger.info("Create local DB ...");
					createLocalDb(p);
					logger.info("Done");
				}
				else if (ACTION_UPDATE.compareTo(action) == 0) {
					logger.info("Updating local DB ...");
					updateLocalDb(p);
					logger.info("Done");
				}
				else {
					logger.error("Unsupported action: "+action);
				}
			}
			else {
				logger.error("Unsupported mode: "+mode);
			}
		}
		catch (Throwable t) {
			// Log4j is shut down before System.exit so buffered appenders are flushed; this path
			// never logs the END message.
			logger.error("Unexpected", t);
			LogManager.shutdown();
			System.exit(-1);
		}
		logger.info("END - DB Tool");
		// The normal path also shuts log4j down, so appenders are flushed before control returns
		// to the caller.
		LogManager.shutdown();
	}
}
