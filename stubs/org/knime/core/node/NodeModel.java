/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

import java.io.File;
import java.io.IOException;

import org.knime.core.data.DataTableSpec;

/**
 * A node's model: its settings, configure and execute.
 */
public abstract class NodeModel {

    /**
     * @param nrInDataPorts the number of input tables (not checked by this stand-in)
     * @param nrOutDataPorts the number of output tables (not checked by this stand-in)
     */
    protected NodeModel(final int nrInDataPorts, final int nrOutDataPorts) {
    }

    protected abstract DataTableSpec[] configure(DataTableSpec[] inSpecs)
            throws InvalidSettingsException;

    protected abstract BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec)
            throws Exception;

    protected abstract void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException;

    protected abstract void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException;

    protected abstract void saveSettingsTo(NodeSettingsWO settings);

    protected abstract void validateSettings(NodeSettingsRO settings)
            throws InvalidSettingsException;

    protected abstract void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException;

    protected abstract void reset();

}
