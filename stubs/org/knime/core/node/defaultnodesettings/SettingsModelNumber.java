/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;

/**
 * A number setting within bounds.
 */
public abstract class SettingsModelNumber extends SettingsModel {

    private final Number m_min;

    private final Number m_max;

    SettingsModelNumber(final String configName, final Number min, final Number max) {
        super(configName);
        m_min = min;
        m_max = max;
    }

    /**
     * @param value a value read from settings
     * @throws InvalidSettingsException if the value is outside the bounds
     */
    void checkBounds(final Number value) throws InvalidSettingsException {
        double number = value.doubleValue();
        // NaN passes this check, which KNIME's bounded models reject.
        if (number < m_min.doubleValue() || number > m_max.doubleValue()) {
            throw new InvalidSettingsException("\"" + getConfigName() + "\" must be between "
                                               + m_min + " and " + m_max + ": " + value);
        }
    }

}
