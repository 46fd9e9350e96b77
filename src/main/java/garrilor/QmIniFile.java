package garrilor;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads values from a queue manager's qm.ini file.
 */
public class QmIniFile {

	/**
	 * Finds the log directory of a queue manager. A qm.ini holds stanzas: a line "Name:" opens
	 * one, and indented Key=Value lines follow.
	 *
	 * @param qmIniPath
	 *            path of the qm.ini file.
	 * @param logger
	 *            logger object.
	 * @return the LogPath value of the Log stanza.
	 * @throws Exception
	 *             if the file cannot be read or the Log stanza has no LogPath.
	 */
	public static String getLogDirectory(String qmIniPath, Logger logger) throws Exception {
		String stanza = "";
		BufferedReader in = new BufferedReader(new FileReader(qmIniPath));

		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				int equals = line.indexOf('=');

				// A line ending in ':' starts a new stanza. Key=Value lines count only while that
				// stanza is Log. Stanza and key names match without regard to case.
				if (line.endsWith(":")) {
					stanza = line.substring(0, line.length() - 1).trim();
				} else if (equals > 0 && stanza.equalsIgnoreCase("Log") && line.substring(0, equals).trim().equalsIgnoreCase("LogPath")) {
					String logPath = line.substring(equals + 1).trim();
					logger.log("QmIniFile", "found log path " + logPath + " in " + qmIniPath, 'V');
					return logPath;
				}
			}
		} finally {
			in.close();
		}

		// Also reached when the file has no Log stanza at all.
		throw new Exception("no LogPath in the Log stanza of " + qmIniPath);
	}
}
