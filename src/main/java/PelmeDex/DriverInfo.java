package PelmeDex;

/**
 * What a connector tells about its driver.
 */
public class DriverInfo {
    public String name;
    public boolean isCustom;
}
