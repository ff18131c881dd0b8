package PelmeDex;

import java.util.HashMap;
import java.util.Vector;

/**
 * An item of named values as operations read and write it: inputs, settings and rows.
 */
public interface RequestContext {

    void setValue(String name, String value) throws HBaseException;

    void setValues(String name, Vector values) throws HBaseException;

    void removeValue(String name) throws HBaseException;

    void copyFrom(RequestContext context) throws HBaseException;

    String getValue(String name) throws HBaseException;

    String getValue(String name, int index) throws HBaseException;

    String getValueAt(int index) throws HBaseException;

    int getValueCount(String name) throws HBaseException;

    String[] getNames();

    String[] getNames(String kind);

    void addValue(String name, String value) throws HBaseException;

    void setValue(String name, String value, int index) throws HBaseException;

    void setOrdered(boolean ordered);

    boolean isOrdered();

    HashMap getValueMap() throws HBaseException;

    void setValueMap(HashMap map) throws HBaseException;

    Vector getValueList() throws HBaseException;

    void setValueList(Vector values) throws HBaseException;

    /** Names the positions of the values of the rows setRows gives (name -> index). */
    void setHeaders(HashMap headers);

    /** Sets each value named by the headers to the row's value at its position. */
    void setRows(Vector row) throws HBaseException;

    void setWritable(boolean writable);

    void setReadAll(boolean readAll);
}
