/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data;

/**
 * One row of a table: its key and its cells.
 */
public interface DataRow {

    /**
     * @return the row key
     */
    RowKey getKey();

    /**
     * @return the number of cells
     */
    int getNumCells();

    /**
     * @param index a column index
     * @return the cell in that column
     */
    DataCell getCell(int index);

}
