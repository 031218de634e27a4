/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

/**
 * Tells a running node whether the host has asked it to cancel.
 */
public class ExecutionMonitor {

    private volatile boolean m_canceled;

    /**
     * Asks the node to cancel at its next check.
     */
    public void cancel() {
        m_canceled = true;
    }

    /**
     * @throws CanceledExecutionException once cancel has been asked for
     */
    public void checkCanceled() throws CanceledExecutionException {
        if (m_canceled) {
            throw new CanceledExecutionException();
        }
    }

}
