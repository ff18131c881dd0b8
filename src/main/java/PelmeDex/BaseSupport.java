package PelmeDex;

/**
 * Base of a driver's support class.
 */
public class BaseSupport {
}
