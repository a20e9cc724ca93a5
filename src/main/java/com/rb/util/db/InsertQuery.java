package com.rb.util.db;

/**
 * SQL INSERT query.
 *
 */
public final class InsertQuery
{
  private final StringBuilder m_fields = new StringBuilder();
  private final StringBuilder m_values = new StringBuilder();
  private final String m_table;
  /**
   * Creates INSERT query on specified table.
   *
   * @param table SQL table name.
   */
  public InsertQuery(String table)
  {
    m_table = table;
  }
  /**
   * Adds column to INSERT query with PreparedStatement question mark value.
   *
   * @param field SQL column.
   * @see #addField(java.lang.String, java.lang.String)
   */
  public void addField(String field)
  {
    addField(field, "?");
  }
  /**
   * Adds column to INSERT query.
   *
   * @param field SQL column.
   * @param value SQL value.
   */
  public void addField(String field, String value)
  {
    // An empty name is also rejected with NullPointerException.
    if (field == null || field.length() == 0)
      throw new NullPointerException("Adding INSERT column: null");
    // Fields and values are appended in step, so the Nth column pairs with the Nth value. Values
    // are inserted as given, not quoted.
    if (m_fields.length() > 0) m_fields.append(", ");
    m_fields.append(field);
    if (m_values.length() > 0) m_values.append(", ");
    m_values.append(value);
  }
  /**
   * Returns SQL INSERT query.
   *
   * @return query String
   */
  @Override
  public String toString()
  {
    // Example: table T with fields A and B added with the default value gives INSERT INTO T (A, B)
    // VALUES (?, ?).
    StringBuilder buff = new StringBuilder();
    buff.append("INSERT INTO ").append(m_table).append(" (");
    buff.append(m_fields).append(") VALUES (").append(m_values).append(')');
    return buff.toString();
  }
}
