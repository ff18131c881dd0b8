package PelmeDex;

public class ServerSoftwareCheck {
  static boolean isDesktopServer() {
    ServerRequest conn = RequestContext.current();
    if (conn != null && conn.getServerVariables().get("SERVER_SOFTWARE").startsWith("Examplesoft Workbench Host"))
      return true; 
    return false;
  }


  static boolean supportsFeature(int feature) {
    boolean retval = false;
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
