/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data;

/**
 * The name and type of one column.
 */
public final class DataColumnSpec {

    private final String m_name;

    private final DataType m_type;

    DataColumnSpec(final String name, final DataType type) {
        m_name = name;
        m_type = type;
    }

    /**
     * @return the column name
     */
    public String getName() {
        return m_name;
    }

    /**
     * @return the column type
     */
    public DataType getType() {
        return m_type;
    }

}
