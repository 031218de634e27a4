/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

/**
 * A view of a node model; this stand-in draws nothing.
 * @param <T> the node model type
 */
public abstract class NodeView<T extends NodeModel> {
}
