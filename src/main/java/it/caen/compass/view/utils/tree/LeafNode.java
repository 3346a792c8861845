package it.caen.compass.view.utils.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node without children.
 */
public class LeafNode extends DefaultMutableTreeNode {

    public LeafNode(String name) {
        super(name, false);
    }
}
