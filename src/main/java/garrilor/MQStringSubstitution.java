/*
 * Expands marker prefixes such as "MQ::" or "QML::" in a configuration line into real MQ and WLP
 * directories and, when a queue manager is given, into its name and paths. The directories are
 * read from the inherited registry once, at construction, so later registry changes are not seen.
 * processLine applies the replacements in a fixed order, and isMqProgram tests whether a command
 * refers to the MQ install or bin directory.
 */
package garrilor;

public class MQStringSubstitution extends StringSubstitution {

	/**
	 * Conditional copyright text.
	 */
	public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2010, 2016";
	/**
	 * The SCCSID of this file.
	 */
	public static final String SCCSID = "@(#) MQMBID sn=p943-L250527 su=3286f0178bfaeefc2576a05e2d9645e2be0cc8ed pn=cmd/tools/com.ibm.mq.tools.ras/src/garrilor/MQStringSubstitution.java";

	/**
	 * Embedded copyright.
	 */
	public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " + "63H9336 " + "(c) Copyright IBM Corp. 2010, 2016. "
			+ "All Rights Reserved. " + "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.";

	/**
	 * These marker prefixes are not final, and inside processLine the local variables qm and sqm
	 * hide the first two, which is why those two are reached through the class name.
	 */
	private static String qm = "QM::";
	private static String sqm = "SQM::";
	private static String qml = "QML::";
	private static String qmb = "QMB::";
	private static String qmd = "QMD::";
	private static String qme = "QME::";
	private static String qms = "QMS::";
	private static String mq = "MQ::";
	private static String mql = "MQL::";
	private static String mqd = "MQD::";
	private static String mqbin = "MQBIN::";
	private static String mqi = "MQI::";
	private static String wlp = "WLP::";
	private static String wlpd = "WLPD::";

	private String mqInstall = "";
	private String mqData = "";
	private String mqBin = "";
	private String wlpInstall = "";
	private String wlpData = "";

	public MQStringSubstitution(Registry reg) {
		super(reg);
		getMQDirs();
	}

	/**
	 * Must run after super(reg), because it reads the reg field set up by the superclass.
	 */
	private void getMQDirs() {
		mqInstall = reg.getInstall_directory();
		mqData = reg.getMqDirectory();
		mqBin = reg.getExe_directory();
		wlpInstall = reg.getWlpDirectory();
		wlpData = reg.getWlpDataDirectory();
	}

	public String processLine(String line, QM queueManager) {
		String newLine = line;

		// An empty line is returned as it is, with no logging and no environment check.
		if (!line.equalsIgnoreCase("")) {
			logger.log("MQStringSub", "Old Line: " + line);
			newLine = replace(line, mq, mqInstall);

			newLine = replace(newLine, mqd, mqData);
			newLine = replace(newLine, mqbin, mqBin);

			// The variable is checked for every non-empty line, even one with no "MQI::" marker.
			// If it is unset, the whole JVM exits with status 1 instead of the method returning.
			String mqInst = System.getenv("MQ_INSTALLATION_NAME");
			if (mqInst == null) {
				logger.log("Environment variable MQ_INSTALLATION_NAME has not been set.");
				logger.log("The crtmqenv command has failed to set MQ_INSTALLATION_NAME in the runmqras.sh / runmqras.bat script.");
				System.out.println("Exiting - can't continue with a NULL MQ_INSTALLATION_NAME environment variable");
				System.exit(1);
			}

			newLine = replace(newLine, mqi, mqInst);
			newLine = replace(newLine, wlp, wlpInstall);
			newLine = replace(newLine, wlpd, wlpData);

			if (queueManager != null) {
				String qm = makeNameSafe(queueManager.getName());
				String sqm = makeOutputSafe(queueManager.getMangledName());
				// SQM:: contains QM::, so it must be replaced first
				newLine = replace(newLine, MQStringSubstitution.sqm, sqm);
				newLine = replace(newLine, qml, queueManager.getLogpath());
				newLine = replace(newLine, qmb, queueManager.getBackupLogpath());
				newLine = replace(newLine, qmd, queueManager.getDataPath());
				newLine = replace(newLine, qme, queueManager.getEphemPrefix());
				newLine = replace(newLine, qms, queueManager.getSocketsPrefix());
				// The qualified name picks the static marker "QM::". The bare qm here is the local
				// holding the sanitised queue manager name.
				newLine = replace(newLine, MQStringSubstitution.qm, qm);
			}

			logger.log("MQStringSub", "New Line: " + newLine);
		}

		return newLine;
	}

	/**
	 * The test is a plain substring match, so any command whose text contains the install or bin
	 * path anywhere counts as an MQ program.
	 */
	public boolean isMqProgram(String command) {
		return command.contains(mqInstall) || command.contains(mqBin);
	}
}
