/*
 * Fluent helper that sets a panel to GridBagLayout and fills it with a single shared
 * GridBagConstraints: setters change that object and return this, and add places a component with
 * the current values, then moves gridx right by gridwidth. Settings persist across adds, except in
 * the addWith methods, which restore the previous width, height or weights afterwards. An optional
 * column limit moves to the next row before an add that would start past the last column.
 */
package it.caen.compass.view.utils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class GridBagUtility {

    /**
     * Shared by all adds; GridBagLayout keeps its own copy for each component added, so changing
     * it later does not move placed components.
     */
    private final GridBagConstraints gbc;
    private final JPanel panel;
    /**
     * Zero means no column limit and no automatic row wrap.
     */
    private int columnCount = 0;

    public GridBagUtility(JPanel panel) {
        this(panel, new GridBagConstraints());
    }

    public GridBagUtility(JPanel panel, GridBagConstraints gbc) {
        this.panel = panel;
        // Replaces the panel's current layout, and starts the given constraints at cell 0,0
        // whatever they held.
        this.panel.setLayout(new GridBagLayout());
        this.gbc = gbc;
        x(0).y(0);
    }

    public GridBagUtility x(int x) {
        gbc.gridx = x;
        return this;
    }

    public GridBagUtility y(int y) {
        gbc.gridy = y;
        return this;
    }

    public GridBagUtility maxColumns(int count) {
        if (count <= 0) {
            // Zero or negative counts are rejected; noMaxColumns is the way to remove the limit.
            throw new IllegalArgumentException();
        }

        this.columnCount = count;
        return this;
    }

    public GridBagUtility noMaxColumns() {
        this.columnCount = 0;
        return this;
    }

    public GridBagUtility fillNone() {
        gbc.fill = GridBagConstraints.NONE;
        return this;
    }

    public GridBagUtility fillHorizontal() {
        gbc.fill = GridBagConstraints.HORIZONTAL;
        return this;
    }

    public GridBagUtility fillVertical() {
        gbc.fill = GridBagConstraints.VERTICAL;
        return this;
    }

    public GridBagUtility fillBoth() {
        gbc.fill = GridBagConstraints.BOTH;
        return this;
    }

    public GridBagUtility anchorCenter() {
        gbc.anchor = GridBagConstraints.CENTER;
        return this;
    }

    public GridBagUtility anchorTop() {
        gbc.anchor = GridBagConstraints.NORTH;
        return this;
    }

    public GridBagUtility anchorTopLeft() {
        gbc.anchor = GridBagConstraints.NORTHWEST;
        return this;
    }

    public GridBagUtility anchorTopRight() {
        gbc.anchor = GridBagConstraints.NORTHEAST;
        return this;
    }

    public GridBagUtility anchorBottom() {
        gbc.anchor = GridBagConstraints.SOUTH;
        return this;
    }

    public GridBagUtility anchorBottomLeft() {
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        return this;
    }

    public GridBagUtility anchorBottomRight() {
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        return this;
    }

    public GridBagUtility anchorLeft() {
        gbc.anchor = GridBagConstraints.WEST;
        return this;
    }

    public GridBagUtility anchorRight() {
        gbc.anchor = GridBagConstraints.EAST;
        return this;
    }

    public GridBagUtility insets(int top, int left, int bottom, int right) {
        gbc.insets = new Insets(top, left, bottom, right);
        return this;
    }

    public GridBagUtility insets(int value) {
        return insets(value, value, value, value);
    }

    public GridBagUtility width(int width) {
        gbc.gridwidth = width;
        return this;
    }

    public GridBagUtility height(int height) {
        gbc.gridheight = height;
        return this;
    }

    public GridBagUtility padding(int pad) {
        // Sets the same internal padding on both axes.
        return horizontalPadding(pad).verticalPadding(pad);
    }

    public GridBagUtility horizontalPadding(int pad) {
        gbc.ipadx = pad;
        return this;
    }

    public GridBagUtility verticalPadding(int pad) {
        gbc.ipady = pad;
        return this;
    }

    public GridBagUtility horizontalWeight(double weight) {
        gbc.weightx = weight;
        return this;
    }

    public GridBagUtility verticalWeight(double weight) {
        gbc.weighty = weight;
        return this;
    }

    public GridBagUtility add(Component component) {
        // The wrap check runs before placing: with maxColumns(2), adds at x 0 and 1 leave gridx at
        // 2, so the third add goes to x 0 of the next row.
        if (columnCount > 0 && gbc.gridx >= columnCount) {
            addRow();
        }

        panel.add(component, gbc);
        // Advancing by the span keeps the next component from overlapping a wide one.
        gbc.gridx += gbc.gridwidth;

        return this;
    }

    public GridBagUtility addWithWidth(Component component, int horizontal, int vertical) {
        int oldw = gbc.gridwidth;
        int oldh = gbc.gridheight;

        // Width and height apply to this component only and are then restored for later adds.
        return width(horizontal).height(vertical).add(component).width(oldw).height(oldh);
    }

    public GridBagUtility addWithWidth(Component component, int horizontal) {
        int oldw = gbc.gridwidth;

        return width(horizontal).add(component).width(oldw);
    }

    public GridBagUtility addWithWeight(Component component, double horizontal) {
        double oldh = gbc.weightx;

        // The weight applies to this component only; the previous weightx is restored afterwards.
        return horizontalWeight(horizontal).add(component).horizontalWeight(oldh);
    }

    public GridBagUtility addWithWeight(Component component, double horizontal, double vertical) {
        double oldh = gbc.weightx;
        double oldv = gbc.weighty;

        return horizontalWeight(horizontal).verticalWeight(vertical).add(component)
                .horizontalWeight(oldh).verticalWeight(oldv);
    }

    public GridBagUtility addRow() {
        // Moves to the first column of the next row; every other constraint stays as it was.
        return x(0).y(gbc.gridy + 1);
    }

    public GridBagUtility horizontalSeparator() {
        add(new JSeparator(SwingConstants.HORIZONTAL));
        return this;
    }

    public GridBagUtility verticalSeparator() {
        add(new JSeparator(SwingConstants.VERTICAL));
        return this;
    }

    public GridBagUtility horizontalSeparator(boolean fullwidth) {
        int width = gbc.gridwidth;
        if (fullwidth) {
            // Spans the configured column count, then restores the previous width.
            width(columnCount);
        }

        horizontalSeparator();

        if (fullwidth) {
            width(width);
        }

        return this;
    }

    public GridBagUtility horizontalFiller() {
        // An empty component with weightx 1.0 takes up extra horizontal space.
        addWithWeight(new JComponent() {
        }, 1.0);
        return this;
    }

    public GridBagUtility verticalFiller() {
        // Keeps the current weightx and uses weighty 1.0 so the filler takes up extra vertical
        // space; both weights are restored after the add.
        addWithWeight(new JComponent() {
        }, gbc.weightx, 1.0);
        return this;
    }
}
