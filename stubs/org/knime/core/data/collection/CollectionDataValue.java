/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data.collection;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataValue;

/**
 * A value that holds a collection of cells.
 */
public interface CollectionDataValue extends DataValue, Iterable<DataCell> {
}
