/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;

/**
 * Collects rows, then gives them as a table.
 */
public class BufferedDataContainer {

    private final DataTableSpec m_spec;

    private final List<DataRow> m_rows = new ArrayList<DataRow>();

    BufferedDataContainer(final DataTableSpec spec) {
        m_spec = spec;
    }

    /**
     * @param row the row to add
     */
    public void addRowToTable(final DataRow row) {
        m_rows.add(row);
    }

    /**
     * Ends adding rows; the rows are kept in memory, so there is nothing to flush.
     */
    public void close() {
    }

    /**
     * @return the table of the rows added
     */
    public BufferedDataTable getTable() {
        // Works before close; KNIME's throws until closed.
        return new BufferedDataTable(m_spec, m_rows);
    }

}
