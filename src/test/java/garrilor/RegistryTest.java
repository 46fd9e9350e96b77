/*
 * Tests that Registry turns a UTF-16 registry export into an ordered list of queue managers and an
 * MQ directory, and that QmIniFile rejects a qm.ini whose Log stanza has no LogPath. writeExport
 * builds the export in the temporary dir and also creates a real data folder and qm.ini for each
 * queue manager, so each test only builds a Registry on the export's path and checks what it
 * returns. ZipperTest reuses writeExport.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryTest {

	/**
	 * The closing bracket is left off so subkeys can be appended, and each use adds "]" itself.
	 */
	private static final String ROOT = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\MQSeries\\CurrentVersion";
	private static final String QMGRS = ROOT + "\\Configuration\\QueueManager";

	@TempDir
	File dir;

	/**
	 * Writes a UTF-16 registry export with the queue managers QM1 and QM!2, each with a data
	 * folder under dir holding a qm.ini, followed by the newer root with workPath when it is not
	 * null.
	 */
	static File writeExport(File dir, String workPath) throws Exception {
		StringBuilder export = new StringBuilder("Windows Registry Editor Version 5.00\r\n\r\n");
		// The older root's WorkPath is written with .reg doubled backslashes, and the test below
		// expects it back as C:\old\.
		export.append(ROOT + "]\r\n\"WorkPath\"=\"C:\\\\old\\\\\"\r\n\r\n");
		export.append(ROOT + "\\Configuration]\r\n\r\n" + QMGRS + "]\r\n\r\n");
		for (String name : new String[] { "QM1", "QM!2" }) {
			File data = new File(dir, name);
			data.mkdirs();
			Files.write(new File(data, "qm.ini").toPath(), ("Log:\n   LogPrimaryFiles=3\n   LogPath=" + data + "/log\n").getBytes("UTF-8"));
			export.append(QMGRS + "\\" + name + "]\r\n\"Name\"=\"" + name + "\"\r\n\"Directory\"=\"" + name + "\"\r\n\"DataPath\"=\"" + data + "\"\r\n\r\n");
			export.append(QMGRS + "\\" + name + "\\Log]\r\n\"LogPath\"=\"C:\\\\unused\"\r\n\r\n");
		}
		// With no workPath, an unrelated key ends the export, so the only WorkPath is the older
		// one.
		export.append(workPath == null ? "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Other]\r\n" : "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere MQ]\r\n\"WorkPath\"=\"" + workPath + "\"\r\n");
		File file = new File(dir, "registry.reg");
		// Java's "UTF-16" encoder writes big-endian with a byte order mark.
		Files.write(file.toPath(), export.toString().getBytes("UTF-16"));
		return file;
	}

	@Test
	void exportGivesBothQueueManagersAndTheNewerWorkPath() throws Exception {
		// In the file this is D:\\new\\, the .reg escaping of D:\new\, which the last assertion
		// expects unescaped.
		Registry registry = new Registry(writeExport(dir, "D:\\\\new\\\\").getPath(), new Logger());
		List<QM> qms = registry.getQueueManagers();

		assertEquals(2, qms.size());
		assertEquals("QM1", qms.get(0).getName());
		assertEquals("QM!2", qms.get(1).getMangledName());
		assertEquals(new File(dir, "QM!2").getPath(), qms.get(1).getDataPath());
		assertEquals(new File(dir, "QM!2") + "/log", qms.get(1).getLogpath());
		assertEquals("D:\\new\\", registry.getMqDirectory());
	}

	@Test
	void olderWorkPathIsUsedWhenTheNewerRootHasNone() throws Exception {
		assertEquals("C:\\old\\", new Registry(writeExport(dir, null).getPath(), new Logger()).getMqDirectory());
	}

	@Test
	void queueManagerWhoseKeysEndTheExportIsKept() throws Exception {
		File export = writeExport(dir, null);
		String text = new String(Files.readAllBytes(export.toPath()), "UTF-16");
		// Cutting at the last '[' drops the final key, so QM!2's Log key becomes the end of the
		// export.
		Files.write(export.toPath(), text.substring(0, text.lastIndexOf('[')).getBytes("UTF-16"));

		assertEquals("QM!2", new Registry(export.getPath(), new Logger()).getQueueManagers().get(1).getName());
	}

	@Test
	void missingExportThrows() {
		assertThrows(FileNotFoundException.class, () -> new Registry(new File(dir, "none.reg").getPath(), new Logger()));
	}

	@Test
	void qmIniWithoutLogPathThrows() throws Exception {
		File ini = new File(dir, "qm.ini");
		// LogPath appears only under Service, so a lookup within the Log stanza finds none.
		Files.write(ini.toPath(), "Log:\n   LogPrimaryFiles=3\nService:\n   LogPath=/elsewhere\n".getBytes("UTF-8"));

		assertThrows(Exception.class, () -> QmIniFile.getLogDirectory(ini.getPath(), new Logger()));
	}
}
