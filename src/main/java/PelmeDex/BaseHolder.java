package PelmeDex;

/** Base of the small value holders. */
public abstract class BaseHolder {
}
