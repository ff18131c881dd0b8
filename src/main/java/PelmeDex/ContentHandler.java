/*
 * Logging callback contract extending LogOutput, covering coded messages, named entries, errors,
 * warnings, formatted detail, binary dumps with or without headers, code-page ranges, counts, and
 * a flush of pending output.
 */
package PelmeDex;

public interface ContentHandler extends LogOutput
{
	 void logMessage(int code, String message);

 void logNamed(String name, int level, String message);

 void logError(int code, String message);

 void logWarning(int code, String message);

void flush();

 void logDetail(int code, String message, String format);

void logBinary(int level, String name, int ctx, byte[] binary, boolean append, boolean useHeader);

void logRange(String codePage, int low, int high);

void logCount(String header, int count);

void logCounts(int prefixLength, int documentType, int sourceType, int targetType);

void logBinaryError(int code, String name, int width, byte[] buffer, boolean fullTrace, boolean includeHeader);
}
