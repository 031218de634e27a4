/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A boolean setting.
 */
public class SettingsModelBoolean extends SettingsModel {

    private boolean m_value;

    /**
     * @param configName the config key
     * @param defaultValue the value until settings are loaded
     */
    public SettingsModelBoolean(final String configName, final boolean defaultValue) {
        super(configName);
        m_value = defaultValue;
    }

    /**
     * @return the value
     */
    public boolean getBooleanValue() {
        return m_value;
    }

    @Override
    public void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addBoolean(getConfigName(), m_value);
    }

    @Override
    public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        settings.getBoolean(getConfigName());
    }

    @Override
    public void loadSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        m_value = settings.getBoolean(getConfigName());
    }

}
