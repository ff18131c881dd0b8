/*
 * Writes log output to files whose names come from patterns, and forwards each write to a
 * TokenResolver sink. createLogFile expands fileName into a directory and creates it. It then
 * reserves a uniquely named .log file and stores that path, without its extension, in logPath.
 * Every later write appends to logPath plus the given extension, so nothing reaches disk until
 * that call succeeds. The sink receives the same data with the extension upper-cased and its dot
 * removed, and with quiet set, file errors are swallowed instead of thrown.
 */
package PelmeDex;

import java.io.File;
import java.io.FileOutputStream;

class FileLogger implements LogWriter {

    /**
     * The lock is static, so all FileLogger instances share it, and the exists/createNewFile probe
     * in createLogFile runs as one step at a time within the process.
     */
    private static Object LOCK = new Object();

    /**
     * Empty means no file has been reserved yet; appendToFile then skips the disk, and only the
     * sink is fed.
     */
    private String logPath = "";

    /**
     * Holds the expanded form of fileName, set by createLogFile.
     */
    private String logDirectory = "";
    private String fileName = "";
    private boolean enabled = false;
    /**
     * Default name pattern; createLogFile also falls back to it when the pattern is null or empty.
     */
    private String fileNamePattern = "%Timestamp%";
    private boolean deleteOnStart = false;
    private TokenResolver sink = null;
    private boolean quiet = false;
    private static String emptyText = "";
    private static int retryCount = 0;

    public static String timestamp() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new java.util.Date());
    }

    public FileLogger(TokenResolver sink) {
        this.sink = sink;
    }

    public void resetPath() {
        this.logPath = "";
    }

    public boolean hasPath() {
        return !this.logPath.equals("");
    }

    public boolean isFileNameEmpty() {
        return this.fileName.length() == 0;
    }

    public boolean isQuiet() {
        return quiet;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public String getPath() {
        return this.logPath;
    }

    public String getTarget() {
        // Before createLogFile succeeds this returns the raw fileName; afterwards it returns the
        // expanded directory.
        if (this.hasPath()) {
            return this.logDirectory;
        } else {
            return this.fileName;
        }
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileNamePattern() {
        return this.fileNamePattern;
    }

    public void setFileNamePattern(String fileNamePattern) {
        this.fileNamePattern = fileNamePattern;
    }

    public boolean isDeleteOnStart() {
        return this.deleteOnStart;
    }

    public void setDeleteOnStart(boolean deleteOnStart) {
        this.deleteOnStart = deleteOnStart;
    }

    public void writeString(String extension, String content) throws ErrorCodeException {
        // Null or empty text writes nothing. Text reaches the sink with surrounding newline pairs
        // trimmed, which byte writes do not do.
        if ((content != null) && (content.length() != 0)) {
            byte[] inbuf = ByteStringUtils.toBytes(content);
            appendToFile(extension, inbuf, 0, inbuf.length);
            sendToSink(extension, inbuf, 0, inbuf.length, true);
        }
    }

    public void writeBytes(String extension, byte[] inbuf) throws ErrorCodeException {
        writeSlice(extension, inbuf, 0, inbuf.length);
    }

    public void writeSlice(String extension, byte[] inbuf, int offset, int length)
            throws ErrorCodeException {
        // The slice is clamped to the buffer: with 10 bytes, offset 8 and length 5, only 2 bytes
        // are written.
        if (inbuf != null && (offset < inbuf.length && length > 0)) {
            length = Math.min(inbuf.length - offset, length);
            if (length <= 0) return;
            appendToFile(extension, inbuf, offset, length);
            sendToSink(extension, inbuf, offset, length, false);
        }
    }

    public void createLogFile() throws ErrorCodeException {
        // Create directory to output into
        this.logDirectory = this.expandPattern(this.sink, this.fileName);
        // The local copy gets the canonical form and a trailing separator, while the field keeps
        // the expanded path as it was.
        String logDirectory = this.logDirectory;
        try {
            logDirectory = new File(logDirectory).getCanonicalPath();
            if (!logDirectory.endsWith("" + File.separatorChar)) {
                logDirectory = logDirectory + File.separatorChar;
            }
            File outDir = new File(logDirectory);
            // The result of mkdirs is not checked; only exceptions reach the catch below.
            outDir.mkdirs();
        } catch (Exception e) {
            if (this.quiet) return;
            throw new ErrorCodeException(
                    701, "Cannot create log directory \"" + logDirectory + "\": " + ErrorCodeException.messageOf(e));
        }

        // Create log file
        String pattern = this.fileNamePattern;
        if (pattern == null || pattern.length() <= 0) pattern = "%Timestamp%";
        String outpath = logDirectory + this.expandPattern(this.sink, pattern);
        synchronized (FileLogger.LOCK) {
            File outFile = new File(outpath + ".log");
            try {
                // The base name is tried first. If it is taken, the suffixes -2 through -2000 are
                // probed, so with name.log already present the file becomes name-2.log and logPath
                // ends in -2.
                if (outFile.exists() || !outFile.createNewFile()) {
                    int k = 2;
                    boolean success = false;
                    for (; k <= 2000; k++) {
                        outFile = new File(outpath + "-" + k + ".log");
                        if (outFile.exists() || !outFile.createNewFile()) continue;
                        success = true;
                        break;
                    }
                    if (!success) {
                        if (this.quiet) return;
                        throw new ErrorCodeException(
                                701,
                                "Cannot create log file in directory \""
                                        + logDirectory
                                        + "\": access denied or too many duplicate logs detected.");
                    }
                    // logPath must carry the suffix so that later appends land in the reserved
                    // file.
                    outpath += "-" + k;
                }
            } catch (Exception e) {
                if (this.quiet) return;
                throw new ErrorCodeException(
                        701,
                        "Cannot create log file in directory \""
                                + logDirectory
                                + "\": "
                                + ErrorCodeException.messageOf(e));
            }
        }
        // This line is reached only when a file was reserved; quiet failures return earlier and
        // leave logPath unchanged.
        this.logPath = outpath;

        // Remove the reserved .log file if requested
        if (this.deleteOnStart) {
            try {
                // The file is deleted after the name is reserved, so the log starts absent and the
                // first append to .log creates it again.
                new File(this.logPath + ".log").delete();
            } catch (Exception e) {
            }
        }
    }

    private String expandPattern(TokenResolver source, String pattern) {
        // Null, and patterns shorter than two characters, cannot hold a %token% and are returned
        // unchanged.
        if (pattern != null && pattern.length() > 1) {
            StringBuffer expanded = new StringBuffer();
            StringBuffer token = new StringBuffer();
            boolean doingToken = false;
            char[] inChars = pattern.toCharArray();
            for (int i = 0; i < inChars.length; i++) {
                char c = inChars[i];
                if (doingToken) {
                    if (c == '%') {
                        doingToken = false;
                        String tokenName = token.toString();
                        token.setLength(0);
                        // Timestamp, Date and date:<format> are built-in tokens matched without
                        // regard to case; for date:yyyy, the text after the colon is used as the
                        // SimpleDateFormat pattern.
                        if (tokenName.equalsIgnoreCase("Timestamp")) {
                            expanded.append(this.timestamp());
                            continue;
                        }
                        if (tokenName.equalsIgnoreCase("Date")) {
                            expanded.append(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
                            continue;
                        }
                        if (tokenName.toLowerCase().startsWith("date:")) {
                            expanded.append(new java.text.SimpleDateFormat(tokenName.substring(5)).format(new java.util.Date()));
                            continue;
                        }
                        // Other tokens go to the resolver. If it declines, %name is echoed and the
                        // closing % opens a new token, so an unresolved %foo%bar comes back as
                        // %foo%bar once the tail is flushed below.
                        if (!source.resolve(expanded, tokenName)) {
                            expanded.append('%' + tokenName);
                            doingToken = true;
                        }
                        continue;
                    }
                    token.append(c);
                    continue;
                }
                if (c == '%') {
                    doingToken = true;
                    continue;
                }
                expanded.append(c);
            }
            // A token still open at the end is written back with its % and the text collected so
            // far, so an unterminated %abc yields %abc.
            if (doingToken) expanded.append('%');
            if (token.length() > 0) expanded.append(token.toString());
            return expanded.toString();
        }
        return pattern;
    }

    private String toExtension(String extension) {
        // Drops one leading dot and upper-cases the rest, so .log becomes LOG and .datX becomes
        // DATX.
        if (extension.charAt(0) == '.') return extension.substring(1).toUpperCase();
        return extension.toUpperCase();
    }

    private void appendToFile(String extension, byte[] inbuf, int offset, int length) {
        if (this.logPath.length() == 0) return;
        FileOutputStream out = null;
        try {
            // Each write opens the file in append mode and closes it afterwards, so no handle is
            // held between writes.
            out = new FileOutputStream(this.logPath + extension, true);
            out.write(inbuf, offset, length);
        } catch (Exception e) {
            // In quiet mode a failed file write is dropped, and writeSlice still sends the data to
            // the sink afterwards.
            if (this.quiet) return;
            throw new ErrorCodeException(
                    701, "Unable to write log file " + this.logPath + ": " + ErrorCodeException.messageOf(e));
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (Exception e) {
                }
        }
    }

    private void sendToSink(
            String extension, byte[] buf, int offset, int length, boolean trimNewlines) {
        if (sink == null) return;
        if (trimNewlines) {
            // Leading and trailing NEWLINE pairs are stripped repeatedly, so
            // NEWLINE+ab+NEWLINE+NEWLINE reaches the sink as ab, and input made only of newlines
            // sends nothing.
            while (length >= 2) {
                if (buf[offset] == Constants.NEWLINE[0] && buf[offset + 1] == Constants.NEWLINE[1]) {
                    offset += 2;
                    length -= 2;
                    continue;
                }
                if (buf[offset + length - 2] == Constants.NEWLINE[0]
                        && buf[offset + length - 1] == Constants.NEWLINE[1]) length -= 2;
                else break;
            }
            if (length <= 0) return;
        }
        // The whole buffer is passed to the sink without copying; a slice is copied so that the
        // sink gets an array exactly the length of the slice.
        if (offset == 0 && length == buf.length)
            sink.onData(this.toExtension(extension), buf);
        else {
            byte[] copyBuf = new byte[length];
            System.arraycopy(buf, offset, copyBuf, 0, length);
            sink.onData(this.toExtension(extension), copyBuf);
        }
    }

    // LogWriter implementation

    @Override
    public void writeData(String eventName, byte[] inbuf, int offset, int length) {
        // Data events are stored in files whose extension is .dat followed by the event name.
        writeSlice(".dat" + eventName, inbuf, offset, length);
    }

    @Override
    public void write(String extension, byte[] inbuf, int offset, int length) {
        writeSlice(extension, inbuf, offset, length);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getLevel() {
        // The reported level depends only on enabled.
        return this.enabled ? 3 : 1;
    }

    @Override
    public void log(int logLevel, String msg, String eventName) {
        if (!this.enabled) return;
        // A message without a trailing line feed gets CR LF appended; one that already ends in a
        // line feed is written as it is.
        if (!msg.endsWith("\n")) msg += "\r\n";
        writeBytes(".log", ByteStringUtils.toUtf8Bytes(msg));
    }
}
