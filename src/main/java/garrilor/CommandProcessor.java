package garrilor;

import java.io.File;
import java.util.Map;

/**
 * Run commands.
 */
public class CommandProcessor {

	/**
	 * Conditional copyright text.
	 */
	public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2024";
	/**
	 * The SCCSID of this file.
	 */
	public static final String SCCSID = "@(#) MQMBID sn=p943-L250527 su=3286f0178bfaeefc2576a05e2d9645e2be0cc8ed pn=cmd/tools/com.ibm.mq.tools.ras/src/garrilor/CommandProcessor.java";

	/**
	 * Embedded copyright.
	 */
	public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " + "63H9336 " + "(c) Copyright IBM Corp. 2005, 2024. "
			+ "All Rights Reserved. " + "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.";

	private String OS_NAME;
	private String ISupportSanitizer;
	private boolean demoMode;
	private Registry reg;
	private Logger logger;

	/**
	 * Initialise all variables needed.
	 *
	 * @param zipFolder
	 *            Zipper object.
	 * @param demoMode
	 *            True if running in demo mode.
	 * @param os
	 *            Operating system being used.
	 * @param logger
	 *            logger object.
	 * @param reg
	 *            registry object.
	 */
	private void init(Zipper zipFolder, boolean demoMode, String os, Logger logger, Registry reg) {
		OS_NAME = os;
		this.demoMode = demoMode;
		this.logger = logger;
		this.reg = reg;
		ISupportSanitizer = System.getProperty("AMQ_I_SUPPORT_SANITIZER");
	}

	/**
	 * Constructor for the class.
	 *
	 * @param zipFolder
	 *            Zipper object.
	 * @param demoMode
	 *            True if running in demo mode.
	 * @param os
	 *            Operating system being used.
	 * @param logger
	 *            logger object.
	 * @param reg
	 *            registry object.
	 */
	public CommandProcessor(Zipper zipFolder, boolean demoMode, String os, Logger logger, Registry reg) {
		init(zipFolder, demoMode, os, logger, reg);
	}

	/**
	 * Runs passed command.
	 *
	 * @param cmd
	 *            command to run.
	 * @param timeout
	 *            timeout for command.
	 * @param toDir
	 *            directory to change to before running command.
	 * @param isMqProgram
	 *            true if MQ program (will not unset LD_PRELOAD)
	 * @param path
	 *            PATH to set for the command, if not empty.
	 * @throws Exception
	 *             if something goes wrong.
	 */
	private synchronized void runCommand(final String cmd, int timeout, String toDir, boolean isMqProgram, String path) throws Exception {
		// The message is logged before the process starts, so a hang or a failure to start still
		// leaves a record of the command.
		String msg = "Executing: '" + cmd;

		if (timeout > 0) {
			msg = msg + "' with a timeout of " + timeout;
		} else {
			msg = msg + "' with an indefinite timeout!";
		}

		logger.log(msg);

		ProcessBuilder pb = null;

		// OS_NAME must be exactly "Windows" or "OS/400" to pick those shells; any other value,
		// including a misspelling, falls through to /bin/sh.
		if ((OS_NAME.equals("Windows"))) {
			pb = new ProcessBuilder("cmd", "/C", cmd);
		} else {
			if (OS_NAME.equals("OS/400")) {
				pb = new ProcessBuilder("/bin/qsh", "-c", cmd);
			} else {
				pb = new ProcessBuilder("/bin/sh", "-c", cmd);
				// LD_PRELOAD is removed only when the sanitizer property is set and the command is
				// not an MQ program, so MQ programs keep the preloaded library and other tools
				// start without it.
				if (ISupportSanitizer != null && !isMqProgram) {
					Map<String, String> env = pb.environment();
					logger.log("Unsetting LD_PRELOAD before invoking non-MQ program");
					env.remove("LD_PRELOAD");
				}
			}
		}

		// Null and "" both mean keep the inherited PATH; run(cmd, timeout, isMqProgram) passes ""
		// for this reason.
		if (path != null && 0 != path.length()) {
			Map<String, String> env = pb.environment();

			logger.log("Setting PATH temporarily to " + path + " for " + cmd);
			env.remove("PATH");
			env.put("PATH", path);
		}

		if (toDir != null && 0 != toDir.length()) {
			boolean chdir = true;

			// toDir is always resolved under the work directory, never against the current
			// directory, and is created when missing. If it cannot be made, or names a file, the
			// command still runs in the default directory.
			String prefix = Zipper.WORK_DIRECTORY_NAME;

			File dir = new File(prefix + File.separator + toDir);

			if (!dir.exists()) {
				if (dir.mkdirs() == false) {
					logger.log("Failed to create directory " + toDir + ", using default working directory");
					chdir = false;
				}
			} else {
				if (!dir.isDirectory()) {
					logger.log(prefix + File.separator + toDir + " exists but is not a directory, using default working directory");
					chdir = false;
				}
			}

			if (chdir) {
				pb.directory(dir);
			}
		}

		// Output that the command does not redirect itself is read by nothing here, so it goes to
		// the null device; a full pipe would otherwise stop the command.
		File nullDevice = new File(OS_NAME.equals("Windows") ? "NUL" : "/dev/null");
		pb.redirectOutput(nullDevice);
		pb.redirectError(nullDevice);

		Process p = pb.start();

		int count = 0;
		int totalCount = 0;
		// 99 stays the result if the timeout expires before the process ends. It is positive, so a
		// timed-out command is reported as failed.
		int exitValue = 99;

		if (timeout > 0) {
			// sleep for 100ms and loop..
			totalCount = timeout * 10; // 10 loops of 100ms per second of timeout
			while (count < totalCount) {
				try {
					exitValue = p.exitValue();
					// Setting count to totalCount ends the loop as soon as an exit value is read.
					count = totalCount; // bail out we got a value.
				} catch (IllegalThreadStateException ex) {
					// Not done yet, carry on.
					Thread.sleep(100);
					count++;
				}
			}
		} else {
			try {
				// Just wait for it to finish by itself
				exitValue = p.waitFor();
			} catch (InterruptedException ex) {
				logger.log("CommandProcessor", "cmd: '" + cmd + "' failed due to: " + ex.toString()); //$NON-NLS-1$
			}
		}

		// destroy runs on every path. After a timeout it kills a process that is still running;
		// after a normal exit it has nothing to stop.
		p.destroy();

		// Negative exit values are not treated as failure, only values above zero.
		if (exitValue > 0) {
			throw new Exception("ERROR: runCommand: process exitValue = " + exitValue); //$NON-NLS-1$
		}
	}

	/**
	 * Runs passed command.
	 *
	 * @param cmd
	 *            command to run.
	 * @param timeout
	 *            timeout for command.
	 * @param isMqProgram
	 *            true if MQ program (will not unset LD_PRELOAD)
	 */
	public synchronized void run(final String cmd, final int timeout, boolean isMqProgram) {
		run(cmd, timeout, "", isMqProgram, "");
	}

	/**
	 * Runs passed command, logging any failure.
	 *
	 * @param cmd
	 *            command to run.
	 * @param timeout
	 *            timeout for command.
	 * @param toDir
	 *            directory to change to before running command.
	 * @param isMqProgram
	 *            true if MQ program (will not unset LD_PRELOAD)
	 * @param path
	 *            PATH to set for the command, if not empty.
	 */
	public synchronized void run(final String cmd, final int timeout, String toDir, boolean isMqProgram, String path) {
		// In demo mode the command is only logged and never run.
		String cmdTmp = cmd;

		if (demoMode) {
			logger.log("run: " + cmdTmp); //$NON-NLS-1$
		} else {
			if ((OS_NAME.equals("Windows"))) {
				// On Windows the command becomes "cmd /C cmd /C ..." because runCommand also wraps
				// it in cmd /C.
				cmdTmp = "cmd /C " + cmdTmp; //$NON-NLS-1$
			}
			try {
				runCommand(cmdTmp, timeout, toDir, isMqProgram, path);
			} catch (Exception ex) {
				logger.log("    command " + cmdTmp); //$NON-NLS-1$
				logger.log("    failed with following message:"); //$NON-NLS-1$
				logger.log("    " + ex.getMessage()); //$NON-NLS-1$
			}
		}
	}
}
