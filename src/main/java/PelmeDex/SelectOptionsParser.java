package PelmeDex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Collects and validates the select options.
 */
class SelectOptionsParser implements ReportWriter {
    private Hashtable<String, ArrayList<String>> params;
    private ArrayList<String> paramValues;
    private String lastParamName;
    private String filterText;


    /**
     * Constructor.
     */
    public SelectOptionsParser() {
        paramValues = new ArrayList<String>();
        params = new Hashtable<String, ArrayList<String>>();
    }


    /**
     * Returns the hashtable of parameters.
     *
     * @return hashtable of parameters.
     */
    public Hashtable<String, ArrayList<String>> getParams() {
        return params;
    }

    /**
     * Returns the option.
     *
     * @return the option.
     */
    public String getOption() {
        return filterText;
    }

    @Override
    public void beginSection(String title) throws HBaseException {
        // Each new section first commits the previous one. The first call has no previous title
        // and commits nothing. Lines written before any section are discarded.
        if (isKnownKey(lastParamName)) {
            if (validateValues(lastParamName, paramValues)) {
                params.put(lastParamName, paramValues);
            }
        }

        // A repeated title replaces the values stored for it earlier.
        lastParamName = title;
        paramValues = new ArrayList<String>();
    }

    @Override
    public void writeLine(String line) {
        paramValues.add(line);
    }

    @Override
    public void writeError(String error) {
        // Only the last error text is kept; getOption returns it.
        filterText = error;
    }

    @Override
    public void endSection() throws HBaseException {
        // Commits the final section, which no later beginSection would commit.
        if (isKnownKey(lastParamName)) {
            if (validateValues(lastParamName, paramValues)) {
                params.put(lastParamName, paramValues);
            }
        }
    }

    /**
     * Validates whether the param is valid.
     *
     * @param param the param to be validated.
     * @return {@code true} if the param is valid.
     * @throws HBaseException if the param is not supported.
     */
    private boolean isKnownKey(String param) throws HBaseException {
        if (StringUtil.isEmpty(param)) {
            return false;
        } else if (!param.equals("STARTROW") && !param.equals("STOPROW")
                && !param.equals("COLUMNS") && !param.equals("TIMERANGE")
                && !param.equals("LIMIT")) {
            // Only STARTROW, STOPROW, COLUMNS, TIMERANGE and LIMIT are accepted; any other
            // non-empty title throws.
            String message = param + " not supported.";
            throw Errors.wrap(new ParseError(message));
        } else {
            return true;
        }
    }

    /**
     * Validate the parameter keys and values.
     *
     * @param title      the param's title.
     * @param paramLines the param's line values.
     * @return {@code true} if the parameters are valid.
     * @throws HBaseException if the number of values is incorrect.
     */
    private boolean validateValues(String title, ArrayList<String> paramLines) throws HBaseException {
        if (StringUtil.isEmpty(title) || paramLines == null) {
            return false;
        }
        // LIMIT, STARTROW and STOPROW take exactly one line, TIMERANGE exactly two, and COLUMNS at
        // least one. For example, a TIMERANGE with three lines throws.
        if ((title.equals("LIMIT") && paramLines.size() == 1)
                || (title.equals("STARTROW") && paramLines.size() == 1)
                || (title.equals("STOPROW") && paramLines.size() == 1)
                || (title.equals("COLUMNS") && paramLines.size() > 0)
                || (title.equals("TIMERANGE") && paramLines.size() == 2)
                ) {
            return true;
        } else {
            String message = "The number of the " + title + " parameters is incorrect";
            throw Errors.wrap(new ParseError(message));
        }
    }

}
