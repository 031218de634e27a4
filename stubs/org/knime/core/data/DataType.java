/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data;

import org.knime.core.data.collection.CollectionDataValue;

/**
 * The type of a column, known by the class of its cells.
 */
public final class DataType {

    private static final DataCell MISSING_CELL = new DataCell() {
        @Override
        public boolean isMissing() {
            return true;
        }

        @Override
        public String toString() {
            return "?";
        }
    };

    private final Class<? extends DataCell> m_cellClass;

    /**
     * @param cellClass the class of the cells of this type
     */
    public DataType(final Class<? extends DataCell> cellClass) {
        // Public here; KNIME's constructor is private, and types come from DataType.getType.
        m_cellClass = cellClass;
    }

    /**
     * @return the cell that stands for a missing value in any column
     */
    public static DataCell getMissingCell() {
        return MISSING_CELL;
    }

    /**
     * @return whether the cells of this type hold a collection of cells
     */
    public boolean isCollectionType() {
        return isCompatible(CollectionDataValue.class);
    }

    /**
     * @param valueClass a kind of value
     * @return whether the cells of this type hold that kind of value
     */
    public boolean isCompatible(final Class<? extends DataValue> valueClass) {
        return valueClass.isAssignableFrom(m_cellClass);
    }

}
