/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node.defaultnodesettings;

/**
 * A dialog control for one setting; no Swing is drawn, so its layout arguments are not kept.
 */
public class DialogComponentButtonGroup extends DialogComponent {

    /**
     * @param model the setting shown
     */
    public DialogComponentButtonGroup(final SettingsModelString model, final boolean horizontal,
                                      final String label, final String... options) {
        super(model);
    }

}
