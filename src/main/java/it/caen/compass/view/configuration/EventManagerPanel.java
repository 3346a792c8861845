/*
 * Swing panel for managing event groups: it keeps one tab per group of the configuration's
 * EventGroupModel and edits that model's multiplicity and time window. The constructor only builds
 * the widgets, and setView then binds them to the model and registers the listeners. User actions
 * (add, remove, rename, multiplicity, time window) write to the model. The model's property-change
 * events come back through the listener fields, which add or remove tabs and refresh the combo box
 * and text field, so tabs are created and destroyed in response to model events rather than
 * directly by the buttons. Application state changes enable or disable every editing control,
 * including each group tab.
 */
package it.caen.compass.view.configuration;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.EventGroupModel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.eventbuilding.EventGroup;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.eventmanager.EventGroupPanel;
import it.caen.compass.view.utils.NumericDocumentFilter;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;

public class EventManagerPanel extends JPanel 
{
	 /**
	  * Placeholder view until setView replaces it; every handler reaches the EventGroupModel
	  * through this field, so handlers should run only after setView.
	  */
	 protected CompassView view = new CompassView(null);
	 
	 /**
	  * The key must equal the tab title, because removal and rename look panels up by the title
	  * read back from the tabbed pane.
	  */
	 private final HashMap<String, EventGroupPanel> mapTabEGP = new HashMap<>(); //<EventGroup Name, EventGroup Tab>
	 
	 /**
	  * Handles both the added and removed events; the old and new values are whole EventGroupModel
	  * snapshots, which updateEventGroupPanel compares by group name.
	  */
	 private final PropertyChangeListener updateEventGroupListener = (PropertyChangeEvent e) -> 
	 {
	 	EventGroupModel old = (EventGroupModel) e.getOldValue();
	 	EventGroupModel cur = (EventGroupModel) e.getNewValue();
	 	updateEventGroupPanel(old, cur);
	 };
	 
	 /**
	  * The old and new lists are cast but not used for the refresh:
	  * onEventGroupModelMultiplicityChanged rebuilds the combo from the model in every branch.
	  */
	 private final PropertyChangeListener updateEventGroupMultiplicityListener = (PropertyChangeEvent e) -> 
	 {
	 	List<Integer> old = (List<Integer>) e.getOldValue();      
        List<Integer> cur = (List<Integer>) e.getNewValue();     
        onEventGroupModelMultiplicityChanged(old, cur);
	 };
	 
	 /**
	  * Writes the new time window into the text field through its toString, so the value must not
	  * be null.
	  */
	 private final PropertyChangeListener updateEventGroupTimewindowListener = (PropertyChangeEvent e) -> 
	 {
		 onEventGroupModelPropertyChanged(this.jtfTimeWindow, e.getNewValue());
	 };
	 
	 /**
	  * The new value is taken as the current ApplicationState; the old value is ignored.
	  */
	 private final PropertyChangeListener stateListener = (PropertyChangeEvent e) -> 
	 {
	 	onStateChange((ApplicationState) e.getNewValue());
	 };
	 
	 /**
	  * Editing is allowed only in these four states; any other state disables the buttons, combo,
	  * time field and group tabs.
	  */
	 private final Set<ApplicationState> editableStateSet = EnumSet.of(ApplicationState.ONLINE,
                                                                  ApplicationState.OFFLINE_BUFFERS,
                                                                  ApplicationState.OFFLINE_LIST,
                                                                  ApplicationState.OFFLINE_SPECTRA);
	 /**
	  * Four points larger than the panel's inherited font, e.g. a 12 pt default gives 16 pt; it is
	  * applied to every label, field, button and titled border.
	  */
	 private final Font defFont = getFont().deriveFont(getFont().getSize() + 4.0f);
	 
    /**
     * Builds widgets only; no model is bound and no listener is registered until setView is
     * called.
     */
    public EventManagerPanel() 
    {
        initComponents();
    }
    
    /**
     * The view is stored first because every later step in this method reads the model through it.
     */
    public void setView(CompassView view) 
    {
        this.view = view;
  
        final EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        final ComboBoxModel cbModel = model.getMultiplicityModel();
        jcbMultiplicity.setModel(cbModel);
        
        ((AbstractDocument) jtfTimeWindow.getDocument()).setDocumentFilter(new NumericDocumentFilter());
  
        onEventGroupModelPropertyChanged(jtfTimeWindow, model.getTimeWindow());           
  
        // Passing null as the old model marks every group of the current model as new, so a tab is
        // created for each existing group.
        updateEventGroupPanel(null, view.getModel().getConfiguration().getEventGroupModel());
  
        // Listeners are registered after the initial fill, so building the first tabs does not go
        // through the model listeners.
        initListeners();
    }
  
    /**
     * Diffs two snapshots by group name: tabs whose names are in old but not in cur are removed,
     * and names in cur but not in old get a new tab. For example, old {A,B} and cur {B,C} removes
     * A's tab, adds C's and leaves B untouched. It ends by reloading the multiplicity combo.
     */
    public void updateEventGroupPanel(EventGroupModel old, EventGroupModel cur) {
        EventGroupModel tmpOld = new EventGroupModel(old);
        EventGroupModel tmpCur = new EventGroupModel(cur);
  
        //if current event group doesn't contains old group -> remove tab
        if (tmpOld.getEventGroupList() != null) {
            for (EventGroup g : tmpOld) {
                if (!tmpCur.getEventGroupNames().contains(g.getName())) {
                    // A panel's model listeners are detached before its tab is dropped; the null
                    // check covers a name that never had a tab.
                    if (mapTabEGP.get(g.getName()) != null) {
                        mapTabEGP.get(g.getName()).removeListeners();
                    }
                    jtpGroupTabs.remove(mapTabEGP.get(g.getName()));
                    mapTabEGP.remove(g.getName());
                }
            }
        }
  
        //add tabs for current groups that have no tab yet
        if (tmpCur.getEventGroupList() != null) {
            for (EventGroup g : tmpCur) {
                // The map check also stops a second tab from being created for a name that already
                // has one, e.g. when this runs with a null old model after tabs exist.
                if (!tmpOld.getEventGroupNames().contains(g.getName()) && 
                     !mapTabEGP.keySet().contains(g.getName())) {
                    EventGroupPanel panel = new EventGroupPanel();
                    panel.setName(g.getName());
                    panel.setView(view);
                    jtpGroupTabs.addTab(g.getName(), panel);
                    mapTabEGP.put(g.getName(), panel);
                }
            }
        }
        view.getModel().getConfiguration().getEventGroupModel();
        // Both arguments null takes the reload branch, resetting the combo model and selection
        // from the model after the group set changes.
        onEventGroupModelMultiplicityChanged(null, null);
    }
  
    /**
     * Only these four property names on the EventGroupModel reach this panel; the state listener
     * is attached to the state model separately.
     */
    public void initListeners() {
        EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        model.addPropertyChangeListener("eventGroup_Added", updateEventGroupListener);
        model.addPropertyChangeListener("eventGroup_Removed", updateEventGroupListener);
        model.addPropertyChangeListener("MasterTrigger_Multiplicity", updateEventGroupMultiplicityListener);
        model.addPropertyChangeListener("MasterTrigger_TimeWindow", updateEventGroupTimewindowListener);
        view.getModel().getStateModel().addCurrentStateListener(stateListener);
    }
  
    /**
     * The layout uses three rows on the outer panel: the name and buttons row at y 0, the tabs at
     * y 1 (weighty 1 so they take the spare height) and the settings box at y 2.
     */
    private void initComponents() 
    {

        jPanel1 = new JPanel();
        jlGroupName = new JLabel();
        jtfGroupName = new JTextField();
        // Zero minimum and preferred width with a 32767 maximum lets this filler absorb spare
        // width, pushing the buttons to the right edge.
        filler1 = new javax.swing.Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        jbAddGroup = new JButton();
        jbRemoveGroup = new JButton();
        jpGroupCreation = new JPanel();
        jpEventBuildingSettings = new JPanel();
        jlMultiplicity = new JLabel();
        jcbMultiplicity = new JComboBox<>();
        jLabel2 = new JLabel();
        jtfTimeWindow = new JTextField();
        filler2 = new javax.swing.Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));   
        jtpGroupTabs = new JTabbedPane();

        
        setLayout(new GridBagLayout());

        jPanel1.setLayout(new GridBagLayout());

        jlGroupName.setFont(defFont);
        jlGroupName.setText(I18n.getString("view.eventgroup.name"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jlGroupName, gridBagConstraints);

        jtfGroupName.setFont(defFont);
        jtfGroupName.setToolTipText("New group name (increasing counter is added for existing names)");
        jtfGroupName.setMaximumSize(new Dimension(700, Integer.MAX_VALUE));
        jtfGroupName.setMinimumSize(new Dimension(500, 22));
        jtfGroupName.setPreferredSize(new Dimension(500, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jtfGroupName, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 2.0;
        jPanel1.add(filler1, gridBagConstraints);

        jbAddGroup.setFont(defFont);
        jbAddGroup.setText("+");
        jbAddGroup.setToolTipText(I18n.getString("view.eventgroup.button.add"));
        // A mouse listener is used instead of the button's action event, so the handler checks
        // isEnabled itself.
        jbAddGroup.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jbAddGroupMouseClicked(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jbAddGroup, gridBagConstraints);

        jbRemoveGroup.setFont(defFont);
        jbRemoveGroup.setText("-");
        jbRemoveGroup.setToolTipText(I18n.getString("view.eventgroup.button.remove"));
        jbRemoveGroup.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jbRemoveGroupMouseClicked(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        // The remove button sits in column 3 and add in column 4, so "-" appears to the left of
        // "+".
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jbRemoveGroup, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(jPanel1, gridBagConstraints);

        jpGroupCreation.setLayout(new GridBagLayout());
        
        // The settings box is fixed at 300 by 68 for its minimum, preferred and maximum size.
        jpEventBuildingSettings.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), I18n.getString("view.eventgroup.settings"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, defFont));
        jpEventBuildingSettings.setFont(defFont);
        jpEventBuildingSettings.setMaximumSize(new Dimension(300, 68));
        jpEventBuildingSettings.setMinimumSize(new Dimension(300, 68));
        jpEventBuildingSettings.setPreferredSize(new Dimension(300, 68));
        jpEventBuildingSettings.setLayout(new GridBagLayout());

        jlMultiplicity.setFont(defFont);
        jlMultiplicity.setText(I18n.getString("view.eventgroup.settings.multiplicity"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jpEventBuildingSettings.add(jlMultiplicity, gridBagConstraints);

        jcbMultiplicity.setFont(defFont);
        jcbMultiplicity.setMinimumSize(new Dimension(90, 30));
        jcbMultiplicity.setPreferredSize(new Dimension(90, 30));
        jcbMultiplicity.setEditable(false);
        // Any action event from the combo, whether from a user pick or a programmatic selection,
        // sends the selected value to the model.
        jcbMultiplicity.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbMultiplicityActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jpEventBuildingSettings.add(jcbMultiplicity, gridBagConstraints);

        jLabel2.setFont(defFont);
        jLabel2.setText(I18n.getString("view.eventgroup.settings.timewindow"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jpEventBuildingSettings.add(jLabel2, gridBagConstraints);

        
        jtfTimeWindow.setFont(defFont);
        jtfTimeWindow.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
        jtfTimeWindow.setMinimumSize(new Dimension(200, 30));
        jtfTimeWindow.setPreferredSize(new Dimension(200, 30));
        // The time window is committed either when the field loses focus or when Enter is pressed.
        jtfTimeWindow.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
            	jtfTimeWindowFocusLost(evt);
            	
            }
        });
        jtfTimeWindow.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jtfTimeWindowKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jpEventBuildingSettings.add(jtfTimeWindow, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.5;
        jpEventBuildingSettings.add(filler2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        jpGroupCreation.add(jpEventBuildingSettings, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(jpGroupCreation, gridBagConstraints);

        jtpGroupTabs.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), I18n.getString("view.eventgroup.list"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, defFont));
        jtpGroupTabs.setFont(defFont);
        // Every selection change in the tabs is mirrored into the model's per-group selected
        // flags.
        jtpGroupTabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jtpGroupTabsStateChanged(evt);
            }
        });
        // A double click on a tab header starts an inline rename.
        jtpGroupTabs.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jtpGroupTabsMouseClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(jtpGroupTabs, gridBagConstraints);
    }
    

    /**
     * A name that fails checkValidEventGroupName is not rejected; the literal "Group" is added
     * instead. The new tab appears only when the model fires its added event.
     */
    private void jbAddGroupMouseClicked(MouseEvent evt) {
        if (!jbAddGroup.isEnabled()) {
            return;
        }
  
        final String groupName = jtfGroupName.getText();
  
        final EventGroupModel eventGroupModel = view.getModel().getConfiguration().
                                                       getEventGroupModel();
        if (EventGroupModel.checkValidEventGroupName(groupName)) {
            eventGroupModel.addEventGroup(groupName);
        }
        else {
            eventGroupModel.addEventGroup("Group");
        }
        
    }

    /**
     * This relies on tab order matching the model's list order. For example, with three groups and
     * tab 1 selected, the flags become false, true, false; an index of -1 (no tab) clears every
     * flag.
     */
    private void jtpGroupTabsStateChanged(ChangeEvent evt) {
        int selected = jtpGroupTabs.getSelectedIndex();
        final EventGroupModel eventGroupModel = view.getModel().getConfiguration().
                                                       getEventGroupModel();
        for (int i = 0; i< eventGroupModel.getSize(); i++) {
            eventGroupModel.getEventGroupList().get(i).setSelected(i == selected);
        }

    }

    /**
     * The model is told to remove the group by its tab title, and its removed event then drops the
     * tab through updateEventGroupPanel. Index -1 means no tab is selected, so nothing is removed.
     */
    private void jbRemoveGroupMouseClicked(MouseEvent evt) {
        if (!jbRemoveGroup.isEnabled()) {
            return;
        }
  
        final int selected = jtpGroupTabs.getSelectedIndex();
        if (selected != -1) {
            final String groupName = jtpGroupTabs.getTitleAt(selected);
            final EventGroupModel eventGroupModel = view.getModel().getConfiguration().getEventGroupModel();
            eventGroupModel.removeEventGroup(groupName);
        }
    }

    private void jcbMultiplicityActionPerformed(ActionEvent evt) 
    {
        final EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        // The selected item is cast to Integer and passed on as is; it is null when the combo has
        // no selection.
        final Integer selected = (Integer) jcbMultiplicity.getSelectedItem();
        model.setMultiplicityFire(selected);
    }

    /**
     * Only Enter commits, and empty text is ignored. Parsing here has no catch; the focus-lost
     * handler is the path that restores the previous value on unparsable text.
     */
    private void jtfTimeWindowKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (!jtfTimeWindow.getText().isEmpty()) {
                final EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
                model.setTimeWindow(Double.parseDouble(jtfTimeWindow.getText()));
            }
        }
    }


    /**
     * indexAtLocation returns -1 when the double click is not on a tab header. The header is
     * replaced by a text field holding the current title, and Enter in that field commits through
     * ActionListenerImpl.
     */
    private void jtpGroupTabsMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            int tabIndex = jtpGroupTabs.indexAtLocation(evt.getX(), evt.getY());
  
            if (tabIndex != -1) {
                final String oldName = jtpGroupTabs.getTitleAt(tabIndex);
  
                final JTextField textField = new JTextField(oldName, 10);
                textField.addActionListener(new ActionListenerImpl(textField, tabIndex));
  
                jtpGroupTabs.setTabComponentAt(tabIndex, textField);
  
                textField.requestFocus();
            }
        }
    }

    /**
     * The input is trimmed first. Empty or unparsable text puts the model's current value back,
     * while a valid number is written to the model and echoed back in double form, e.g. "5"
     * becomes "5.0".
     */
    private void jtfTimeWindowFocusLost(FocusEvent evt) {
        final EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
  
        final String old = String.valueOf(model.getTimeWindow());
        final String input = jtfTimeWindow.getText().trim();
  
        if (input.isEmpty()) {
            // no input, set back old value
            jtfTimeWindow.setText(old);
            return;
        }
        else {
            try {
                final double cur = Double.parseDouble(input);
                model.setTimeWindow(cur);
                jtfTimeWindow.setText(String.valueOf(cur));
            }
            catch (NumberFormatException ex) {
                // invalid input, set back old value
                jtfTimeWindow.setText(old);
            }
        }
    }     
    
    /**
     * Every group panel is updated as well, so the tabs follow the same editable flag as the
     * controls above them.
     */
    private void onStateChange(ApplicationState current) {
        final boolean editable = editableStateSet.contains(current);
  
        // set the editable flag
        jbAddGroup.setEnabled(editable);
        jbRemoveGroup.setEnabled(editable);
        jtfTimeWindow.setEditable(editable);
        jcbMultiplicity.setEnabled(editable);
        
        for (EventGroupPanel panel : mapTabEGP.values()) 
        {
            panel.setEditable(editable);
        }
    }  
    
    /**
     * Generic so that any model value can be shown; val must not be null because toString is
     * called on it.
     */
    private <T> void onEventGroupModelPropertyChanged(JTextField jtf, T val) {
        jtf.setText(val.toString());
    }
  
    /**
     * All three branches do the same thing: install the model's current multiplicity combo model
     * and select its current value. The arguments only choose which branch runs.
     */
    public void onEventGroupModelMultiplicityChanged(final List<Integer> old, final List<Integer> cur) {
        if (old == null && cur == null) {
            final EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
            jcbMultiplicity.setModel(model.getMultiplicityModel());
            jcbMultiplicity.setSelectedItem(model.getMultiplicity());
            return;
        }
  
        if (jcbMultiplicity.getModel() != null && jcbMultiplicity.getSelectedItem() != null) {
            final EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
            jcbMultiplicity.setModel(model.getMultiplicityModel());
            jcbMultiplicity.setSelectedItem(model.getMultiplicity());
            return;
        }
  
        final EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
        jcbMultiplicity.setModel(model.getMultiplicityModel());
        jcbMultiplicity.setSelectedItem(model.getMultiplicity());
    }
  
    /**
     * Commits an inline tab rename; the tab index is captured when the editor is created.
     */
    private class ActionListenerImpl implements ActionListener 
    {
        private final JTextField textField;
        private final int tabIndex;
  
        public ActionListenerImpl(JTextField textField, int tabIndex) {
            this.textField = textField;
            this.tabIndex = tabIndex;
        }
  
        @Override public void actionPerformed(final ActionEvent ae) {
            final EventGroupModel model = view.getModel().getConfiguration().getEventGroupModel();
  
            String newName = textField.getText();
            // Empty text leaves the editor in place, so the header stays editable. An invalid name
            // restores the plain header without renaming.
            if (!newName.isEmpty()) 
            {
                if (EventGroupModel.checkValidEventGroupName(newName)) 
                {
                    // The title is read from the tab, not the text field, because the header
                    // component and not the title changes while editing.
                    final String oldName = jtpGroupTabs.getTitleAt(tabIndex);
  
                    // An unchanged name just restores the plain header, with no map or model
                    // update.
                    if (newName.equals(oldName)) {
                        jtpGroupTabs.setTabComponentAt(tabIndex, null);
                        return;
                    }
  
                    // generate new unique name if needed
                    newName = model.generateNewEventGroupName(newName);
  
                    // update all maps, model and views
                    final EventGroupPanel panel = mapTabEGP.remove(oldName);
                    // The map is rekeyed under the name returned by generateNewEventGroupName, so
                    // it stays keyed by the tab title that later remove and rename lookups read.
                    mapTabEGP.put(newName, panel);
  
                    panel.setName(newName);
                    jtpGroupTabs.setTitleAt(tabIndex, newName);
  
                    // The model group is looked up by the old name, so this must run after the
                    // panel update but while the model still holds the old name.
                    model.getEventGroup(oldName).Rename(newName);
                }
                // Removing the custom tab component makes the tab draw its plain title again.
                jtpGroupTabs.setTabComponentAt(tabIndex, null);
            }
        }
    }
    
    
 // Variables declaration - do not modify   
    private Box.Filler filler1;
    private Box.Filler filler2;
    private JButton jbAddGroup;
    private JButton jbRemoveGroup;
    /**
     * Its model is replaced with the EventGroupModel's multiplicity model in setView and on every
     * multiplicity refresh.
     */
    private JComboBox<String> jcbMultiplicity;
    private JLabel jLabel2;
    private JLabel jlGroupName;
    private JLabel jlMultiplicity;
    private JPanel jPanel1;
    private JPanel jpEventBuildingSettings;
    private JPanel jpGroupCreation;
    private JTextField jtfGroupName;
    /**
     * A numeric document filter is installed on this field in setView; it is made read-only
     * outside the editable states.
     */
    private JTextField jtfTimeWindow;
    /**
     * Each tab title is a group name and matches a key in mapTabEGP.
     */
    private JTabbedPane jtpGroupTabs;
    // End of variables declaration                   
  }
