package PelmeDex;

import java.util.ArrayList;

/** The list type of the statement model. */
public class TypedList<T> extends ArrayList<T> {
}
