/*
 * Swing panel that shows and edits one event group, chosen by the component's name. It holds two
 * channel tables (DPP and virtual) and a settings strip for enable, mandatory, saving, saving
 * mode, multiplicity and time window. The constructor only builds the widgets; setView then binds
 * them to the view's configuration, loads the group's current values and registers listeners.
 * After that, data flows both ways: user actions write into the EventGroup, and property-change
 * events from EventGroupModel update the widgets. Every lookup and listener key uses getName(), so
 * the name must be set before setView and kept until removeListeners.
 */
package it.caen.compass.view.eventmanager;

import it.caen.compass.model.Configuration;
import it.caen.compass.model.EventGroupModel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.eventbuilding.EventGroup;
import it.caen.compass.model.eventbuilding.EventGroupSavingMode;
import it.caen.compass.model.eventbuilding.EventGroupTableModel;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.NumericDocumentFilter;
import it.caen.compass.view.utils.TableBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AbstractDocument;

public class EventGroupPanel extends JPanel {

    /**
     * Set only by setView; every handler reads the configuration through it, so setView must run
     * before the user touches any control.
     */
    protected CompassView view;
    /**
     * One table model per tab, created in setView; removeListeners calls into both, so it also
     * needs setView to have run first.
     */
    protected EventGroupTableModel eventGroupTableModel_DPP, eventGroupTableModel_Virtual;
    protected EventGroupSavingMode savingMode;
    /**
     * Panel font enlarged by 4 points (a 12 pt base gives 16 pt). Field initializers run before
     * the constructor body, so it is ready when initComponents applies it.
     */
    private final Font defFont = getFont().deriveFont(getFont().getSize()+4f);
    /**
     * Creates new form EventGroupPanel
     */
    public EventGroupPanel() {
        // Builds and lays out the widgets only; nothing is read from the model until setView.
        initComponents();
    }

    /**
     * Binds the panel to the view's configuration and the event group named by getName(). It
     * creates both table models, decorates the tables, copies the group's multiplicity, enable,
     * mandatory, saving, saving mode and time window into the controls, and registers model
     * listeners last.
     */
    public void setView(CompassView view) {
        this.view = view;
        Configuration config = this.view.getModel().getConfiguration();
        EventGroupModel model = this.view.getModel().getConfiguration().getEventGroupModel();
        
        // create the table models
        eventGroupTableModel_DPP = new EventGroupTableModel(config, super.getName(), false);
        eventGroupTableModel_Virtual = new EventGroupTableModel(config, super.getName(), true);
        
        // assign the models to the event group tables
        ((EventGroupTable)jtDPPChannels).setModel(eventGroupTableModel_DPP);
        ((EventGroupTable)jtVirtualChannels).setModel(eventGroupTableModel_Virtual);
        
        //decorate two tables
        
        TableBuilder tbc_dpp = new TableBuilder(jtDPPChannels);
        TableBuilder tbc_vir = new TableBuilder(jtVirtualChannels);
        // Same size as defFont, used for String cells while the header gets the bold variant.
        Font fMedium = getFont().deriveFont(getFont().getSize()+4f);
        // Both builders receive the same chain, so the two tabs look alike; changes to one chain
        // should normally be made to the other as well.
        tbc_dpp.setDefaults()
                .setDefaults(String.class)
                .setDefaults(Boolean.class)
                .setAlternateRowColor(Boolean.class)
                .setEditabilityHighlight(Boolean.class)
                .setHeaderFont(defFont.deriveFont(Font.BOLD))
                .setFont(fMedium, String.class)
                ;
        
        // Same decoration as the DPP table, applied to the virtual channel table.
        tbc_vir.setDefaults()
                .setDefaults(String.class)
                .setDefaults(Boolean.class)
                .setAlternateRowColor(Boolean.class)
                .setEditabilityHighlight(Boolean.class)
                .setHeaderFont(defFont.deriveFont(Font.BOLD))
                .setFont(fMedium, String.class)
                ;        
        
        jtVirtualChannels = tbc_vir.getTable();
        
        // init the combo box for multiplicity
        ComboBoxModel cbModel = model.getEventGroup(getName()).getMultiplicityModel();
        // The combo takes the group's own multiplicity model, so its choices and selection come
        // from the EventGroup rather than from this panel.
        jcbEventGroupMultiplicity.setModel(cbModel);
        // set the enable/selection checkbox
        jckEventGroupSelectionEnable.setSelected(model.getEventGroup(getName()).isEnable());
        // set the mandatory checkbox
        jckMandatory.setSelected(model.getEventGroup(getName()).isMandatory());
        // Mandatory can only be changed while the group is enabled;
        // jckEventGroupSelectionEnableActionPerformed and setEditable keep this same rule.
        jckMandatory.setEnabled(jckEventGroupSelectionEnable.isSelected());
        // set the saving checkbox and the saving mode
        jckEventGroupSavingEnable.setSelected(model.getEventGroup(getName()).isSaved());
        jcbSavingMode.setSelectedItem(model.getEventGroup(getName()).getSavingMode());
        // Saving mode and its label are usable only while saving is checked, the same rule used in
        // jckEventGroupSavingEnableActionPerformed and setEditable.
        jcbSavingMode.setEnabled(jckEventGroupSavingEnable.isSelected());
        jlSavingMode.setEnabled(jckEventGroupSavingEnable.isSelected());
        
        // set the document filter for the time window jtextfield
        ((AbstractDocument)jtfTimeWindow.getDocument()).setDocumentFilter(new NumericDocumentFilter());
        // set the time window field
        onEventGroupPropertyChanged(jtfTimeWindow, model.getEventGroup(getName()).getTimeWindow());
                
        // setup some listeners
        initListeners();

    }

    @Override
    public void setName(String name) {
        // The superclass is updated first so getName() already returns the new name; the two
        // tables are then given the same name.
        super.setName(name);
        ((EventGroupTable)jtDPPChannels).setName(name);
        ((EventGroupTable)jtVirtualChannels).setName(name);
    }
    
    /**
     * Registers one listener per group property. Each key is a property name with the group name
     * appended, so a panel reacts only to its own group. The keys must match removeListeners
     * exactly.
     */
    protected void initListeners(){
        final EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        
        // Adding or removing a member rebuilds the multiplicity combo from the group. The old and
        // new EventGroup values are passed on, but the handler does not use them.
        model.addPropertyChangeListener("eventGroup_Member_Added" + getName(), e -> {
            EventGroup old = (EventGroup) e.getOldValue();
            EventGroup cur = (EventGroup) e.getNewValue();
            onEventGroupChanged(old, cur);
        });
        
        model.addPropertyChangeListener("eventGroup_Member_Removed" + getName(), e -> {
            EventGroup old = (EventGroup) e.getOldValue();
            EventGroup cur = (EventGroup) e.getNewValue();
            onEventGroupChanged(old, cur);
        });
        
        model.addPropertyChangeListener("eventGroup_Saving" + getName(), e -> {
            // The casts unbox Boolean values, so a null old or new value would throw a
            // NullPointerException here.
            boolean old = (boolean) e.getOldValue();
            boolean cur = (boolean) e.getNewValue();
            onEventGroupSavingChanged(old, cur);
        });
        
        model.addPropertyChangeListener("eventGroup_Enable" + getName(), e -> {
            boolean old = (boolean) e.getOldValue();
            boolean cur = (boolean) e.getNewValue();
            onEventGroupEnablingChanged(old, cur);
        });
        
        model.addPropertyChangeListener("eventGroup_Mandatory" + getName(), e -> {
            boolean old = (boolean) e.getOldValue();
            boolean cur = (boolean) e.getNewValue();
            onEventGroupMandatoryChanged(old, cur);
        });
        
        // The time window is shown as the value's toString(), the same path setView uses for the
        // initial value.
        model.addPropertyChangeListener("eventGroup_TimeWindow" + getName(), e -> {
            onEventGroupPropertyChanged(jtfTimeWindow, e.getNewValue());
        });
        
        model.addPropertyChangeListener("eventGroup_Multiplicity" + getName(), e -> {
            // Integer values are unboxed by the int casts.
            int old = (int) e.getOldValue();
            int cur = (int) e.getNewValue();
            onEventGroupMultiplicityChanged(old, cur);
        });
        
        model.addPropertyChangeListener("eventGroup_Saving_Mode" + getName(), e -> {
            EventGroupSavingMode old = (EventGroupSavingMode) e.getOldValue();
            EventGroupSavingMode cur = (EventGroupSavingMode) e.getNewValue();
            onEventGroupSavingModeChanged(old, cur);
        });
    }
    
    /**
     * Removes by key the same eight properties initListeners registers, then detaches both table
     * models. The name must not have changed since setView, or the keys will not match.
     */
    public void removeListeners() {
        EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();

        model.removePropertyChangeListener("eventGroup_Member_Added" + getName());
        model.removePropertyChangeListener("eventGroup_Member_Removed" + getName());
        model.removePropertyChangeListener("eventGroup_Saving" + getName());
        model.removePropertyChangeListener("eventGroup_Enable" + getName());
        model.removePropertyChangeListener("eventGroup_TimeWindow" + getName());
        model.removePropertyChangeListener("eventGroup_Multiplicity" + getName());
        model.removePropertyChangeListener("eventGroup_Saving_Mode" + getName());
        model.removePropertyChangeListener("eventGroup_Mandatory" + getName());

        eventGroupTableModel_DPP.removeListeners();
        eventGroupTableModel_Virtual.removeListeners();
    }    
    
    /**
     * Installs a fresh multiplicity model from the group and reselects the group's current
     * multiplicity. The reselect can fire the combo's action listener, which writes the same value
     * back through jcbEventGroupMultiplicityActionPerformed.
     */
    protected void onEventGroupChanged(EventGroup old, EventGroup cur){
        EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        ComboBoxModel multModel = model.getEventGroup(getName()).getMultiplicityModel();
        jcbEventGroupMultiplicity.setModel(multModel);
        jcbEventGroupMultiplicity.setSelectedItem(model.getEventGroup(getName()).getMultiplicity());
    }
    
    protected void onEventGroupSavingChanged(boolean old, boolean cur){
        // Returns early when the box already matches. ButtonModel.setSelected changes the state
        // without firing an ActionEvent, so a model update does not echo back into setSaved.
        if(cur == jckEventGroupSavingEnable.getModel().isSelected()) return;
        jckEventGroupSavingEnable.getModel().setSelected(cur);
    }
    
    protected void onEventGroupEnablingChanged(boolean old, boolean cur){
        // Same pattern: a model change updates only the box's state and does not call setEnable
        // again.
        if(cur == jckEventGroupSelectionEnable.getModel().isSelected()) return;
        jckEventGroupSelectionEnable.getModel().setSelected(cur);
    }
    
    protected void onEventGroupMandatoryChanged(boolean old, boolean cur){
        // Updates the box only; its enabled state stays under the control of the selection
        // checkbox.
        if(cur == jckMandatory.getModel().isSelected()) return;
        jckMandatory.getModel().setSelected(cur);
    }
    
    protected void onEventGroupMultiplicityChanged(int old, int cur){
        // The guard avoids calling setSelectedItem for an unchanged value, which would fire the
        // action handler and write the multiplicity back to the group.
        if(cur == (int)jcbEventGroupMultiplicity.getSelectedItem()) return;
        jcbEventGroupMultiplicity.setSelectedItem(cur);
    }
    
    protected void onEventGroupSavingModeChanged(EventGroupSavingMode old, EventGroupSavingMode cur){
        // Enum constants are singletons, so == is a valid equality test here.
        if(cur == (EventGroupSavingMode) jcbSavingMode.getSelectedItem()) return;
        jcbSavingMode.setSelectedItem(cur);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jPanel1 = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        jspDPPChannels = new JScrollPane();
        // Both tables are created as EventGroupTable, which lets setView and setName cast them.
        jtDPPChannels = new EventGroupTable();
        jspVirtualChannels = new JScrollPane();
        jtVirtualChannels = new EventGroupTable();
        EventGroupSettingsPanel = new JPanel();
        jckEventGroupSavingEnable = new JCheckBox();
        jckEventGroupSelectionEnable = new JCheckBox();
        jlMultiplicity = new JLabel();
        jcbEventGroupMultiplicity = new JComboBox<>();
        // Zero-minimum filler that can grow horizontally to 32767; its weight is set where it is
        // added.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        jtfTimeWindow = new JTextField();
        jLabel1 = new JLabel();
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        jlSavingMode = new JLabel();
        jcbSavingMode = new JComboBox<>();
        // Fixed 10-pixel horizontal gap between the saving checkbox and the saving-mode label.
        filler5 = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, 32767));
        jckMandatory = new JCheckBox();
        // Vertical filler that soaks up spare height below the settings strip.
        filler3 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));

        setMinimumSize(new Dimension(568, 480));
        setPreferredSize(new Dimension(468, 480));
        setLayout(new GridBagLayout());

        jScrollPane1.setBorder(null);

        jPanel1.setLayout(new GridBagLayout());

        jTabbedPane1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jTabbedPane1.setFont(defFont);
        jTabbedPane1.setMinimumSize(new Dimension(0, 200));
        jTabbedPane1.setPreferredSize(new Dimension(452, 200));

        jspDPPChannels.setBorder(null);
        jspDPPChannels.setFont(defFont);

        jtDPPChannels.setFont(defFont);
        // setView replaces this 4x4 model with the group's EventGroupTableModel.
        jtDPPChannels.setModel(new DefaultTableModel(new Object[][] {{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}}, new String[] {"Title 1", "Title 2", "Title 3", "Title 4"}));
        jtDPPChannels.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jtDPPChannels.setCellSelectionEnabled(true);
        jtDPPChannels.setRowHeight(30);
        jtDPPChannels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtDPPChannels.setShowGrid(true);
        jtDPPChannels.getTableHeader().setReorderingAllowed(false);
        jspDPPChannels.setViewportView(jtDPPChannels);

        jTabbedPane1.addTab(I18n.getString("view.eventgroup.table.dpp"), jspDPPChannels);

        jspVirtualChannels.setBorder(null);
        jspVirtualChannels.setFont(defFont);

        jtVirtualChannels.setFont(defFont);
        jtVirtualChannels.setModel(new DefaultTableModel(new Object[][] {{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}}, new String[] {"Title 1", "Title 2", "Title 3", "Title 4"}));
        jtVirtualChannels.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jtVirtualChannels.setColumnSelectionAllowed(true);
        jtVirtualChannels.setRowHeight(30);
        jtVirtualChannels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtVirtualChannels.setShowGrid(true);
        jtVirtualChannels.getTableHeader().setReorderingAllowed(false);
        jspVirtualChannels.setViewportView(jtVirtualChannels);

        jTabbedPane1.addTab(I18n.getString("view.eventgroup.table.virtual"), jspVirtualChannels);

        // The tab pane sits at row 0 of jPanel1, fills its cell and takes all extra width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jTabbedPane1, gridBagConstraints);

        EventGroupSettingsPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        EventGroupSettingsPanel.setMinimumSize(new Dimension(522, 70));
        EventGroupSettingsPanel.setPreferredSize(new Dimension(422, 70));
        // Grid layout of the strip: row 0 holds selection (col 0), mandatory (cols 2-3), filler1
        // (col 4) and the time-window label and field (cols 5-6). Row 1 holds saving (col 0), a 10
        // px gap (col 1), the saving-mode label and combo (cols 2-3), filler2 (col 4) and the
        // multiplicity label and combo (cols 5-6).
        EventGroupSettingsPanel.setLayout(new GridBagLayout());

        jckEventGroupSavingEnable.setFont(defFont);
        jckEventGroupSavingEnable.setText(I18n.getString("view.eventgroup.savegroup")); // NOI18N
        // The change listener calls an empty handler; the model is updated only in the action
        // listener below.
        jckEventGroupSavingEnable.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckEventGroupSavingEnableStateChanged(evt);
            }
        });
        // Action events come from user clicks, not from ButtonModel.setSelected, so only real user
        // input reaches setSaved.
        jckEventGroupSavingEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jckEventGroupSavingEnableActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        EventGroupSettingsPanel.add(jckEventGroupSavingEnable, gridBagConstraints);

        jckEventGroupSelectionEnable.setFont(defFont);
        jckEventGroupSelectionEnable.setText(I18n.getString("view.eventgroup.selection")); // NOI18N
        jckEventGroupSelectionEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jckEventGroupSelectionEnableActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        EventGroupSettingsPanel.add(jckEventGroupSelectionEnable, gridBagConstraints);

        jlMultiplicity.setFont(defFont);
        jlMultiplicity.setText(I18n.getString("view.eventgroup.multiplicity")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        EventGroupSettingsPanel.add(jlMultiplicity, gridBagConstraints);

        jcbEventGroupMultiplicity.setFont(defFont);
        jcbEventGroupMultiplicity.setMaximumSize(new Dimension(300, 22));
        jcbEventGroupMultiplicity.setMinimumSize(new Dimension(250, 22));
        jcbEventGroupMultiplicity.setPreferredSize(new Dimension(150, 22));
        jcbEventGroupMultiplicity.setEditable(false);
        // Fires on user picks and also on programmatic setSelectedItem calls, which is why the
        // model-side handlers check before selecting.
        jcbEventGroupMultiplicity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbEventGroupMultiplicityActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        EventGroupSettingsPanel.add(jcbEventGroupMultiplicity, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        // With weightx 1 this filler takes the spare width, pushing columns 5 and 6 to the right
        // edge.
        EventGroupSettingsPanel.add(filler1, gridBagConstraints);

        jtfTimeWindow.setFont(defFont);
        // The time window is committed in two ways: on focus loss, with validation and restore,
        // and on Enter, below.
        jtfTimeWindow.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jtfTimeWindowFocusLost(evt);
            }
        });
        jtfTimeWindow.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfTimeWindowKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        EventGroupSettingsPanel.add(jtfTimeWindow, gridBagConstraints);

        jLabel1.setFont(defFont);
        jLabel1.setText(I18n.getString("view.eventgroup.timewindow")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        EventGroupSettingsPanel.add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        EventGroupSettingsPanel.add(filler2, gridBagConstraints);

        jlSavingMode.setFont(defFont);
        jlSavingMode.setText(I18n.getString("view.eventgroup.savingmode")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        EventGroupSettingsPanel.add(jlSavingMode, gridBagConstraints);

        jcbSavingMode.setFont(defFont);
        // Offers every EventGroupSavingMode constant, in declaration order.
        jcbSavingMode.setModel(new DefaultComboBoxModel<>(EventGroupSavingMode.values()));
        jcbSavingMode.setEditable(false);
        jcbSavingMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbSavingModeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        EventGroupSettingsPanel.add(jcbSavingMode, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        EventGroupSettingsPanel.add(filler5, gridBagConstraints);

        jckMandatory.setFont(defFont);
        jckMandatory.setText(I18n.getString("view.eventgroup.mandatory")); // NOI18N
        // Starts disabled; setView enables it only when the group is enabled.
        jckMandatory.setEnabled(false);
        jckMandatory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jckMandatoryActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // Spans columns 2-3, above the saving-mode label and combo.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        EventGroupSettingsPanel.add(jckMandatory, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // The settings strip goes at row 1 of jPanel1, under the tabs.
        jPanel1.add(EventGroupSettingsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weighty = 1.0;
        // Row 2 with weighty 1 takes the leftover height, so the tabs and settings stay at the
        // top.
        jPanel1.add(filler3, gridBagConstraints);

        jScrollPane1.setViewportView(jPanel1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // The whole content sits in a scroll pane that fills the panel.
        add(jScrollPane1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Copies the combo's selection into the group's multiplicity; this runs for user picks and for
     * programmatic selections.
     */
    private void jcbEventGroupMultiplicityActionPerformed(ActionEvent evt){
        EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        Integer selected = (Integer)jcbEventGroupMultiplicity.getSelectedItem();
        model.getEventGroup(getName()).setMultiplicity(selected);
    }
    
    private void jckEventGroupSavingEnableStateChanged(ChangeEvent evt) {
    }

    /**
     * Commits the time window on Enter. Empty text is ignored, and the text is not reformatted
     * here, unlike on focus loss.
     */
    private void jtfTimeWindowKeyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER){
            if(jtfTimeWindow.getText().isEmpty()) return;
            
            EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
            model.getEventGroup(getName()).setTimeWindow(Double.parseDouble(jtfTimeWindow.getText()));
        }
    }

    /**
     * Writes the chosen saving mode straight into the group.
     */
    private void jcbSavingModeActionPerformed(ActionEvent evt) {
        EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        EventGroupSavingMode selectedMode = (EventGroupSavingMode) jcbSavingMode.getSelectedItem();
        model.getEventGroup(getName()).setSavingMode(selectedMode);
    }

    /**
     * Besides storing the enable flag, this applies the rule that mandatory is editable only for
     * an enabled group.
     */
    private void jckEventGroupSelectionEnableActionPerformed(ActionEvent evt) {
        boolean selected = jckEventGroupSelectionEnable.isSelected();
        EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        model.getEventGroup(getName()).setEnable(selected);
        jckMandatory.setEnabled(selected);
    }

    /**
     * Stores the mandatory flag; the box is enabled only while the group is enabled.
     */
    private void jckMandatoryActionPerformed(ActionEvent evt) {
        boolean selected = jckMandatory.isSelected();
        EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        model.getEventGroup(getName()).setMandatory(selected);
    }

    /**
     * Stores the saving flag and enables or disables the saving-mode combo and label to match.
     */
    private void jckEventGroupSavingEnableActionPerformed(ActionEvent evt) {
        boolean selected = jckEventGroupSavingEnable.isSelected();
        EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        model.getEventGroup(getName()).setSaved(selected);
        jcbSavingMode.setEnabled(selected);
        jlSavingMode.setEnabled(selected);
    }

    /**
     * Reads the stored value first so it can be restored. Empty or unparsable text puts the stored
     * value back; valid text is stored and rewritten in normalized form. For example, typing "25"
     * stores 25.0 and the field then shows "25.0".
     */
    private void jtfTimeWindowFocusLost(FocusEvent evt) {
        EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        String old = String.valueOf(model.getEventGroup(getName()).getTimeWindow());
        String input = jtfTimeWindow.getText().trim();
        
        if(input.isEmpty()) {
            jtfTimeWindow.setText(old);
            return;
        }
        
        try{
            double cur = Double.parseDouble(input);
            model.getEventGroup(getName()).setTimeWindow(cur);
            jtfTimeWindow.setText(String.valueOf(cur));
        } catch(NumberFormatException e){
            jtfTimeWindow.setText(old);
        }
        
    }

    /**
     * Generic so any property value can be shown through its toString(); used for the initial time
     * window and for TimeWindow events.
     */
    private <T> void onEventGroupPropertyChanged(JTextField jtf, T val) {
        jtf.setText(val.toString());
    }

    /**
     * Turns editing on or off for the whole panel. Dependent controls combine the flag with their
     * parent checkbox: if editable is true but saving is unchecked, the saving-mode combo and
     * label stay disabled. The time-window field uses setEditable, not setEnabled, so its text
     * stays readable when locked.
     */
    public void setEditable(boolean editable) {
        jtDPPChannels.setEnabled(editable);
        jtVirtualChannels.setEnabled(editable);
        jcbEventGroupMultiplicity.setEnabled(editable);
        jtfTimeWindow.setEditable(editable);
        jckEventGroupSavingEnable.setEnabled(editable);
        jckEventGroupSelectionEnable.setEnabled(editable);
        jckMandatory.setEnabled(editable && jckEventGroupSelectionEnable.isSelected());
        jlSavingMode.setEnabled(editable && jckEventGroupSavingEnable.isSelected());
        jcbSavingMode.setEnabled(editable && jckEventGroupSavingEnable.isSelected());
    }

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel EventGroupSettingsPanel;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private Box.Filler filler3;
    private Box.Filler filler5;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    private JComboBox<String> jcbEventGroupMultiplicity;
    private JComboBox<EventGroupSavingMode> jcbSavingMode;
    private JCheckBox jckEventGroupSavingEnable;
    private JCheckBox jckEventGroupSelectionEnable;
    private JCheckBox jckMandatory;
    private JLabel jlMultiplicity;
    private JLabel jlSavingMode;
    private JScrollPane jspDPPChannels;
    private JScrollPane jspVirtualChannels;
    /**
     * Created as EventGroupTable in initComponents; setView and setName rely on that when they
     * cast.
     */
    private JTable jtDPPChannels;
    private JTable jtVirtualChannels;
    private JTextField jtfTimeWindow;
    // End of variables declaration//GEN-END:variables
}
