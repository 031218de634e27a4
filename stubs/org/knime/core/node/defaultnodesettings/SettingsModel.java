/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * One setting, stored under its config key.
 */
public abstract class SettingsModel {

    private final String m_configName;

    SettingsModel(final String configName) {
        m_configName = configName;
    }

    /**
     * @return the config key
     */
    public String getConfigName() {
        return m_configName;
    }

    /**
     * @param settings where to write the value
     */
    public abstract void saveSettingsTo(NodeSettingsWO settings);

    /**
     * @param settings the settings to check
     * @throws InvalidSettingsException if they lack the key or hold no valid value under it
     */
    public abstract void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException;

    /**
     * @param settings the settings to take the value from
     * @throws InvalidSettingsException if they lack the key or hold no valid value under it
     */
    public abstract void loadSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException;

}
