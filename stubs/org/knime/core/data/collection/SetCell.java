/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell that holds a set of cells.
 */
public final class SetCell extends DataCell implements CollectionDataValue {

    private static final DataType TYPE = new DataType(SetCell.class);

    private final Set<DataCell> m_cells;

    SetCell(final Collection<? extends DataCell> cells) {
        m_cells = new LinkedHashSet<DataCell>(cells);
    }

    /**
     * @param elementType the type of the elements (not kept by this stand-in)
     * @return the type of a set cell
     */
    public static DataType getCollectionType(final DataType elementType) {
        // One type for every element type, unlike KNIME.
        return TYPE;
    }

    @Override
    public Iterator<DataCell> iterator() {
        return m_cells.iterator();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof SetCell && m_cells.equals(((SetCell)o).m_cells);
    }

    @Override
    public int hashCode() {
        return m_cells.hashCode();
    }

    @Override
    public String toString() {
        return m_cells.toString();
    }

}
