/*
 * Lists the supported database types, each with a numeric code, vendor group, display name key,
 * JDBC driver class and URL template. The code serves as the form's select value and maps back to
 * a constant through getFromCode, while renderJavascriptChangeFunc emits a browser function that
 * fills the driver class and URL fields from the constant matching the selected databaseType.
 */
package com.rb.util.db;

import com.rb.util.core.Language;
import com.rb.util.interfaces.IPickItem;

import java.util.EnumSet;

public enum DatabaseType implements IPickItem
{
    /**
     * The bracketed parts of each URL template, such as [host] and [schema], are copied verbatim
     * into the form field.
     */
    DB_OPENEDGE(1, 3, 
            "OpenEdge", 
            "com.ddtek.jdbc.openedge.OpenEdgeDriver", 
            "jdbc:datadirect:openedge://[host]:6666;databaseName=[database];defaultSchema=[schema]"),
    DB_MYSQL(2, 0, "MySql", "com.mysql.jdbc.Driver", "jdbc:mysql://[host]:3306/[schema]"),
    DB_ORACLE(3, 1, "Oracle", "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@[host]:1521:[schema]"),    
    DB_ORACLE_DD(4, 1, "Oracle_DD", "com.rb.jdbc.oracle.OracleDriver", "jdbc:rollbase:oracle://[host]:1521;ServiceName=[schema]"),
    DB_SQL_SERVER(5, 2, "Sql_Server", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://[host]:1433;databaseName=[schema]"),
    DB_SQL_SERVER_DD(6, 2, "Sql_Server_DD", "com.rb.jdbc.sqlserver.SQLServerDriver", "jdbc:rollbase:sqlserver://[host]:1433;databaseName=[schema]");

    public static EnumSet<DatabaseType> ALL= EnumSet.allOf(DatabaseType.class);
    
    int code;
    /**
     * Vendor groups are shared: both Oracle entries use 1 and both SQL Server entries use 2, so
     * this value does not tell the variants apart.
     */
    int dbVendor;
    String name;
    String driver;
    String connUrl;
    
    private DatabaseType(int code, int dbVendor, String name, String driver, String connUrl)
    {
        this.code= code;
        this.dbVendor = dbVendor;
        this.name= name;
        this.driver= driver;
        this.connUrl= connUrl;
    }
    
    public String toString(Language lang) throws Exception
    {
        return lang.s(name);
    }

    public String getSelectValue()
    {
        return String.valueOf(code);
    }
    
    public int getDbVendor() {
        return dbVendor;
    }

    /**
     * These cases must stay in step with the codes declared above; any other code, such as 0,
     * throws.
     */
    public static DatabaseType getFromCode(int code) throws Exception
    {
        switch (code) {
            case 1:     return DatabaseType.DB_OPENEDGE;
            case 2:     return DatabaseType.DB_MYSQL;
            case 3:     return DatabaseType.DB_ORACLE;
            case 4:     return DatabaseType.DB_ORACLE_DD;
            case 5:     return DatabaseType.DB_SQL_SERVER;
            case 6:     return DatabaseType.DB_SQL_SERVER_DD;            
            default: throw new Exception("Invalid Database Type");       
        }
    }
    
    public static String renderJavascriptChangeFunc()
    {
        StringBuilder buff= new StringBuilder();
        
        buff.append("function rbf_setDatabaseURL() {\n");
        buff.append("\twith (document.theForm) {\n");
        buff.append("\t\tswitch (databaseType.value) {\n");
        
        // Each constant adds one case keyed by its code in quotes, since the switch compares the
        // field's string value; MySql, for example, emits case '2'.
        for (DatabaseType dbType : DatabaseType.ALL) {            
            buff.append("case '").append(dbType.code).append("' :\n");
            buff.append("jdbcClassName.value= '").append(dbType.driver).append("';\n");
            buff.append("jdbcConnUrl.value='").append(dbType.connUrl).append("';\n");
            buff.append("break;\n");            
        }

        buff.append("\t\t}\n");
        buff.append("\t}\n");
        buff.append("}\n");
        
        return buff.toString();
    }
}
