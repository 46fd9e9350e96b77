/*
 * Turns the program's argument array into settings with defaults: a single pass reads each option,
 * and options other than -demo and -v take the next argument as their value. After the pass,
 * -inputfile must have been given, and the zip path is filled in from the work directory when
 * -zipfile was not. The other classes read the result through getters only. Nothing changes it
 * after construction.
 */
package garrilor;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Parses the options that the program is started with.
 */
public class CommandLineArguments {

	private String inputFile;
	/**
	 * Holds "default" until -section replaces it, so a run with no -section carries out only the
	 * default section.
	 */
	private List<String> sections = Arrays.asList("default");
	/**
	 * The java.io.tmpdir system property plus a "garrilor" folder, for example /tmp/garrilor on a
	 * system whose separator is '/'.
	 */
	private String workDirectory = System.getProperty("java.io.tmpdir") + File.separator + "garrilor";
	private String zipFile;
	private String registryFile;
	private int timeout = 10;
	private boolean demo;
	private boolean verbose;
	private String ftpServer;
	private String ftpPort = "21";
	private String ftpUser = "anonymous";
	private String ftpPassword = "";

	/**
	 * Parses the options.
	 *
	 * @param args
	 *            the program's arguments.
	 * @throws IllegalArgumentException
	 *             naming the option when one is unknown, lacks its value or has a non-number
	 *             where a number is needed, or when -inputfile is missing.
	 */
	public CommandLineArguments(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String option = args[i];

			if (option.equals("-demo")) {
				demo = true;
			} else if (option.equals("-v")) {
				verbose = true;
			} else {
				// A value-taking option given as the last argument has no value to read, so it is
				// refused here instead of reading past the end of args.
				if (i + 1 >= args.length) {
					throw new IllegalArgumentException("Unknown option or missing value: " + option);
				}
				// Advancing i here makes the loop skip the value. The next argument is taken as
				// the value whatever it holds, even when it starts with '-'.
				String value = args[++i];

				if (option.equals("-inputfile")) {
					inputFile = value;
				} else if (option.equals("-section")) {
					// Splitting on commas, with any spaces around them, turns "trace , all" into
					// ["trace", "all"]. The list returned is fixed-size.
					sections = Arrays.asList(value.split("\\s*,\\s*"));
				} else if (option.equals("-workdirectory")) {
					workDirectory = value;
				} else if (option.equals("-zipfile")) {
					zipFile = value;
				} else if (option.equals("-registry")) {
					registryFile = value;
				} else if (option.equals("-timeout")) {
					try {
						timeout = Integer.parseInt(value);
					} catch (NumberFormatException ex) {
						throw new IllegalArgumentException("-timeout needs a number of seconds: " + value);
					}
				} else if (option.equals("-ftpserver")) {
					ftpServer = value;
				} else if (option.equals("-ftpport")) {
					ftpPort = value;
				} else if (option.equals("-ftpuser")) {
					ftpUser = value;
				} else if (option.equals("-ftppwd")) {
					ftpPassword = value;
				} else {
					throw new IllegalArgumentException("Unknown option: " + option);
				}
			}
		}

		// Checked only after every argument is read, so -inputfile may appear anywhere in args.
		if (inputFile == null) {
			throw new IllegalArgumentException("-inputfile is required");
		}
		// Derived after the loop, so -workdirectory counts even when it follows the other options:
		// "-workdirectory /w" gives /w/garrilor.zip on a '/' system.
		if (zipFile == null) {
			zipFile = workDirectory + File.separator + "garrilor.zip";
		}
	}

	/**
	 * @return true when the sections run include those whose files can be large.
	 */
	public boolean processLargeSections() {
		// "all" counts because Zipper treats it as selecting every section, trace among them.
		return sections.contains("all") || sections.contains("trace");
	}

	public String getInputFile() {
		return inputFile;
	}

	public List<String> getSections() {
		return sections;
	}

	public String getWorkDirectory() {
		return workDirectory;
	}

	public String getZipFile() {
		return zipFile;
	}

	public String getRegistryFile() {
		return registryFile;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isDemo() {
		return demo;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public String getFtpServer() {
		return ftpServer;
	}

	public String getFtpPort() {
		return ftpPort;
	}

	public String getFtpUser() {
		return ftpUser;
	}

	public String getFtpPassword() {
		return ftpPassword;
	}
}
