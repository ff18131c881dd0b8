/*
 * Runs an updategram command: the parser splits the SQL text into sync blocks, each holding one or
 * more operations with typed parameters. A single-operation block is turned into dialect-specific
 * SQL and executed at once; operations of a larger block are queued into a CommandBatch that is
 * executed after the block. Failures are collected per block instead of stopping the run, and the
 * method either throws one combined error or returns a result carrying the total affected-row
 * count.
 */
package PelmeDex;

import java.util.Iterator;
import java.util.List;

class UpdategramHandler extends SqlCommand {
   @Override
   protected void prepare() throws Exception {
   }

   @Override
   protected ResultReader processResult(ResultReader result) throws Exception {
      return result;
   }

   @Override
   public ResultReader execute() throws Exception {
      CommandBatch batch = null;
      UpdategramParser parser = new UpdategramParser(this.command.getSqlText());
      StringBuilder errors = new StringBuilder();
      // One-based block number used only in error messages, advanced once per block whether or not
      // the block failed.
      int syncIndex = 1;
      SyncBlock[] syncBlocks = parser.getSyncBlocks();
      // More than one block is refused only when the connection setting disables multiple syncs.
      if(syncBlocks.length > 1 && !this.isMultipleSyncsEnabled().booleanValue()) {
         throw Errors.create(ErrorCategory.STMT, "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.");
      } else {
         int affectedRows = 0;
         ValueConverter converter = new ValueConverter();
         int blockCount = syncBlocks.length;

         for(int blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
            SyncBlock block = syncBlocks[blockIndex];

            try {
               if(block.size() == 1) {
                  SyncOperation operation = block.get(0);
                  String sql = operation.buildSql(SqlDialect.forName(this.getConnectionInfo().getDialectName()));
                  List operationParameters = operation.parameters;
                  // The shared parameter list is cleared before each operation so values from the
                  // previous one are not bound again.
                  this.parameters.clear();
                  Iterator parameterIterator = operationParameters.iterator();

                  // The outer loop body runs once: the inner loop drains all parameters and the
                  // break after execution leaves it.
                  while(true) {
                     while(parameterIterator.hasNext()) {
                        SyncParameter parameter = (SyncParameter)parameterIterator.next();
                        int sqlType = DataTypes.getSqlType(parameter.type);
                        // Each declared parameter type is mapped to a java.sql type code and the
                        // value converted to match before binding.
                        Object value = converter.convert(parameter.value, sqlType, 0);
                        this.parameters.add(new Parameter(parameter.name, sqlType, value));
                     }

                     ResultReader result = null;

                     try {
                        result = this.executeSync(sql, this.parameters);

                        // Only positive counts are added, so a zero or negative count leaves the
                        // total unchanged.
                        if(result.getAffectedRows() > 0) {
                           affectedRows += result.getAffectedRows();
                        }
                     } finally {
                        if(result != null) {
                           result.close();
                        }

                     }
                     break;
                  }
               } else {
                  // several operations in one sync block run as a batch
                  for(int operationIndex = 0; operationIndex < block.size(); ++operationIndex) {
                     // Each batched operation's definition is parsed into a Query, unlike the
                     // single case, which builds dialect SQL.
                     Query tableOperation = Query.parse(block.get(operationIndex).getDefinition());
                     // The batch is created on the first batched operation and kept for later
                     // blocks.
                     if(batch == null) {
                        batch = new CommandBatch(this.connection);
                     }

                     List operationParameters = block.get(operationIndex).parameters;
                     this.parameters.clear();
                     Iterator parameterIterator = operationParameters.iterator();

                     while(parameterIterator.hasNext()) {
                        SyncParameter parameter = (SyncParameter)parameterIterator.next();
                        int sqlType = DataTypes.getSqlType(parameter.type);
                        Object value = converter.convert(parameter.value, sqlType, 0);
                        this.parameters.add(new Parameter(parameter.name, sqlType, value));
                     }

                     batch.add(null, tableOperation, this.parameters);
                  }
               }
            } catch (Exception e) {
               // Messages are joined with the platform line separator, falling back to CRLF, and
               // tagged by block, e.g. failures in blocks 1 and 3 give "Sync[1]: ..." then
               // "Sync[3]: ...".
               if(errors.length() > 0) {
                  errors.append(StringUtil.getSystemProperty("line.separator", "\r\n"));
               }

               errors.append("Sync[" + syncIndex + "]: " + ErrorCodeException.messageOf(e));
            }

            if(batch != null) {
               // Batch results are checked entry by entry: an entry without an error adds its
               // update count, and one with an error adds a tagged message instead.
               int[] updateCounts = batch.execute();
               if(updateCounts != null) {
                  for(int countIndex = 0; countIndex < updateCounts.length; ++countIndex) {
                     Exception error = batch.getError(countIndex);
                     if(error == null) {
                        affectedRows += updateCounts[countIndex];
                     } else {
                        if(errors.length() > 0) {
                           errors.append(StringUtil.getSystemProperty("line.separator", "\r\n"));
                        }

                        errors.append("Sync[" + syncIndex + "]: " + ErrorCodeException.messageOf(error));
                     }
                  }
               }
            }

            ++syncIndex;
         }

         // All collected messages are raised together, only after every block has been tried.
         if(errors.length() > 0) {
            throw Errors.format(ErrorCategory.STMT, "Updategrams error: {0}", new Object[]{errors.toString()});
         } else {
            return (new ResultBuilder(this.connection, null)).setAffectedRows(affectedRows).build();
         }
      }
   }

   private ResultReader executeSync(String sql, ParameterList parameters) throws Exception {
      return (new SqlCommandBuilder()).create(this.connection, 1, sql).execute(parameters);
   }

   private Boolean isMultipleSyncsEnabled() throws HBaseException {
      // A missing or empty property leaves multiple syncs enabled; any other value is parsed with
      // false as its fallback.
      String value = this.connection.getProperty("enablemultiplesyncs");
      boolean enabled = true;
      if(value != null && value.length() > 0) {
         enabled = StringUtil.toBoolean(value, false);
      }

      return Boolean.valueOf(enabled);
   }
}
