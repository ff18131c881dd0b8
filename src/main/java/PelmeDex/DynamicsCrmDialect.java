package PelmeDex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * SQL dialect for DynamicsCRM connections. The type list is fixed here; the driver's own type
 * names only decide whether UUID is added.
 */
public class DynamicsCrmDialect extends SqlDialect {
   public DynamicsCrmDialect(DialectContext context) {
      super(context);
   }

   @Override
   public String getDialectName() {
      return "DynamicsCRM";
   }

   @Override
   protected void configure(boolean cacheDialect) throws Exception {
      // The base configuration runs first. initSettings then assigns a fresh settings object,
      // replacing any the base left, and enables it.
      super.configure(cacheDialect);
      this.initSettings();
   }

   /**
    * True when the URL contains "DynamicsCRM" in any case, and an empty URL gives false. The
    * driver class name also contains that text, so the first test already matches it.
    */
   public static boolean isDynamicsCrmDriver(String url) {
      return !StringUtil.isEmpty(url) && (StringUtil.containsIgnoreCase(url, "DynamicsCRM") || StringUtil.containsIgnoreCase(url, "cdata.jdbc.dynamicscrm.DynamicsCRMDriver"));
   }

   private void initSettings() {
      this.settings = this.createSettings();
      this.settings.enabled = true;
   }

   @Override
   protected Vector getDataTypes() throws SQLException {
      Vector lst = new Vector();
      DataTypeInfo gi = new DataTypeInfo();
      gi.typeName = "VARCHAR";
      // sqlType values are java.sql.Types codes, e.g. 12 VARCHAR, -5 BIGINT, 3 DECIMAL, 91 DATE,
      // 93 TIMESTAMP.
      gi.sqlType = 12;
      // Integer.MAX_VALUE as precision sets no practical length limit.
      gi.precision = Integer.MAX_VALUE;
      gi.createFormat = "VARCHAR({0})";
      gi.createParams = "length";
      gi.localTypeName = "VARCHAR";
      gi.fixedSize = false;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "CHAR";
      gi.sqlType = 1;
      gi.precision = Integer.MAX_VALUE;
      gi.createFormat = "CHAR({0})";
      gi.createParams = "length";
      gi.localTypeName = "CHAR";
      gi.fixedSize = false;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "BIT";
      // 16 is java.sql.Types.BOOLEAN, so BIT is reported with the boolean code.
      gi.sqlType = 16;
      gi.precision = 1;
      gi.createFormat = "BIT";
      gi.createParams = null;
      gi.localTypeName = "BIT";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "BINARY";
      gi.sqlType = -2;
      gi.precision = Integer.MAX_VALUE;
      gi.createFormat = "BINARY({0})";
      gi.createParams = "length";
      gi.localTypeName = "BINARY";
      gi.fixedSize = false;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "VARBINARY";
      gi.sqlType = -3;
      gi.precision = Integer.MAX_VALUE;
      gi.createFormat = "VARBINARY({0})";
      gi.createParams = "length";
      gi.localTypeName = "VARBINARY";
      gi.fixedSize = false;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "BIGINT";
      gi.sqlType = -5;
      gi.precision = 19;
      gi.createFormat = "BIGINT";
      gi.createParams = null;
      gi.localTypeName = "BIGINT";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "INTEGER";
      gi.sqlType = 4;
      gi.precision = 10;
      gi.createFormat = "INTEGER";
      gi.createParams = null;
      gi.localTypeName = "INTEGER";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "SMALLINT";
      gi.sqlType = 5;
      gi.precision = 5;
      gi.createFormat = "SMALLINT";
      gi.createParams = null;
      gi.localTypeName = "SMALLINT";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "FLOAT";
      gi.sqlType = 6;
      gi.precision = 24;
      gi.createFormat = "FLOAT";
      gi.createParams = null;
      gi.localTypeName = "FLOAT";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "DOUBLE";
      gi.sqlType = 8;
      gi.precision = 53;
      gi.createFormat = "DOUBLE";
      gi.createParams = null;
      gi.localTypeName = "DOUBLE";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "DECIMAL";
      gi.sqlType = 3;
      gi.precision = 38;
      // {0} takes precision and {1} scale, matching createParams. With the defaults below this
      // gives DECIMAL(38,0).
      gi.createFormat = "DECIMAL({0},{1})";
      gi.createParams = "precision, scale";
      gi.localTypeName = "DECIMAL";
      gi.fixedSize = true;
      gi.preferred = false;
      gi.defaultPrecision = "38";
      gi.defaultScale = "0";
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "DATE";
      gi.sqlType = 91;
      gi.precision = 3;
      gi.createFormat = "DATE";
      gi.createParams = null;
      gi.localTypeName = "DATE";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "TIME";
      gi.sqlType = 92;
      gi.precision = 5;
      gi.createFormat = "TIME";
      gi.createParams = null;
      gi.localTypeName = "TIME";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "TimeZoneIndependent";
      // Both timestamp entries create a TIMESTAMP column and share baseSqlType 93. They differ
      // only in type name, local name and sqlType.
      gi.sqlType = 93;
      gi.baseSqlType = 93;
      gi.precision = 8;
      gi.createFormat = "TIMESTAMP";
      gi.createParams = null;
      gi.localTypeName = "TIMESTAMP";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      gi = new DataTypeInfo();
      gi.typeName = "TIMESTAMP";
      gi.sqlType = 132184;
      gi.baseSqlType = 93;
      gi.precision = 8;
      gi.createFormat = "TIMESTAMP";
      gi.createParams = null;
      gi.localTypeName = "TIMESTAMP_TZ";
      gi.fixedSize = true;
      gi.preferred = true;
      gi.defaultPrecision = null;
      gi.defaultScale = null;
      lst.add(gi);
      ResultSet typeNames = null;

      try {
         // If metadata cannot be read, the fixed list is returned without UUID.
         typeNames = this.connection.getMetaData().getTypeInfo();
      } catch (Exception e) {
         return lst;
      }
      List<String> supportedTypes = new ArrayList();
      // A null result set leaves supportedTypes empty, so UUID is not added.
      if (typeNames != null) {
         try {
            while (typeNames.next()) {
               // Uppercased so the UUID check ignores the case the driver reports.
               supportedTypes.add(typeNames.getString("TYPE_NAME").toUpperCase());
            }
         } finally {
            // Closed even when reading fails, in which case the SQLException propagates.
            typeNames.close();
         }
      }
      // UUID is only offered when the driver reports it
      if (supportedTypes.contains("UUID")) {
         gi = new DataTypeInfo();
         gi.typeName = "UUID";
         gi.sqlType = 66647;
         gi.precision = 16;
         gi.createFormat = "UUID";
         gi.createParams = null;
         gi.localTypeName = "UUID";
         gi.fixedSize = false;
         gi.preferred = false;
         gi.defaultPrecision = null;
         gi.defaultScale = null;
         lst.add(gi);
      }
      return lst;
   }
}
