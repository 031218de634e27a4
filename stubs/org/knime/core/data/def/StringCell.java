/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell that holds a string.
 */
public final class StringCell extends DataCell {

    /**
     * The type of this cell.
     */
    public static final DataType TYPE = new DataType(StringCell.class);

    private final String m_value;

    /**
     * @param value the value
     */
    public StringCell(final String value) {
        // Null is kept here; KNIME's StringCell throws.
        m_value = value;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof StringCell && m_value.equals(((StringCell)o).m_value);
    }

    @Override
    public int hashCode() {
        return m_value.hashCode();
    }

    @Override
    public String toString() {
        return m_value;
    }

}
