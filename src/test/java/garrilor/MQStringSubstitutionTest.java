/*
 * Checks MQStringSubstitution with a Registry built from environment variables only. It checks
 * that every marker is replaced by the installation's or the queue manager's value, and that only
 * commands under the installation's bin directory count as MQ programs.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Surefire sets MQ_INSTALLATION_PATH=/opt/mqm, MQ_DATA_PATH=/var/mqm and
 * MQ_INSTALLATION_NAME=Installation1.
 */
class MQStringSubstitutionTest {

	private MQStringSubstitution substitution() throws Exception {
		Logger logger = new Logger();
		return new MQStringSubstitution(new Registry(null, logger));
	}

	@Test
	void everyMarkerIsReplaced() throws Exception {
		// The space in "QM A" exercises both name forms: QM:: gives the double-quoted shell word,
		// and SQM:: gives "QM_A" with the space replaced. The on-disk name "QM!A" appears only
		// inside the paths passed in.
		QM qm = new QM("QM A", "/var/mqm/qmgrs/QM!A", "QM!A", "/var/mqm/log/QM!A", "Installation1", "/ephem", "/sockets");
		String line = "MQ:: MQD:: MQBIN:: MQI:: WLP:: WLPD:: QM:: SQM:: QML:: QMB:: QMD:: QME:: QMS::";

		// QML:: and QMB:: both give the log path, because QM has no separate backup log path.
		assertEquals("/opt/mqm /var/mqm /opt/mqm/bin Installation1 /opt/mqm/web /var/mqm/web/installations/Installation1"
				+ " \"QM A\" QM_A /var/mqm/log/QM!A /var/mqm/log/QM!A /var/mqm/qmgrs/QM!A /ephem /sockets", substitution().processLine(line, qm));
	}

	@Test
	void onlyCommandsFromTheInstallationAreMqPrograms() throws Exception {
		MQStringSubstitution substitution = substitution();

		assertTrue(substitution.isMqProgram("/opt/mqm/bin/dspmq -o all"));
		// ls is refused even though its argument names the data directory, since the program
		// itself lies outside /opt/mqm/bin.
		assertFalse(substitution.isMqProgram("ls -l /var/mqm"));
	}
}
