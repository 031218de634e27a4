/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * An integer setting within bounds.
 */
public class SettingsModelIntegerBounded extends SettingsModelNumber {

    private int m_value;

    /**
     * @param configName the config key
     * @param defaultValue the value until settings are loaded
     * @param min the lowest value allowed
     * @param max the highest value allowed
     */
    public SettingsModelIntegerBounded(final String configName, final int defaultValue,
                                       final int min, final int max) {
        super(configName, min, max);
        // The default is not checked against the bounds here; KNIME's constructor rejects one
        // outside them.
        m_value = defaultValue;
    }

    /**
     * @return the value
     */
    public int getIntValue() {
        return m_value;
    }

    @Override
    public void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(getConfigName(), m_value);
    }

    @Override
    public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        checkBounds(settings.getInt(getConfigName()));
    }

    @Override
    public void loadSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        validateSettings(settings);
        m_value = settings.getInt(getConfigName());
    }

}
