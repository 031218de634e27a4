/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

/**
 * Creates the parts of one kind of node.
 * @param <T> the node model type
 */
public abstract class NodeFactory<T extends NodeModel> {

    /**
     * @return a new node model
     */
    public abstract T createNodeModel();

    /**
     * @return the number of views
     */
    protected abstract int getNrNodeViews();

    /**
     * @param viewIndex the view index
     * @param nodeModel the node model to show
     * @return the view
     */
    public abstract NodeView<T> createNodeView(int viewIndex, T nodeModel);

    /**
     * @return whether the node has a settings dialog
     */
    protected abstract boolean hasDialog();

    /**
     * @return a new settings dialog
     */
    protected abstract NodeDialogPane createNodeDialogPane();

}
