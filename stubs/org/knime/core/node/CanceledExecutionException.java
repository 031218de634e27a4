/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

/**
 * Thrown where KNIME's own exception of this name is thrown.
 */
public class CanceledExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Without a reason.
     */
    public CanceledExecutionException() {
        super("Execution canceled");
    }

}
