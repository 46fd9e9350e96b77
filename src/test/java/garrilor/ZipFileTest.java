/*
 * Tests ZipFile by adding files to out.zip in a temporary dir. Each test calls ZipFile's add
 * methods and then uses entries(), which closes the archive and reads its entry names back with
 * java.util.zip.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipFileTest {

	@TempDir
	File dir;

	private File zipPath;
	private ZipFile zip;

	@BeforeEach
	void setUp() throws Exception {
		new Logger();
		zipPath = new File(dir, "out.zip");
		zip = new ZipFile(zipPath, new CommandLineArguments(new String[] { "-inputfile", "unused" }));
	}

	private Set<String> entries() throws Exception {
		// The archive must be closed before reading, since a zip's central directory is written on
		// close.
		zip.close();
		Set<String> names = new HashSet<String>();
		java.util.zip.ZipFile read = new java.util.zip.ZipFile(zipPath);
		for (java.util.zip.ZipEntry entry : Collections.list(read.entries())) {
			names.add(entry.getName());
		}
		read.close();
		return names;
	}

	private static File write(File file) throws Exception {
		file.getParentFile().mkdirs();
		// Each file holds its own name, so none is empty.
		Files.write(file.toPath(), file.getName().getBytes("UTF-8"));
		return file;
	}

	@Test
	void wildcardWithRecursionAddsJustTheMatchingFilesWithTheirPaths() throws Exception {
		File errors = new File(dir, "errors");
		write(new File(errors, "AMQERR01.LOG"));
		write(new File(errors, "notes.txt"));
		write(new File(errors, "old/AMQERR02.LOG"));

		// Of the three files, only the two AMQERR*.LOG names match, including the one in old/, and
		// each entry name starts with the given "errors" prefix.
		assertTrue(zip.addFiles(errors, true, true, true, "AMQERR*.LOG", false, "errors", null));
		assertEquals(new HashSet<String>(java.util.Arrays.asList("errors/AMQERR01.LOG", "errors/old/AMQERR02.LOG")), entries());
	}

	@Test
	void sameFileAddedAgainIsSkipped() throws Exception {
		String file = write(new File(dir, "qm.ini")).getPath();

		// Adding the same path a second time still returns true, but the archive ends up with a
		// single entry.
		assertTrue(zip.addFile(file, null, true, true, false));
		assertTrue(zip.addFile(file, null, true, true, false));
		assertEquals(1, entries().size());
	}
}
