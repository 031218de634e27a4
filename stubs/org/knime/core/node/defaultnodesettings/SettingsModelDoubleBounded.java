/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A number setting within bounds.
 */
public class SettingsModelDoubleBounded extends SettingsModelNumber {

    private double m_value;

    /**
     * @param configName the config key
     * @param defaultValue the value until settings are loaded
     * @param min the lowest value allowed
     * @param max the highest value allowed
     */
    public SettingsModelDoubleBounded(final String configName, final double defaultValue,
                                       final double min, final double max) {
        super(configName, min, max);
        // The default is not checked against the bounds here; KNIME's constructor rejects one
        // outside them.
        m_value = defaultValue;
    }

    /**
     * @return the value
     */
    public double getDoubleValue() {
        return m_value;
    }

    @Override
    public void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addDouble(getConfigName(), m_value);
    }

    @Override
    public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        checkBounds(settings.getDouble(getConfigName()));
    }

    @Override
    public void loadSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        validateSettings(settings);
        m_value = settings.getDouble(getConfigName());
    }

}
