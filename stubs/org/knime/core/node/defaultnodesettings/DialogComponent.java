/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * One control of a settings dialog, showing one setting; this stand-in draws nothing.
 */
public abstract class DialogComponent {

    private final SettingsModel m_model;

    DialogComponent(final SettingsModel model) {
        m_model = model;
    }

    /**
     * @return the setting shown
     */
    public SettingsModel getModel() {
        return m_model;
    }

    /**
     * Shows the value of the given settings; a key that they lack keeps the shown value.
     * @param settings the settings to show
     * @param specs the input table specifications
     * @throws InvalidSettingsException if the value is not valid
     */
    void loadSettingsFrom(final NodeSettingsRO settings, final DataTableSpec[] specs)
            throws InvalidSettingsException {
        if (settings.containsKey(m_model.getConfigName())) {
            // An out-of-range value throws here; KNIME's dialog keeps the old value instead.
            m_model.loadSettingsFrom(settings);
        }
    }

    /**
     * @param settings where to write the value shown
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        m_model.saveSettingsTo(settings);
    }

}
