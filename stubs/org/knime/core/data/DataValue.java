/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data;

/**
 * Marks the kind of value that a cell holds.
 */
public interface DataValue {
}
