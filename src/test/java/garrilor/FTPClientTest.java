/*
 * Sends a 100,000-byte file through FTPClient to an embedded FTP server and checks the result on
 * both sides. It checks that the stored copy has the same bytes, that a wrong password or a
 * refused STOR makes ftpFile return false, and that the password never reaches console.log. Each
 * test gets a fresh server and a fresh file.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sends files to an FTP server started on a free loopback port, with the user "writer", who may
 * store files, and the user "reader", who may not.
 */
class FTPClientTest {

	@TempDir
	File dir;

	private FtpServer server;
	private String port;
	private File home;
	private File zip;
	private Logger logger;

	@BeforeEach
	void setUp() throws Exception {
		// Port 0 makes the system pick an unused port, and the socket is closed at once so the FTP
		// listener can bind that number.
		ServerSocket free = new ServerSocket(0);
		port = String.valueOf(free.getLocalPort());
		free.close();

		home = new File(dir, "home");
		home.mkdirs();
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		for (String name : new String[] { "writer", "reader" }) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setPassword("secret");
			user.setHomeDirectory(home.getPath());
			// Only "writer" gets WritePermission, so "reader" can log in but its STOR is refused.
			if (name.equals("writer")) {
				user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
			}
			users.save(user);
		}

		ListenerFactory listener = new ListenerFactory();
		// FTPHandler opens its data socket to the control connection's address plus the port from
		// the PASV reply. For example, "(127,0,0,1,195,80)" gives 195 * 256 + 80 = 50000 on
		// 127.0.0.1.
		listener.setServerAddress("127.0.0.1");
		listener.setPort(Integer.parseInt(port));
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();

		zip = new File(dir, "garrilor.zip");
		byte[] bytes = new byte[100000];
		// The fixed seed makes the bytes repeatable. 100,000 bytes need 13 reads of FTPHandler's
		// 8192-byte buffer, so the copy loop runs more than once.
		new Random(1).nextBytes(bytes);
		Files.write(zip.toPath(), bytes);
		logger = new Logger();
		logger.setFile(dir.getPath());
	}

	@AfterEach
	void tearDown() {
		// Stopping the server frees its port before the next test picks one.
		server.stop();
	}

	private String consoleLog() throws Exception {
		return new String(Files.readAllBytes(new File(dir, "console.log").toPath()), "UTF-8");
	}

	@Test
	void fileArrivesWithTheSameBytes() throws Exception {
		assertTrue(new FTPClient("127.0.0.1", "writer", "secret", port, zip.getPath(), logger).ftpFile());

		// The expected remote name is the local file's name, stored in the user's home directory.
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(home, "garrilor.zip").toPath()));
		// FTPHandler logs the PASS command as "PASS ****", so the password appears in neither the
		// file nor the screen output.
		assertFalse(consoleLog().contains("secret"));
	}

	@Test
	void wrongPasswordGivesFalse() throws Exception {
		// A refused login ends in false, not in an exception reaching the test.
		assertFalse(new FTPClient("127.0.0.1", "writer", "wrong", port, zip.getPath(), logger).ftpFile());
	}

	@Test
	void refusedCommandIsNamedInTheReport() throws Exception {
		assertFalse(new FTPClient("127.0.0.1", "reader", "secret", port, zip.getPath(), logger).ftpFile());

		// FTPHandler expects a reply starting with "1" to STOR. The 550 therefore raises a
		// protocol exception carrying "STOR garrilor.zip, 550…", which FTPClient is expected to
		// write into console.log.
		assertTrue(consoleLog().contains("The command used and reply received : STOR garrilor.zip, 550"));
	}
}
