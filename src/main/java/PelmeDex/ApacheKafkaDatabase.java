package PelmeDex;

public class ApacheKafkaDatabase extends SqlDatabase {

    /**
     *
     * @param prop    connection properties
     */
    public ApacheKafkaDatabase(ConnectionSettings prop){
        super(prop);
    }

    @Override
    public String getProductName() {return "ApacheKafka";}

    @Override
    protected void onConnect(boolean readOnly) throws Exception {
        super.onConnect(readOnly);
        configureKafka();
    }

    public static boolean isKafkaDriver(String driver)
    {
        return !StringUtil.isEmpty(driver) && (StringUtil.containsIgnoreCase(driver, "kafka")||StringUtil.containsIgnoreCase(driver, "cdata.jdbc.apachekafka.ApacheKafkaDriver"));
    }

    private void configureKafka(){
        parserSettings = createParserSettings();
        parserSettings.alterEnabled = true;

        String[] appendGrants = parserSettings.grants;
        String[] newGrants = new String[appendGrants.length+1];
        System.arraycopy(appendGrants, 0, newGrants, 0, appendGrants.length);
        newGrants[newGrants.length - 1] = "ALTER";
        parserSettings.grants = newGrants;

        parserSettings.stripLines = false;
        parserSettings.allowQuotedStrings = true;
    }

    @Override
    public String rewriteQuery(AbstractQueryCommand abstractQueryCommand) throws Exception
    {
        if(abstractQueryCommand instanceof CommandWrapper &&
                ((CommandWrapper) abstractQueryCommand).getInner()  instanceof ReturningCommand)
        {
            ReturningCommand kafkaCommand = (ReturningCommand)((CommandWrapper) abstractQueryCommand).getInner();
            TableReference table = abstractQueryCommand.getTableInfo();
            ColumnInfo[] columns = getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
            SelectStatement query = new SelectStatement(null);
            query.setFirstTable(table);
            TypedList<ConverterSpec> selectColumns = new TypedList<ConverterSpec>();

            for (ColumnInfo col: columns) {
                if(!StringUtil.equalsIgnoreCase(col.getName(), "Offset") && !StringUtil.equalsIgnoreCase(col.getName(), "Timestamp")&& !StringUtil.equalsIgnoreCase(col.getName(), "Partition"))
                    selectColumns.add(new ColumnEntry(table, col.getName(), null));
            }
            for(ColumnExpression outputCol: kafkaCommand.getOutputColumns()){
                selectColumns.add(outputCol);
            }
            query.setSelectList(selectColumns, false);

            return super.rewriteQuery(query);
        }
        return super.rewriteQuery(abstractQueryCommand);
    }

    @Override
    public AlterPlan applyColumnRestrictions(SourceName sourceName, TableReference tmd, FeatureSet masterFeatrs) throws Exception
    {
        masterFeatrs = masterFeatrs.copy();
        if(masterFeatrs.isSet(1))
        {
            masterFeatrs.flags &= -9;
            masterFeatrs.flags &= -33;
            masterFeatrs.flags &= -5;
            masterFeatrs.flags &= -17;
            report(2, MessageCodes.ALTER_DISABLED.format(getContext()), "The column data type/size/drop/name alteration are disabled.", new Object[0]);
        }
        return super.applyColumnRestrictions(sourceName, tmd, masterFeatrs);
    }
}
