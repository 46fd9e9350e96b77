package garrilor;

/**
 * Holds the details of one queue manager.
 */
public class QM {

	private String name;
	private String mangledName;
	private String dataPath;
	private String logPath;
	private String ephemPrefix;
	private String socketsPrefix;

	/**
	 * Constructor for the class.
	 *
	 * @param name
	 *            queue manager name.
	 * @param dataPath
	 *            data directory of the queue manager.
	 * @param directory
	 *            the name as it stands on disk.
	 * @param logPath
	 *            log directory of the queue manager.
	 * @param installationName
	 *            installation the queue manager belongs to; nothing reads it.
	 * @param ephemPrefix
	 *            prefix of the ephemeral data.
	 * @param socketsPrefix
	 *            prefix of the sockets.
	 */
	public QM(String name, String dataPath, String directory, String logPath, String installationName, String ephemPrefix, String socketsPrefix) {
		this.name = name;
		this.dataPath = dataPath;
		// The directory name can differ from the queue manager name. The tests pair "QM A" with
		// the directory "QM!A".
		this.mangledName = directory;
		this.logPath = logPath;
		this.ephemPrefix = ephemPrefix;
		this.socketsPrefix = socketsPrefix;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the name as it stands on disk.
	 */
	public String getMangledName() {
		return mangledName;
	}

	public String getDataPath() {
		return dataPath;
	}

	public String getLogpath() {
		return logPath;
	}

	/**
	 * Nothing hands a separate backup log path in, so this is the log path.
	 *
	 * @return the backup log path.
	 */
	public String getBackupLogpath() {
		return logPath;
	}

	public String getEphemPrefix() {
		return ephemPrefix;
	}

	public String getSocketsPrefix() {
		return socketsPrefix;
	}
}
