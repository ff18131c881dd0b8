/*
 * Receives info, warning and detailed log messages, each with an integer code.
 */
package PelmeDex;

public interface LogSink {
  void logInfo(int code, String message);

  void logWarning(int code, String message);

  void logDetail(int code, String message, String detail);
}
