/*
 * Shared constants for the database layer: table and column names as SQL identifier strings,
 * integer codes for database types and pool choices, a master database name and a JDBC driver
 * class name, read directly by other classes.
 */
package com.rb.util.db;

public interface IDBConstants {
    String TABLE_RB_RELATIONSHIP = "RB_RELATIONSHIP";
    String TABLE_RB_OBJ_DATA = "RB_OBJ_DATA";
    String TABLE_RB_CUST_DATA = "RB_CUST_DATA";
    String TABLE_RB_USER_DATA = "RB_USER_DATA";

    String COL_OBJ_ID = "OBJ_ID";
    String COL_OBJ_NAME = "OBJ_NAME";
    String COL_OBJ_DEF_ID = "OBJ_DEF_ID";
    String COL_CREATED_BY = "CREATED_BY";
    String COL_CUST_ID = "CUST_ID";
    String COL_REL_ID = "RELATIONSHIP_ID";
    String COL_REL_OBJ_DEF1_ID = "OBJ_DEF1_ID";
    String COL_REL_OBJ_DEF2_ID = "OBJ_DEF2_ID";
    String COL_REL_OBJ1_ID = "OBJ1_ID";
    String COL_REL_OBJ2_ID = "OBJ2_ID";
    String COL_LOCATION_ID = "LOCATION_ID";
    String COL_DEPARTMENT_ID = "DEPARTMENT_ID";
    String COL_FUNCTION_ID = "FUNCTION_ID";

    /**
     * The database type codes run from -1 for an unknown type through 0 to 6, each distinct, so a
     * single int can tell database types apart.
     */
    int DB_UNKNOWN = -1;
    int DB_MYSQL = 0;
    int DB_ORACLE = 1;
    int DB_SQLSERVER = 2;
    int DB_OPENEDGE = 3;
    int DB_CLOUD = 4;
    int DB_JSDO = 5;
    int DB_MSACCESS = 6;

    int POOL_ROLLBASE = 0;
    int POOL_TOMCAT = 1;

    String MASTER_DB = "RB";

    String HDP_DRIVER = "com.ddtek.jdbc.ddhybrid.DDHybridDriver";
}
