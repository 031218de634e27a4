/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node.defaultnodesettings;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A settings dialog made of dialog components; no Swing is drawn, so the tab and group calls only
 * mark where a layout would be.
 */
public class DefaultNodeSettingsPane extends NodeDialogPane {

    private final List<DialogComponent> m_components = new ArrayList<DialogComponent>();

    /**
     * @param component the component to add
     */
    public void addDialogComponent(final DialogComponent component) {
        m_components.add(component);
    }

    /**
     * @param title the title of the first tab
     */
    public void setDefaultTabTitle(final String title) {
    }

    /**
     * @param title the title of a new tab that takes the components added next
     */
    public void createNewTab(final String title) {
    }

    /**
     * @param title the title of a new group that takes the components added next
     */
    public void createNewGroup(final String title) {
    }

    /**
     * Ends the current group.
     */
    public void closeCurrentGroup() {
    }

    /**
     * @param title the title of the tab to show and to add components to
     */
    public void selectTab(final String title) {
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final DataTableSpec[] specs)
            throws InvalidSettingsException {
        for (DialogComponent component : m_components) {
            component.loadSettingsFrom(settings, specs);
        }
    }

    /**
     * This stub never throws here; in KNIME a component may reject its value on save with
     * InvalidSettingsException.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        for (DialogComponent component : m_components) {
            component.saveSettingsTo(settings);
        }
    }

}
