package PelmeDex;

/**
 * Wraps a table name segment as a table.
 *
 *
 */
class TableNameWrapper extends BaseTable {

    /** Instance data fields - Begin */
    private Segment wrapped;
    /** Instance data fields - End */

    /** Instance construction methods - Begin */
    /**
     * Instance construction method
     *
     * @param wrapped A Segment instance.
     */
    public TableNameWrapper(Segment wrapped) {

        // wrapped must be non-null; every getter delegates to it.
        this.wrapped = wrapped;
    }

    /** Instance construction methods - End */

    /** Instance methods details - Begin */
    /**
     * Returns the text of the table or view.
     *
     */
    @Override
    public String getText() {
        return wrapped.getText();
    }

    /**
     * Returns the name of the table or view.
     */
    @Override
    public String getName() {
        return wrapped.getSegmentName();
    }

    /**
     * Returns the number of parts in the table or view
     */
    @Override
    public int getPartCount() {
        // The segment is treated as a single unqualified name, so this is always one.
        return 1;
    }

    /**
     * Returns the name of the table or view.
     */
    @Override
    public Segment getTableName() {
        // Returns the same segment as getTableRef.
        return wrapped;
    }

    /**
     * Returns the name of the table or view.
     */
    @Override
    public Segment getTableRef() {
        return wrapped;
    }

    /** Instance methods details - End */

}
