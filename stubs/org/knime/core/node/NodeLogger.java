/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

/**
 * Writes a node's log messages to standard error.
 */
public final class NodeLogger {

    private final String m_name;

    private NodeLogger(final String name) {
        m_name = name;
    }

    /**
     * @param c the class that logs
     * @return a logger named after that class
     */
    public static NodeLogger getLogger(final Class<?> c) {
        return new NodeLogger(c.getSimpleName());
    }

    /**
     * @param message the message to log
     */
    public void info(final Object message) {
        System.err.println("INFO " + m_name + ": " + message);
    }

}
