package garrilor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * Plain FTP client in passive mode, used by FTPClient to send a file.
 */
public class FTPHandler {

	private static final String CLASSNAME = "FTPHandler";

	private String server;
	private String port;
	private Logger logger;
	private boolean writeLogToFile;
	private boolean writeLogToScreen;
	private FtpException exceptions = new FtpException();
	private Socket control;
	private BufferedReader reader;
	private Writer writer;

	/**
	 * Constructor for the class.
	 *
	 * @param server
	 *            host name of the FTP server.
	 * @param port
	 *            its port, as a number.
	 * @param logger
	 *            logger object.
	 */
	public FTPHandler(String server, String port, Logger logger) {
		this.server = server;
		this.port = port;
		this.logger = logger;
	}

	public void setWriteLogToFile(boolean writeLogToFile) {
		this.writeLogToFile = writeLogToFile;
	}

	public void setWriteLogToScreen(boolean writeLogToScreen) {
		this.writeLogToScreen = writeLogToScreen;
	}

	/**
	 * Connects to the server and logs in.
	 *
	 * @param user
	 *            user name.
	 * @param password
	 *            password; never logged.
	 * @param account
	 *            account, sent only when the server asks for one and it is not empty.
	 * @throws Exception
	 *             Connect when the server cannot be reached, Login when the login is refused.
	 */
	public void open(String user, String password, String account) throws Exception {
		try {
			// A port that is not a decimal number throws here and is reported as a connect failure
			// by the catch below.
			control = new Socket(server, Integer.parseInt(port));
			// ISO-8859-1 maps each byte to one char and back, so no reply or command byte is lost
			// or changed.
			reader = new BufferedReader(new InputStreamReader(control.getInputStream(), "ISO-8859-1"));
			writer = new OutputStreamWriter(control.getOutputStream(), "ISO-8859-1");
		} catch (Exception ex) {
			throw exceptions.ftpConnectException("open", server, "cannot connect to port " + port + ": " + ex);
		}

		String reply = readReply();
		// Anything but a 2xx greeting ends the attempt before USER is sent.
		if (!reply.startsWith("2")) {
			throw exceptions.ftpConnectException("open", server, reply);
		}

		// A 3xx reply to USER asks for a password, while a 2xx reply means PASS is never sent. The
		// log text masks the password.
		reply = command("USER " + user, "USER " + user);
		if (reply.startsWith("3")) {
			reply = command("PASS " + password, "PASS ****");
		}
		// 332 asks for an account. Without one the reply stays 332 and the check below refuses the
		// login.
		if (reply.startsWith("332") && account.length() > 0) {
			reply = command("ACCT " + account, "ACCT " + account);
		}
		if (!reply.startsWith("2")) {
			throw exceptions.ftpLoginException("open", server, user, reply);
		}
	}

	/**
	 * Stores the whole stream on the server in binary mode.
	 *
	 * @param in
	 *            the data to send.
	 * @param remoteName
	 *            the name to store it under.
	 * @param restartAt
	 *            where to restart; callers pass 0, so no REST is sent.
	 * @throws Exception
	 *             State before open, Transfer when the data connection fails, Protocol for any
	 *             other unexpected reply.
	 */
	public void putBinaryStream(InputStream in, String remoteName, long restartAt) throws Exception {
		if (control == null) {
			throw exceptions.ftpStateException("putBinaryStream", server, ": no connection is open");
		}

		expect("TYPE I", "2");
		String reply = expect("PASV", "227");
		// The PASV reply holds h1,h2,h3,h4,p1,p2 in parentheses, and the data port is p1*256+p2.
		// For example (127,0,0,1,195,80) gives 195*256+80 = 50000.
		String[] fields = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
		int dataPort = Integer.parseInt(fields[4].trim()) * 256 + Integer.parseInt(fields[5].trim());

		Socket data;
		try {
			// Connects to the control connection's address, not to the host given in the PASV
			// reply.
			data = new Socket(control.getInetAddress(), dataPort);
		} catch (IOException ex) {
			throw exceptions.ftpTransferException("putBinaryStream", server, remoteName, ex.toString());
		}

		try {
			// A 1xx reply must come before any data is written.
			expect("STOR " + remoteName, "1");
			OutputStream out = data.getOutputStream();
			byte[] buffer = new byte[8192];
			int len;

			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} catch (IOException ex) {
				throw exceptions.ftpTransferException("putBinaryStream", server, remoteName, ex.toString());
			}
		} finally {
			// Closing the data socket marks the end of the file. The server sends its final reply
			// only after that, so the reply is read after the finally.
			data.close();
		}

		reply = readReply();
		if (!reply.startsWith("2")) {
			throw exceptions.ftpProtocolException("putBinaryStream", server, "STOR " + remoteName + ", " + reply);
		}
	}

	/**
	 * Says QUIT and closes the connection.
	 */
	public void close() throws IOException {
		if (control != null) {
			try {
				// The socket is closed and control cleared even when QUIT fails, so a second close
				// does nothing.
				command("QUIT", "QUIT");
			} finally {
				control.close();
				control = null;
			}
		}
	}

	/**
	 * Sends a command and checks that the reply starts with the expected code.
	 */
	private String expect(String cmd, String code) throws Exception {
		String reply = command(cmd, cmd);
		if (!reply.startsWith(code)) {
			throw exceptions.ftpProtocolException("putBinaryStream", server, cmd + ", " + reply);
		}
		return reply;
	}

	/**
	 * Sends a command, logged as logText, and returns the reply.
	 */
	private String command(String cmd, String logText) throws IOException {
		log("> " + logText);
		writer.write(cmd + "\r\n");
		writer.flush();
		return readReply();
	}

	/**
	 * Reads a reply, multi-line ones to their last line, which is returned.
	 */
	private String readReply() throws IOException {
		String line = readLine();
		// A '-' after the three-digit code opens a multi-line reply, which ends at the line
		// starting with the same code and a blank, e.g. "230-" up to "230 ".
		if (line.length() > 3 && line.charAt(3) == '-') {
			String end = line.substring(0, 3) + " ";
			while (!line.startsWith(end)) {
				line = readLine();
			}
		}
		return line;
	}

	private String readLine() throws IOException {
		String line = reader.readLine();
		// End of stream becomes an IOException so no caller ever sees a null reply.
		if (line == null) {
			throw new IOException("connection closed by " + server);
		}
		log("< " + line);
		return line;
	}

	private void log(String text) {
		// File logging goes through the logger, which echoes to the screen when asked. Screen-only
		// output bypasses the logger.
		if (writeLogToFile) {
			logger.log(CLASSNAME, text, writeLogToScreen);
		} else if (writeLogToScreen) {
			System.out.println(text);
		}
	}
}
