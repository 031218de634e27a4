/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data.collection;

import java.util.Collection;

import org.knime.core.data.DataCell;

/**
 * Creates collection cells.
 */
public final class CollectionCellFactory {

    private CollectionCellFactory() {
    }

    /**
     * @param cells the cells of the set; equal cells are kept once
     * @return a set cell
     */
    public static SetCell createSetCell(final Collection<? extends DataCell> cells) {
        return new SetCell(cells);
    }

}
