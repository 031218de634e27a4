/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataValue;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;

/**
 * A choice of one input column among those whose type holds one of the accepted values.
 */
public class DialogComponentColumnNameSelection extends DialogComponent {

    private final int m_specIndex;

    private final Class<? extends DataValue>[] m_classFilter;

    /**
     * @param model the setting shown: the column name
     * @param label the label (not kept: no Swing is drawn)
     * @param specIndex the index of the input table to choose from
     * @param isRequired whether a column must be chosen (not kept by this stand-in)
     * @param classFilter the accepted values
     */
    @SafeVarargs
    public DialogComponentColumnNameSelection(final SettingsModelString model, final String label,
                                              final int specIndex, final boolean isRequired,
                                              final Class<? extends DataValue>... classFilter) {
        super(model);
        m_specIndex = specIndex;
        m_classFilter = classFilter;
    }

    /**
     * Keeps the chosen column only where the input holds it with an accepted type, and otherwise
     * chooses the first accepted column, or none.
     */
    @Override
    void loadSettingsFrom(final NodeSettingsRO settings, final DataTableSpec[] specs)
            throws InvalidSettingsException {
        super.loadSettingsFrom(settings, specs);
        SettingsModelString model = (SettingsModelString)getModel();
        DataTableSpec spec = specs[m_specIndex];
        String first = null;
        for (int i = 0; i < spec.getNumColumns(); i++) {
            DataColumnSpec column = spec.getColumnSpec(i);
            if (isAccepted(column)) {
                if (column.getName().equals(model.getStringValue())) {
                    return;
                }
                if (first == null) {
                    first = column.getName();
                }
            }
        }
        // With no accepted column this sets null even where isRequired was given; KNIME's
        // component throws NotConfigurableException there instead.
        model.setStringValue(first);
    }

    private boolean isAccepted(final DataColumnSpec column) {
        for (Class<? extends DataValue> valueClass : m_classFilter) {
            if (column.getType().isCompatible(valueClass)) {
                return true;
            }
        }
        return false;
    }

}
