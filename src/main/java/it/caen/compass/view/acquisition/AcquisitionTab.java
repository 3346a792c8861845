package it.caen.compass.view.acquisition;

import it.caen.compass.model.AcquisitionMode;
import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.FileChooser;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * Acquisition configuration tab.
 */
public class AcquisitionTab extends JPanel {

  /**
   * Logger.
   */
  private static final Logger LOG = Logger.getLogger(AcquisitionTab.class.getName());
  
  /**
   * Main scrollable panel.
   */
  private final JPanel jpScrollable;
  
  /**
   * Scroll pane.
   */
  private final JScrollPane scrollPane;
  
  /**
   * panel containing the acquisition configuration.
   */
  private final JPanel jpAcquisition;
  
  /**
   * Panel containing the run id field.
   */
  private final JPanel jpRunId;
  
  /**
   * Offline event saving panel.
   */
  private final OfflineEventSavingPanel jpOfflineEventSavingPanel;
  
  /**
   * List saving panel.
   */
  private final ListSavingPanel jpListSavingPanel;
  
  /**
   * Spectra saving panel.
   */
  private final SpectraSavingPanel jpSpectraSavingPanel;
  
  /**
   * Label for the acquisition mode.
   */
  private final JLabel jlAcquisitionMode;
  
  /**
   * Label for the free-writes file.
   */
  private final JLabel jlFreeWritesFile;
  
  /**
   * Combo box for the acquisition mode.
   */
  private final JComboBox jcbAcquisitionMode;
  
  /**
   * Listener to the acquisition mode.
   */
  private final ActionListener alAcquisitionMode;
  
  /**
   * Checkbox to enable/disable auto-trigger mode.
   */
  private final JCheckBox jckAutoTriggerEnabled;
  
  /**
   * Checkbox to enable/disable timed run.
   */
  private final JCheckBox jckTimedRun;
  
  /**
   * Checkbox to enable/disable run id auto increment.
   */
  private final JCheckBox jckRunIdAutoIncrement;

  /**
   * Timed run field: allows to set the timed run time.
   */
  private final JTextField jtfTimedRun;
  
  /**
   * Text field to specify the run id string.
   */
  private final JTextField jtRunId;
  
  /**
   * Text field to specify the free-writes output file.
   */
  private final JTextField jtFreeWritesFile;
  
  /**
   * Button to set the free-writes output file.
   */
  private final JButton jbSetFreeWritesFile;
  
  /**
   * Button to clear the free-writes output file.
   */
  private final JButton jbClearFreeWritesFile;
  
  /**
   * The main view.
   */
  private final CompassView view;
  
  /**
   * Default font (of a UI element).
   */
  private Font defFont;
  
  /**
   * Constructor.
   * @param view the main view
   */
  public AcquisitionTab(CompassView view) {
    this.view = view;
    // main scroll pane
    jpScrollable = new JPanel();
    scrollPane = new JScrollPane(jpScrollable);
    // sub panels
    jpAcquisition = new JPanel();
    jpRunId = new JPanel();
    // components
    jlAcquisitionMode = new JLabel();
    jtRunId = new JTextField();      
    jtFreeWritesFile = new JTextField();
    jbSetFreeWritesFile = new JButton();
    jbClearFreeWritesFile = new JButton();
    jlFreeWritesFile = new JLabel();
    jckRunIdAutoIncrement = new JCheckBox();         
    jcbAcquisitionMode = new JComboBox<>();
    // The combo index is taken as the AcquisitionMode ordinal, so the combo must hold exactly the
    // AcquisitionMode.values() descriptions in enum order.
    alAcquisitionMode = evt -> {
      AcquisitionMode am = AcquisitionMode.values()[jcbAcquisitionMode.getSelectedIndex()];
      switch(am) {
        case LIST:
          // change not allowed: restore the status of the acquisition mode
          // first set the auto trigger panel, by updating the panel with the current status
          // then restore the acquisition mode
          if(getAcquisitionModel().isAutoTriggerEnabled()) {
            // The reset is deferred so that it runs after this action event has finished;
            // onAcquisitionModeChange then selects the mode still held by the model, and the model
            // is never set to LIST.
            SwingUtilities.invokeLater(() -> {
                onAcquisitionModeChange();
                LocalizedException lex = new LocalizedException("Cannot set list mode when auto trigger is enabled","view.configuration.acquisition.autotriggerveto");
                view.getModel().getApplicationEventModel().addWarningEvent(lex);
            });
            // Returning here skips setAcquisitionMode, so a vetoed choice never reaches the model.
            return;
          }
          break;
        default: // ignore
      }
      getAcquisitionModel().setAcquisitionMode(am);
    };
    jckAutoTriggerEnabled = new JCheckBox();
    jckTimedRun = new JCheckBox();
    jtfTimedRun = createTimedRunTextField();
    //
    jpOfflineEventSavingPanel = new OfflineEventSavingPanel(view);
    jpListSavingPanel = new ListSavingPanel(view);
    jpSpectraSavingPanel = new SpectraSavingPanel(view);
    // done
    init();
  }
  
  /**
   * Private initialization and construction of components.
   */
  private void init() {
    initComponents();
    addComponents();
    // add a listener to the COMPASS main model
    view.getModel().addPropertyChangeListener("Compass",e -> updateStatus());
    // add listener to the run id string (receives String)
    PropertyChangeListener runIdListener = evt -> onRunIdChange((String)evt.getNewValue());
    AcquisitionModel model = getAcquisitionModel();
    jtRunId.addFocusListener(new java.awt.event.FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        // The run id reaches the model only when the field loses focus; the model's runId event
        // then writes the value back into the field.
        String txt = jtRunId.getText();
        model.setRunId(txt);
      }      
    });
    model.addPropertyChangeListener("runId",runIdListener);
    // Each listener is followed by a direct call so that the control starts from the model's
    // current value instead of waiting for the first event.
    onRunIdChange(model.getRunId());
    //
    PropertyChangeListener runIdAutoIncrementListener = evt -> onRunIdAutoIncrementChange((Boolean)evt.getNewValue());
    jckRunIdAutoIncrement.addActionListener(evt -> {
      model.setAutoIncrementRunId(jckRunIdAutoIncrement.isSelected());   
    });
    model.addPropertyChangeListener("autoIncrementRunId",runIdAutoIncrementListener);
    onRunIdAutoIncrementChange(model.isAutoIncrementRunId());
    // combo box setup
    jcbAcquisitionMode.setSelectedIndex(model.getAcquisitionMode().ordinal());
    // add listener
    model.addPropertyChangeListener("acquisitionMode",listener -> onAcquisitionModeChange());
    onAcquisitionModeChange();
    // add listener to the auto-trigger property
    model.addPropertyChangeListener(evt -> onAutoTriggerEnabledChange());
    onAutoTriggerEnabledChange();
    jckAutoTriggerEnabled.addActionListener(evt -> {
      getAcquisitionModel().setAutoTriggerEnabled(jckAutoTriggerEnabled.isSelected());
    });
    // status updates
    view.getModel().getStateModel().addPropertyChangeListener(evt -> updateStatus());
    // set the timed run checkbox and add listener
    model.addPropertyChangeListener("timedRunEnabled",evt -> {
      Boolean b = (Boolean)evt.getNewValue();
      onTimedRunEnabledChange(b);      
    });
    onTimedRunEnabledChange(model.isTimedRunEnabled());
    jckTimedRun.addActionListener(e -> {
      model.setTimedRunEnabled(jckTimedRun.isSelected());
    });
    // set the timed run duration and add listener
    model.addPropertyChangeListener("timedRunDuration", evt -> {
      // The timedRunDuration event must carry a Long, in milliseconds.
      Long millis = (Long)evt.getNewValue();
      onTimedRunDurationChange(millis);
    });
    onTimedRunDurationChange(model.getTimedRunDuration());
    // on focus lost, store the timed run duration in the model,
    // or restore the field from the model if the text is not a number
    jtfTimedRun.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        String text = jtfTimedRun.getText();
        try {
          long secs = Long.parseLong(text);
          // The field holds seconds and the model holds milliseconds: "90" is stored as 90000. The
          // document filter accepts only values that Integer.parseInt reads, so this product
          // cannot overflow a long.
          model.setTimedRunDuration(secs*1000L);
        } catch (NumberFormatException ex) {
          // An empty field, allowed while editing, lands here and is restored from the model.
          jtfTimedRun.setText(String.format("%d", model.getTimedRunDuration()/1000L));
        }
      }
    });
      // free-writes button action
    jbSetFreeWritesFile.addActionListener(e -> chooseFreeWritesFile());
    // listener to the free-writes path
    view.getModel().getConfiguration().addPropertyChangeListener("freeWritesFilePath",e -> {
      // A null path is the cleared state, set by the clear button.
      Path p = (Path)e.getNewValue();
      updateFreeWriteFile(p);
    });
    // call listener to initialize free-writes file
    updateFreeWriteFile(view.getModel().getConfiguration().getFreeWritesFilePath());
    // Clearing goes through the configuration; the freeWritesFilePath listener then empties the
    // field.
    jbClearFreeWritesFile.addActionListener(e -> {
      view.getModel().getConfiguration().setFreeWritesFilePath(null);
    });
    // status update
    updateStatus();
    // internationalize
    updateLocale();
  }
  
  /**
   * Return the acquisition model, from the COMPASS model.
   * @return acquisition model
   */
  private AcquisitionModel getAcquisitionModel() {
    return view.getModel().getConfiguration().getAcquisitionModel();
  }
  
  /**
   * Update the status of the UI.
   */
  private void updateStatus() {
    AcquisitionModel model = getAcquisitionModel();
    // The state model returns a generic value; it is expected to be an ApplicationState.
    ApplicationState currentState = (ApplicationState)view.getModel().getStateModel().getCurrentState();
    
    switch(currentState) {
      case ACQUISITION_TIMED:
      case ACQUISITION_FREE:
        // disable everything since the acquisitions are running
        jckAutoTriggerEnabled.setEnabled(false);
        jckRunIdAutoIncrement.setEnabled(false);
        jcbAcquisitionMode.setEnabled(false);
        jckTimedRun.setEnabled(false);
        jtfTimedRun.setEnabled(false);
        //
        jtRunId.setEnabled(false);
        jbSetFreeWritesFile.setEnabled(false);
        jbClearFreeWritesFile.setEnabled(false);
        break;
        
      case ONLINE:
        jckRunIdAutoIncrement.setEnabled(true);
        jtRunId.setEnabled(true);
        jbSetFreeWritesFile.setEnabled(true);
        jbClearFreeWritesFile.setEnabled(true);
        //
        jcbAcquisitionMode.setEnabled(true);
        jckTimedRun.setEnabled(true);
        jtfTimedRun.setEnabled(true);
        // auto-trigger is available only in waves mode
        jckAutoTriggerEnabled.setEnabled(model.getAcquisitionMode().equals(AcquisitionMode.WAVES));
        break;
        
      case OFFLINE_BUFFERS:
      case OFFLINE_LIST:
        // disable non modifiable controls
        jtRunId.setEnabled(view.getModel().getOfflineModel().getOfflineRunName() != null);
        jckRunIdAutoIncrement.setEnabled(view.getModel().getOfflineModel().getOfflineRunName() != null);
        jcbAcquisitionMode.setEnabled(false);
        jckAutoTriggerEnabled.setEnabled(false);
        jckTimedRun.setEnabled(false);
        jtfTimedRun.setEnabled(false);
        jtFreeWritesFile.setEnabled(false);
        jbSetFreeWritesFile.setEnabled(false);
        jbClearFreeWritesFile.setEnabled(false);
        break;

      case OFFLINE_SPECTRA:
        // disable non modifiable controls
        jtRunId.setEnabled(false);
        jckRunIdAutoIncrement.setEnabled(false);
        jcbAcquisitionMode.setEnabled(false);
        jckAutoTriggerEnabled.setEnabled(false);
        jckTimedRun.setEnabled(false);
        jtfTimedRun.setEnabled(false);
        jtFreeWritesFile.setEnabled(false);
        jbSetFreeWritesFile.setEnabled(false);
        jbClearFreeWritesFile.setEnabled(false);
        break;
          
      default:
        // disable everything
        jtRunId.setEnabled(false);
        jckRunIdAutoIncrement.setEnabled(false);
        jcbAcquisitionMode.setEnabled(false);
        jckTimedRun.setEnabled(false);
        jbSetFreeWritesFile.setEnabled(false);
        jbClearFreeWritesFile.setEnabled(false);
        // text field concerns the timed run
        jtfTimedRun.setEnabled(false);
        // auto-trigger concerns the acquisition mode also, so disable it
        jckAutoTriggerEnabled.setEnabled(false);
        break;
    }
    
    // Visibility: the acquisition and list saving panels are hidden while a spectrum
    // or a spectra sum is being imported or is open
    EnumSet<ApplicationState> noVisibilityStates = EnumSet.of(ApplicationState.SPECTRUM_IMPORTING,
        ApplicationState.SPECTRUM_OPEN, ApplicationState.SPECTRASUM_IMPORTING, ApplicationState.SPECTRASUM_OPEN);
    //
    jpAcquisition.setVisible(!noVisibilityStates.contains(currentState));
    jpListSavingPanel.setVisible(!noVisibilityStates.contains(currentState));
    // the remaining components are also hidden while a list is being imported or is open
    noVisibilityStates.add(ApplicationState.LIST_IMPORTING);
    noVisibilityStates.add(ApplicationState.LIST_OPEN);
    // The set is mutable and grows here, so the two panels above are checked only against the
    // spectrum states; moving these adds earlier would also hide them for lists.
    jpRunId.setVisible(!noVisibilityStates.contains(currentState));
    jckAutoTriggerEnabled.setVisible(!noVisibilityStates.contains(currentState));
    jckTimedRun.setVisible(!noVisibilityStates.contains(currentState));
    jtfTimedRun.setVisible(!noVisibilityStates.contains(currentState));
    jlFreeWritesFile.setVisible(!noVisibilityStates.contains(currentState));
    jtFreeWritesFile.setVisible(!noVisibilityStates.contains(currentState));
    jbClearFreeWritesFile.setVisible(!noVisibilityStates.contains(currentState));
    jbSetFreeWritesFile.setVisible(!noVisibilityStates.contains(currentState));
    //
    jpOfflineEventSavingPanel.setVisible(!noVisibilityStates.contains(currentState));
  }
  
  /**
   * Called to update locale for the UI.
   */
  public void updateLocale() {
    jpScrollable.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    jpRunId.setBorder(CompassView.createTitledBorder(I18n.getString("view.configuration.acquisition.runid")));
    jckRunIdAutoIncrement.setText(I18n.getString("view.configuration.acquisition.runid.autoincrement"));
    //
    jpAcquisition.setBorder(CompassView.createTitledBorder(I18n.getString("view.configuration.acquisition.title")));
    jlAcquisitionMode.setText(I18n.getString("view.configuration.acquisitionmode.name"));
    //
    // refill the combo box without notifying the acquisition mode listener
    jcbAcquisitionMode.removeActionListener(alAcquisitionMode);
    jcbAcquisitionMode.removeAllItems();
    for(AcquisitionMode mode : AcquisitionMode.values()) jcbAcquisitionMode.addItem(mode.getDescription());
    jcbAcquisitionMode.setSelectedIndex(getAcquisitionModel().getAcquisitionMode().ordinal());
    jcbAcquisitionMode.addActionListener(alAcquisitionMode);
    //
    jckAutoTriggerEnabled.setText(I18n.getString("view.configuration.autotrigger.name"));
    jckTimedRun.setText(I18n.getString("view.configuration.acquisition.timedrun"));
    jlFreeWritesFile.setText(I18n.getString("view.configuration.freewrites.name"));
    jbSetFreeWritesFile.setText(I18n.getString("view.configuration.freewrites.action.choose"));
    jbClearFreeWritesFile.setText(I18n.getString("view.configuration.freewrites.action.clear"));

    //
    jpOfflineEventSavingPanel.setBorder(CompassView.createTitledBorder(I18n.getString("view.configuration.acquisition.output.offline.title")));
    jpOfflineEventSavingPanel.updateResources();
    //
    jpListSavingPanel.setBorder(CompassView.createTitledBorder(I18n.getString("view.configuration.acquisition.output.list.title")));
    jpListSavingPanel.updateResources();
    jpSpectraSavingPanel.setBorder(CompassView.createTitledBorder(I18n.getString("view.configuration.acquisition.output.spectra.title")));
    jpSpectraSavingPanel.updateResources();
  }
  
  /**
   * Call-back triggered when the font changes at runtime.
   * 
   * @param fontName name of font
   */
  public void updateFont(String fontName) {
    Font font;
    // defFont is assigned in initComponents, so this must not run before construction ends; a null
    // name goes back to defFont itself.
    if(fontName != null)
      font = new Font(fontName, defFont.getStyle(), defFont.getSize());
    else
      font = defFont;
    //
    jckRunIdAutoIncrement.setFont(font);
    jlAcquisitionMode.setFont(font);
    jcbAcquisitionMode.setFont(font);
    jckAutoTriggerEnabled.setFont(font);
    jckTimedRun.setFont(font);
    jtfTimedRun.setFont(font);
    jlFreeWritesFile.setFont(font);
    jtFreeWritesFile.setFont(font);
    jbClearFreeWritesFile.setFont(font);
    jbSetFreeWritesFile.setFont(font);
    //
    jpOfflineEventSavingPanel.updateFont(fontName);
    jpListSavingPanel.updateFont(fontName);
    jpSpectraSavingPanel.updateFont(fontName);
  }
  
  /**
   * Call-back invoked on a changed event by the acquisition mode.
   */
  private void onAcquisitionModeChange() {
    // Reading the mode back from the model keeps the combo in step with the model even after a
    // vetoed choice.
    AcquisitionMode mode = getAcquisitionModel().getAcquisitionMode(); 
    jcbAcquisitionMode.setSelectedIndex(mode.ordinal());
    updateStatus();
  }
  
  /**
   * Call-back invoked when the property for a timed run changes.
   * 
   * @param b event value
   */
  private void onTimedRunEnabledChange(boolean b) {
    jckTimedRun.setSelected(b);
    updateStatus();
  }

  /**
   * Call-back invoked when the duration of the timed run is changed.
   * @param millis milliseconds for the duration of the run.
   */
  private void onTimedRunDurationChange(long millis) {
    // Integer division truncates: 1500 ms is shown as "1".
    jtfTimedRun.setText(String.format("%d", millis/1000L));
  }
  
  /**
   * Call-back invoked when the auto-trigger mode is changed.
   */
  private void onAutoTriggerEnabledChange() {
    Boolean enable = getAcquisitionModel().isAutoTriggerEnabled();
    jckAutoTriggerEnabled.setSelected(enable);
  }
  
  /**
   * Called to update the free writes output file.
   * @param p path of the file
   */
  private void updateFreeWriteFile(Path p) {
    if(p == null) {
      // Null shows as an empty field; otherwise the path is shown in absolute form.
      jtFreeWritesFile.setText("");
    } else {
      jtFreeWritesFile.setText(p.toAbsolutePath().toString());
    }
  }

  /**
   * Create the text field for the timed run. The text field is to be used
   * to set the number of seconds of the timed run.
   * 
   * @return text field
   */
  private JTextField createTimedRunTextField() {
    JTextField tf = new JTextField();
    PlainDocument doc = (PlainDocument)tf.getDocument();
    doc.setDocumentFilter(new DocumentFilter() {
      @Override
      public void insertString(DocumentFilter.FilterBypass fb, int offset,
          String string, AttributeSet attr) throws BadLocationException {

        Document doc = fb.getDocument();
        StringBuilder sb = new StringBuilder();
        sb.append(doc.getText(0, doc.getLength()));
        sb.insert(offset, string);

        // Each edit is checked on the text it would produce, not on the inserted piece alone; a
        // rejected edit leaves the text unchanged.
        if (isPositiveInteger(sb.toString())) {
          super.insertString(fb, offset, string, attr);
        }
      }

      private boolean isPositiveInteger(String text) {
        try {
          // An empty text is accepted so the user can clear the field before typing a new value;
          // the upper bound is Integer.MAX_VALUE seconds.
          return text.isEmpty() || Integer.parseInt(text) >= 0;
        } catch(NumberFormatException e) {
          return false;
        }
      }

      @Override
      public void replace(DocumentFilter.FilterBypass fb, int offset, int length,
          String text, AttributeSet attrs) throws BadLocationException {

        Document doc = fb.getDocument();
        StringBuilder sb = new StringBuilder();
        sb.append(doc.getText(0, doc.getLength()));
        sb.replace(offset, offset + length, text);

        if (isPositiveInteger(sb.toString())) {
          super.replace(fb, offset, length, text, attrs);
        } 
      }

      @Override
      public void remove(DocumentFilter.FilterBypass fb, int offset, int length)
          throws BadLocationException {

        Document doc = fb.getDocument();
        StringBuilder sb = new StringBuilder();
        sb.append(doc.getText(0, doc.getLength()));
        // Deletions go through the same check, so no edit can leave an unparsable text behind.
        sb.delete(offset, offset + length);

        if (isPositiveInteger(sb.toString())) {
          super.remove(fb, offset, length);
        } 
      }

    });
    return tf;
  }

  /**
   * Call-back invoked when the run id string changes.
   * @param string event value
   */
  private void onRunIdChange(String string) {
    jtRunId.setText(string);
  }
  
  /**
   * Call-back invoked when the option for auto-increment of run IDs changes.
   * @param b event value
   */
  private void onRunIdAutoIncrementChange(boolean b) {
    jckRunIdAutoIncrement.setSelected(b);
  }

  /**
   * Create internal UI components.
   */
  private void initComponents() {
    // updateLocale runs before the fonts and layout are set, so the combo and texts exist before
    // the panels are built.
    updateLocale();
    // Scroll by 16 pixels per wheel or arrow step instead of the scroll bar's default.
    scrollPane.getVerticalScrollBar().setUnitIncrement(16);   
    // set the layout for the sub-panels
    jpAcquisition.setLayout(new GridBagLayout());
    jpRunId.setLayout(new GridBagLayout());
    //
    defFont = getFont().deriveFont(getFont().getSize()+4f);
    jcbAcquisitionMode.setFont(defFont);
    jckAutoTriggerEnabled.setFont(defFont);
    jckTimedRun.setFont(defFont);
    jtfTimedRun.setFont(defFont);
    jtRunId.setFont(defFont);
    jckRunIdAutoIncrement.setFont(defFont);
    jlAcquisitionMode.setFont(defFont);
    jlFreeWritesFile.setFont(defFont);
    jtFreeWritesFile.setFont(defFont);
    jbSetFreeWritesFile.setFont(defFont);
    jbClearFreeWritesFile.setFont(defFont);
    //
    for(AcquisitionMode mode : AcquisitionMode.values()) jcbAcquisitionMode.addItem(mode.getDescription());
    // free-writes file text field is disabled, we write into it by using the button to choose a file
    jtFreeWritesFile.setEnabled(false);
    jbClearFreeWritesFile.setFont(defFont);
  }
  
  /**
   * Adds components to the configuration panel.
   */
  private void addComponents() {
    addComponentsToRunIdPanel();
    addComponentsToAcquisitionPanel();
    //
    new GridBagUtility(jpScrollable)
      .padding(5)
      .maxColumns(1)
      .fillBoth()
      .horizontalWeight(1.0)
      .add(jpRunId)
      .add(jpAcquisition)
      .add(jpOfflineEventSavingPanel)
      .add(jpListSavingPanel)
      .add(jpSpectraSavingPanel)
      .verticalWeight(1.0)
      .verticalFiller()
      ;

    new GridBagUtility(this)
    .padding(5)
    .maxColumns(1)
    .fillBoth()
    .horizontalWeight(1.0)
    .verticalWeight(1.0)
    .add(scrollPane);
    ;

  }

  /**
   * Adds components to the run id panel.
   */
  private void addComponentsToRunIdPanel() {
    // The run id field takes all extra width; the checkbox keeps its preferred size.
    new GridBagUtility(jpRunId)
    .maxColumns(2)
    .fillHorizontal()
    .anchorTopLeft()
    .padding(5)
    .horizontalWeight(1.0)
    .add(jtRunId)
    .horizontalWeight(0.0)
    .add(jckRunIdAutoIncrement)
    ;
  }
  
  /**
   * Adds components to the acquisition panel.
   */
  private void addComponentsToAcquisitionPanel() {
    // Each row fills all 5 columns: label, combo, auto-trigger and a 2-wide filler; timed run
    // checkbox, field and a 3-wide filler; label, a 2-wide field and the two buttons.
    new GridBagUtility(jpAcquisition)
      .maxColumns(5)
      .fillHorizontal()
      .anchorCenter()
      .insets(5)
      .padding(5)
      .horizontalWeight(1.0)
      .width(1)
      .height(1)
      .add(jlAcquisitionMode)
      .add(jcbAcquisitionMode)
      .add(jckAutoTriggerEnabled)
      .width(2)
      .horizontalFiller()
      .width(1)
      .add(jckTimedRun)
      .add(jtfTimedRun)
      .width(3)
      .horizontalFiller()
      .width(1)
      .add(jlFreeWritesFile)
      .addWithWidth(jtFreeWritesFile, 2)
      .add(jbSetFreeWritesFile)
      .add(jbClearFreeWritesFile)
      ;
  }
  
  /**
   * Opens a file chooser dialog to allow selection of a file for the free write configuration.
   */
  private void chooseFreeWritesFile() {
    FileChooser fc = new FileChooser();
    int showOpenDialog = fc.showOpenDialog(jbSetFreeWritesFile);
    // Cancelling the dialog, or getting no selected path back, leaves the configured path
    // unchanged.
    if(showOpenDialog != JFileChooser.APPROVE_OPTION) return;
    //
    Path selectedPath = fc.getSelectedPath();
    if(selectedPath == null) return;
    view.getModel().getConfiguration().setFreeWritesFilePath(selectedPath);
  }
}
