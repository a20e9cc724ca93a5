package com.rb.util.db;

/**
 * SQL UPDATE query.
 *
 */
public final class UpdateQuery {
    private final StringBuilder m_fields = new StringBuilder();
    private String m_whereClause;
    private final String m_table;

    /**
     * Creates UPDATE for specified table.
     *
     * @param table SQL table name.
     */
    public UpdateQuery(String table) {
        m_table = table;
    }

    /**
     * Adds updated column to query with PreparedStatement question mark value.
     *
     * @param field table's column.
     */
    public void addField(String field) {
        addField(field, "?");
    }

    /**
     * Adds updated column to query.
     *
     * @param field table's column.
     * @param value asigned value.
     */
    public void addField(String field, String value) {
        if (field == null || field.length() == 0)
            throw new NullPointerException("Adding UPDATE column: null");
        if (m_fields.length() > 0)
            m_fields.append(", ");
        // Each field becomes column=value, e.g. A=?, B=5. Values are inserted as given.
        m_fields.append(field).append('=').append(value);
    }

    /**
     * @param whereClause WHERE clause without the WHERE keyword
     */
    public void setWhere(String whereClause) {
        // Null or empty is accepted here but makes toString throw.
        m_whereClause = whereClause;
    }

    /**
     * Returns SQL UPDATE query.
     *
     * @return query String.
     */
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("UPDATE ").append(m_table).append(" SET ").append(m_fields);
        // An UPDATE without WHERE is refused when the SQL is built, so this class never produces
        // one that touches every row.
        if (m_whereClause == null || m_whereClause.length() == 0)
            throw new NullPointerException("UPDATE query without WHERE clause");
        buff.append(" WHERE ").append(m_whereClause);
        return buff.toString();
    }
}
