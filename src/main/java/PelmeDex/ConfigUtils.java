package PelmeDex;

/**
 * String and configuration helpers.
 */
class ConfigUtils {

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.indexOf(part) >= 0;
    }

    public static String getOsName() {
        return System.getProperty("os.name", "");
    }
}
