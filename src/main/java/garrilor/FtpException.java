/*
 * Builds FTP error objects that carry only the context of a failure, with no cause, and turn it
 * into readable text. An FtpException instance serves as a factory. Each ftp…Exception method
 * wraps its arguments in one of six inner exception classes, and each class keeps them in fields
 * until its toString joins them into a sentence. The inner classes are not static, so every one is
 * tied to the FtpException that made it. Outside this class they can be created only through such
 * an instance, either by the factory methods or with outer.new State(...).
 */
package garrilor;

public class FtpException extends Exception {

    private static final long serialVersionUID = 4649698275501819900L;

    /**
     * Conditional copyright text.
     */
    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
    /**
     * The SCCSID of this file.
     */
    public static final String SCCSID = "@(#) MQMBID sn=p943-L250527 su=3286f0178bfaeefc2576a05e2d9645e2be0cc8ed pn=cmd/tools/com.ibm.mq.tools.ras/src/garrilor/FtpException.java";

    /**
     * Embedded copyright.
     */
    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " + "63H9336 " + "(c) Copyright IBM Corp. 2005, 2017. " + "All Rights Reserved. "
            + "US Government Users Restricted Rights - " + "Use, duplication or disclosure restricted by GSA ADP Schedule " + "Contract with IBM Corp.";

    /**
     * Returns the failure rather than throwing it, so the caller must write "throw
     * fe.ftpConnectException(...)" to raise it.
     */
    public Connect ftpConnectException(String method, String server, String m) {
        return new Connect(method, server, m);
    }

    public State ftpStateException(String method, String server, String m) {
        return new State(method, server, m);
    }

    /**
     * The fourth argument is stored as Login.replyCode and printed after "Reply code:".
     */
    public Login ftpLoginException(String method, String server, String user, String message) {
        return new Login(method, server, user, message);
    }

    public Protocol ftpProtocolException(String method, String server, String cmd) {
        return new Protocol(method, server, cmd);
    }

    /**
     * Inside FtpException, the name File means the inner class below, not java.io.File, so any
     * file-system use here needs the fully qualified name.
     */
    public File ftpFileException(String method, String server, String message) {
        return new File(method, server, message);
    }

    /**
     * The declared return type is Exception rather than Transfer, so a caller that wants a
     * specific catch clause or the extra fields has to cast.
     */
    public Exception ftpTransferException(String method, String server, String ftpfile, String message) {
        return new Transfer(method, server, ftpfile, message);
    }

    /**
     * None of the inner classes pass text to the Exception constructor, so getMessage() returns
     * null and the composed text is available only through toString().
     */
    public class Connect extends Exception {

        private String methodName;
        private String server;
        private String message;
        private static final long serialVersionUID = -7994002721412424668L;

        /**
         * This constructor is package-private, so code outside garrilor cannot call it even with
         * an enclosing instance and must use the factory method.
         */
        Connect(String methodName, String server, String message) {
            this.methodName = methodName;
            this.server = server;
            this.message = message;
        }

        @Override
        public String toString() {
            return "Exception occurred in the connection process while calling method: " + methodName + " using server: " + server + ". Error Message: " + message;
        }
    }

    public class State extends Exception {

        private String methodName;
        private String server;
        private String stateMessage;
        private static final long serialVersionUID = -7994066721412424528L;

        public State(String methodName, String server, String stateMessage) {
            this.methodName = methodName;
            this.server = server;
            this.stateMessage = stateMessage;
        }

        @Override
        public String toString() {
            // stateMessage is appended straight after the server name with no separator. With
            // server "h" and stateMessage "x" the text ends "server: hx.", so callers must supply
            // any leading space or punctuation themselves.
            return "Exception occurred, the state is incorrect for the operation you are trying to perform using method : " + methodName + " using server: " + server + stateMessage + ".";

        }
    }

    public class Login extends Exception {

        private String methodName;
        private String server;
        private String user;
        private String replyCode;
        private static final long serialVersionUID = -7996002721412424528L;

        Login(String methodName, String server, String user, String replyCode) {
            this.methodName = methodName;
            this.server = server;
            this.user = user;
            this.replyCode = replyCode;
        }

        @Override
        public String toString() {
            return "A Login Exception occurred while executing method: " + methodName + " in trying to login to server: " + server + " as user: " + user + ". Reply code: " + replyCode;
        }
    }

    public class File extends Exception {

        private String methodName;
        private String server;
        private String message;
        private static final long serialVersionUID = -7994002721412424568L;

        File(String methodName, String server, String message) {
            this.methodName = methodName;
            this.server = server;
            this.message = message;
        }

        @Override
        public String toString() {
            return "Exception occurred in the file transfer process while calling method: " + methodName + " using server: " + server + ". Error Message: " + message;
        }
    }

    public class Protocol extends Exception {

        private static final long serialVersionUID = -7994002621412424528L;
        private String methodName;
        private String server;
        private String cmd;

        public Protocol(String methodName, String server, String cmd) {
            this.methodName = methodName;
            this.server = server;
            this.cmd = cmd;
        }

        @Override
        public String toString() {
            // Only one string field follows the label, so a caller must pack both the command and
            // the reply into cmd to fill it.
            return "Protocol Exception occurred while executing method: " + methodName + " using server: " + server + ". The command used and reply received : " + cmd;
        }
    }

    public class Transfer extends Exception {

        private String methodName;
        private String server;
        private String ftpfile;
        private String message;
        private static final long serialVersionUID = -7994002721412664528L;

        Transfer(String methodName, String server, String ftpfile, String message) {
            this.methodName = methodName;
            this.server = server;
            this.ftpfile = ftpfile;
            this.message = message;

        }

        @Override
        public String toString() {
            return "Exception occurred in the file tranfer process while calling method: " + methodName + " using server: " + server + " and file: " + ftpfile + ". Error Message: " + message;
        }
    }

}
