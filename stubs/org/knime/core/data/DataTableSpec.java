/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data;

/**
 * The columns of a table, in order.
 */
public final class DataTableSpec {

    private final DataColumnSpec[] m_columns;

    /**
     * @param columns the column specifications
     */
    public DataTableSpec(final DataColumnSpec... columns) {
        // Duplicate column names are kept here; KNIME's DataTableSpec throws on them.
        m_columns = columns.clone();
    }

    /**
     * @return the number of columns
     */
    public int getNumColumns() {
        return m_columns.length;
    }

    /**
     * @param index a column index
     * @return the column at that index
     */
    public DataColumnSpec getColumnSpec(final int index) {
        return m_columns[index];
    }

    /**
     * @param name a column name, or null
     * @return the column of that name, or null if there is none
     */
    public DataColumnSpec getColumnSpec(final String name) {
        int index = findColumnIndex(name);
        return index < 0 ? null : m_columns[index];
    }

    /**
     * @param name a column name, or null
     * @return the index of the column of that name, or -1 if there is none
     */
    public int findColumnIndex(final String name) {
        for (int i = 0; i < m_columns.length; i++) {
            if (m_columns[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

}
