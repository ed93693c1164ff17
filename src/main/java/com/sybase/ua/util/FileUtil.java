package com.sybase.ua.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide utility methods for file operations.
 */
public class FileUtil {
    private final static Log log = LogFactory.getLog(FileUtil.class);

    /**
     * This Exception is thrown when a path traversal is detected.
     * 
     * <p>
     * A path traversal occurs when the canonical path of a file within a
     * specified directory is found to lie outside the canonical path for
     * that directory. This might be due to a malicious attempt to access
     * files not normally accessible such as files elsewhere in the server file
     * system.
     */
    public static class PathTraversalException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * Return the canonical path for the specified file.
	 * 
	 * @param f
	 *            file for which canonical path is desired.
	 * @return a String giving the canonical path or the absolute path if we
	 *         fail to determine the canonical path.
	 */
	static String asCanonicalPath(File f) {
	    try {
		// A null file gives the text "null", so building the message never fails. The catch branch
		// is reached only for a non-null file.
		return f != null ? f.getCanonicalPath() : "null";
	    } catch (IOException ioe) {
		return f.getAbsolutePath();
	    }
	}

	/**
	 * Construct a <code>PathTraversalException</code> without a message.
	 */
	protected PathTraversalException() {
	    super();
	}

	/**
	 * Construct a <code>PathTraversalException</code> for the specified
	 * directory and file path.
	 * 
	 * @param dir
	 *            the specified directory
	 * @param rpath
	 *            the specified file path
	 */
	public PathTraversalException(File dir, String rpath) {
	    // The message shows the path as given and the directory in canonical form.
	    super("The specified path (" + rpath + ") is a "
		    + ((new File(rpath)).isAbsolute() ? "absolute" : "relative")
		    + " path to a location outside of the specified base directory ("
		    + asCanonicalPath(dir) + ").");
	}
    }

    /**
     * Return a file object for the relative path within the specified
     * directory, or the directory itself if the relative path is empty or
     * null. The returned file is guaranteed to be contained within the
     * specified directory... or is the directory itself.
     * 
     * @param dir
     *            base directory
     * @param relativePath
     *            relative path of file
     * @return file object whose canonical path is subordinate to the canonical
     *         path of the specified base directory.
     * @throws PathTraversalException
     *             if the path is absolute or doesn't resolve to a location
     *             within the specified directory.
     * @throws IOException
     *             in the event of an I/O error
     */
    public static File sanitizedFile(File dir, String relativePath)
	    throws FileUtil.PathTraversalException, IOException {
	// Null and whitespace-only paths count as empty. They return dir as passed, without making it
	// canonical.
	String rpath = (relativePath == null ? "" : relativePath.trim());

	// An absolute path is rejected before any resolution, even if it points inside dir.
	if (rpath.length() == 0) {
	    // null file -- refers to the directory itself
	    return dir;
	} else if ((new File(rpath)).isAbsolute()) {
	    // relative path must be relative
	    throw new FileUtil.PathTraversalException(dir, rpath);
	}

	// get the canonical path for the target directory
	String canonicalDirPath = dir.getCanonicalPath();

	// get the target file canonical path.
	String canonicalDirFilePath = (new File(dir, rpath)).getCanonicalPath();

	// The target file must be the directory itself or lie below it.
	if (!isSameOrBelow(canonicalDirPath, canonicalDirFilePath)) {
	    // Both paths are canonical, so ".." segments and symbolic links are resolved before the
	    // check. For example, dir /data with "../etc" resolves to /etc and is rejected.
	    throw new FileUtil.PathTraversalException(dir, rpath);
	}

	// The returned file uses the canonical path, not the relative path as given.
	return new File(canonicalDirFilePath);
    }

    /**
     * Test whether the specified file is contained in the specified directory
     * or a subdirectory of the that directory.
     * 
     * @param dir
     *            specified directory
     * @param fpath
     *            path to the file to test
     * @return true if the file is contained within the specified directory or
     *         is the directory itself; false otherwise.
     * @exception IllegalStateException
     *                in the event of an error.
     */
    public static boolean isInSubdirectory(String dir, String fpath)
	    throws IllegalStateException {
	return isInSubdirectory(dir, new File(fpath));
    }

    /**
     * Test whether the specified file is contained in the specified directory
     * or a subdirectory of the that directory.
     * 
     * @param dir
     *            specified directory
     * @param file
     *            the file to test
     * @return true if the file is contained within the specified directory or
     *         is the directory itself; false otherwise.
     * @exception IllegalStateException
     *                in the event of an error.
     */
    public static boolean isInSubdirectory(String dir, File file)
	    throws IllegalStateException {
	return isInSubdirectory(new File(dir), file);
    }

    /**
     * Test whether the specified file is contained in the specified directory
     * or a subdirectory of the that directory.
     * 
     * @param dir
     *            specified directory
     * @param fpath
     *            path to the file to test
     * @return true if the file is contained within the specified directory or
     *         is the directory itself; false otherwise.
     * @exception IllegalStateException
     *                in the event of an error.
     */
    public static boolean isInSubdirectory(File dir, String fpath)
	    throws IllegalStateException {
	return isInSubdirectory(dir, new File(fpath));
    }

    /**
     * Test whether the specified file is contained in the specified directory
     * or a subdirectory of the that directory.
     * 
     * @param dir
     *            specified directory
     * @param f
     *            the file to test
     * @return true if the file is contained within the specified directory or
     *         is the directory itself; false otherwise.
     * @exception IllegalStateException
     *                in the event of an error.
     */
    public static boolean isInSubdirectory(File dir, File f)
	    throws IllegalStateException {
	// A null argument yields false instead of an exception.
	if ((dir == null) || (f == null)) {
	    return false;
	}

	try {
	    String canonicalDirPath = dir.getCanonicalPath();
	    String canonicalFilePath = f.getCanonicalPath();
	    return isSameOrBelow(canonicalDirPath, canonicalFilePath);

	} catch (IOException ioe) {
	    // A failure to build a canonical path surfaces as an unchecked exception.
	    throw new IllegalStateException(
		    "Failed to convert file to canonical path", ioe);
	}
    }

    /**
     * This method copies the contents of one directory to another
     * destination. This is done recursively, so all subdirectories will also
     * be copied.
     * 
     * @param sourceDir the source directory.
     * @param targetDir the copy destination.
     * @param verbose Prints status messages to the log.
     * @throws IOException when an i/o error occurs.
     */
    public static void copyDir(File sourceDir, File targetDir, boolean verbose)
	    throws IOException {
	copyDir(sourceDir, targetDir, verbose, null);
    }

    /**
     * This method copies the contents of one directory to another
     * destination. This is done recursively, so all subdirectories will also
     * be copied. The filter is applied to the top-level directory only.
     * 
     * @param sourceDir the source directory.
     * @param targetDir the copy destination.
     * @param verbose Prints status messages to the log.
     * @param filter A filter, or null for all files.
     * @throws IOException when an i/o error occurs.
     */
    public static void copyDir(File sourceDir, File targetDir, boolean verbose,
	    FilenameFilter filter) throws IOException {
	
	// sourceDir must be an existing, readable directory, because otherwise listFiles returns null.
	File[] files = sourceDir.listFiles(filter);
	for (File file: files) {
	    if (file.exists()) {
		// Subdirectories recurse through the three-argument overload, so the filter applies only
		// at the top level.
		if (file.isDirectory()) {
		    File tgtDir = new File(targetDir,file.getName());
		    if (!tgtDir.exists()) {
			tgtDir.mkdirs();
			if (verbose) {  log.debug("Created directory "+tgtDir.getAbsolutePath()); }
		    }

		    // copy subdirectory
		    copyDir(file, tgtDir,verbose);
		}else if (file.isFile()) {
		    // The target directory is created only when a file is copied into it. An empty source
		    // creates nothing.
		    if (!targetDir.exists()) {
			targetDir.mkdirs();
			if (verbose) {log.debug("Created directory "+targetDir.getAbsolutePath());}
		    }
		    File tgtFile = new File(targetDir,file.getName());
		    // An existing target file is overwritten.
		    copyFile(file,tgtFile);
		    if (verbose) { log.debug("Updated file "+tgtFile.getAbsolutePath()); }
		}else {
			log.debug("Skipping unknown type of file: " + file.getAbsolutePath());
		}
	    }
		
	}
    }

    /**
     * This method copies the source file to the destination.
     * 
     * @param src the file to be copied.
     * @param tgt the destination file
     * @throws IOException when an i/o error occurs.
     * 
     */
    public static void copyFile(File src, File tgt) throws IOException {
	// check the source file exists
	if (!src.exists()) {
	    throw new IOException("Source file " + src.getPath() + " not found.");
	}

	// The parent directory of tgt must already exist, and an existing tgt is truncated.
	InputStream is = new FileInputStream(src);
	OutputStream os = new FileOutputStream(tgt);

	// The file is copied in 1024-byte chunks until read reports end of stream.
	byte[] buf = new byte[1024];
	int bytes = 0;
	while ((bytes = is.read(buf)) > 0) os.write(buf, 0, bytes);
	os.flush();
	os.close();
	is.close();
    }

    /**
     * This static method deletes a directory's contents and the directory
     * itself.
     * 
     * @param directoryPath the full path of the directory that will be deleted
     * @return boolean - true if all the files (and itself) are deleted, false
     *         if the directory does not exist or something could not be deleted.
     * @exception IOException if the path is null or blank, or on an unknown
     *                file type.
     */
    public static boolean deleteDir(String directoryPath) throws IOException {
	// Only null and the exact empty string are rejected. A whitespace path passes through to the
	// exists check.
	if (directoryPath == null || directoryPath.equals("")) {
	    throw new IOException("The directory path can not be null or blank");
	}

	File directoryFile = new File(directoryPath);
	if (!directoryFile.exists()) {
	    return false;
	}

	// The level starts at 1 and serves only to tag log messages with the depth.
	return deleteDir(1, directoryFile);
    }

    /**
     * Return a File object for the directory of the specified File object.
     * 
     * @param f File object for which a dir is desired.
     * @return A File object for the directory that is the parent of the
     *         specified file, or the directory itself if the specified file is
     *         a directory.
     */
    public static File getDir(File f) {
	// An existing file yields the parent of its absolute path. A missing path is split as text, so
	// its last component is always treated as a file name.
	if (f.exists()) {
	    if (f.isDirectory())
		return f;
	    else
		return f.getAbsoluteFile().getParentFile();
	} else {
	    String p = f.getAbsolutePath();
	    String dirPath = getDir(p);
	    return new File(dirPath);
	}
    }

    /**
     * Return the portion of the specified path that denotes the directory
     * portion of the path.
     * 
     * @param absolutePath path to a file for which a directory name is desired
     * @return the directory portion of the path (<tt>null</tt> for paths that
     *         have no directory components).
     */
    public static String getDir(String absolutePath) {
	String separator = File.separator;
	String p = removeTrailingSeparator(absolutePath);
	// For example, "/opt/app/" becomes "/opt/app" and then "/opt", while "/x" yields the empty
	// string.
	int idx = p.lastIndexOf(separator);
	if (idx < 0) {
	    return null;
	}
	String d = p.substring(0, idx);
	return d;
    }

    /**
     * Return just the base name portion of the specified path.
     * 
     * @param filename
     *            that may be a full file path.
     * @return base name portion of the filname.
     */
    public static String getFileBaseName(String filename) {
	String fn = getJustFileName(filename);
	if (fn == null)
	    return null;
	// For example, "report.tar.gz" gives "report.tar". A name whose only dot is at index 0, such
	// as ".profile", is kept whole.
	int i = fn.lastIndexOf(".");
	if (i < 0) {
	    return fn;
	} else if (i == 0) {
	    return fn;
	}

	String rv = fn.substring(0, i);
	return rv;
    }

    /**
     * Return just the file name portion of the specified path.
     * 
     * @param filePath
     *            that may be a full file path.
     * @return file name portion of the path.
     */
    public static String getJustFileName(String filePath) {
	String separator = System.getProperty("file.separator");

	int i = filePath.lastIndexOf(separator);
	// A path whose only separator is at index 0, such as "/x", is returned unchanged, separator
	// included.
	if (i <= 0) {
	    // no separator or pathological case with leading separator
	    return filePath;
	} else if (i == (filePath.length() - 1)) {
	    // no legal filename with separator at the end
	    return null;
	}

	String rv = filePath.substring(i + 1);
	if (rv != null)
	    rv = rv.trim();
	return rv;
    }

    /**
     * Read the contents of the specified file into a byte array and return
     * that.
     * 
     * @param file
     * @return byte array
     * @throws IOException if something goes wrong accessing the file.
     */
    public static byte[] readFileAsByteArray(File file) throws IOException {
	FileInputStream fis = new FileInputStream(file);
	// The array size comes from available(), which is taken here as the whole file length.
	int size = fis.available();
	byte[] data = new byte[size];
	new DataInputStream(fis).readFully(data);
	fis.close();
	return data;
    }

    /**
     * Read the contents of the specified file into a byte array and return
     * that.
     * 
     * @param filepath
     * @return byte array
     * @throws IOException if something goes wrong accessing the file.
     */
    public static byte[] readFileAsByteArray(String filepath) throws IOException {
	File f = new File(filepath);
	return readFileAsByteArray(f);
    }

    /**
     * Return a String that has the contents of the specified file.
     * 
     * @param file
     *            to be read.
     * @return Content of the specified file as a String.
     * @exception IOException
     *                with a description of the error encounter.
     */
    public static String readFileAsString(File file) throws IOException {
	if (!file.exists()) {
	    throw new IOException("File does not exist: "
		    + file.getAbsolutePath());
	}

	StringBuffer sb = new StringBuffer();
	FileInputStream fis = new FileInputStream(file);
	// Bytes are decoded with the platform default charset. Each line, including the last, ends
	// with "\n", whatever the original line ending was.
	InputStreamReader isr = new InputStreamReader(fis);
	BufferedReader br = new BufferedReader(isr);
	String line = null;
	while ((line = br.readLine()) != null) {
	    sb.append(line);
	    sb.append("\n");
	}
	br.close();
	isr.close();
	fis.close();
	return sb.toString();
    }

    /**
     * Create a string from an InputStream. Line separators are dropped.
     * 
     * @param inputStream to be converted to a String.
     * @return the contents of the inputStream as a string.
     * @throws IOException
     */
    public static String readInputStreamAsString(InputStream inputStream)
	    throws IOException {
	StringBuffer sb = new StringBuffer();
	// Uses the default charset, and lines are joined with no separator, so "a\nb" becomes "ab".
	// Closing the reader also closes the caller's stream.
	InputStreamReader isr = new InputStreamReader(inputStream);
	BufferedReader br = new BufferedReader(isr);
	String line = null;
	while ((line = br.readLine()) != null) {
	    sb.append(line);
	}
	br.close();
	isr.close();
	return sb.toString();
    }

    /**
     * Remove the trailing file path file separator (usually <tt>/</tt>) from
     * the specified string.
     * 
     * @param dirPath
     * @return stripped version
     */
    public static String removeTrailingSeparator(String dirPath) {
	String ret = new String(dirPath);
	String separator = File.separator;
	// dirPath must be non-empty. Only one trailing separator is removed, so "a//" becomes "a/".
	if (dirPath.substring(dirPath.length() - 1).equals(separator)) {
	    ret = dirPath.substring(0, dirPath.length() - 1);
	}

	return ret;
    }

    /**
     * The highest version number kept when no limit is given.
     */
    private static final int DEFAULT_NUM_BACKUPS = 50;

    /**
     * Create a backup of the supplied file, keeping at most the default
     * number of versioned backups.
     * 
     * @param srcFile specified file to backup
     * @param backupExtension
     * @throws IOException
     */
    public static void versionedBackup(File srcFile, String backupExtension)
	    throws IOException {
	versionedBackup(srcFile,backupExtension,DEFAULT_NUM_BACKUPS);
    }

    /**
     * Create a backup of the supplied file. When the backup file already
     * exists, a version is added to the backup file extension.
     * 
     * @param srcFile
     *            specified file to backup
     * @param backupExtension
     * @param maxNumberOfBackups
     *            the highest backup version kept
     * @throws IOException
     */
    public static void versionedBackup(File srcFile, String backupExtension, int maxNumberOfBackups)
	    throws IOException {
	// check the source file exists
	if (!srcFile.exists()) {
	    throw new IOException("Source file " + srcFile.getPath()
		    + " not found.");
	}

	// The first backup has no version number, for example "conf.xml.bak". Later ones add ".2",
	// ".3" and so on.
	File backupFile = new File(srcFile.getAbsolutePath() + "." + backupExtension);
	if (!backupFile.exists()) {
	    copyFile(srcFile, backupFile);
	} else {
	    File parentFile = srcFile.getParentFile();
	    // Collects the unversioned backup and every other name that begins with it.
	    String[] backupFiles = parentFile.list(new FilenameFilter() {
		public boolean accept(File dir, String name) {
		    boolean accept = false;
		    if (name.startsWith(backupFile.getName())) {
			accept = true;
		    }
		    return accept;
		}
	    });
	    
	    // Starts at 1 because the unversioned backup counts as version 1, so the first numbered
	    // backup is ".2".
	    int latestVersion=1;
	    // Matches a trailing ".<digits>" version suffix.
	    Pattern pattern = Pattern.compile("\\.(\\d+)$");
	    for (String backupFileName:backupFiles) {
		Matcher matcher = pattern.matcher(backupFileName);
		if (matcher.find()) {
		    String ver = matcher.group(1);
		    try {
			// A digit run too long for an int lands in the catch and is skipped.
			Integer verInt = new Integer(ver);
			if (verInt > latestVersion) {
			    latestVersion = verInt;
			}
		    }catch(Exception ex) {
			// not an error -- ignore file.
		    }
		}
	    }
	    
	    int nextVersion = latestVersion + 1;
	    // For example, with a maximum of 50 and a latest version of 50, next is 51. The files are
	    // rotated and the new copy goes to ".50".
	    if (nextVersion > maxNumberOfBackups) {
		rotateBackupFiles(backupFile,maxNumberOfBackups,latestVersion);
		nextVersion = maxNumberOfBackups;
	    }
	    
	    File bakFile = new File(srcFile.getAbsolutePath() + "." + backupExtension+"."+new Integer(nextVersion).toString());
	    // Any file already at this version is removed before the copy.
	    if (bakFile.exists()) {
		bakFile.delete();
	    }
	    copyFile(srcFile, bakFile);
	}
    }

    /**
     * Create or overwrite the specified file with the specified content.
     * 
     * @param content
     * @param f
     * @param append If true, then the file will be opened in write-append
     *          mode which will cause the specified content to be added onto
     *          the end of the file.  If false, the file will be opened for
     *          write from the beginning of the file and any existing content
     *          lost. 
     * @exception IOException when an i/o error occurs.
     */
    public synchronized static void writeFile(String content, File f, boolean append)
	    throws IOException {
	// Parent directories are created as needed. Both writeFile overloads lock the FileUtil class,
	// so they serialize only within this JVM.
	File dir = getDir(f);
	if (!dir.exists()) {
	    dir.mkdirs();
	}
	// FileWriter encodes with the platform default charset.
	FileWriter fw = new FileWriter(f,append);
	PrintWriter printWriter = new PrintWriter(fw);
	printWriter.print(content);
	printWriter.close();
	fw.close();
    }

    /**
     * Create or overwrite the specified file with the specified content,
     * written in the specified character encoding.
     * 
     * @param content
     * @param f
     * @param append as for {@link #writeFile(String, File, boolean)}.
     * @param encoding the name of the character encoding of the file's bytes,
     *          such as the encoding that an XML content declares.
     * @exception IOException when an i/o error occurs.
     */
    public synchronized static void writeFile(String content, File f, boolean append, String encoding)
	    throws IOException {
	File dir = getDir(f);
	if (!dir.exists()) {
	    dir.mkdirs();
	}
	// An unsupported encoding name fails here with an IOException. The writer is closed even if
	// the write fails.
	Writer writer = new OutputStreamWriter(new FileOutputStream(f, append), encoding);
	try {
	    writer.write(content);
	} finally {
	    writer.close();
	}
    }

    /*------------------------------------------------------------------------*
     * private and protected methods                                          *
     *------------------------------------------------------------------------*/

    /**
     * True if the canonical path equals the canonical directory path or lies
     * below it (a mere common name prefix does not count).
     */
    private static boolean isSameOrBelow(String canonicalDirPath, String canonicalPath) {
	// A separator is appended so that "/data2" does not count as lying below "/data". A root path
	// such as "/" already ends with one.
	String prefix = canonicalDirPath.endsWith(File.separator)
		? canonicalDirPath : canonicalDirPath + File.separator;
	return canonicalPath.equals(canonicalDirPath) || canonicalPath.startsWith(prefix);
    }

    /**
     * This static recursive method deletes a directory's contents and the
     * directory itself.
     * 
     * @param level the current recurse number.
     * @param file the file or directory to delete.
     * @return boolean returns true if all the files (and itself) are deleted.
     * @exception IOException thrown for an unknown file type exception.
     */
    private static boolean deleteDir(int level, File file) throws IOException {
	// Deletion is depth-first, with children removed before their directory. It stops at the first
	// failure and leaves the rest in place.
	if (file.isFile()) {
	    if (!file.delete()) {
		log.error("[" + level + "] File "
			+ file.getAbsolutePath() + " could not be deleted.");
		return false;
	    }
	} else if (file.isDirectory()) {
	    File[] fileList = file.listFiles();
	    for (int ndx = 0; ndx < fileList.length; ndx++) {
		if (!deleteDir(level + 1, fileList[ndx])) {
		    return false;
		}
	    }
	    if (!file.delete()) {
		log.error("[" + level + "] File "
			+ file.getAbsolutePath() + " could not be deleted.");
		return false;
	    }
	} else {
	    // A path that is neither a file nor a directory, for example one that no longer exists, is
	    // treated as an error.
	    throw new IOException("Unknown file type:" + file.getPath());
	}

	return true;
    }
    
    /**
     * Shifts every version down by one plus any excess and drops the oldest. With max 5 and latest
     * 5, ".2" replaces the unversioned file, ".3" becomes ".2", ".5" becomes ".4", and ".5" is
     * left free.
     */
    private static void rotateBackupFiles(File backupFile, int maxNumberOfBackups, int latestVersion) throws IOException {
	int excessive = latestVersion - maxNumberOfBackups;
	for(int i=1;i<=maxNumberOfBackups;i++) {
	    File target = null;
	    if (i==1) {
		target = backupFile;
	    }else {
		target = new File(backupFile.getAbsolutePath()+"."+i);
	    }
	    
	    File src = new File(backupFile.getAbsolutePath()+"."+(i+excessive+1));
	    if (src.exists()) {
		if (target.exists()) {
		    // The target is removed first so that the rename does not collide with an existing
		    // file.
		    target.delete();
		}
		src.renameTo(target);
	    }
	}
	// Removes versions above the maximum that were not moved. These exist only when latest exceeds
	// the maximum.
	for(int i=maxNumberOfBackups+1;i<=maxNumberOfBackups+excessive;i++) {
	    File f = new File(backupFile.getAbsolutePath()+"."+i);
	    if (f.exists()) {
		f.delete();
	    }
	}
    }
}
