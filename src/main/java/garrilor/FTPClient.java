package garrilor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * Implementation of a FTP client which uses the FTPHandler class for the task
 * of FTPing.
 */
public class FTPClient {

	/**
	 * Conditional copyright text.
	 */
	public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
	/**
	 * The SCCSID of this file.
	 */
	public static final String SCCSID = "@(#) MQMBID sn=p943-L250527 su=3286f0178bfaeefc2576a05e2d9645e2be0cc8ed pn=cmd/tools/com.ibm.mq.tools.ras/src/garrilor/FTPClient.java";

	/**
	 * Embedded copyright.
	 */
	public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " + "63H9336 " + "(c) Copyright IBM Corp. 2005, 2008. "
			+ "All Rights Reserved. " + "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.";

	private FTPHandler fh; // used for FTP handling
	private String user;
	private String password;
	private String fileToTransfer;
	private Logger logger;

	/**
	 * port is passed to FTPHandler as a String, unparsed. The password is kept in memory until
	 * ftpFile is called.
	 */
	public FTPClient(String server, String user, String password, String port, String fileToTransfer, Logger logger) {

		this.user = user;
		this.password = password;
		this.fileToTransfer = fileToTransfer;
		this.logger = logger;

		fh = new FTPHandler(server, port, logger);
		// Handler output goes to the log file only, not the console.
		fh.setWriteLogToFile(true);
		fh.setWriteLogToScreen(false);
	}

	/**
	 * Sends the zip file off box to a user specified host
	 */
	public boolean ftpFile() {

		boolean fileTransferredSuccessfully = false;

		try {

			logger.log("FTP HANDLER: Opening connection to the server.", true); //$NON-NLS-1$
			// An empty third argument is passed to open.
			fh.open(user, password, ""); //$NON-NLS-1$
			logger.log("FTP HANDLER: Connection established for user -" + user + ".", true); //$NON-NLS-1$ //$NON-NLS-2$

			String filename = extractFilename(fileToTransfer);

			logger.log("FTP HANDLER: Starting file transfer.", true); //$NON-NLS-1$

			// This stream is not closed here on either the success path or the exception path.
			DataInputStream inStream = new DataInputStream(new BufferedInputStream(new FileInputStream(fileToTransfer)));

			// The file is stored on the server under its base name only; the last argument is 0L.
			fh.putBinaryStream(inStream, filename, 0L);

			logger.log("FTP HANDLER: File transfer complete.", true); //$NON-NLS-1$

			fh.close();
			logger.log("FTP HANDLER: Connection closed", true); //$NON-NLS-1$

			fileTransferredSuccessfully = true;

		} catch (Exception e) {

			logger.log("Exception occurred when trying to transfer file: " + e.getMessage(), e); //$NON-NLS-1$
			fileTransferredSuccessfully = false;
			try {
				fh.close();
			} catch (Exception closeFailure) {
				// The failure above is already logged.
			}
		}

		return fileTransferredSuccessfully;
	}

	/*
	 * Method to extract the filename part from a path string
	 */
	private String extractFilename(String fromPath) {
		// With no separator, pos stays 0 and the whole string is returned. A path ending in a
		// separator gives "".
		int pos = 0;

		for (int i = fromPath.length() - 1; i >= 0; i--) {
			// Both '/' and '\\' count as separators whatever the platform, so Windows and Unix
			// paths both work.
			if ((fromPath.charAt(i) == '/') || (fromPath.charAt(i) == '\\')) {
				pos = i + 1;
				break;
			}
		}

		return fromPath.substring(pos);
	}
}
