package com.rb.util.db;

import com.rb.util.core.CommonUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SQL SELECT query builder for complicated queries.
 * Automatically adds braces.
 * Can handle result sets with joins from different tables.
 *
 */
@SuppressWarnings({"ReuseOfLocalVariable", "ConstantConditions"})
public final class SelectQuery
{
  private final StringBuilder m_fields;
  private final StringBuilder m_tables;
  // Set only by setBaseJoin. When present it comes first in FROM, before the comma-separated
  // tables from addFrom.
  private StringBuilder m_joinedTables;
  private StringBuilder m_where;
  private StringBuilder m_where2;
  private StringBuilder m_orderBy;
  // Null means WHERE2 sections are joined with AND.
  private String m_joinCond;
  // When set, addWhere2 stores clauses by token, and getWhere2 builds WHERE2 from this expression.
  private String m_expression;
  private String m_groupBy;
  private Map<String,String> m_tokenValues;
  private boolean m_distinct = false;
  private final Set<String> m_addedTables = new HashSet<>();
  private final Set<String> m_addedWhere = new HashSet<>();
  private final Set<String> m_addedWhere2 = new HashSet<>();
  private final Set<String> m_addedOrders = new HashSet<>();
  /**
   * Default query constructor.
   */
  public SelectQuery()
  {
    m_fields = new StringBuilder();
    m_tables = new StringBuilder();
  }
  /**
   * Adds column to SELECT.
   *
   * @param field SQL column.
   */
  public void addSelect(String field)
  {
    if(field == null || field.length() == 0)
      throw new NullPointerException("Adding SELECT column: null");
    if(m_fields.length() > 0) m_fields.append(", ");
    m_fields.append(field);
  }
  /**
   * Sets base JOIN table for FROM clause.
   * Table name is a string in format: "table T1" or "table".
   * Example: RBADMIN.RB_LOCATION T1
   *
   * @param table Base table
   */
  public void setBaseJoin(String table)
  {
      if(table == null || table.length() == 0)
        return;
      // Replaces any earlier base table together with the joins already added to it.
      m_joinedTables = new StringBuilder(table);
  }
    /**
     * Adds LEFT OUTER JOIN table to the base JOIN table.
     * Table name is a string in format: "table U1" or "table".
     * Example: RBADMIN.RB_USER U1
     *
     * @param table Joined table
     * @param onClause JOIN condition. Example: T1.location_id = U1.location_id
     */
  public void addJoin(String table, String onClause)
  {
      if(table == null || table.length() == 0 || onClause == null || onClause.length() == 0)
        return;
      // addJoin before setBaseJoin fails, because a LEFT OUTER JOIN needs a left-hand table.
      if(m_joinedTables == null || m_joinedTables.length() == 0)
        throw new IllegalArgumentException("No base JOIN table set");
      m_joinedTables.append(" LEFT OUTER JOIN ").append(table).append(" ON ").append(onClause);
  }
  /**
   * Adds tables to FROM section.
   *
   * @param table SQL table name.
   */
  public void addFrom(String table)
  {
    // The duplicate check compares whole table entries. A table already added with the same text
    // is skipped.
    if(table == null || table.length() == 0 || !m_addedTables.add(table))
      return;
    if(m_tables.length() > 0) m_tables.append(", ");
    m_tables.append(table);
  }
  /**
   * Adds clause in WHERE AND section.
   *
   * @param where SQL query
   * @see #addWhere2(java.lang.String, java.lang.String)
   */
  public void addWhere(String where)
  {
    if(where == null || where.length() == 0)
      return;
    if(m_where == null) m_where = new StringBuilder();
    //Prevent duplicated statements in query
    if(where.indexOf('?') < 0 && !m_addedWhere.add(where))
      return;
    // Repeated clauses that contain '?' still reach this line, because dropping one would leave
    // fewer placeholders than bound parameters. Other clauses already added with the same text
    // are skipped.
    if(m_where.length() > 0) m_where.append(" AND ");
    m_where.append(where);
  }
  /**
   * Returns where clause.
   *
   * @return where clause Without WHERE and with braces.
   */
  public String getWhereClause()
  {
      StringBuilder buff = new StringBuilder();
      if(m_where != null && m_where.length() > 0)
          buff.append(m_where);
      StringBuilder where2 = getWhere2();
      if(where2 != null && where2.length() > 0)
      {
          // WHERE2 is parenthesised only when it follows AND sections, giving e.g. A=1 AND (B=2 OR
          // C=3). The result is null when both parts are empty.
          if(buff.length() > 0)
              buff.append(" AND (").append(where2).append(')');
          else
              buff.append(where2);
      }
      return buff.length() == 0 ? null : buff.toString();
  }

  /**
   * Sets the operator (AND/OR) used to join WHERE2 sections.
   *
   * @param joinCond AND or OR
   * @see #addWhere2(String, String)
   * @see #setExpression(String)
   */
  public void setWhereJoin(String joinCond)
  {
      if(joinCond == null || joinCond.length() == 0)
        return;
      // Only AND or OR is accepted because the value is spliced directly into SQL.
      if(!CommonUtil.inArgs(joinCond, new String[] { "AND", "OR" }))
          throw new IllegalArgumentException("Illegal join condition " + joinCond);
      m_joinCond = joinCond;
  }

  /**
   * Sets filter expression
   *
   * @param expression expression whose digits 1-8 refer to filter tokens
   * @see #addWhere2(String, String)
   * @see #setWhereJoin(String)
   */
  public void setExpression(String expression)
  {
    // Unlike the other setters, empty input throws here instead of being ignored.
    if(expression == null || expression.length() == 0)
      throw new IllegalArgumentException("Illegal expression");
    m_expression = expression;
  }
  /**
   * Sets distinct filter flag on SELECT clause
   *
   * @param flag whether SELECT DISTINCT is used
   */
  public void setDistinct(boolean flag)
  {
      m_distinct = flag;
  }
  /**
   * Adds clause in WHERE AND2 section.
   * AND/OR operator is used to join sections if joins are set
   *
   * @param where SQL query
   * @param token ID of filter
   * @see #addWhere(java.lang.String)
   * @see #setExpression(String)
   * @see #setWhereJoin(String)
   */
  public void addWhere2(String where, String token)
  {
    if(where == null || where.length() == 0)
      return;
    // In expression mode, a clause replaces any earlier clause with the same token, with no
    // duplicate check or join operator. Set the expression first: clauses added before it go to
    // the plain list, which getWhere2 ignores once any token clause exists.
    if(m_expression != null)
    {
      if(m_tokenValues == null)
        m_tokenValues = new HashMap<>();
      m_tokenValues.put(token, " ( " + where + " ) ");
    }
    else
    {
        if(m_where2 == null)
          m_where2 = new StringBuilder();
        //Prevent duplicated statements in query
        if(where.indexOf('?') < 0 && !m_addedWhere2.add(where))
          return;
        // The operator in effect at this call is used. Changing it later does not affect clauses
        // already joined.
        if(m_where2.length() > 0)
            if(m_joinCond != null)
                m_where2.append(' ').append(m_joinCond).append(' ');
            else
                m_where2.append(" AND ");
        m_where2.append("(").append(where).append(")");
    }
  }
  /**
   * Returns WHERE2 section with default join or full filter expression.
   *
   * @return StringBuilder with query.
   */
  private StringBuilder getWhere2()
  {
      // Uses the plain WHERE2 list until at least one token clause has been added.
      if(m_expression == null || m_tokenValues == null)
        return m_where2;
      StringBuilder buff = new StringBuilder();
      for(int k = 0; k < m_expression.length(); k++)
      {
          // Each character is read as one token, so only tokens 1 to 8 are possible. Example: "1
          // OR (2 AND 3)" becomes " ( c1 ) OR ( ( c2 )  AND  ( c3 ) )". All other characters are
          // copied as they are.
          String key = m_expression.substring(k, k + 1);
          int index = CommonUtil.toInt(key);
          if(index > 0 && index < 9)
          {
              String value = m_tokenValues.get(key);
              // A token digit in the expression with no matching addWhere2 call fails only when
              // the query is built.
              if(value == null)
                throw new IllegalArgumentException("Filter " + key + " is missing or invalid");
              buff.append(value);
          }
          else
            buff.append(key);
      }
      return buff;
  }
  /**
   * Adds field sorting.
   *
   * @param order SQL column.
   * @param isAscending sorting.
   */
  public void addOrderBy(String order, boolean isAscending)
  {
    if(order == null || order.length() == 0)
      return;
    if(m_orderBy == null)
      m_orderBy = new StringBuilder();
    // Whole-entry duplicate check: the same column given again, in either direction, is skipped.
    if(!m_addedOrders.add(order))
      return;
    if(m_orderBy.length() > 0) m_orderBy.append(", ");
    m_orderBy.append(order).append(isAscending ? " ASC" : " DESC");
  }
  /**
   * Adds field sorting without explicit sort direction.
   *
   * @param order SQL column.
   */
  public void addOrderBy(String order)
  {
    if(order == null || order.length() == 0)
      return;
    if(m_orderBy == null)
      m_orderBy = new StringBuilder();
    if(!m_addedOrders.add(order))
      return;
    if(m_orderBy.length() > 0) m_orderBy.append(", ");
    m_orderBy.append(order);
  }
  /**
   * Adds GROUP BY to query.
   *
   * @param groupBy SQL group by.
   */
  public void setGroupBy(String groupBy)
  {
    m_groupBy = groupBy;
  }
  /**
   * Returns SQL SELECT query.
   *
   * @return query String
   */
  @Override
  public String toString()
  {
    StringBuilder buff = new StringBuilder("SELECT ");
    if(m_distinct) buff.append("DISTINCT ");
    buff.append(m_fields);
    buff.append(" FROM ");
    // Joined tables come first and extra FROM tables follow after a comma, e.g. A T1 LEFT OUTER
    // JOIN B U1 ON ..., C.
    if(m_joinedTables != null)
    {
        buff.append(m_joinedTables);
        if(m_tables.length() > 0) buff.append(", ").append(m_tables);
    }
    else
        buff.append(m_tables);

    boolean whereAdded = false;
    if(m_where != null && m_where.length() > 0)
    {
        whereAdded = true;
        buff.append(" WHERE ").append(m_where);
    }
    StringBuilder where2 = getWhere2();
    if(where2 != null && where2.length() > 0)
    {
        if(!whereAdded)
          buff.append(" WHERE ");
        else
          buff.append(" AND ");
        // WHERE2 is always wrapped here so that its OR operators cannot bind across the AND
        // sections.
        buff.append('(').append(where2).append(')');
    }

    if(m_groupBy != null && m_groupBy.length() > 0)
      buff.append(" GROUP BY ").append(m_groupBy);
    if(m_orderBy != null && m_orderBy.length() > 0)
      buff.append(" ORDER BY ").append(m_orderBy);
    return buff.toString();
  }
  /**
   * Checks if query has sort order.
   *
   * @return Does query have order by.
   */
  public boolean hasOrderBy()
  {
    return m_orderBy != null && m_orderBy.length() > 0;
  }
}
