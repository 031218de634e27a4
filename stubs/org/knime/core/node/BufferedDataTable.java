/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;

/**
 * A table: its specification and its rows.
 */
public class BufferedDataTable implements Iterable<DataRow> {

    private final DataTableSpec m_spec;

    private final List<DataRow> m_rows;

    BufferedDataTable(final DataTableSpec spec, final List<DataRow> rows) {
        m_spec = spec;
        m_rows = Collections.unmodifiableList(rows);
    }

    /**
     * @return the table specification
     */
    public DataTableSpec getDataTableSpec() {
        return m_spec;
    }

    /**
     * @return the number of rows
     */
    public int getRowCount() {
        return m_rows.size();
    }

    @Override
    public Iterator<DataRow> iterator() {
        return m_rows.iterator();
    }

}
