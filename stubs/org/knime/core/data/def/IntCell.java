/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell that holds a integer.
 */
public final class IntCell extends DataCell {

    /**
     * The type of this cell.
     */
    public static final DataType TYPE = new DataType(IntCell.class);

    private final int m_value;

    /**
     * @param value the value
     */
    public IntCell(final int value) {
        m_value = value;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof IntCell && m_value == ((IntCell)o).m_value;
    }

    @Override
    public int hashCode() {
        return m_value;
    }

    @Override
    public String toString() {
        return Integer.toString(m_value);
    }

}
