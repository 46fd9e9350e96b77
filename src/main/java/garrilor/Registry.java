package garrilor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the directories of the installation and its queue managers.
 */
public class Registry {

	/**
	 * A regular expression matching File.separator.
	 */
	public static final String SEPARATOR = File.separator.equals("\\") ? "\\\\" : "/";

	private String installDirectory;
	private String dataDirectory;
	private List<QM> queueManagers = new ArrayList<QM>();

	/**
	 * Takes the install and data directories from the environment that the launcher's
	 * environment script sets, then reads the registry file when one is given.
	 *
	 * @param registryFile
	 *            an exported registry file in UTF-16, or null.
	 * @param logger
	 *            logger object.
	 * @throws Exception
	 *             if the registry file cannot be read.
	 */
	public Registry(String registryFile, Logger logger) throws Exception {
		// An unset variable gives "", and join then yields "" instead of a path at the filesystem
		// root.
		installDirectory = getEnv("MQ_INSTALLATION_PATH");
		dataDirectory = getEnv("MQ_DATA_PATH");

		if (registryFile != null) {
			// Both roots come from one file. Queue managers are taken only from the old root, the
			// data path from the new root first.
			WinRegistry newRoot = new WinRegistry(registryFile, WinRegistry.REGKEY_NEWROOT, logger);
			WinRegistry oldRoot = new WinRegistry(registryFile, WinRegistry.REGKEY_OLDROOT, logger);

			// A null list keeps the empty one, so getQueueManagers stays non-null.
			if (oldRoot.getQueueManagers() != null) {
				queueManagers = oldRoot.getQueueManagers();
			}
			// A work path in the file overrides MQ_DATA_PATH; an empty one leaves the
			// environment's value.
			if (newRoot.getWork_path().length() > 0) {
				dataDirectory = newRoot.getWork_path();
			} else if (oldRoot.getWork_path().length() > 0) {
				dataDirectory = oldRoot.getWork_path();
			}
		}
	}

	private static String getEnv(String name) {
		String value = System.getenv(name);
		return value == null ? "" : value;
	}

	/**
	 * @return base followed by each part, separated by File.separator; "" when base is "".
	 */
	private static String join(String base, String... parts) {
		if (base.length() == 0) {
			return "";
		}
		for (String part : parts) {
			// For example join("/opt/mqm", "bin") gives "/opt/mqm/bin" on a system whose separator
			// is '/'.
			base = base + File.separator + part;
		}
		return base;
	}

	public String getInstall_directory() {
		return installDirectory;
	}

	public String getMqDirectory() {
		return dataDirectory;
	}

	public String getExe_directory() {
		return join(installDirectory, "bin");
	}

	public String getWlpDirectory() {
		return join(installDirectory, "web");
	}

	public String getWlpDataDirectory() {
		return join(dataDirectory, "web", "installations", getEnv("MQ_INSTALLATION_NAME"));
	}

	/**
	 * @return the queue managers found in the registry file; empty, never null.
	 */
	public List<QM> getQueueManagers() {
		return queueManagers;
	}
}
