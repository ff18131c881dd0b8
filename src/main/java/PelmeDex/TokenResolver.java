package PelmeDex;

/**
 * Expands the %tokens% of a FileLogger's path patterns and receives the data it logs.
 */
public interface TokenResolver extends ResultCallback {

    boolean resolve(StringBuffer out, String token);
}
