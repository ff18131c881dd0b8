package PelmeDex;

 /**
 * Parses a CONNECTION command.
 *
 *
 */
public class ResetStatement extends AbstractQueryCommand {

 // Instance data members
 private boolean schemaOnly = false;
 private boolean connectionOnly = false;

 private String cacheName = null;
 private int maxConnections = -1;

 /** Instance construction methods - Begin */
 /**
  * Instance construction method
  *
  * @param reader HBaseReader instance
  * @param source Config source instance
  */
 public ResetStatement(HBaseReader reader, ParserContext source) throws Exception
 {
  super(source);
  parse(reader);
 }

 /**
  * Instance construction method
  *
  * @param source Config source instance
  */
 private ResetStatement(ParserContext source)
 {
  super(source);
 }

 /**
  * Parse a CONNECTION statement.
  *
  * @param reader Reader used to pull text from a command statement
  */
 public void parse(HBaseReader reader) throws Exception {

  reader.nextToken();
  Token token = reader.peekToken();

  if (token.matches("CONNECTION")) {
   reader.nextToken();
   reader.expect("SCHEMA");
   reader.expect("CACHE");
   connectionOnly = true;
  }
  else if (token.matches("SCHEMA")) {
   reader.nextToken();
   reader.expect("CACHE");
   schemaOnly = true;
  }
  else if (token.matches("MAX")) {
   reader.nextToken();
   reader.expect("CONNECTIONS");

   try {
    token = reader.nextToken();
    maxConnections = Integer.parseInt(token.text);
   }
   catch (Exception ex) {

    throw reader.getError(java.text.MessageFormat.format("Syntax error near [{0}]. Expected an integer value.", new Object[]{token.text}));
   }
  }
  else {

   reader.nextToken();
   cacheName = token.text;

   if (reader.hasNextToken())
    throw reader.getError(java.text.MessageFormat.format("Syntax error near [{0}]", new Object[]{token.text}));
  }
 }

 /**
  * Return schema only flag
  */
 public boolean isSchemaOnly() {
  return schemaOnly;
 }

 /**
  * Return connection only flag
  */
 public boolean isConnectionOnly() {
  return connectionOnly;
 }

 /**
  * Return cache name
  */
 public String getCacheName() {
  return cacheName;
 }

 /**
  * Return maximum connections count
  */
 public int getMaxConnections() {
  return maxConnections;
 }

 /**
  * Clones this command object
  *
  * @return Clone of the command object
  */
 @Override
 public Object clone() {

  ResetStatement clone = new ResetStatement(null);
  clone.copyFrom(this);
  return clone;
 }

 /**
  * Copies statement data from another command object
  *
  * @param command An existing SQL command object
  */
 @Override
 protected void copyFrom(AbstractQueryCommand command) {

  super.copyFrom(command);

  ResetStatement other = (ResetStatement)command;
  schemaOnly = other.schemaOnly;
  maxConnections = other.maxConnections;
  connectionOnly = other.connectionOnly;
  cacheName = other.cacheName;
 }

 /** Instance methods details - End */

 @Override
 public void run(QueryVisitor visitor) throws Exception {
 }

}
