/*
 * Static file helpers for a server that keeps its data in a home directory with config, res and
 * tmp subdirectories. findHomeDirectory resolves and validates the home once, or setHomeDirectory
 * sets it, and the lazy directory getters build their paths from it, so one of the two must run
 * first. The other methods read, write and copy files in 100 KB chunks, unpack and re-pack zip
 * archives, turn strings into file names, byte counts into display strings and extensions into
 * MIME types. getFile and checkValidFile normalize paths and throw DirectoryTraversalException for
 * names that resolve outside a base directory, and the tmp and test-directory helpers build their
 * files through getFile.
 */
package com.rb.util.core;

import com.rb.util.interfaces.ICustomer;
import com.rb.util.remote.StorageProxy;
import com.rb.util.system.CompProps;
import com.rb.util.system.SharedProps;
import com.rb.util.system.SystemFileHandler;
import com.rb.util.system.config.SharedPropKey;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

public final class FileUtil 
{
    private static final String ILLEGAL_FILE_NAME_CHAR_REGEX = "..";
    private static final String ILLEGAL_FILE_NAME_CHAR_REGEX_WIN = "..\\";
    private static final String ILLEGAL_FILE_NAME_CHAR_REGEX_LIN = "../";
    private static final String UNIX_FILE_SEPARATOR_REGEX = "/";
    private static final String WIN_FILE_SEPARATOR_REGEX = "\\\\";
    private static final char UNIX_FILE_SEPARATOR = '/';

    /**
     * 102400 is 100 * 1024, the chunk size used by every copy loop and by readTextFile.
     */
    public static final int BUFFER_SIZE = 102400;
    /**
     * Null until findHomeDirectory or setHomeDirectory runs; while null, new File(null, "config")
     * resolves against the working directory instead.
     */
    private static String m_homeDir = null;
    /**
     * Cached at first use and never reset, so calling setHomeDirectory after a getter has run does
     * not move these directories.
     */
    private static File m_configDir = null;
    private static File m_tmpDir = null;
    private static File m_resDir = null;

    public static final long ONE_KB = 1024;
    public static final int ONE_MB = 1048576;// 1024 * 1024

    public static final BigInteger ONE_KB_BI = BigInteger.valueOf(ONE_KB);
    public static final BigDecimal ONE_KB_BD = new BigDecimal(ONE_KB);
    /**
     * 1024 * 1024 and 1024 * 1024 * 1024, kept as BigInteger and BigDecimal for the unit choice
     * and decimal division in byteCountToDisplaySize.
     */
    public static final BigInteger ONE_MB_BI = ONE_KB_BI.multiply(ONE_KB_BI);
    public static final BigDecimal ONE_MB_BD = new BigDecimal(ONE_MB_BI);
    public static final BigInteger ONE_GB_BI = ONE_KB_BI.multiply(ONE_MB_BI);
    public static final BigDecimal ONE_GB_BD = new BigDecimal(ONE_GB_BI);

    private static final Random m_random = new Random();

    public static String getHomeDirectory()
    {
        return m_homeDir;
    }

    public static void setHomeDirectory(String value)
    {
        m_homeDir = value;
    }

    public static String getSubDir()
    {
        // nextInt(99) yields 0 to 98, so the result is "0" through "98" with no zero padding.
        return Integer.toString(m_random.nextInt(99));
    }

    public static synchronized void findHomeDirectory()
        throws Exception
    {
        // Returns at once once a home is set, so repeated calls are cheap and later calls keep the
        // first result.
        if (m_homeDir != null) return;
        // The environment variable wins; its value is used as given, while the fallback from
        // AppServerFactory is made absolute first.
        String homeDir = System.getenv("ROLLBASE_HOME");
        if (homeDir == null || homeDir.length() == 0)
        {
            homeDir = AppServerFactory.getHomeDir();
            if (homeDir != null)
            {
                File dir = new File(homeDir);
                homeDir = dir.getAbsolutePath();
            }
        }
        if (homeDir == null || homeDir.length() == 0)
            throw new ConfigError("No Rollbase home directory is set");
        File dir = new File(homeDir);
        if (!dir.exists())
            throw new ConfigError("Rollbase home directory " + homeDir + " does not exist");
        if (!dir.canRead())
            throw new ConfigError("No read permission to Rollbase home directory "
                + homeDir);
        if (!dir.canWrite())
            throw new ConfigError("No write permission to Rollbase home directory "
                + homeDir);
        // Assigned only after every check passes, so a ConfigError leaves the field null and a
        // later call tries again.
        m_homeDir = homeDir;
    }

    public static synchronized File getConfigDir()
    {
        if (m_configDir == null)
        {
            // Built relative to m_homeDir, so findHomeDirectory must have succeeded first; unlike
            // the tmp directory, a missing config directory is an error rather than created.
            m_configDir = new File(m_homeDir, "config");
            if (!m_configDir.exists())
                throw new ConfigError("Config directory "
                    + m_configDir.getAbsolutePath() + " does not exist");
        }
        return m_configDir;
    }

    public static synchronized File getResDir()
    {
        if (m_resDir == null)
        {
            m_resDir = new File(m_homeDir, "res");
            if (!m_resDir.exists())
                throw new ConfigError("Resources directory "
                    + m_resDir.getAbsolutePath() + " does not exist");
        }
        return m_resDir;
    }

    public static synchronized File getSharedTmpDir()
    {
        if (m_tmpDir == null)
        {
            m_tmpDir = new File(m_homeDir, "tmp");
            // The mkdirs result is ignored; if it fails, callers such as getUploadFile try again
            // and throw an IOException.
            if (!m_tmpDir.exists()) m_tmpDir.mkdirs();
        }
        return m_tmpDir;
    }

    public static File getTempFile(String origFileName)
        throws IOException
    {
        return getUploadFile(origFileName, getSharedTmpDir());
    }

    public static synchronized File getUploadFile(String origFileName,
                                                  File dir)
        throws IOException
    {
        // Synchronized on the class, so directory creation and naming do not race with the
        // directory getters.
        if (!dir.exists())
        {
            if (!dir.mkdirs())
                throw new IOException("Cannot create directory " + dir.getAbsolutePath());
        }
        // createTempFile picks a unique name and creates the empty file; for "Report.PDF" the
        // result looks like "tmp_<digits>.pdf", and a name with no dot gives a bare "." suffix.
        // The original name is not kept.
        return File.createTempFile("tmp_", "." + getExtension(origFileName), dir);
    }

    public static String getExtension(File f)
    {
        if (f == null) return "";
        // getName drops the parent path first, so a dot in a directory name never counts; the
        // String overload below has no such step, and "dir.v2/readme" gives "v2/readme" there.
        String fileName = f.getName();
        int index = fileName.lastIndexOf('.');
        if (index < 0) return ""; // no dot in name
        return fileName.substring(index + 1).toLowerCase();
    }

    public static String getExtension(String fileName)
    {
        if (fileName == null) return "";
        int index = fileName.lastIndexOf('.');
        if (index < 0) return ""; // no dot in name
        return fileName.substring(index + 1).toLowerCase();
    }
    
    public static String getFileName(String fileName)
    {
        if (fileName == null) return null;
        // Splits at the last dot only: "My Report (v2).PDF" gives the stem "My Report (v2)" and
        // the extension "pdf", and sanitizing yields "My Report _v2_.pdf". ".bashrc" has an empty
        // stem, so the result is null.
        int index = fileName.lastIndexOf('.');
        if (index < 0)
            return getFileName(fileName, ""); // no dot in name
        String extension = fileName.substring(index + 1).toLowerCase();
        String str = fileName.substring(0, index);
        return getFileName(str, extension);
    }

    public static String getFileName(String str, String extension)
    {
        // Null or empty stems give null, so callers must handle a null file name.
        if (str == null || str.length() == 0) return null;
        StringBuilder buff = new StringBuilder();
        // Dots, slashes and backslashes are in this set, so the stem can never add a path
        // separator or an extension of its own; spaces and letters pass through unchanged.
        String excluded = "=-+*/;:,.(){}[]<>&#@$%^~`|?!\\\"'";
        for (int k = 0; k < str.length(); k++)
        {
            char ch = str.charAt(k);
            buff.append(excluded.indexOf(ch) >= 0 ? '_' : ch);
            // The 80-character cap covers only the stem; the extension is appended afterwards
            // without sanitizing, so the result can be longer than 80.
            if (buff.length() >= 80)
                break;
        }
        if (extension != null && extension.length() > 0)
        {
            buff.append('.').append(extension);
        }
        return buff.toString();
    }

    public static byte[] readFile(File f)
        throws IOException
    {
        // Missing files give null rather than an exception.
        if (f == null || !f.exists()) return null;
        int len = (int) f.length();
        // The size limit is checked before allocating, so an oversized file never gets a buffer.
        if (len > SharedProps.getMaxFileSize())
            throw new IOException("File is too large");
        byte[] b = new byte[len];
        FileInputStream in = new FileInputStream(f);
        try {
            // readFully fills exactly len bytes and throws EOFException if the file shrinks after
            // its length was read.
            new DataInputStream(in).readFully(b);
        } finally {
            in.close();
        }
        return b;
    }
    
    public static byte[] readFullFile(File f)
            throws IOException
        {
		// Same as readFile but without the SharedProps size limit; the whole file is loaded into
		// memory.
		if (f == null || !f.exists()) return null;
		int len = (int) f.length();
		byte[] b = new byte[len];
		FileInputStream in = new FileInputStream(f);
		try {
			new DataInputStream(in).readFully(b);
		} finally {
			in.close();
		}
		return b;
	}

    public static String readTextFile(File f)
        throws IOException
    {
        // Returns an empty string for a missing file, where readFile returns null.
        if (f == null || !f.exists()) return "";
        StringWriter sw = new StringWriter();
        // FileReader decodes with the default charset, while writeFile(File, String) always
        // encodes UTF-8.
        FileReader in = new FileReader(f);
        // read block to allocate one buffer only
        char[] buff = new char[BUFFER_SIZE];
        try {
            while (true)
            {
                int n = in.read(buff);
                if (n < 0)
                    break;
                sw.write(buff, 0, n);
            }
        } finally {
            in.close();
        }
        sw.close();
        return sw.toString();
    }

    public static void writeFile(File f, byte[] b)
        throws IOException
    {
        // Null arguments make this a silent no-op; otherwise the file is created or truncated.
        if (f == null || b == null) return;
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
    }

    public static void writeFile(File f, String str)
        throws IOException
    {
        if (f == null || str == null) return;
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(str.getBytes("UTF-8"));
        }
    }

    // not more than 100K per iteration
    public static int writeFileToOutput(File f, OutputStream out)
        throws IOException
    {
        // Missing or empty files return 0 without writing. The output is flushed but not closed,
        // since the caller owns it; the returned count is the total number of bytes copied.
        if (f == null || !f.exists() || f.length() == 0L) return 0;
        int counter = 0;
        FileInputStream in = new FileInputStream(f);
        byte[] buffer = new byte[BUFFER_SIZE];
        for (;;)
        {
            int n = in.read(buffer);
            if (n < 0) break;
            out.write(buffer, 0, n);
            counter += n;
        }
        in.close();
        out.flush();
        return counter;
    }

    // not more than 100K per iteration
    public static int writeFileToOutput(byte[] data, OutputStream out)
        throws IOException
    {
        // Same contract as the File overload: an empty or null array returns 0, and the stream is
        // flushed but left open.
        if (data == null || data.length == 0) return 0;
        int counter = 0;
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        byte[] buffer = new byte[BUFFER_SIZE];
        for (;;)
        {
            int n = in.read(buffer);
            if (n < 0) break;
            out.write(buffer, 0, n);
            counter += n;
        }
        in.close();
        out.flush();
        return counter;
    }

    // not more than 100K per iteration
    public static void writeInputToFile(InputStream in, File f)
        throws IOException
    {
        // Creates or truncates f and copies until read returns -1; the input stream is left open
        // for the caller.
        FileOutputStream out = new FileOutputStream(f);
        byte[] buffer = new byte[BUFFER_SIZE];
        for (;;)
        {
            int n = in.read(buffer);
            if (n < 0) break;
            out.write(buffer, 0, n);
        }
        out.close();
    }

    public static void deleteDir(File dir)
        throws IOException
    {
        // Anything that is not an existing directory is ignored, so passing a plain file deletes
        // nothing.
        if (dir == null || !dir.exists() || !dir.isDirectory()) return;
        File[] files = dir.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                if (f.isDirectory())
                {
                    // Children go first because File.delete fails on a non-empty directory; delete
                    // results are ignored, so anything that cannot be removed stays without an
                    // error.
                    deleteDir(f);
                }
                else
                {
                    try
                    {
                        f.delete();
                    }
                    catch (Exception ignore)
                    {
                    }
                }
            }
        }
        dir.delete();
    }

    public static long getDirSize(File dir)
        throws IOException
    {
        if (dir == null || !dir.exists()) return 0L;
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error or for a non-directory, which counts as size 0.
        if (files == null) return 0L;
        long total = 0L;
        for (File f : files)
        {
            if (f.isDirectory())
                total += getDirSize(f);
            else if (f.isFile()) total += f.length();
        }
        return total;
    }

    public static String getFileSizeStr(long size, Language lang)
    {
        // Sizes are truncated, not rounded: 5,000,000 bytes gives mb = 4, below 10, so kb = 4882
        // and "4882 KB"; 500 bytes gives kb = 0, raised to 1, so "1 KB".
        if (size <= 0) return lang.s("newui.eu.empty");
        int mb = (int) (size / ONE_KB / ONE_KB);
        if (mb >= 10) return mb + " " + lang.s("newui.eu.MB");
        int kb = (int) (size / ONE_KB);
        kb = Math.max(1, kb);
        return kb + " " + lang.s("newui.eu.KB");
    }

    public static String byteCountToDisplaySize(long lSize, Language lang)
    {
        BigInteger size = BigInteger.valueOf(lSize);
        BigDecimal bdSize = BigDecimal.valueOf(lSize);
        String displaySize;

        // Chooses the largest unit whose integer quotient is positive and divides to one decimal
        // rounding up: 1,500,000 / 1,048,576 = 1.43 gives "1.5 MB", and 1024 gives "1.0 KB".
        // Negative counts fall through to the bytes branch.
        if (size.divide(ONE_GB_BI).compareTo(BigInteger.ZERO) > 0)
        {
            displaySize = String.valueOf(bdSize.divide(ONE_GB_BD, 1, BigDecimal.ROUND_CEILING))
                    + " " + lang.s("newui.eu.GB");
        }
        else if (size.divide(ONE_MB_BI).compareTo(BigInteger.ZERO) > 0)
        {
            displaySize = String.valueOf(bdSize.divide(ONE_MB_BD, 1, BigDecimal.ROUND_CEILING))
                    + " " + lang.s("newui.eu.MB");
        }
        else if (size.divide(ONE_KB_BI).compareTo(BigInteger.ZERO) > 0)
        {
            displaySize = String.valueOf(bdSize.divide(ONE_KB_BD, 1, BigDecimal.ROUND_CEILING))
                    + " " + lang.s("newui.eu.KB");
        }
        else
        {
            displaySize = String.valueOf(size) + " " + lang.s("newui.eu.Bytes");
        }
        return displaySize;
    }

    public static String getContentType(String fileName)
    {
        if (fileName == null) return null;
        int index = fileName.lastIndexOf(".");
        if (index < 0) return null;
        // Matching is case-insensitive because of toLowerCase: "PHOTO.JPG" gives image/jpeg. A
        // name without a dot gives null, and an unknown extension gives application/octet-stream.
        String extension = fileName.substring(index + 1).toLowerCase().intern();
        switch (extension)
        {
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "rtf":
                return "text/rtf";
            case "pdf":
                return "application/pdf";
            case "html":
            case "htm":
                return "text/html; charset=UTF-8";
            case "txt":
                return "text/plain; charset=UTF-8";
            case "csv":
                return "text/csv; charset=UTF-8";
            case "xls":
            case "xlsx":
                return "application/vnd.ms-excel";
            case "xml":
                return "text/xml; charset=UTF-8";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "css":
                return "text/css";
            case "js":
                return "application/javascript";
            case "json":
                return "application/json; charset=UTF-8";
            case "svg":
                return "image/svg+xml";
            default:
                return "application/octet-stream";
        }
    }

    public static String getMimeExtension(String contentType)
    {
        if (contentType == null) return null;
        // Matches the exact strings produced by getContentType, charset suffix included, so
        // "text/html" without a charset, or any image type, falls to "txt".
        if (contentType.equals("text/html; charset=UTF-8"))
        {
            return "html";
        }
        if (contentType.equals("text/csv; charset=UTF-8"))
        {
            return "csv";
        }
        if (contentType.equals("text/xml; charset=UTF-8"))
        {
            return "xml";
        }
        if (contentType.equals("application/json; charset=UTF-8"))
        {
            return "json";
        }
        return "txt"; // default
    }

    public static boolean isImage(String extension)
    {
        // The extension must be non-null, and the comparison is case-sensitive, so pass a
        // lowercased value such as the one getExtension returns.
        return CommonUtil.inArgs(extension.intern(), new String[] { "gif", "jpg", "jpeg",
                "png" });
    }

    /**
     * Set while a cleanup pass runs, so a call made during a pass returns immediately.
     */
    private static boolean m_deletingTempFiles = false;

    public static void deleteTempFiles()
    {
        if (m_deletingTempFiles) return;
        try
        {
            // to avoid re-entrance
            m_deletingTempFiles = true;
            // Cutoff is two hours before now; only the top level of the tmp directory is scanned,
            // and a non-empty subdirectory survives because File.delete fails on it.
            long deleteTime = System.currentTimeMillis() - 2L * DateUtil.MILLS_IN_HOUR;
            File[] tmps = getSharedTmpDir().listFiles();
            if (tmps == null || tmps.length == 0) return;
            for (File f : tmps)
            {
                try
                {
                    if (f.lastModified() < deleteTime && f.canWrite())
                    {
                        f.delete();
                    }
                }
                catch (Exception ex)
                {
                    // One failing file is logged and the loop continues with the rest.
                    Log.log(null, "File cleanup error: ", ex);
                }
            }
        }
        finally
        {
            // Reset in finally so the early return on an empty directory, or an exception, does
            // not block later cleanups.
            m_deletingTempFiles = false;
        }
    }

    public static void extractFromZip(File zip,
                                      File targetDir)
        throws Exception
    {
        if (zip == null || !zip.exists()) return;
        FileInputStream fin = new FileInputStream(zip);
        ZipInputStream zin = new ZipInputStream(fin);
        byte[] arr = new byte[BUFFER_SIZE];
        boolean isWin = (File.separatorChar == '\\');// win
        boolean isUnix = (File.separatorChar == '/');
        for (;;)
        {
            ZipEntry entry = zin.getNextEntry();
            if (entry == null) break;
            // Directory entries are skipped because each file's parent directories are created
            // below as needed.
            if (entry.isDirectory()) continue;
            String entryName = entry.getName();
            // Entry names are rewritten to the local separator so the containment check below
            // compares like with like.
            if (isWin)
            {
                if (entryName.indexOf('/') >= 0) // unexpected
                    entryName = entryName.replace('/', File.separatorChar);
            }
            else if (isUnix)
            {
                if (entryName.indexOf('\\') >= 0) // unexpected
                    entryName = entryName.replace('\\', File.separatorChar);
            }
            File f = new File(targetDir, entryName);
            // skip entries that would be written outside the target directory
            if (targetDir != null
                && !f.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator))
                continue;
            File dir = f.getParentFile();
            if (!dir.exists()) dir.mkdirs();
            // An existing file at the same path is replaced.
            if (f.exists()) f.delete();
            FileOutputStream fout = new FileOutputStream(f);
            while (true)
            {
                // A read of 0 is treated like end of entry, so the loop cannot spin.
                int n = zin.read(arr, 0, arr.length);
                // return -1 or 0 if eof
                if (n <= 0) break;
                fout.write(arr, 0, n);
            }
            fout.close();
        }
        // Streams are closed only after the last entry; an exception mid-way leaves them to the
        // garbage collector.
        zin.close();
        fin.close();
    }

    public static int writeZipFileToZipOutPutStream(File f,
                                                    ZipOutputStream zout) throws FileNotFoundException, IOException
    {
        // Copies every entry of the zip file into zout under the same name, returning the total
        // uncompressed bytes copied; missing or empty files return 0.
        if (f == null || !f.exists() || f.length() == 0L) return 0;
        int counter = 0;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(f));
        ZipEntry entry = zin.getNextEntry();
        byte[] buf = new byte[1024];
        while (entry != null)
        {
            String name = entry.getName();
            // Only the name is carried over, so timestamps and other entry metadata are lost;
            // putNextEntry also closes the previous entry, and zout stays open with the last entry
            // unfinished for the caller.
            zout.putNextEntry(new ZipEntry(name));
            int len;
            while ((len = zin.read(buf)) > 0)
            {
                zout.write(buf, 0, len);
                counter += len;
            }
            entry = zin.getNextEntry();
        }
        try
        {
            // A close failure is logged rather than thrown, so the byte count is still returned.
            zin.close();
        }
        catch (Exception e)
        {
            Log.log(null, "Error while writing zip file to output stream", e);
        }
        return counter;
    }

    public static String getPersonalizedFileUrl(String fileName,
                                                String defaultValue,
                                                String hint)
    {
        // The file is looked up under the home directory plus the hint's path; if it exists, the
        // URL points at the Personalize servlet with hint and fileName appended without URL
        // encoding, otherwise defaultValue is returned.
        File f = new File(m_homeDir, WhiteLabelConstants.getPersonalizedFilePath(hint)
                + fileName);
        if (f.exists())
        {
            StringBuilder buff = new StringBuilder();
            buff.append(CompProps.getExternalURL("MASTER")).append(
                    "servlet/Personalize?hint=").append(hint).append("&fileName=").append(
                    fileName);
            return buff.toString();
        }
        return defaultValue;
    }

    /**
     * Returns the absolute path of a local copy named "<customer id>_<name>" in the shared tmp
     * directory, preferring fileNameInAUTH for the name. An existing copy is reused without
     * contacting storage; otherwise the tmp store is tried first and the auth store is used when
     * that yields nothing. getFile may throw DirectoryTraversalException for a name that escapes
     * tmp.
     */
    public static String createAuthenticationFileFromStorage(ICustomer cust,
                                                             String fileNameInTMP,
                                                             String fileNameInAUTH)
        throws Exception
    {

        // Saving file temporarily to download the MetaData file contents
        File file = FileUtil.getFile(FileUtil.getSharedTmpDir(), cust.getId() + "_"
            + (fileNameInAUTH != null ? fileNameInAUTH : fileNameInTMP));
        // Checking if the metadata file for the customer already exists.
        if (!file.exists())
        {
            // Get the ipd metadata files from the TMP folder.
            byte rawData[] = null;
            if (!CommonUtil.isNull(fileNameInTMP))
            {
                rawData = StorageProxy.get(cust, "tmp", fileNameInTMP, false, null);
            }
            // Possible that TMP file does not exist for this customer id, then get from
            // AUTH folder if fileNameInAUTH is not null.
            if (rawData == null && fileNameInAUTH != null)
            {
                rawData = StorageProxy.get(cust, "auth", fileNameInAUTH, false, null);
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(rawData);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Probes whether the home directory allows a "tmptest" subdirectory to be created and deleted.
     * Code 200 and Success only mean no SecurityException occurred: a failed mkdir still reports
     * Success, and only the text says "could not be created". A missing home gives 500.
     */
    public static synchronized SystemTestResponse createTestDir(String homeDirectory)
        throws DirectoryTraversalException
    {

        SystemTestResponse sysTest = new SystemTestResponse();
        File tmpDir = null;
        boolean mkdir = false;
        boolean exists = false;

        sysTest.setResponseCode("Waiting");
        sysTest.setResponseText("Waiting");
        sysTest.setResponseStatus("Waiting");
        sysTest.setContext("System");
        sysTest.setResponseTime("");

        if (homeDirectory != null && new File(homeDirectory).exists())
        {
            try
            {
                tmpDir = getFile(new File(homeDirectory), "tmptest");
                exists = tmpDir.exists();
                if (exists == true)
                {
                    sysTest.setResponseText("Directory - " + tmpDir.getAbsolutePath()
                        + " already exists.");
                    // A leftover directory is removed first so mkdir can report a fresh creation;
                    // delete fails on a non-empty one, and the text set above is replaced by the
                    // next message either way.
                    tmpDir.delete();
                }

                mkdir = tmpDir.mkdir();
                sysTest.setResponseText(tmpDir.getAbsolutePath()
                    + (mkdir ? " was created"
                            + (tmpDir.delete() ? " and deleted successfully."
                                : " but not deleted successfully.") : " could not be created."));
                sysTest.setResponseStatus("Success");
                sysTest.setResponseCode("200");
            }
            catch (SecurityException e)
            {
                sysTest.setResponseCode("500");
                sysTest.setResponseText(e.getMessage());
                sysTest.setResponseStatus("Failure");
            }
        }
        else
        {
            sysTest.setResponseCode("500");
            sysTest.setResponseText(homeDirectory + " does not exist.");
            sysTest.setResponseStatus("Failure");
        }

        return sysTest;
    }

    /**
     * Clone encryption config options.
     */
    public enum CloneEncryption {
        /**
         * getType returns -1, 0 and 1 respectively.
         */
        DECRYPT(-1), DO_NOTHING(0), ENCRYPT(1);

        private int type;

        private CloneEncryption(int value)
        {
            this.type = value;
        }

        public int getType()
        {
            return this.type;
        }
    }

    public static File getLocalConfigurationFile(String key)
        throws Exception
    {
        String fileName = null;
        boolean isBase64Encoded = false;

        // Four keys are recognised; any other key leaves fileName null and returns null.
        if (CommonUtil.equals(key, "jaas.conf"))
        {
            fileName = "jaas.conf";
        }
        else if (CommonUtil.equals(key, SharedPropKey.IdPMetadataFile.name()))
        {
            fileName = SharedProps.getIdpMetadataFile();
        }
        else if (CommonUtil.equals(key, SharedPropKey.SPKeyStoreFile.name()))
        {
            fileName = SharedProps.getspKeystoreFile();
            isBase64Encoded = true;
        }
        else if (CommonUtil.equals(key, SharedPropKey.SPMetadataFile.name()))
        {
            fileName = SharedProps.getSPMetadataFile();
        }

        if (CommonUtil.isNull(fileName)) return null;

        File configFile = new File(FileUtil.getConfigDir(), fileName);

        // An existing local file is returned as is, so content is fetched from the handler only on
        // the first call for a key.
        if (configFile.exists()) return configFile;

        // Get the config file contents and write to config dir, if the file does not
        // exist.
        String fileContents = null;
        try
        {
            // Failures are logged with the key and rethrown unchanged, and no file is written in
            // that case.
            fileContents = SystemFileHandler.getFileInNewThread(key);
        }
        catch (Exception e)
        {
            Log.log("Error retrieving " + key + " config from database", e);
            throw e;
        }

        // The keystore content arrives as base64 text and is written as decoded bytes; the other
        // files are written as UTF-8 text.
        if (isBase64Encoded)
            FileUtil.writeFile(configFile, CommonUtil.decodeToBytesUTF8(fileContents));
        else
            FileUtil.writeFile(configFile, fileContents);

        return configFile;
    }

    /*
     * DTV mitigating methods
     */

    /*
     * Returns true iff a child file resides in the directory/sub-dirs of parent file.
     */
    public static boolean checkValidFile(Path basePath,
                                         String fileName)
        throws DirectoryTraversalException
    {
        // False comes back only for null input or an I/O error; a path outside the base throws
        // DirectoryTraversalException instead.
        if (CommonUtil.isNull(fileName)
            || CommonUtil.isNull(basePath)) return false;

        Path resolve = Paths.get(basePath.normalize().toString(), fileName);

        try
        {
            return checkFileInValidDirectory(basePath, resolve);
        }
        catch (IOException e)
        {
            Log.log(null, "files", e);
            return false;
        }
    }

    private static boolean checkFileInValidDirectory(Path pathParent,
                                                     Path pathChild)
        throws DirectoryTraversalException, IOException
    {
        if (CommonUtil.isNull(pathParent) || CommonUtil.isNull(pathChild))
        {
            return false;
        }
        try
        {
            // normalize removes "." and ".." lexically without touching the disk: "/base/a/../b"
            // becomes "/base/b" and passes, while "/base/../etc" becomes "/etc" and throws. A
            // child that normalizes to the base itself is not counted as contained.
            Path realPath = pathChild.normalize();
            Path realPathParent = pathParent.normalize();
            boolean valid = FilenameUtils.directoryContains(realPathParent.toString(),
                realPath.toString());

            if (!valid)
            {
                Log.log(null, "files", "A DTV Detected "
                    + "[Parent: " + realPathParent.toString() + "] [Child: "
                    + realPath.toString() + "]", Log.LOG_DETAILS);
                throw new DirectoryTraversalException("Potential DTV detected.");
            }

            return true;
        }
        catch (IOException e)
        {
            // The original exception is logged and replaced by one with a generic message.
            Log.log(null, "files", e);
            // Log an IO Exception detected.
            throw new IOException("Potential IO Exception detected.");
        }
    }

    public static File getFile(File dir,
                               String fileNameParam)
        throws DirectoryTraversalException
    {

        // Both "/" and "\" become the local separator before any check, so mixed separators cannot
        // slip past the containment test.
        String fileName = FilenameUtils.separatorsToSystem(fileNameParam);

        if (CommonUtil.isNull(fileName) || CommonUtil.isNull(dir))
        {
            Log.log(null, "files",
                "getFile returning null for values [dir: " + dir + "] [fileName: "
                    + fileName + "]", Log.LOG_DETAILS);
            return null;
        }

        Path dirPath = Paths.get(dir.toPath().normalize().toString());

        if (checkValidFile(dirPath, fileName))
        {

            // The returned path is built from the unnormalized name, so "a/../b" comes back as
            // "<dir>/a/../b", which still points inside dir.
            Path resolvePathForFile = Paths.get(dirPath.normalize().toString(), fileName);

            return new File(resolvePathForFile.toString());
        }

        // Reached only when checkValidFile returned false on an I/O error; a traversal throws
        // instead.
        return null;
    }

    /*
     * Check that the file name resolves inside the shared tmp directory
     */
    private static boolean checkValidFileName(String fileName)
    {
        if (CommonUtil.isNull(fileName)) return false;

        try
        {
            // Like getFile but against the shared tmp directory, and it reports every failure as
            // false instead of throwing.
            Path tmpParentDir = getSharedTmpDir().toPath().normalize();
            Path childFile = Paths.get(tmpParentDir.toString(),
                FilenameUtils.separatorsToSystem(fileName)).normalize();
            try
            {

                return FilenameUtils.directoryContains(tmpParentDir.toString(),
                    childFile.toString());
            }
            catch (Exception e)
            {
                return false;
            }
        }
        catch (InvalidPathException e)
        {
            // Paths.get throws InvalidPathException for characters the file system rejects, which
            // counts as an invalid name.
            return false;
        }
    }
}
