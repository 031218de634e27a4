/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

import org.knime.core.data.DataTableSpec;

/**
 * The context of one execution, which also creates the output tables.
 */
public class ExecutionContext extends ExecutionMonitor {

    /**
     * @param spec the table specification
     * @return a container for the rows of a new table
     */
    public BufferedDataContainer createDataContainer(final DataTableSpec spec) {
        return new BufferedDataContainer(spec);
    }

}
