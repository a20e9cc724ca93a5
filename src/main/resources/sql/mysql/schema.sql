-- Master DB (logical name RB) for MySQL and MariaDB: the tables and columns that the
-- library reads and writes, plus RB_CONN_TEST for the pools test query.
-- Run it in an empty database, for example:  mysql -uroot rb < schema.sql
-- Keep semicolons and single quotes out of these comments: DbUtil.split cuts the file at every
-- semicolon outside single quotes.

-- Config files kept as text (shared.properties, databases.xml, serviceLevel.xml, ...).
-- The default collation is case-insensitive, as SystemFileHandler matches FILE_NAME.
CREATE TABLE RB_SYSTEM_FILE (
  FILE_NAME  VARCHAR(255) NOT NULL PRIMARY KEY,
  FILE_TEXT  LONGTEXT,
  CREATED_BY BIGINT,
  CREATED_AT DATETIME,
  UPDATED_BY BIGINT,
  UPDATED_AT DATETIME
) DEFAULT CHARSET=utf8mb4;

-- Id blocks handed out by IDServer, one row per id type (1 to 4).
CREATE TABLE RB_ID (
  ID_TYPE INT NOT NULL PRIMARY KEY,
  NEXT_ID BIGINT NOT NULL
);

-- Customers and the database that holds their data. DEDICATED_SERVER and STORAGE_SERVER are
-- the columns that RB_FIELD_DEF maps the fields dserver and storageServer to.
CREATE TABLE RB_CUST_DATA (
  CUST_ID          BIGINT NOT NULL PRIMARY KEY,
  DATABASE_NAME    VARCHAR(100),
  DEDICATED_SERVER VARCHAR(255),
  STORAGE_SERVER   VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

-- Users of all customers, looked up by login name across the registered databases.
CREATE TABLE RB_USER_DATA (
  OBJ_ID     BIGINT NOT NULL,
  CUST_ID    BIGINT NOT NULL,
  ROLE_ID    BIGINT,
  LOGIN_NAME VARCHAR(100),
  CREATED_AT DATETIME,
  PRIMARY KEY (CUST_ID, OBJ_ID),
  INDEX RB_USER_DATA_LOGIN (LOGIN_NAME)
) DEFAULT CHARSET=utf8mb4;

-- User preferences as JSON text.
CREATE TABLE RB_PREFERENCES (
  CUST_ID     BIGINT NOT NULL,
  USR_ID      BIGINT NOT NULL,
  PREF_STRING LONGTEXT,
  PRIMARY KEY (CUST_ID, USR_ID)
) DEFAULT CHARSET=utf8mb4;

-- Error records per customer (ErrorRecordHandler).
CREATE TABLE RB_ERROR_LOG (
  ERROR_LOG_ID BIGINT NOT NULL PRIMARY KEY,
  CUST_ID      BIGINT NOT NULL,
  SERVER_NAME  VARCHAR(50),
  ERR_TYPE     VARCHAR(100),
  ERR_MESSAGE  VARCHAR(500),
  ERR_TRACE    LONGTEXT,
  CREATED_BY   BIGINT,
  CREATED_AT   DATETIME,
  INDEX RB_ERROR_LOG_CUST (CUST_ID, CREATED_AT)
) DEFAULT CHARSET=utf8mb4;

-- Maps the logical fields of an object definition to physical columns (DataManager).
CREATE TABLE RB_FIELD_DEF (
  CUST_ID     BIGINT NOT NULL,
  OBJ_DEF_ID  BIGINT NOT NULL,
  FIELD_NAME  VARCHAR(100) NOT NULL,
  COLUMN_NAME VARCHAR(100) NOT NULL,
  PRIMARY KEY (CUST_ID, OBJ_DEF_ID, FIELD_NAME)
) DEFAULT CHARSET=utf8mb4;

-- Object records. Subscribers are OBJ_DEF_ID 4, their fields custId, userId and loginName
-- mapped through RB_FIELD_DEF to the columns below.
CREATE TABLE RB_OBJ_DATA (
  OBJ_ID     BIGINT NOT NULL PRIMARY KEY,
  CUST_ID    BIGINT NOT NULL,
  OBJ_DEF_ID BIGINT NOT NULL,
  LOGIN_NAME VARCHAR(100),
  INDEX RB_OBJ_DATA_DEF (OBJ_DEF_ID, LOGIN_NAME)
) DEFAULT CHARSET=utf8mb4;

-- The customer fields (object definition 2, customer 1) and the subscriber fields.
INSERT INTO RB_FIELD_DEF (CUST_ID, OBJ_DEF_ID, FIELD_NAME, COLUMN_NAME) VALUES
  (1, 2, 'dserver', 'DEDICATED_SERVER'),
  (1, 2, 'storageServer', 'STORAGE_SERVER'),
  (1, 4, 'custId', 'CUST_ID'),
  (1, 4, 'userId', 'OBJ_ID'),
  (1, 4, 'loginName', 'LOGIN_NAME');

-- Queried by the pools to check that the system tables exist in a database.
CREATE TABLE RB_CONN_TEST (
  ID INT NOT NULL PRIMARY KEY
);
INSERT INTO RB_CONN_TEST (ID) VALUES (1);
