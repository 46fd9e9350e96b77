/*
 * Runs Zipper end to end on an instructions file, a work directory and a registry export from
 * RegistryTest, then checks which entries end up in collected/garrilor.zip. A second test checks
 * the exit code for an unusable option value.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipperTest {

	@TempDir
	File dir;

	@Test
	void instructionsFileGivesTheZip() throws Exception {
		File errors = new File(dir, "mqdata/errors");
		errors.mkdirs();
		Files.write(new File(errors, "AMQERR01.LOG").toPath(), "error".getBytes("UTF-8"));
		Files.write(new File(errors, "notes.txt").toPath(), "notes".getBytes("UTF-8"));
		File registry = RegistryTest.writeExport(dir, new File(dir, "mqdata").getPath());
		File instructions = new File(dir, "instructions.txt");
		// The registry's WorkPath is mqdata, so MQD:: points there; the [trace] command leaves no
		// entry in the expected set.
		Files.write(instructions.toPath(), Arrays.asList("# a comment", "command echo hello > hello.txt", "file MQD::/errors/AMQERR*.LOG",
				"command echo QM:: > qm_SQM::.txt", "copy everything", "[trace]", "command echo trace > trace.txt"));
		File work = new File(dir, "collected");

		// Zero is the success result.
		assertEquals(0, Zipper.run(new String[] { "-inputfile", instructions.getPath(), "-workdirectory", work.getPath(), "-registry", registry.getPath() }));

		Set<String> names = new HashSet<String>();
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(work, "garrilor.zip"));
		for (java.util.zip.ZipEntry entry : Collections.list(zip.entries())) {
			names.add(entry.getName());
		}
		zip.close();
		// One qm_ file is expected per queue manager, with QM!2 named QM_2 through SQM::; the
		// error log entry is its absolute path minus its first character, and notes.txt is left
		// out.
		assertEquals(new HashSet<String>(Arrays.asList("collected/default/hello.txt", "collected/default/qm_QM1.txt", "collected/default/qm_QM_2.txt",
				"collected/console.log", new File(errors, "AMQERR01.LOG").getPath().substring(1))), names);
	}

	@Test
	void badOptionReturnsOne() throws Exception {
		// A timeout that is not a number makes run return 1.
		assertEquals(1, Zipper.run(new String[] { "-inputfile", "instructions.txt", "-timeout", "soon" }));
	}
}
