package garrilor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
*    Holds details from the Windows Registry, or the file quoted as being Registry holder
*/
public class WinRegistry
{
    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright Acme Works 2005, 2011";
    public static final String SCCSID = "@(#) MQMBID sn=p943-L250527 su=3286f0178bfaeefc2576a05e2d9645e2be0cc8ed pn=cmd/tools/com.ibm.mq.tools.ras/src/garrilor/WinRegistry.java";
    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of Acme Works 63H9336 (c) Copyright Acme Works 2005, 2017. All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Works.";

    /** The work path. */
    private String work_path="";
    
    /** Getter for the work_path property. */
    public String getWork_path() {return work_path;}
    
    /** Setter for the work_path property. */
    private void setWork_path(String work_path_found) {
        work_path = work_path_found;
        logger.log(CLASSNAME,"found work path "+work_path_found,'V');
    }

  	/** Log file writer */
  	private Logger logger;

    /** The Class Name for message user */
    private static final String CLASSNAME = "WinRegistry";

    /** The Registry Key QueueManager Name */
    private String regkey_CONFIGQMGR_NAME = "";

    /** The Registry Key QueueManager LOG path */
    private String regkey_CONFIGQMGR_NAMELOG = "";

    // Queue Manager List
    private List<QM> qm_list;

    // Registry key settings
    static String REGKEY_NEWROOT        = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere MQ";
    static String REGKEY_OLDROOT        = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\MQSeries\\CurrentVersion";
    private static String REGKEY_OLDROOTBASE    = REGKEY_OLDROOT+"]";
    private static String REGKEY_CONFIGBASE     = REGKEY_OLDROOT+"\\Configuration";
    private static String REGKEY_CONFIGQMGR     = REGKEY_OLDROOT+"\\Configuration\\QueueManager";
    private static String REGKEY_CONFIGQMGRBASE = REGKEY_CONFIGQMGR+"]" ;
    private static String REGKEY_CONFIGQMGRSTEM = REGKEY_CONFIGQMGR+"\\";

	/**
	 * Returns a WinRegistry instance representing the Windows Registry from the passed "registry file".
	 *
	 * @param filePath Filepath to the "registry" input file
	 */
	public WinRegistry( String filePath , String registry_root, Logger loggerinstance) throws Exception {

        logger = loggerinstance;
        qm_list = new ArrayList<QM>();

        BufferedReader instream = null;

      	// Input data stream, read as UTF-16.
    	try {
          instream = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-16"));
        }
        catch(FileNotFoundException fnfe) {
                // A missing file is fatal only for the newer root; for the older root the result
                // is a null queue manager list rather than an exception.
                if (registry_root.equals(REGKEY_NEWROOT)) {
                    throw fnfe;

                } else {
                    qm_list = null;
                }
        }

         // When the file could not be opened nothing is parsed, so getQueueManagers returns null.
         if (instream != null) {
            logger.log(CLASSNAME,"opened file "+filePath);
            String line = "";
            String currentLine = "";

      		// Flags.
        			boolean reading = true;
         			boolean readNextLine = true;

            // Fields collected for each queue manager.
           	String qm = "";
           	String prefix = "";
           	String directory = "";
        			String logPath = "";
        			String datapath = "";
        			String installationname = "";
           	String customEphemeralPrefix = "";
           	String allQmgrsSocketsPrefix = "";

        			// Partial state data
        			boolean seenConfigurationKey = false;
        				boolean qmname_data_found = false;
        				boolean logpath_data_found = false;
// key=value tuples
final String keyValueTupleRegEx = "\\s*\"(.+)\"=\"(.+)\"\\s*";

             int state;

            // Look for Windows MQ secondary install entry
            if (registry_root.equals(REGKEY_NEWROOT)) {
                // Under the newer root the parse starts at state 7 and only reads WorkPath; states
                // 0 to 5 apply to the older root alone.
                state = 7;

            } else {
                state = 0;
            }

        			while(reading) {
        			 
            // When a new queue manager key ends the previous one, the same
            // line is processed again in state 2 instead of reading the next one.
            if (readNextLine) {
            // readLine returns null at end of file, which moves the parser to state 6 so the loop
            // ends, once the last queue manager is stored.
            currentLine = instream.readLine();
            } else {
                readNextLine = true; // reset for the next 
            }

            logger.log(CLASSNAME,"read line: "+currentLine,'V');
            if (currentLine == null){
                if (state == 3 || state == 4) {
                    // The file ends inside the last queue manager's keys: state 3 stores it as it
                    // would on a new key, and the next read, null again, ends the loop.
                    state = 3;
                    currentLine = "";
                } else {
                    state = 6;
                }
            } else {
                // Lines are trimmed first, so leading spaces never stop header or key=value
                // matching, and blank lines are skipped without changing state.
                currentLine = currentLine.trim();
                if (currentLine.equals(""))
                    continue;
// section header starter all begin in column 0
               if (currentLine.startsWith("[") ) {
                 	// line keeps the most recent section header, so state 3 can tell which key the
                 	// current value belongs to.
                 	line = currentLine;
 	           }
       }

// Looking for Windows MQ installation startup inforation
         switch (state)
         {
            // state *0*
            case 0:
           	// The header must match exactly, closing bracket included, so deeper keys under the
           	// same root do not move the parser on.
           	if (0 == currentLine.compareTo(REGKEY_OLDROOTBASE)) {
        	        logger.log(CLASSNAME,"found ..\\Configuration]",'V');
         					    // proceed to next state
                      			    state++;
      		    }
        	               break;
        	           case 1:
         					   // Look for key=value tuples
             Matcher matcher = Pattern.compile(keyValueTupleRegEx).matcher(currentLine);
             boolean matches = matcher.matches();
             if (matches) {
                        logger.log(CLASSNAME, "found "+currentLine);

// "WorkPath"="C:\\Program Files (x86)\\IBM\\MQ\\"
                  if (0 == matcher.group(1).compareToIgnoreCase("WorkPath")) {
                      // Registry export files double every backslash inside a value, so each pair
                      // is collapsed to one, for example C:\\\\Program Files becomes C:\\Program
                      // Files.
                      setWork_path(matcher.group(2).replace("\\\\", "\\"));
                  } 
               }
               else
               {
                  // The QueueManager key header ends the root values; the parser then looks for
                  // individual queue manager keys.
                  if (currentLine.startsWith(REGKEY_CONFIGQMGRBASE)) {
                          state++;
                 logger.log(CLASSNAME +":"," moving to state " + state + " input=" + currentLine);
             	}
               }
                        break;
         			   case 2:
        		        // This records that a Configuration key exists under the older root;
        		        // without it the list is discarded at the end.
        		        if ((!seenConfigurationKey) && currentLine.startsWith(REGKEY_CONFIGBASE)) {
                                   seenConfigurationKey = true;
                        }

        				boolean startswithqmgr = currentLine.startsWith(REGKEY_CONFIGQMGRSTEM);
        				// Child keys of the current queue manager other than its Log key are
        				// skipped here.
        				if(startswithqmgr && !validLine(currentLine)) {
        					// Do nothing, we don't use this.
        				} else if (startswithqmgr) {

        					int pos = currentLine.lastIndexOf('\\');
        					// The short name is the text after the last backslash, so the closing
        					// bracket stays in it, for example QueueManager\\QM1] gives QM1].
        					String qmShortName = currentLine.substring(pos+1);
        					qmname_data_found = true;
        					logger.log(CLASSNAME,"found configuration for QueueManager "+qmShortName);
        					// get name & directory from line
        					regkey_CONFIGQMGR_NAME = currentLine.substring(0, currentLine.lastIndexOf(']'));
        					regkey_CONFIGQMGR_NAMELOG = regkey_CONFIGQMGR_NAME+File.separator+"Log";
        					state++;
        					logger.log(CLASSNAME +":"," moving to state " + state + " input=" + currentLine);
                                            logger.log(CLASSNAME,"qmgrName = "+regkey_CONFIGQMGR_NAME);
                                            logger.log(CLASSNAME,"qmgrLog = "+regkey_CONFIGQMGR_NAMELOG);
                                   }
                        break;
         			    	case 3:
// "Name"="HKLM"
// "Prefix"="C:\\ProgramData\\Test\\MQ"
// "Directory"="HKLM"
// "DataPath"="C:\\ProgramData\\IBM\\MQ\\qmgrs\\HKLM"

                     matcher = Pattern.compile(keyValueTupleRegEx).matcher(currentLine);
                     matches = matcher.matches();
                     if (matches) {
                             logger.log(CLASSNAME, "found "+currentLine);
                             // Values are only taken from the queue manager's main key, not from
                             // any child key whose values also reach this state.
                             if (line.equals(regkey_CONFIGQMGR_NAME + "]")) {
                                if (0 == matcher.group(1).compareToIgnoreCase("Name")) {
                                   qm = matcher.group(2);
                                   logger.log(CLASSNAME, "found qm="+qm);
                                } else if (0 == matcher.group(1).compareToIgnoreCase("Prefix")) {
                                   prefix = matcher.group(2).replace("\\\\", "\\");
                                } else if (0 == matcher.group(1).compareToIgnoreCase("DataPath")) {
                                   datapath = matcher.group(2).replace("\\\\", "\\");
                                } else if (0 == matcher.group(1).compareToIgnoreCase("Directory")) {
                                   directory = matcher.group(2).replace("\\\\", "\\");
                                } else if (matcher.group(1).equalsIgnoreCase("InstallationName")) {
                                   installationname = matcher.group(2);
                                } else if (0 == matcher.group(1).compareToIgnoreCase("EphemeralPrefix")) {
                                   customEphemeralPrefix = matcher.group(2).replace("\\\\", "\\");
                                }
                             } else {
                                logger.log(CLASSNAME, "Ignoring name=value as not in QueueManager main stanza: " + currentLine, 'V');
                             }
                     }
      	          else if (currentLine.startsWith( regkey_CONFIGQMGR_NAMELOG)) {
        			    					// proceed to next state
              								state++;
              					logger.log(CLASSNAME +":"," moving to state " + state + " input=" + currentLine);
              	}
              else {
 // Left this queue manager's keys: store it and reset for the next one
                if (!currentLine.startsWith(regkey_CONFIGQMGR_NAME + "]") &&
    				    !currentLine.startsWith(regkey_CONFIGQMGR_NAME + "\\")) {
                        // Without an explicit DataPath the path is built from Prefix and
                        // Directory, for example C:\\MQ plus QM1 gives C:\\MQ\\qmgrs\\QM1 on
                        // Windows.
                        if (datapath.equals("")) {
                          datapath = prefix+File.separator+"qmgrs"+File.separator+directory;
                        }

                        // With no EphemeralPrefix set, Prefix is used for both prefixes; otherwise
                        // the custom value is used for both.
                        if (customEphemeralPrefix.equals("")) {
             		          customEphemeralPrefix = prefix;
                        	allQmgrsSocketsPrefix = prefix;
                        } else {
                        	allQmgrsSocketsPrefix = customEphemeralPrefix;
                        }
    
		/* retrieve the log directory from the QMgr .ini file */
							if (! logpath_data_found) {
            try{
              // The qm.ini log directory takes priority; LogPath from the Log key is only read
              // when this call fails.
              logPath = QmIniFile.getLogDirectory(datapath + File.separator + "qm.ini", logger);

              logpath_data_found = true;
              } catch(Exception e) {
              logger.log("Exception reading QM.ini - skipping qmgr");
           }
}

							// A queue manager is added only when both its name and its log path
							// were found; otherwise it is dropped without an error.
							if (qmname_data_found && logpath_data_found) {
								 addQm(qm, datapath, directory, logPath, installationname, customEphemeralPrefix, allQmgrsSocketsPrefix);

								qmname_data_found = false;
								logpath_data_found = false;
							}
							// Fields are reset in every case so that one queue manager's values
							// never carry over into the next.
							qm = "";
							prefix = "";
							directory = "";
							logPath = "";
							installationname = "";
							datapath = "";
							customEphemeralPrefix = "";
							allQmgrsSocketsPrefix = "";

							// proceed back to the QueueManager stuff, as we do this all again
							if ((currentLine.startsWith(REGKEY_CONFIGQMGR)) &&
								!currentLine.startsWith(REGKEY_CONFIGQMGRBASE)) {
								/* This is a new QueueManager: state 2 processes this line again */
								state = 2;
								// The header for the next queue manager is reprocessed by state 2
								// instead of being lost.
								readNextLine = false;

							} else {

								// Moving from 3 to 5 skips to waiting for the next queue manager
								// key.
								state += 2;		/* This is not a new QueueManager */

							}

			    	logger.log(CLASSNAME +":"," moving to state " + state + " input=" + currentLine);

						}
                    }
				    	break;
         				case 4:
							if (!logpath_data_found) {
								matcher = Pattern.compile(keyValueTupleRegEx).matcher(currentLine);
			          matches = matcher.matches();
         			      if (matches) {
        			          logger.log(CLASSNAME, "found "+currentLine);
        			          if (0 == matcher.group(1).compareToIgnoreCase("LogPath")) {
                                  logPath = matcher.group(2).replace("\\\\", "\\");
                                  logpath_data_found = true;
                          }
                      }
        		} else {
						// Once a log path is known, the parser returns to state 3, which processes
						// this line again and stores the queue manager when it leaves this key.
						state--;
						readNextLine = false;
						logger.log(CLASSNAME +":"," moving back to state " + state	+ " input=" + currentLine);
					}
					break;

				case 5:
					if ((currentLine.startsWith(REGKEY_CONFIGQMGR)) &&
						!currentLine.startsWith(REGKEY_CONFIGQMGRBASE)) {
						state = 2;	/* This is a new QueueManager */
						logger.log(CLASSNAME +":"," moving to state " + state	+ " input=" + currentLine);
					}
					break;

                // Null data - at EOF most likely
				case 6:
				    reading = false;
				    break;

                // state *7*
                case 7:
                    // Under the newer root the header is compared with brackets added, because
                    // REGKEY_NEWROOT is held without them.
                    if (currentLine.equals("["+REGKEY_NEWROOT+"]")) {
                        logger.log(CLASSNAME,"found ..\\WebSphere MQ]",'V');
                        // proceed to next state
                        state++;
                    logger.log(CLASSNAME +":"," moving to state " + state + " input=" + currentLine);
                    }
                    break;

                // state *8*
                case 8:
                    matcher = Pattern.compile(keyValueTupleRegEx).matcher(currentLine);
                    matches = matcher.matches();
                    if (matches) {
                        logger.log(CLASSNAME,"found "+currentLine);
                        if (matcher.group(1).equalsIgnoreCase("WorkPath")) {
                            setWork_path(matcher.group(2).replace("\\\\", "\\"));
                  }
               } 
                else {
                    // The first line that is not a key=value pair ends the whole parse, so only
                    // the root key's own values are read.
                    reading = false;
                }
            break;

            default:
                break;
        }
    }
         
             instream.close();

             // Didn't find Configuration in registry?
             if ((!registry_root.equals(REGKEY_NEWROOT)) && 
                        (!seenConfigurationKey)) {
                 logger.log("Did not find Configuration in registry - previous values must be from primary");
                 logger.log("qm_list has "+qm_list.size()+" entries in it (should be 0)");
                 qm_list = null;
             }
         }
     }

	//////////////////////////////////////////
	//                                      //
	//    "Private" / Helper Methods        //
	//                                      //
	//////////////////////////////////////////

	/**
	 * addQm
	 * Logs the queue manager details and adds it to the list.
	 */
	private void addQm(String qmName ,String dataPath, String directory, String logStr, String installationname, String customEphemeralPrefix, String allQmgrsSocketsPrefix) {
		logger.log(CLASSNAME,"adding qm: "+qmName+", inst: "
                        +installationname+", data: "+dataPath+", log: "+logStr
			+", ephem prefix: "+customEphemeralPrefix
			+", sockets prefix: "+allQmgrsSocketsPrefix);
		qm_list.add(new QM(qmName, dataPath, directory, logStr, installationname,
       			customEphemeralPrefix,allQmgrsSocketsPrefix));

	}

	/**
	 * getQueueManagers
	 *
	 * @return Returns a List of QueueManager objects representing the QueueManagers
	 * found in the Windows Registry.  Null if the registry file could not be read
	 * for the old registry root, or no Configuration key was found there.
	 */
	public List<QM> getQueueManagers() {
		return qm_list;
	}

	/**
	 * validLine
	 *
	 * @return Returns false for child keys of the current queue manager other than
	 * its "Log" key, true otherwise.
	 */
	private boolean validLine(String line)
	{
		if (!regkey_CONFIGQMGR_NAME.equalsIgnoreCase("") &&
		!regkey_CONFIGQMGR_NAMELOG.equalsIgnoreCase("")) {
			// A child key of the current queue manager that is not its Log key is invalid
			if (line.startsWith(regkey_CONFIGQMGR_NAME + File.separator) &&
			!line.equalsIgnoreCase(regkey_CONFIGQMGR_NAMELOG + "]")) {
			return false;
			}
		}
		return true;
	}

}
