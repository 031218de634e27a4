/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

import org.knime.core.data.DataTableSpec;

/**
 * A node's settings dialog.
 */
public abstract class NodeDialogPane {

    /**
     * Shows the given settings for the given input.
     * @param settings the settings to show
     * @param specs the input table specifications
     * @throws InvalidSettingsException if a setting cannot be shown
     */
    protected abstract void loadSettingsFrom(NodeSettingsRO settings, DataTableSpec[] specs)
            throws InvalidSettingsException;

    /**
     * @param settings where to write the settings that the dialog shows
     */
    protected abstract void saveSettingsTo(NodeSettingsWO settings);

}
