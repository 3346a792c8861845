/*
 * Shows one tab per virtual channel of the configuration's VirtualChannelModel and lets the user
 * add, remove, select and rename those channels. setView must be called before use: it first
 * builds tabs for the channels already present, then registers listeners on the model's added and
 * removed events and on the application state. Those events pass old and new VirtualChannelModel
 * snapshots to updateVirtualChannelPanel, which compares them by name and keeps mapTabVCP and the
 * tabbed pane in step. The add and remove buttons change only the model, and state changes switch
 * editing on or off.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;
import it.caen.compass.model.VirtualChannelModel;
import it.caen.compass.model.virtualchannel.VirtualChannel;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.virtualmanager.VirtualChannelPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class VirtualChannelManagerPanel extends JPanel {

    /**
     * Replaced by setView; until then it is a CompassView built with a null argument, so the
     * handlers below need setView to have run.
     */
    protected CompassView view = new CompassView(null);
    
    /**
     * Maps each channel name to its tab panel. Keys equal the tab titles, and a rename re-keys the
     * entry so later lookups by title still find the panel.
     */
    private final HashMap<String, VirtualChannelPanel> mapTabVCP = new HashMap<>();
    
    /**
     * Shared by the added and removed subscriptions; the event's old and new values are cast to
     * VirtualChannelModel and compared.
     */
    private final PropertyChangeListener updateVirtualChannelListener;
    private final PropertyChangeListener stateListener;
    
    /**
     * States in which the buttons and channel panels are enabled; in any other state onStateChange
     * disables all of them.
     */
    private final Set<ApplicationState> editableStateSet;
    private final Font defFont;

    public VirtualChannelManagerPanel() {

       // Four points larger than the panel's default font, for example 12 becomes 16. Used for the
       // label, both buttons, the tabs and the border title, so it is set before initComponents.
       this.defFont = this.getFont().deriveFont(this.getFont().getSize()+4f);
       this.updateVirtualChannelListener = (PropertyChangeEvent evt) -> {
           VirtualChannelModel old = (VirtualChannelModel) evt.getOldValue();
           VirtualChannelModel cur = (VirtualChannelModel) evt.getNewValue();
           updateVirtualChannelPanel(old, cur);
       };
       this.stateListener = (PropertyChangeEvent evt) -> onStateChange((ApplicationState) evt.getNewValue());
       this.editableStateSet = EnumSet.of(
               ApplicationState.ONLINE, 
               ApplicationState.OFFLINE_BUFFERS,
               ApplicationState.OFFLINE_LIST,
               ApplicationState.OFFLINE_SPECTRA
       );
        initComponents();                            
    }
 
    /**
     * Passing null as the old model makes every existing channel count as added, so each gets a
     * tab. Listeners are registered only afterwards.
     */
    public void setView(CompassView view){
        this.view = view;
        // Create tabs for the virtual channels already in the configuration
        updateVirtualChannelPanel(null, view.getModel().getConfiguration().getVirtualChannelModel());
        initListeners();
    }
    /**
     * Both arguments are wrapped in new VirtualChannelModel instances before the comparison.
     * Example: old {A,B} and current {B,C} remove A's tab, add C's tab and leave B untouched. The
     * mapTabVCP checks keep a channel from getting a second tab and skip names that have no tab.
     */
    public void updateVirtualChannelPanel(VirtualChannelModel old, VirtualChannelModel cur){
        VirtualChannelModel tmpOld = new VirtualChannelModel(old);
        VirtualChannelModel tmpCur = new VirtualChannelModel(cur);

        // Look for removed virtual channels
        if(tmpOld.getVirtualChannelList() != null){
            for(VirtualChannel virtual : tmpOld ){
                // The panel's listeners are detached before its tab and map entry are dropped.
                if( !tmpCur.getVirtualChannelNames().contains(virtual.getName()) && mapTabVCP.get(virtual.getName()) != null) {
                    mapTabVCP.get(virtual.getName()).removeListeners();
                    jtpVirtualChannelTabs.remove(mapTabVCP.get(virtual.getName()));
                    mapTabVCP.remove(virtual.getName());
                }
            }
        }

        // Look for added virtual channels
        if(tmpCur.getVirtualChannelList() != null){
            for(VirtualChannel virtual : tmpCur ){
                if( !tmpOld.getVirtualChannelNames().contains(virtual.getName()) && !mapTabVCP.keySet().contains(virtual.getName())) {
                    // New panels take the channel name as their component name and share this
                    // panel's view.
                    VirtualChannelPanel panel = new VirtualChannelPanel();
                    panel.setName(virtual.getName());
                    panel.setView(view);
                    jtpVirtualChannelTabs.addTab(virtual.getName(), panel);
                    mapTabVCP.put(virtual.getName(), panel);
                }
            }         
        }  
        
        // Without PRO, the add button stays disabled while any tab exists and is enabled once none
        // remain. With PRO, the button state here is left unchanged.
        if(!view.getModel().isPROEnabled()){
            if(mapTabVCP.size() >= 1){
                jbAddVirtualChannel.setEnabled(false);
            }
            else{
                jbAddVirtualChannel.setEnabled(true);
            }
        }
    }

    /**
     * Subscribes to the VirtualChannelModel held by the configuration at call time, and to the
     * current application state.
     */
    public void initListeners(){
        VirtualChannelModel model = view.getModel().getConfiguration().getVirtualChannelModel();
        model.addPropertyChangeListener("virtualChannel_added", updateVirtualChannelListener);
        model.addPropertyChangeListener("virtualChannel_removed", updateVirtualChannelListener);
        view.getModel().getStateModel().addCurrentStateListener(stateListener);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Row 0 is a sub-panel with the label, text field, filler, remove button and add button at
        // columns 0, 1, 2, 3 and 4. Row 1 is the tabbed pane, which takes all remaining space.
        jpVirtualChannelCreation = new javax.swing.JPanel();
        jlVirtualChannelName = new javax.swing.JLabel();
        jtfVirtualChannelName = new javax.swing.JTextField();
        jbRemoveVirtualChannel = new javax.swing.JButton();
        jbAddVirtualChannel = new javax.swing.JButton();
        // Zero minimum and preferred size with a maximum width of 32767, so it only spaces the
        // text field from the buttons.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
        jtpVirtualChannelTabs = new javax.swing.JTabbedPane();

        setLayout(new java.awt.GridBagLayout());

        jpVirtualChannelCreation.setLayout(new java.awt.GridBagLayout());

        jlVirtualChannelName.setFont(this.defFont);
        jlVirtualChannelName.setText(I18n.getString("view.virtualchannel.name")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        jpVirtualChannelCreation.add(jlVirtualChannelName, gridBagConstraints);

        // 2147483647 is Integer.MAX_VALUE, so only the width is capped, at 700.
        jtfVirtualChannelName.setMaximumSize(new java.awt.Dimension(700, 2147483647));
        jtfVirtualChannelName.setMinimumSize(new java.awt.Dimension(500, 22));
        jtfVirtualChannelName.setPreferredSize(new java.awt.Dimension(500, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        jpVirtualChannelCreation.add(jtfVirtualChannelName, gridBagConstraints);

        jbRemoveVirtualChannel.setFont(this.defFont);
        jbRemoveVirtualChannel.setText("-");
        jbRemoveVirtualChannel.setToolTipText(I18n.getString("view.virtualchannel.button.remove")); // NOI18N
        // A mouse listener still fires on a disabled button, which is why both click handlers
        // check isEnabled first.
        jbRemoveVirtualChannel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jbRemoveVirtualChannelMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        jpVirtualChannelCreation.add(jbRemoveVirtualChannel, gridBagConstraints);

        jbAddVirtualChannel.setFont(this.defFont);
        jbAddVirtualChannel.setText("+");
        jbAddVirtualChannel.setToolTipText(I18n.getString("view.virtualchannel.button.add")); // NOI18N
        jbAddVirtualChannel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jbAddVirtualChannelMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        jpVirtualChannelCreation.add(jbAddVirtualChannel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jpVirtualChannelCreation.add(filler1, gridBagConstraints);

        // Default constraints put the creation row above the tab pane, which is placed at gridy 1.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(jpVirtualChannelCreation, gridBagConstraints);

        jtpVirtualChannelTabs.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)), I18n.getString("view.virtualchannel.list"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, this.defFont));
        jtpVirtualChannelTabs.setFont(this.defFont);
        jtpVirtualChannelTabs.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jtpVirtualChannelTabsStateChanged(evt);
            }
        });
        jtpVirtualChannelTabs.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jtpVirtualChannelTabsMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(jtpVirtualChannelTabs, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A name that fails checkValidVirtualChannelName, such as an empty field, falls back to the
     * prefix "Virtual". The tab is added later through the model's added event, not here.
     */
    private void jbAddVirtualChannelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jbAddVirtualChannelMouseClicked
        if(!jbAddVirtualChannel.isEnabled())
            return;
        String virtualChannelName = jtfVirtualChannelName.getText();
        VirtualChannelModel virtualChannelModel = view.getModel().getConfiguration().getVirtualChannelModel();
        if(VirtualChannelModel.checkValidVirtualChannelName(virtualChannelName)) {
            // Add a new virtual channel with the name of the virtual channel name textfield
            virtualChannelModel.addVirtualChannel(virtualChannelName);
        } else {
            // Add a new virtual channel with the default prefix
            virtualChannelModel.addVirtualChannel("Virtual");
        }
    }//GEN-LAST:event_jbAddVirtualChannelMouseClicked

    /**
     * Marks as selected only the channel whose global index equals the selected tab index, so tab
     * order must match the model's index order. With no tab selected the index is -1, and every
     * channel is deselected.
     */
    private void jtpVirtualChannelTabsStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jtpVirtualChannelTabsStateChanged
        int selected = jtpVirtualChannelTabs.getSelectedIndex();
        VirtualChannelModel virtualChannelModel = view.getModel().getConfiguration().getVirtualChannelModel();
        for(int i = 0; i < virtualChannelModel.getSize(); i++){
            virtualChannelModel.getVirtualChannelByGlobalIndex(i).setSelected(i == selected);
        }
    }//GEN-LAST:event_jtpVirtualChannelTabsStateChanged

    /**
     * Removes the channel named by the selected tab's title; the tab itself goes when
     * updateVirtualChannelPanel sees the removed event.
     */
    private void jbRemoveVirtualChannelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jbRemoveVirtualChannelMouseClicked
        if(!jbRemoveVirtualChannel.isEnabled())
            return;
        VirtualChannelModel virtualChannelModel = view.getModel().getConfiguration().getVirtualChannelModel();
        // When exactly one channel exists, the add button is enabled ahead of its removal, before
        // the event-driven update runs.
        if(virtualChannelModel.getSize() == 1) {
	    jbAddVirtualChannel.setEnabled(true);
	}
        int selected = jtpVirtualChannelTabs.getSelectedIndex();
        if (selected != -1) {
            String virtualChannelName = jtpVirtualChannelTabs.getTitleAt(selected);
            virtualChannelModel.removeVirtualChannel(virtualChannelName);
        }
    }//GEN-LAST:event_jbRemoveVirtualChannelMouseClicked

    /**
     * A double click on a tab header swaps the header for an editable text field; pressing Enter
     * there calls ActionListenerImpl.
     */
    private void jtpVirtualChannelTabsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jtpVirtualChannelTabsMouseClicked
        if (evt.getClickCount() == 2) { // Detect double click.
            // Returns -1 when the click is inside the tab pane but not on a header; that case does
            // nothing.
            int tabIndex = jtpVirtualChannelTabs.indexAtLocation(evt.getX(), evt.getY()); // Get tab that is clicked.
            if (tabIndex != -1) {
                String oldName = jtpVirtualChannelTabs.getTitleAt(tabIndex);
                JTextField textField = new JTextField(oldName, 10);
                textField.addActionListener(new ActionListenerImpl(textField, tabIndex));
                jtpVirtualChannelTabs.setTabComponentAt(tabIndex, textField);
                textField.requestFocus();
            }
        }
    }//GEN-LAST:event_jtpVirtualChannelTabsMouseClicked

    /**
     * Example: ONLINE without PRO and with one tab leaves add disabled, remove enabled and every
     * panel editable. Any state outside editableStateSet disables both buttons and all panels.
     */
    private void onStateChange(ApplicationState current){
        boolean editable = this.editableStateSet.contains(current);
        boolean isCoMPASS_PRO = view.getModel().isPROEnabled();
        this.jbAddVirtualChannel.setEnabled(editable && (isCoMPASS_PRO || mapTabVCP.size() < 1));
        this.jbRemoveVirtualChannel.setEnabled(editable);
        for (VirtualChannelPanel panel : this.mapTabVCP.values()) {
            panel.setEditable(editable);
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.Box.Filler filler1;
    private javax.swing.JButton jbAddVirtualChannel;
    private javax.swing.JButton jbRemoveVirtualChannel;
    private javax.swing.JLabel jlVirtualChannelName;
    private javax.swing.JPanel jpVirtualChannelCreation;
    private javax.swing.JTextField jtfVirtualChannelName;
    private javax.swing.JTabbedPane jtpVirtualChannelTabs;
    // End of variables declaration//GEN-END:variables

    // Action listener for the tab rename JTextField
    private class ActionListenerImpl implements ActionListener {
        /**
         * The editor whose text is read and the position of the tab being renamed, fixed when the
         * editor is created.
         */
        private final JTextField textField;
        private final int tabIndex;

        public ActionListenerImpl(JTextField textField, int tabIndex) {
            this.textField = textField;
            this.tabIndex = tabIndex;
        }
        /**
         * An empty text leaves the editor in place. An invalid name, or one equal to the old
         * title, restores the header without renaming. Otherwise the name returned by
         * generateNewVirtualChannelName is used to re-key mapTabVCP and to set the panel name and
         * the tab title. The model channel is then looked up by its old name and renamed, so that
         * lookup must come before the channel is renamed.
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            VirtualChannelModel model = VirtualChannelManagerPanel.this.view.getModel().getConfiguration().getVirtualChannelModel();
            String newName = textField.getText();
            if (!newName.isEmpty()) {
                if(VirtualChannelModel.checkValidVirtualChannelName(newName)) {
                    String oldName = VirtualChannelManagerPanel.this.jtpVirtualChannelTabs.getTitleAt(tabIndex);
                    if (!newName.equals(oldName)) {
                        newName = model.generateNewVirtualChannelName(newName);
                        VirtualChannelPanel panel = VirtualChannelManagerPanel.this.mapTabVCP.remove(oldName);
                        VirtualChannelManagerPanel.this.mapTabVCP.put(newName, panel);
                        panel.setName(newName);
                        VirtualChannelManagerPanel.this.jtpVirtualChannelTabs.setTitleAt(tabIndex, newName);
                        model.getVirtualChannel(oldName).Rename(newName);
                    }
                }
                // A null tab component brings back the default header, which shows the tab title.
                VirtualChannelManagerPanel.this.jtpVirtualChannelTabs.setTabComponentAt(tabIndex, null); // Reset tab
            }
        }
    }

}
