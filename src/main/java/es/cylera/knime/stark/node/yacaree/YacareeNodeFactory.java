package es.cylera.knime.stark.node.yacaree;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <code>NodeFactory</code> for the "yacaree" Node.
 * <p><b>(Y)</b>et <b>A</b>nother <b>C</b>lass <b>A</b>ssociation <b>R</b>ul<b>E</b> 
 * <b>E</b>xtractor</p>
 * <p>Finds a set of classification rules that satisfy the given confidence and support 
 * thresholds in a transactional database.</p>
 */
public class YacareeNodeFactory extends NodeFactory<YacareeNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public YacareeNodeModel createNodeModel() {
        
        return new YacareeNodeModel();
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        
        // No views are declared, so createNodeView is never expected to be called and returns
        // null.
        return 0;
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<YacareeNodeModel> createNodeView(final int viewIndex, 
                                                     final YacareeNodeModel nodeModel) {
        
        return null;
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        
        return true;
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane() {
        
        // A fresh dialog is built on each request; its settings are loaded by the framework.
        return new YacareeNodeDialog();
        
    }
    
}
