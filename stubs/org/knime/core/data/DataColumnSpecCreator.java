/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data;

/**
 * Builds a column specification.
 */
public final class DataColumnSpecCreator {

    private final String m_name;

    private final DataType m_type;

    /**
     * @param name the column name
     * @param type the column type
     */
    public DataColumnSpecCreator(final String name, final DataType type) {
        m_name = name;
        m_type = type;
    }

    /**
     * @return the column specification
     */
    public DataColumnSpec createSpec() {
        return new DataColumnSpec(m_name, m_type);
    }

}
