package PelmeDex;

/** The options of the SQL engine an executor reads from the connection (as the property of the same name). */
public enum ConnectionProperty {
    /** Whether the source evaluates the statement's functions; Disable leaves them to the engine. */
    SourceResolvesFunctions,
    /** Whether a * in a select list is expanded into the table's columns before the statement runs. */
    ExpandAsteriskColumn,
    /** Whether the source runs a SELECT that reads no table. */
    SupportNoTableQuery,
    /** Whether the engine evaluates a constant HAVING condition itself. */
    AllowEvaluateCriteria,
    /** Whether the source has catalogs or schemas but not both (the tables' CatalogName or SchemaName is empty). */
    SupportsOnlyCatalogOrSchema,
    SupportsMultipleCatalogs,
    SupportsMultipleSchemas,
    /** The columns an INSERT must give values (a comma-separated list). */
    ValidateInsertColumns,
    /** How the columns an INSERT names are normalized (NormalizerOptions). */
    NormalizationOptions,
    /** How INSERT ... SELECT writes the rows: General, as a batch of parameterised INSERTs; BULK, always from the bulk table. */
    BatchOperationMode,
    /** Whether the source runs INSERT ... SELECT itself. */
    SupportInsertSelect
}
