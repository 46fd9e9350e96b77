/*
 * Builds a zip archive on disk and adds files to it, either one at a time or by walking a
 * directory. The constructor opens the output, truncating any existing file, and must run before
 * addFile or addFiles; close must be called last to finish the archive. Both add methods share the
 * outFiles set of entry names, so a later file that maps to an entry name already used is skipped
 * rather than written twice, and both refuse to add the archive's own path. Each file is copied in
 * buffer_size chunks, or, when ASCII conversion is asked for and the AS400 classes load by
 * reflection, read as text through IFSTextFileInputStream.
 */
package garrilor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.PatternSyntaxException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
*    Represents a zip file and contains methods for adding files to it
*/
public class ZipFile
{
	public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright Acme Works 2005, 2025";
	public static final String SCCSID = "@(#) MQMBID sn=p943-L250527 su=3286f0178bfaeefc2576a05e2d9645e2be0cc8ed pn=cmd/tools/com.ibm.mq.tools.ras/src/garrilor/ZipFile.java";
	public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of Acme Works 63H9336 (c) Copyright Acme Works 2005, 2025. All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Works.";

	/** Output stream */
	private FileOutputStream outf;
	/** Zip output stream */
	private ZipOutputStream out;
	/** zip File path */
  	private File outFile;
  	/** Log file writer */
  	private Logger logger;
	/** zipfileName**/
	private String Filename;

	// Size of input buffer
	private static final int buffer_size = 8192;

	// List of files being added to the zip file (used to avoid duplicates)
	private Set<String> outFiles;

	/** Getter for name of zipfile
	 *
	 */
	public String getFilename() {return(Filename);}


	/**
	 * Returns a ZipFile instance - creating a new file, overwriting
	 * any existing file of that name
    *
	 * @param filePath Filepath to the zip file
	 */
	public ZipFile( File filePath, CommandLineArguments args ) throws Exception
	{
	  outFile = filePath;
	  logger = Logger.getInstanceOf();
	  // don't append - we are overwriting 
	  boolean append = false;
	  // With append false any existing file at this path is truncated, so an old archive is
	  // replaced rather than extended.
	  outf = new FileOutputStream(outFile, append);

     // The set starts empty for each archive; add returns false for a name already present, which
     // is how both add methods detect duplicates.
     outFiles = new HashSet<String>();
	 out = new ZipOutputStream(new BufferedOutputStream(outf));
	 // Only large sections raise the level to Deflater.BEST_COMPRESSION (9); otherwise the stream
	 // keeps its default level.
	 if (args.processLargeSections()) {
		logger.log("", "using maximum compression for potentially large files");
      out.setLevel(Deflater.BEST_COMPRESSION);
	 }

      // Kept as the archive's own path so the add methods can compare each candidate against it
      // and never read the archive into itself.
      Filename = outFile.getPath();
      logger.log("","created new zipfile called " + Filename ,'V');

  }

	/**
	 * addFile to zip
	 * @param fullName the file to add in full form
	 */
	public boolean addFile( String fullName,
				String entryRoot,
				boolean addFileContents,
				boolean addDirStructure,
				boolean convertToAscii) throws Exception {

		// Stays true when the file is added, when it is the archive itself, or when its entry name
		// is a duplicate; only a missing file or an exception makes it false.
		boolean success = true;
		FileInputStream in = null;
		try
		{
				File file1 = new File(fullName);
    			String name = file1.getName();
				   logger.log("addFile" ," file: " + name + " fullname: " + fullName);

 					// Directories and paths that do not exist fall through to the failure branch,
 					// so this method never recurses.
 					if (file1.exists()  && file1.isFile()) {

                     // avoid deadly embrace on the zip and add recursion 
                     if (!fullName.equals(Filename)) { 
                     if (addFileContents)
                     {
        				in=new FileInputStream(fullName);
        				BufferedInputStream buffin = null;
                        Object ifstextfileinputstream= null;
                        Method ifstextfileinputstream_read= null;
                        Method ifstextfileinputstream_close= null;
        				// When the reflective setup succeeds, buffin is left null, and that null
        				// is what later selects the text-stream copy loop; any failure instead
        				// sets buffin and the file is copied byte for byte.
        				if(convertToAscii){
        					try{
                        Class<?> as400 = Class.forName("com.ibm.as400.access.AS400");
                        Constructor as400Constructor =  as400.getConstructor();
                        Object sys = as400Constructor.newInstance();
                        Class<?> ifstextfileinputstreamClass = Class.forName("com.ibm.as400.access.IFSTextFileInputStream");
                        Constructor ifstextfileinputstreamConstructor = ifstextfileinputstreamClass.getConstructor(as400, String.class);
                        ifstextfileinputstream_read = ifstextfileinputstreamClass.getMethod("read", new Class[] {int.class});
                        ifstextfileinputstream_close = ifstextfileinputstreamClass.getMethod("close", new Class[] {});
                        ifstextfileinputstream = ifstextfileinputstreamConstructor.newInstance(sys,fullName);
                        logger.log("IFSTextFileInputStream:"+fullName);
							}catch(Exception e){
								//Continue without converting to ASCII
								logger.log("Cannot use jt400 classes - Files will be added, but not converted to ascii:"+ e);
                                buffin = new BufferedInputStream(in, buffer_size);
							} 
							
						}else{
	        				buffin = new BufferedInputStream(in, buffer_size);
						}

        				 ZipEntry entry=null;

                         /*  construst zip entry */

        		 if (addDirStructure) {
          		     // A non-null entryRoot is used as the whole entry name, not as a prefix, so
          		     // the caller must pass the full name wanted inside the archive.
          		     if( entryRoot != null ) {
					         entry = new ZipEntry(entryRoot.replaceAll(Registry.SEPARATOR,"/"));
                     }
	            			else if (0 == fullName.indexOf(File.separator))
					        // if path is local dirctory starting with File.separator, 
			           {
				           // An absolute path such as "/var/errors/a.log" becomes
				           // "var/errors/a.log", since zip entry names should not start with a
				           // separator.
				           String stemPathLessOneSeparator = fullName.substring(1).replaceAll(Registry.SEPARATOR,"/");
				// wipe multiple repeats of file seperators at the start of the path
		  while (0 == stemPathLessOneSeparator.indexOf(File.separator)) {
				stemPathLessOneSeparator = stemPathLessOneSeparator.substring(1).replaceAll(Registry.SEPARATOR,"/");
			}
		          entry = new ZipEntry(stemPathLessOneSeparator);
        	} else if (1 == fullName.indexOf(':')) {
			 
    	            // A drive path such as "C:\dir\f.txt" has its first three characters dropped,
    	            // leaving "dir\f.txt" before separators are turned into "/".
    	            entry = new ZipEntry(fullName.substring(3).replaceAll(Registry.SEPARATOR,"/"));
		} else {
		      entry = new ZipEntry(fullName.replaceAll(Registry.SEPARATOR, "/"));
		    }
		} else {
   	   	    // An entry path of 'name' makes sure the file is added to the
			    // root of the zip file. 

			    logger.log("Adding '" + name + "' without directory structure.");
			    entry = new ZipEntry(name);
		}

		// The entry keeps the source file's modification time instead of the time the archive was
		// written.
		entry.setTime(file1.lastModified());
		// skip entries already in the zip file
		if (!outFiles.add(entry.getName())) {
				// The input is closed here because the method returns before the copy code that
				// would normally close it, and the duplicate still counts as success.
				in.close();
				return success;
		}

				   out.putNextEntry(entry);

		          if (buffin == null) {
			         // using the jt400 text stream for ASCII conversion
        					while (true) {
									// read(buffer_size) returns text, and an empty string marks
									// the end of the file; getBytes then encodes it with the
									// platform default charset.
									String nextstring = (String)ifstextfileinputstream_read.invoke(ifstextfileinputstream, new Object[] {Integer.valueOf(buffer_size)});
									if (nextstring.isEmpty()) {
										break;
									}
									out.write(nextstring.getBytes());
                } 
                ifstextfileinputstream_close.invoke(ifstextfileinputstream, new Object[] {});
            	} else {
			   	/*	write entry  */
                int len;
                byte[] b = new byte[buffer_size];

                // Copies in chunks of at most 8192 bytes until read returns -1 at end of file.
                while ((len = buffin.read(b, 0, buffer_size)) != -1) {
                    out.write(b,0,len);
                }
                buffin.close();
            }
            // closeEntry must follow the data so that the next putNextEntry starts a fresh entry.
            out.closeEntry();
        in.close();
			}
			logger.log("","added file "+fullName);
		}
		} else {
			success = false;
			logger.log("","failed to find file " + fullName);
		}
	}
		catch (Exception e) {
			// Some exceptions carry no message, so toString is used to keep the log line useful.
			String message = e.getMessage();
			if (message == null) {
				message = e.toString();
			}
			success = false;
			logger.log("Error: writing file (" + outFile.getName() + ") " + message , true);
			// The stream may still be open if the failure came after it was opened; close can
			// itself throw, which leaves this method through its throws clause.
			if (in != null) {
				in.close();
			}
		}

		return success;
	}

	/**
	 * addFiles to zip. Page through all files in the directory (if it is a
	 * directory), adding them to the zip file
	 *@param filePath - directory
     */
	public boolean addFiles( File filePath,
				boolean addFileContents,
				boolean addDirStructure,
				boolean recurseFileSystem,
				boolean convertToAscii
				) {
		// Lists the whole directory with no wildcard, no entry root and no excluded name.
		return addFiles(filePath, addFileContents, addDirStructure, 
						recurseFileSystem,
						"",
						convertToAscii,
						"",
						null);
	}

	public boolean addFiles( File filePath,
				boolean addFileContents,
				boolean addDirStructure,
				boolean recurseFileSystem,
				String wildcardpattern,
				boolean convertToAscii,
				String entryRoot,
				String fileToExclude
				) {

		boolean success = true;
		File[] entries;
		String fullName = "";
		File file;

		try {
			file = new File(filePath.getPath());
			if ((file.exists()) && (file.isDirectory())) {	

				/* list all the files in the directory */
				if( wildcardpattern.equals("") || wildcardpattern.equals("*") ) {
				   entries = file.listFiles();
				} else {
				  // Turns a simple wildcard into a regex: "AMQERR*.LOG" becomes "AMQERR.*\.LOG",
				  // so "*" matches any run and "." only a dot; other regex characters are left as
				  // they are.
				  final String wc_pattern = wildcardpattern
				                              .replace(".","\\.")
															 .replace("*",".*"); /*  wildcard to regex  */

				  FilenameFilter filter = new FilenameFilter() {
					 public boolean accept(File dir, String name) {
						// Directories always pass the filter, so recursion can still reach
						// matching files below them whatever their own names are.
						if( (new File(dir.getPath() + File.separator + name)).isDirectory() ) {
							return true;
						}
						else {
							return name.matches(wc_pattern); 
						}
					 }
			   };
				try {
				   entries = file.listFiles(filter);
				} catch (PatternSyntaxException pse) {
					// A pattern that is not a valid regex matches nothing; this directory then
					// adds no files and the method still returns true.
					entries = null;
					logger.log("Syntax error in a regular-expression pattern: " + wildcardpattern + ", matching 0 files");
				}
				}
				 
                if (entries == null || ((entries != null) && (entries.length <  1))) {
                        logger.log("no files found in directory " + file.getPath())   ;
                } else {
					for (int i=0; i < entries.length; i++) { 
							// The excluded name is compared case-insensitively with the bare file
							// name at every level of recursion.
							if ((fileToExclude != null) && (entries[i].getName().equalsIgnoreCase(fileToExclude))) {
								logger.log("Skipping excluded file " + fileToExclude);
							}
							else { // file to exclude

								fullName=file.getPath()+File.separator+ entries[i].getName();
								// avoid deadly embrace on the zip and add recursion 
								if (!fullName.equals(Filename)) {
								File file1 = new File(fullName);

 					if (file1.exists()  && file1.isFile()) {
                     if (addFileContents)
                     {
						// true while writing to the zip file; errors then abort all adding
						boolean writingEntry = false;
						FileInputStream in = null;
						try
						{
        				in=new FileInputStream(fullName);
        				BufferedInputStream buffin = null;

                        Object ifstextfileinputstream= null;
                        Method ifstextfileinputstream_read= null;
                        Method ifstextfileinputstream_close= null;
        				if(convertToAscii){
        					try{
                        Class<?> as400 = Class.forName("com.ibm.as400.access.AS400");
                        Constructor as400Constructor =  as400.getConstructor();
                        Object sys = as400Constructor.newInstance();
                        Class<?> ifstextfileinputstreamClass = Class.forName("com.ibm.as400.access.IFSTextFileInputStream");
                        Constructor ifstextfileinputstreamConstructor = ifstextfileinputstreamClass.getConstructor(as400, String.class);
                        ifstextfileinputstream_read = ifstextfileinputstreamClass.getMethod("read", new Class[] {int.class});
                        ifstextfileinputstream_close = ifstextfileinputstreamClass.getMethod("close", new Class[] {});
                        ifstextfileinputstream = ifstextfileinputstreamConstructor.newInstance(sys,fullName);
                        logger.log("IFSTextFileInputStream:"+fullName);
							   } catch(Exception e) {
							//Continue without converting to ASCII
								logger.log("Cannot use jt400 classes - Files will be added, but not converted to ascii:"+ e);
                         buffin = new BufferedInputStream(in, buffer_size);
							} 
							
						} else {
	        				buffin = new BufferedInputStream(in, buffer_size);
						}

						// From here until putNextEntry returns, and around each write and
						// closeEntry, this flag is true, so a failure in the archive itself is
						// rethrown to the outer catch, which ends this directory's listing with
						// false; read failures leave it false, are logged, and the loop moves on.
						writingEntry = true;
						 ZipEntry entry=null;

                         /*  construst zip entry */

        		 if (addDirStructure) {
          		     if( entryRoot.length() > 0 ) {
                       // The entry name starts at the first occurrence of entryRoot, so
                       // "/var/mqm/qmgrs/QM1/qm.ini" with entryRoot "qmgrs" becomes
                       // "qmgrs/QM1/qm.ini"; entryRoot must occur in every path below filePath.
                       entry = new ZipEntry(fullName.substring(fullName.indexOf(entryRoot))
                       .replaceAll(Registry.SEPARATOR,"/"));
                     }
	            			else if (0 == fullName.indexOf(File.separator))
					        // if path is local dirctory starting with File.separator, 
			           {
				           String stemPathLessOneSeparator = fullName.substring(1).replaceAll(Registry.SEPARATOR,"/");
				// wipe multiple repeats of file seperators at the start of the path
		  while (0 == stemPathLessOneSeparator.indexOf(File.separator)) {
				stemPathLessOneSeparator = stemPathLessOneSeparator.substring(1).replaceAll(Registry.SEPARATOR,"/");
			}
		          entry = new ZipEntry(stemPathLessOneSeparator);
        	} else if (1 == fullName.indexOf(':')) {
			 
    	            entry = new ZipEntry(fullName.substring(3).replaceAll(Registry.SEPARATOR,"/"));
		} else {
		      entry = new ZipEntry(fullName.replaceAll(Registry.SEPARATOR, "/"));
		    }
		} else {
   	   	    // An entry path of 'name' makes sure the file is added to the
			    // root of the zip file. 
			        
			    String name = entries[i].getName();
			    logger.log("Adding '" + name + "' without directory structure.");
			    entry = new ZipEntry(name);
		}

		entry.setTime(file1.lastModified());
		// skip entries already in the zip file
		if (!outFiles.add(entry.getName())) {
				in.close();
				// A duplicate entry name skips only this file, and the loop goes on with the next
				// one.
				continue;
		}

				   out.putNextEntry(entry);
		  writingEntry = false;

		          if (buffin == null) {
			         // using the jt400 text stream for ASCII conversion
        					while (true) {
									String nextstring = (String)ifstextfileinputstream_read.invoke(ifstextfileinputstream, new Object[] {Integer.valueOf(buffer_size)});
									if (nextstring.isEmpty()) {
										break;
									}
									out.write(nextstring.getBytes());
                } 
                ifstextfileinputstream_close.invoke(ifstextfileinputstream, new Object[] {});
            	} else {
			   	/*	write entry  */
                int len;
               byte[] b = new byte[buffer_size];

                while ((len = buffin.read(b, 0, buffer_size)) != -1) {
                    writingEntry = true;
                    out.write(b,0,len);
		  writingEntry = false;
                }
                buffin.close();
            }
	   	   writingEntry = true;
            out.closeEntry();
		  writingEntry = false;
        in.close();
			}
			catch(Exception e)
			{
				String message = e.getMessage();
				if (message == null) {
					message = e.toString();
				}

				logger.log("Error including file " + fullName + ", " + message);
				if (in != null) {
					in.close();
				}
				if (!(writingEntry)) {
					logger.log("ERROR: Cannot read from file " + fullName + " due to an exception:",true);
					logger.log("  " + message,true);
				}
				else {
					throw e;
				}
			}
			}
				// Logged for every regular file reached, including when addFileContents is false
				// and nothing was written.
				logger.log("","added file "+fullName);
		} else if (file1.isFile()) {
			   	logger.log("","failed to find file " + fullName);
				
		} else if ((file1.isDirectory()) && recurseFileSystem) {
					logger.log("ZipFile", fullName + " is a directory, attempting to add files from within");
					// Passing the path from entryRoot onward keeps later entry names anchored at
					// the same place; with no entryRoot the child call gets an empty one too.
					if (entryRoot.length() > 0) {
					     // The &= keeps success false once any subdirectory reports a failure,
					     // while the remaining entries are still processed.
					     success &= addFiles(
										file1,
										addFileContents,
										addDirStructure,
										recurseFileSystem,
										wildcardpattern,
										convertToAscii,
										fullName.substring(fullName.indexOf(entryRoot)),
										 fileToExclude);

					      }
					else {
					     success &= addFiles(
										file1,
										addFileContents,
										addDirStructure,
										recurseFileSystem,
										wildcardpattern,
										convertToAscii,
										"",
										 fileToExclude);
					}
		}
								}
							}
					}
				}
			} else {
				// A missing path or one that is not a directory is only logged, and success stays
				// true.
				logger.log("","failed to find directory " + filePath.getPath());
			}
		}
		catch (Exception e) {
			String message = e.getMessage();
			if (message == null) {
				message = e.toString();
			}
			// Any exception that reaches here, including those rethrown while writing an entry,
			// stops the rest of this directory and returns false.
			success = false;
			String errorText = "Error: adding file (" + fullName + ") " + message;
			logger.log(errorText);
		}

		return success;
	}


	/**
	 * close the zip file
     */
	public void close() throws IOException {
		// Closing the zip stream writes its central directory, so the archive is not complete
		// until this is called; outf is closed last, after the streams that wrap it.
		out.flush();
		out.close();
		outf.close();
	}



}
