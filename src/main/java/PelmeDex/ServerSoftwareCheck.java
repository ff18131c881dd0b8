/*
 * Answers feature-support checks by integer code. Two of the answers depend on whether the current
 * request's SERVER_SOFTWARE value starts with a fixed prefix.
 */
package PelmeDex;

public class ServerSoftwareCheck {
  // not in the feature table: proxy auto-detection is not available in Java (HBaseConnection's proxy_auto)
  static final int FEATURE_PROXY_AUTODETECT = 6;

  /**
   * Returns false when there is no current request.
   */
  static boolean isDesktopServer() {
    ServerRequest conn = ServerRequest.current();
    if (conn != null && conn.getServerVariables().get("SERVER_SOFTWARE").startsWith("Examplesoft Workbench Host"))
      return true; 
    return false;
  }


  static boolean supportsFeature(int feature) {
    boolean retval = false;
    // Code 1 holds only off that host and 9 only on it; 2, 3, 4, 5, 7, 8, 10 and 12 always hold;
    // any other code, 6 included, gives false.
    switch (feature) {
      case 2:
        retval = true;
        break;
      case 1:
        retval = !isDesktopServer();
        break;
      case 3:
        retval = true;
        break;
      case 4:
        retval = true;
        break;
      case 5:
        retval = true;
        break;
      case 7:
        retval = true;
        break;
      case 8:
        retval = true;
        break;
      case 9:
        retval = isDesktopServer();
        break;
      case 10:
        retval = true;
        break;
      case 12:
        retval = true;
        break;
    } 
    return retval;
  }
}
