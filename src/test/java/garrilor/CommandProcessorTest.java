/*
 * Runs shell commands through CommandProcessor on a Linux setup. Each test gets its own temporary
 * work directory, with console.log written there by a Logger. The tests check where command output
 * lands, that large output and timeouts do not hang the run, and that demo mode runs nothing.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandProcessorTest {

	@TempDir
	File work;

	private Logger logger;

	@BeforeEach
	void setUp() throws Exception {
		// The static field is set before each processor is built, so that output lands under this
		// test's temporary directory.
		Zipper.WORK_DIRECTORY_NAME = work.getPath();
		logger = new Logger();
		logger.setFile(work.getPath());
	}

	private CommandProcessor processor(boolean demo) throws Exception {
		// A null registry file means Registry reads only the environment, so no file is needed.
		return new CommandProcessor(new Zipper(), demo, "Linux", logger, new Registry(null, logger));
	}

	@Test
	void commandOutputLandsInToDirUnderWorkDirectory() throws Exception {
		processor(false).run("echo hello > out.txt", 10, "default", false, "");

		assertEquals("hello\n", new String(Files.readAllBytes(new File(work, "default/out.txt").toPath()), "UTF-8"));
	}

	@Test
	void commandWritingMoreThanAPipeHoldsFinishes() throws Exception {
		// A million bytes to standard output outruns a pipe's buffer. done.txt appears within the
		// 2-second timeout only if the processor keeps reading output while the command runs.
		processor(false).run("head -c 1000000 /dev/zero; echo done > done.txt", 2, "default", false, "");

		assertTrue(new File(work, "default/done.txt").exists());
	}

	@Test
	void demoModeRunsNothing() throws Exception {
		processor(true).run("echo hello > out.txt", 10, "default", false, "");

		assertFalse(new File(work, "default").exists());
	}

	@Test
	void commandPastItsTimeoutIsStoppedAndItsFailureLogged() throws Exception {
		processor(false).run("sleep 2; echo late > late.txt", 1, "default", false, "");
		// Waiting past the command's own 2-second sleep means a process that was not stopped would
		// have had time to write late.txt.
		Thread.sleep(2000);

		assertFalse(new File(work, "default/late.txt").exists());
		assertTrue(new String(Files.readAllBytes(new File(work, "console.log").toPath()), "UTF-8").contains("process exitValue = 99"));
	}
}
