/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;

/**
 * Collects rows until it is closed, then gives them as a table.
 */
public class BufferedDataContainer {

    private final DataTableSpec m_spec;

    private final List<DataRow> m_rows = new ArrayList<DataRow>();

    private boolean m_closed;

    BufferedDataContainer(final DataTableSpec spec) {
        m_spec = spec;
    }

    /**
     * @param row the row to add
     */
    public void addRowToTable(final DataRow row) {
        if (m_closed) {
            throw new IllegalStateException("Container is closed.");
        }
        m_rows.add(row);
    }

    /**
     * Ends adding rows.
     */
    public void close() {
        m_closed = true;
    }

    /**
     * @return the table of the rows added
     */
    public BufferedDataTable getTable() {
        if (!m_closed) {
            throw new IllegalStateException("Container is not closed.");
        }
        return new BufferedDataTable(m_spec, m_rows);
    }

}
