package PelmeDex;

/**
 * Adds no members; all behaviour comes from BaseSupport.
 */
public class DynamicsCrmSupport extends BaseSupport {
}
