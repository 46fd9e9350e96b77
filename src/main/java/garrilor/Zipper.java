package garrilor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start: carries out the instructions file, packs the work directory into the zip
 * and sends it to an FTP server.
 */
public class Zipper {

	/**
	 * Where command output and console.log are written; set from -workdirectory.
	 */
	public static String WORK_DIRECTORY_NAME = System.getProperty("java.io.tmpdir") + File.separator + "garrilor";

	private static final String USAGE = "usage: java -jar garrilor.jar -inputfile FILE [-section NAMES] [-workdirectory DIR] [-zipfile FILE]"
			+ " [-registry FILE] [-timeout SECONDS] [-demo] [-v] [-ftpserver HOST] [-ftpport PORT] [-ftpuser USER] [-ftppwd PASSWORD]";

	/**
	 * The markers that stand for a queue manager's values.
	 */
	private static final String[] QM_MARKERS = { "QM::", "SQM::", "QML::", "QMB::", "QMD::", "QME::", "QMS::" };

	private CommandLineArguments arguments;
	private Logger logger;
	private Registry registry;
	private CommandProcessor commandProcessor;
	private MQStringSubstitution substitution;
	private ZipFile zip;
	private boolean ascii;

	public static void main(String[] args) throws Exception {
		// run never calls System.exit itself, so other code can call run and keep its JVM.
		System.exit(run(args));
	}

	/**
	 * Runs the program.
	 *
	 * @param args
	 *            the program's arguments.
	 * @return the exit code: 0, or 1 when the arguments or the registry file are wrong or the
	 *         zip could not be sent.
	 * @throws Exception
	 *             if the work directory, instructions file or zip cannot be used.
	 */
	public static int run(String[] args) throws Exception {
		Zipper zipper = new Zipper();
		Logger logger = new Logger();
		CommandLineArguments arguments;

		try {
			arguments = new CommandLineArguments(args);
		} catch (IllegalArgumentException ex) {
			System.out.println(ex.getMessage());
			System.out.println(USAGE);
			return 1;
		}
		if (arguments.isVerbose()) {
			logger.setVerboseMode();
		}

		// The absolute path is stored before setFile, so console.log lands in the directory that
		// is zipped at the end.
		File workDir = new File(arguments.getWorkDirectory()).getAbsoluteFile();
		WORK_DIRECTORY_NAME = workDir.getPath();
		// Missing parent directories are created too; an existing directory is left as it is.
		workDir.mkdirs();
		logger.setFile(WORK_DIRECTORY_NAME);

		try {
			zipper.registry = new Registry(arguments.getRegistryFile(), logger);
		} catch (Exception ex) {
			// A registry failure ends the run with code 1 before any instruction runs or any zip
			// is made.
			logger.log("Cannot read the registry file " + arguments.getRegistryFile() + ": " + ex, true);
			return 1;
		}

		String os = System.getProperty("os.name");
		// Every Windows version collapses to the single value "Windows" before it is passed on.
		if (os.startsWith("Windows")) {
			os = "Windows";
		}
		File zipFile = new File(arguments.getZipFile()).getAbsoluteFile();

		zipper.arguments = arguments;
		zipper.logger = logger;
		// True only on OS/400, and passed to every add into the zip.
		zipper.ascii = os.equals("OS/400");
		zipper.commandProcessor = new CommandProcessor(zipper, arguments.isDemo(), os, logger, zipper.registry);
		zipper.substitution = new MQStringSubstitution(zipper.registry);
		zipper.zip = new ZipFile(zipFile, arguments);

		// Instructions run before the work directory is packed, so their output is included.
		zipper.runInstructions();

		zipper.zip.addFiles(workDir, true, true, true, "", zipper.ascii, workDir.getName(), null);
		zipper.zip.close();

		int exitCode = 0;
		String server = arguments.getFtpServer();
		// Without -ftpserver nothing is sent and the exit code stays 0.
		if (server != null) {
			FTPClient ftp = new FTPClient(server, arguments.getFtpUser(), arguments.getFtpPassword(), arguments.getFtpPort(), zipFile.getPath(), logger);
			if (ftp.ftpFile()) {
				logger.log("The zip file was sent to " + server, true);
			} else {
				logger.log("The zip file was not sent to " + server, true);
				exitCode = 1;
			}
		}

		logger.log("The zip file is " + zipFile.getPath(), true);
		logger.close();
		return exitCode;
	}

	/**
	 * Carries out the lines of each selected section of the instructions file, in file order.
	 */
	private void runInstructions() throws Exception {
		// LinkedHashMap keeps sections in the order they first appear. Lines under a header
		// repeated later join the first list of that name.
		Map<String, List<String>> sections = new LinkedHashMap<String, List<String>>();
		// Lines before any [header] belong to "default", the section run when -section is not
		// given.
		String section = "default";
		BufferedReader in = new BufferedReader(new FileReader(arguments.getInputFile()));

		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {
					if (!sections.containsKey(section)) {
						sections.put(section, new ArrayList<String>());
					}
					sections.get(section).add(line);
				}
			}
		} finally {
			in.close();
		}

		// Between these calls, progress lines overwrite one another on the screen.
		logger.enableOverwriteState();
		for (Map.Entry<String, List<String>> entry : sections.entrySet()) {
			List<String> lines = entry.getValue();

			// "all" selects every section. A name in -section that matches no section selects
			// nothing, without a message.
			if (arguments.getSections().contains("all") || arguments.getSections().contains(entry.getKey())) {
				for (int i = 0; i < lines.size(); i++) {
					logger.log("section " + entry.getKey() + ": " + (i + 1) + " of " + lines.size(), true);
					carryOut(entry.getKey(), lines.get(i));
				}
			}
		}
		logger.disableOverwriteState();
	}

	/**
	 * Carries out one instruction, once for each queue manager when its template holds a
	 * queue-manager marker.
	 */
	private void carryOut(String section, String line) throws Exception {
		// Splits off the first word only: "command dspmq -m QM::" gives "command" and "dspmq -m
		// QM::".
		String[] words = line.split("\\s+", 2);
		String template = words.length > 1 ? words[1] : "";

		if (!words[0].equals("command") && !words[0].equals("file")) {
			logger.log("Zipper", "Skipping unknown instruction: " + line);
			return;
		}

		// One null entry runs a template without queue-manager markers exactly once, with no queue
		// manager.
		List<QM> queueManagers = Collections.singletonList(null);
		for (String marker : QM_MARKERS) {
			// Any one marker makes the template run once for each queue manager in the registry.
			if (template.contains(marker)) {
				queueManagers = registry.getQueueManagers();
			}
		}
		// With no queue managers the loop below runs zero times, so the line is only logged.
		if (queueManagers.isEmpty()) {
			logger.log("Zipper", "No queue managers, skipping: " + line);
		}

		for (QM queueManager : queueManagers) {
			String expanded = substitution.processLine(template, queueManager);

			if (words[0].equals("command")) {
				commandProcessor.run(expanded, arguments.getTimeout(), section, substitution.isMqProgram(expanded), "");
			} else {
				addToZip(expanded);
			}
		}
	}

	/**
	 * Adds the files that a path names: those matching a pattern with '*' in its last part, a
	 * folder, or a file.
	 */
	private void addToZip(String path) throws Exception {
		// Either separator counts. cut is -1 when there is none, and last is then the whole path.
		int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		String last = path.substring(cut + 1);

		if (last.contains("*")) {
			// Math.max turns a cut of -1 into an empty folder path rather than an exception.
			zip.addFiles(new File(path.substring(0, Math.max(cut, 0))), true, true, true, last, ascii, "", null);
		} else if (new File(path).isDirectory()) {
			zip.addFiles(new File(path), true, true, true, ascii);
		} else {
			zip.addFile(path, null, true, true, ascii);
		}
	}
}
