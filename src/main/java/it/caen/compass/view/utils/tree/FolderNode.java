package it.caen.compass.view.utils.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that holds other nodes.
 */
public class FolderNode extends DefaultMutableTreeNode {

    public FolderNode(String name) {
        super(name, true);
    }
}
