/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell that holds a double.
 */
public final class DoubleCell extends DataCell {

    /**
     * The type of this cell.
     */
    public static final DataType TYPE = new DataType(DoubleCell.class);

    private final double m_value;

    /**
     * @param value the value
     */
    public DoubleCell(final double value) {
        m_value = value;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof DoubleCell && Double.compare(m_value, ((DoubleCell)o).m_value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(m_value);
    }

    @Override
    public String toString() {
        return Double.toString(m_value);
    }

}
