/*
 * Checks that Logger writes console.log in the given directory, including lines logged before its
 * file was set. It also checks that 'V' lines appear only in verbose mode, and that leaving
 * overwrite state prints whole lines again. Each test builds its own Logger over a temporary
 * directory.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest {

	@TempDir
	File dir;

	private List<String> consoleLog() throws Exception {
		return Files.readAllLines(new File(dir, "console.log").toPath());
	}

	@Test
	void linesLoggedBeforeSetFileComeFirstInTheSameLayout() throws Exception {
		Logger logger = new Logger();
		// Logged before any file exists, so the line must be held and written ahead of later lines
		// once setFile is called.
		logger.log("Early", "before");
		logger.setFile(dir.getPath());
		logger.log("Late", "after");
		logger.close();

		List<String> lines = consoleLog();
		// Both lines must end with four digits, a colon, four spaces, then "source:text". Lines
		// held back must keep the same layout as lines written directly.
		assertTrue(lines.get(0).matches(".*\\d{4}:    Early:before"), lines.get(0));
		assertTrue(lines.get(1).matches(".*\\d{4}:    Late:after"), lines.get(1));
	}

	@Test
	void verboseLinesAreWrittenOnlyInVerboseMode() throws Exception {
		Logger logger = new Logger();
		logger.setFile(dir.getPath());
		// At this point verbose mode is off, so this 'V' line must not be written at all.
		logger.log("Test", "hidden", 'V');
		logger.setVerboseMode();
		logger.log("Test", "shown", 'V');
		logger.close();

		String log = consoleLog().toString();
		assertFalse(log.contains("hidden"));
		assertTrue(log.contains("shown"));
	}

	@Test
	void leavingProgressWithNoProgressLineReturnsToWholeLines() throws Exception {
		Logger logger = new Logger();
		ByteArrayOutputStream screen = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Screen output is captured in memory, and the finally block restores the real stream even
		// when logging fails.
		System.setOut(new PrintStream(screen, true));
		try {
			logger.enableOverwriteState();
			// Overwrite state is entered and left with no progress line in between, so the next
			// lines must each end normally.
			logger.disableOverwriteState();
			logger.log("one", true);
			logger.log("two", true);
		} finally {
			System.setOut(out);
		}

		// Taking the platform's line separator lets the expected text match on any system.
		String newline = System.getProperty("line.separator");
		assertEquals("one" + newline + "two" + newline, screen.toString());
	}
}
