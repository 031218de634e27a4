/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data;

/**
 * One cell of a table; subclasses compare by value and give their value as toString().
 */
public abstract class DataCell implements DataValue {

    /**
     * @return whether this cell stands for a missing value
     */
    public boolean isMissing() {
        return false;
    }

}
