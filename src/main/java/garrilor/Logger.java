package garrilor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * handles logging from all the different classes.
 */
public class Logger {

	/**
	 * Conditional copyright text.
	 */
	public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
	/**
	 * The SCCSID of this file.
	 */
	public static final String SCCSID = "@(#) MQMBID sn=p943-L250527 su=3286f0178bfaeefc2576a05e2d9645e2be0cc8ed pn=cmd/tools/com.ibm.mq.tools.ras/src/garrilor/Logger.java";

	/**
	 * Embedded copyright.
	 */
	public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " + "63H9336 " + "(c) Copyright IBM Corp. 2005, 2017. "
			+ "All Rights Reserved. " + "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.";

	// members
	private static Logger the_logger = null;
	private FileOutputStream out; // declare a file output object
	private PrintStream ps = null; // declare a print stream object
	/**
	 * Lines logged before setFile are buffered here, then written to console.log in order and
	 * cleared.
	 */
	private List<String> store;
	private boolean verboseMode; // whether we're running in verbose mode
	private StringWriter sw; // String Writer for exceptions
	private PrintWriter pw; // Print Writer for exceptions
	private CS cs;
	/**
	 * This is the length of the last progress line on the console, used to blank out longer
	 * leftovers when the line is overwritten.
	 */
	private int lastMessageLength;
	private LogState currentLoggingState;

	/**
	 * Normal prints whole lines. Progress overwrites one line with carriage returns. ErrorReport
	 * prints one "error: " line and then goes back to Progress.
	 */
	private enum LogState {
		LogStateNormal, LogStateProgress, LogStateErrorReport
	};

	/**
	 * Tests whether this JVM is running on an appliance
	 * 
	 * @return true if running on an MQ appliance
	 */
	public boolean isMQAppliance() {
		return cs.isMQAppliance();
	}

	public void enableOverwriteState() {
		currentLoggingState = LogState.LogStateProgress;
	}

	public void disableOverwriteState() {
		// Leaving Progress always returns to Normal. The newline is printed only if a progress line
		// is actually on screen.
		if (currentLoggingState == LogState.LogStateProgress) {
			currentLoggingState = LogState.LogStateNormal;
			if (lastMessageLength > 0) {
				lastMessageLength = 0;
				System.out.print("\n");
			}
		}
	}

	public void enableErrorReportState() {
		// Error-report state is entered only from Progress; in Normal state errors print as plain
		// lines.
		if (currentLoggingState == LogState.LogStateProgress) {
			disableOverwriteState();
			currentLoggingState = LogState.LogStateErrorReport;
		}
	}

	/**
	 * 
	 * @return whether the program is running in verbose mode
	 */
	public boolean isVerboseMode() {
		return verboseMode;
	}

	public void setVerboseMode() {
		verboseMode = true;
		// This notice is logged at level 'N', so it is recorded even though verbose mode was only
		// just set.
		log("", "running in verbose mode ", 'N');
	}

	/**
	 * Constructor.
	 */
	public Logger() throws IOException {
		out = null;
		verboseMode = false;
		store = new ArrayList<String>();
		sw = new StringWriter();
		pw = new PrintWriter(sw);
		cs = new CS();

		currentLoggingState = LogState.LogStateNormal;
		lastMessageLength = 0;

		// Only the first Logger built becomes the shared instance; later ones are not returned by
		// getInstanceOf. Before any is built, getInstanceOf returns null.
		if (the_logger == null) {
			the_logger = this; // set once
		}
	}

	public static Logger getInstanceOf() {
		return the_logger;
	}

	/**
	 * Sets the file writer to write console.log a log file equivalent of
	 * terminal output, and writes out any messages stored so far.
	 * 
	 * @param path
	 *            to write log file to.
	 * @throws Exception
	 *             If path is not found.
	 */
	public void setFile(String path) throws Exception {
		// Any existing console.log is overwritten, not appended to. Calling setFile again replaces
		// the stream without closing the old one.
		out = new FileOutputStream(path + File.separator + "console.log");
		ps = new PrintStream(out);

		for (Iterator<String> i = store.iterator(); i.hasNext();) {
			ps.println(i.next());
			ps.flush();
		}

		store.clear();
	}

	/**
	 * Writes log level and message out.
	 * 
	 * @param className
	 *            that the logger method has been called from.
	 * @param logString
	 *            to output.
	 * @param logLevel
	 *            verbose level of log message.
	 * @param special
	 *            if true then output to terminal.
	 * @param mqAppliancePrintOverride
	 *            override to force printing on an MQ appliance
	 */
	public void log(String className, String logString, char logLevel, boolean special, boolean mqAppliancePrintOverride) {

		boolean printMessage = false;

		// Level 'V' is written only in verbose mode; every other level is always written.
		if (logLevel == 'V' && isVerboseMode()) {
			printMessage = true;
		} else if (logLevel != 'V') {
			printMessage = true;
		}

		if (printMessage) {
			String formattedLogString = null;
			String date = getDate();

			// Buffered lines and direct writes both use four spaces before a class name.
			if ((ps == null) && (store != null)) {
				if (className.length() > 0) {
					formattedLogString = date + ":    " + className + ":" + logString;
				} else {
					formattedLogString = date + ":    " + logString;
				}
				store.add(formattedLogString);
			} else {
				ps.print(date + ":    ");
				if (className.length() > 0) {
					ps.print(className + ":");
				}
				ps.println(logString);
				ps.flush();
			}

			if (special) {
				// On an MQ appliance, console output appears only when the override is set.
				// Log-file output is not affected.
				if (isMQAppliance() == false || (mqAppliancePrintOverride && isMQAppliance())) {
					switch (currentLoggingState) {
					case LogStateNormal:
						System.out.println(logString);
						break;
					case LogStateProgress:
						int logStringLength = logString.length();
						System.out.print("\r");
						System.out.print(logString);

						if (lastMessageLength > 0) {
							// For example, "Copying 100 files" (17 chars) followed by "Done" (4)
							// prints 13 spaces to clear the old text.
							int extraToErase = lastMessageLength - logStringLength;

							if (extraToErase > 0) {
								for (int i = 0; i < extraToErase; i++) {
									System.out.print(' ');
								}
							}
						}
						lastMessageLength = logStringLength;
						break;
					case LogStateErrorReport:
						System.out.println("error: " + logString);
						// enableOverwriteState sets Progress unconditionally, so the next special
						// message overwrites the line after the error.
						enableOverwriteState();
						break;
					}
				}
			}
		}
	}

	/**
	 * outputs message.
	 * 
	 * @param className
	 *            class that log has been called from.
	 * @param logString
	 *            message to output
	 * @param logLevel
	 *            verbose level of this instance.
	 * @param special
	 *            if true then output to terminal.
	 */
	public void log(String className, String logString, char logLevel, boolean special) {
		// The special flag is also used as the appliance override, so terminal messages print on
		// appliances through this overload.
		log(className, logString, logLevel, special, special);
	}

	/**
	 * outputs message.
	 * 
	 * @param className
	 *            class that log has been called from.
	 * @param logString
	 *            message to output
	 * @param logLevel
	 *            verbose level of this instance.
	 */
	public void log(String className, String logString, char logLevel) {
		log(className, logString, logLevel, false);
	}

	/**
	 * outputs message.
	 * 
	 * @param logString
	 *            message to output
	 * @param special
	 *            if true then output to terminal.
	 */
	public void log(String logString, boolean special) {
		log("", logString, 'N', special);
	}

	/**
	 * outputs message.
	 * 
	 * @param logString
	 *            message to output
	 * @param special
	 *            if true then output to terminal.
	 * @param mqAppliancePrintOverride
	 *            override to force printing on an MQ appliance
	 */
	public void log(String logString, boolean special, boolean mqAppliancePrintOverride) {
		log("", logString, 'N', special, mqAppliancePrintOverride);
	}

	/**
	 * outputs normal level message.
	 * 
	 * @param logString
	 *            message to output
	 */
	public void log(String logString) {
		log(logString, false);
	}

	/**
	 * Used to log exceptions gets the stack trace of the exception and outputs
	 * it as a log message with the passed in string.
	 * 
	 * @param logString
	 *            message to output
	 * @param exception
	 *            to be printed
	 */
	public void log(String logString, Exception exception) {
		// The trace is collected in the shared StringWriter, so this method is not safe to call
		// from several threads at once.
		exception.printStackTrace(pw);

		enableErrorReportState();
		// Exception messages always go to the terminal as well.
		log("", logString.concat(sw.toString()), 'N', true);
		StringBuffer sb = sw.getBuffer(); // flush the StringWriter
		// The buffer is cleared so the next exception does not repeat this trace.
		sb.setLength(0);
	}

	/**
	 * outputs message.
	 * 
	 * @param className
	 *            class that log has been called from.
	 * @param logString
	 *            message to output
	 * @param special
	 *            if true then output to terminal.
	 */
	public void log(String className, String logString, boolean special) {
		log(className, logString, 'N', special);
	}

	/**
	 * outputs normal level message.
	 * 
	 * @param className
	 *            class that log has been called from.
	 * @param logString
	 *            message to output
	 */
	public void log(String className, String logString) {
		log(className, logString, false);
	}

	/**
	 * closes the printstream.
	 * 
	 * @throws Exception
	 *             if the file stream has not been opened.
	 */
	public void close() throws Exception {
		if (ps != null) // if file has been opened, close it
		{
			ps.close(); // close stream
			ps = null;
			out = null;
		} else {
			// Calling close twice, or before setFile, throws.
			throw new Exception("ERROR: console file has not been opened"); //$NON-NLS-1$
		}
	}

	/**
	 * Gets current time.
	 * 
	 * @return String that represents the current time.
	 */
	public String getDate() {
		Date date = new Date();
		return date.toString();
	}
}
