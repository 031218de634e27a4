/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

/**
 * Thrown where KNIME's own exception of this name is thrown.
 */
public class InvalidSettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the reason
     */
    public InvalidSettingsException(final String message) {
        super(message);
    }

}
