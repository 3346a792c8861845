/*
 * Swing panel that lets the user pick a register from a register map, or type a custom hex
 * address, choose a channel, and then read, write or dump registers through a
 * RegisterIoController. The register map, the current value and the channel count are held as
 * client properties. When one of them is set to a new value, the property change listeners wired
 * in init rebuild the register combo, refresh the hex field and bit view, or refill the channel
 * combo. Read, write and dump first parse the text fields on the calling thread. They then queue
 * the I/O as a task on the model's task manager and report failures as ERROR application events.
 */
package it.caen.compass.view.registers;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.controller.registers.RegisterIoController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.controller.utils.task.TaskFactory;
import it.caen.compass.controller.utils.task.TaskManager;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.events.ApplicationEvent;
import it.caen.compass.model.events.ApplicationEventBuilder;
import it.caen.compass.model.registers.Register;
import it.caen.compass.model.registers.RegisterMap;
import it.caen.compass.model.registers.RegisterType;
import it.caen.compass.view.CompassView;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.MaskFormatter;

public class RegisterMapView extends JPanel {

    private static final Logger LOG = Logger.getLogger(RegisterMapView.class.getName());

    /**
     * Combo entry text: the register's channel-0 address as four zero-padded uppercase hex digits,
     * then its type name, e.g. address 0x80 gives "0x0080 " followed by the name.
     */
    private static final String REGISTER_PATTERN = "0x%04X %s";

    /**
     * Client property keys; storing a different value under any of them runs the matching handler
     * wired in init.
     */
    private static final String PROP_REGISTERMAP = "registerMap";
    private static final String PROP_REGISTERVALUE = "registerValue";
    private static final String PROP_CHANNELCOUNT = "channelCount";

    /**
     * MaskFormatter masks made only of hex characters: four for an address, eight for a full
     * 32-bit value.
     */
    private static final String ADDRESS_INPUT_MASK = "HHHH";
    private static final String VALUE_INPUT_MASK = "HHHHHHHH";

    private final JComboBox jcbRegister;
    private final JComboBox jcbChannel;

    private final JButton jbRead;
    private final JButton jbWrite;
    private final JButton jbDump;

    private final JFormattedTextField jftAddress;
    private final JFormattedTextField jftHexValue;

    private final RegisterIndexView riv;
    private final RegisterFunctionalitiesView rfv;
    private final RegisterValueView rvv;

    private final JLabel jlAddress;
    private final JLabel jlHexValue;
    private final JLabel jlChannel;

    private final Action alRegister;
    private final Action alRead;
    private final Action alWrite;
    private final Action alDump;
    private final Action alChannel;

    /**
     * Maps each combo entry string back to its register; the Custom entry is never a key, so
     * looking it up gives null.
     */
    private final Map<String, Register> itemMap = new HashMap<>();

    /**
     * Starts as the stub built in init and is replaced through setIo.
     */
    private RegisterIoController io;

    private final CompassView view;

    public RegisterMapView(CompassView view) {
        super(new GridBagLayout());

        this.view = view;

        jcbRegister  = new JComboBox<>();
        jcbChannel   = new JComboBox<>();

        jbRead  = new JButton();
        jbWrite = new JButton();
        jbDump  = new JButton();

        jlHexValue  = new JLabel();
        jlAddress   = new JLabel();
        jlChannel   = new JLabel();

        // If a mask can't be parsed, the field falls back to plain unmasked input instead of
        // failing construction.
        JFormattedTextField jft;
        try {
            jft = new JFormattedTextField(new MaskFormatter(ADDRESS_INPUT_MASK));
        }
        catch (ParseException ex) {
            LOG.log(Level.SEVERE, null, ex);
            jft = new JFormattedTextField();
        }
        jftAddress = jft;

        try {
            jft = new JFormattedTextField(new MaskFormatter(VALUE_INPUT_MASK));
        }
        catch (ParseException ex) {
            LOG.log(Level.SEVERE, null, ex);
            jft = new JFormattedTextField();
        }
        jftHexValue = jft;

        riv = new RegisterIndexView();
        rfv = new RegisterFunctionalitiesView();
        rvv = new RegisterValueView();

        // Actions are kept in fields so addListeners and removeListeners attach and detach the
        // very same instances.
        alRegister = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onRegisterChange();
            }
        };

        alRead = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doRead();
            }
        };

        alWrite = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doWrite();
            }
        };

        alDump = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doDump();
            }
        };

        alChannel = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onChannelChange();
            }
        };

        // Runs last because it lays out, and stores initial state for, the components created
        // above.
        init();
    }

    public RegisterIoController getIo() {
        return io;
    }

    public void setIo(RegisterIoController io) {

        // Rejecting null means the tasks that call getIo never get null.
        if (io == null) {
            throw new NullPointerException();
        }

        this.io = io;
    }

    public RegisterMap getRegisterMap() {
        return (RegisterMap) getClientProperty(PROP_REGISTERMAP);
    }

    public void setRegisterMap(RegisterMap map) {
        putClientProperty(PROP_REGISTERMAP, map);
    }

    /**
     * Unboxes the stored Integer; init stores 0 before anything else, so it is never null here.
     */
    public int getRegisterValue() {
        return (int) getClientProperty(PROP_REGISTERVALUE);
    }

    public void setRegisterValue(int value) {
        putClientProperty(PROP_REGISTERVALUE, value);
    }

    /**
     * No default is stored for this key, so setChannelCount must run before this is read.
     */
    public int getChannelCount() {
        return (int) getClientProperty(PROP_CHANNELCOUNT);
    }

    public void setChannelCount(int count) {
        putClientProperty(PROP_CHANNELCOUNT, count);
    }

    private void onRegisterValueChange() {

        int registerValue = getRegisterValue();

        // Negative values print as 32-bit two's complement, e.g. -1 shows as FFFFFFFF, exactly
        // filling the eight-digit mask.
        jftHexValue.setText(String.format("%08X", registerValue));

        rvv.setValue(registerValue);
    }

    private void onRegisterMapChange() {
        // Listeners are detached while the combo is rebuilt so removeAllItems and addItem don't
        // run onRegisterChange for each intermediate selection.
        removeListeners();

        jcbRegister.removeAllItems();
        itemMap.clear();

        RegisterMap map = getRegisterMap();

        jcbRegister.addItem("Custom");

        if (map != null) {

            for (Register reg : map.keySet()) {
                String str = String.format(REGISTER_PATTERN, reg.getAddress(0), reg.getType().name());
                itemMap.put(str, reg);
            }

            //I wanna go sorted .___.
            List<String> sortedKeys = new ArrayList<>(itemMap.keySet());
            // Every key begins with the zero-padded address, so string order follows address order
            // while addresses fit in four hex digits.
            Collections.sort(sortedKeys);

            for (String str : sortedKeys) {
                jcbRegister.addItem(str);
            }
        }

        // This is the only place listeners are attached, so the combos and buttons do nothing
        // until a register map has been set.
        addListeners();

        // Reselecting Custom with listeners attached fires onRegisterChange, which resets the
        // address field and the buttons for the new map.
        jcbRegister.setSelectedIndex(0);
    }

    private void onRegisterChange() {
        String item = (String) jcbRegister.getSelectedItem();
        // Custom maps to no register, which unlocks the address field; a known register instead
        // locks the field to its address and enables the buttons by its type's read/write flags.
        Register reg = itemMap.get(item);

        rfv.setRegister(reg);

        if (reg == null) {
            jbRead.setEnabled(true);
            jbWrite.setEnabled(true);
            jftAddress.setEnabled(true);
            jftAddress.setText(String.format("%04X", 0));
        }
        else {
            RegisterType type = reg.getType();

            jbRead.setEnabled(type.isReadable());
            jbWrite.setEnabled(type.isWritable());

            // With an empty channel combo the selection is null, so channel 0 is used.
            Integer cid = (Integer) jcbChannel.getSelectedItem();

            if (cid == null) {
                cid = 0;
            }

            jftAddress.setText(String.format("%04X", reg.getAddress(cid)));
            jftAddress.setEnabled(false);
        }

        // Clears the shown value; the property fires only if the stored value wasn't already 0.
        setRegisterValue(0);   
    }

    private void onChannelChange() {
        // Only a known register follows the channel; an address the user typed for Custom is left
        // as it is.
        Register reg = itemMap.get(jcbRegister.getSelectedItem());

        if (reg != null) {
            Integer cid = (Integer) jcbChannel.getSelectedItem();

            if (cid == null) {
                cid = 0;
            }

            jftAddress.setText(String.format("%04X", reg.getAddress(cid)));
        }
    }

    private void onChannelCountChange() {
        jcbChannel.removeAllItems();

        int channelCount = getChannelCount();

        // A count of 4 gives items 0, 1, 2, 3; a count of zero or less leaves the combo empty.
        for (int i = 0; i < channelCount; i++) {
            jcbChannel.addItem(i);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Component magic">
    
    private void updateResources() {
        setName(I18n.getString("view.registermap.name"));
        jbRead.setText(I18n.getString("view.registermap.button.read"));
        jbWrite.setText(I18n.getString("view.registermap.button.write"));
        jbDump.setText(I18n.getString("view.registermap.button.dump"));
        jlAddress.setText(I18n.getString("view.registermap.label.address"));
        jlHexValue.setText(I18n.getString("view.registermap.label.value"));
        jlChannel.setText(I18n.getString("view.registermap.label.channel"));
    }

    private void updateFont() {

        if (LocaleController.fontName() != null) {

            // Keeps the label's current style and size, so only the font family changes.
            Font font = new Font(LocaleController.fontName(), jlAddress.getFont().getStyle(),jlAddress.getFont().getSize());

            jbRead.setFont(font);
            jbWrite.setFont(font);
            jbDump.setFont(font);

            jlAddress.setFont(font);
            jlHexValue.setFont(font);
            jlChannel.setFont(font);
        }
    }

    private void initComponents() {        
        updateResources();
        updateFont();
    }

    private void addComponents() {

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 0;
        // With gridx 0 and gridy RELATIVE, each add to this panel starts a new full-width row
        // below the previous one.
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;

        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints fieldConstraints = new GridBagConstraints();
        fieldConstraints.weighty = 1.0;
        fieldConstraints.gridx = GridBagConstraints.RELATIVE;
        fieldConstraints.fill = GridBagConstraints.BOTH;
        fieldConstraints.insets = new Insets(0, 0, 0, 5);

        // Spare width in the first row is split 60/40 between the register combo and the address
        // field; labels and the channel combo keep their preferred width.
        fieldConstraints.weightx = 0.6;
        panel.add(jcbRegister, fieldConstraints);
        fieldConstraints.weightx = 0.0;
        panel.add(jlAddress, fieldConstraints);
        fieldConstraints.weightx = 0.4;
        panel.add(jftAddress, fieldConstraints);
        fieldConstraints.weightx = 0.0;
        panel.add(jlChannel, fieldConstraints);
        fieldConstraints.insets = new Insets(0, 0, 0, 0);
        panel.add(jcbChannel, fieldConstraints);
        add(panel, constraints);

        panel = new JPanel(new GridBagLayout());

        fieldConstraints = new GridBagConstraints();
        fieldConstraints.insets = new Insets(0, 5, 0, 5);

        fieldConstraints.weighty = 1.0;
        fieldConstraints.gridx = GridBagConstraints.RELATIVE;
        fieldConstraints.fill = GridBagConstraints.BOTH;

        fieldConstraints.weightx = 0.0;
        fieldConstraints.insets = new Insets(0, 0, 0, 5);
        panel.add(jlHexValue, fieldConstraints);

        fieldConstraints.weightx = 1.0;
        panel.add(jftHexValue, fieldConstraints);

        fieldConstraints.weightx = 0.0;
        panel.add(jbRead, fieldConstraints);

        fieldConstraints.insets = new Insets(0, 0, 0, 0);
        panel.add(jbWrite, fieldConstraints);

        add(panel, constraints);


        add(riv, constraints);
        add(rfv, constraints);
        add(rvv, constraints);

        panel = new JPanel();
        panel.add(jbDump);
        add(panel, constraints);

        // The trailing empty panel takes all spare height, keeping the rows packed at the top.
        constraints.weighty = 1.0;
        add(new JPanel(), constraints);
    }

    private void addListeners() {
        // Swing keeps duplicate listeners, so each call must be paired with removeListeners or
        // every handler would run twice.
        jcbRegister.addActionListener(alRegister);
        jcbChannel.addActionListener(alChannel);
        jbRead.addActionListener(alRead);
        jbWrite.addActionListener(alWrite);
        jbDump.addActionListener(alDump);
    }

    private void removeListeners() {
        jcbRegister.removeActionListener(alRegister);
        jcbChannel.removeActionListener(alChannel);
        jbRead.removeActionListener(alRead);
        jbWrite.removeActionListener(alWrite);
        jbDump.removeActionListener(alDump);
    }

    //</editor-fold>

    private void init() {

        // Placeholder i/o until a real controller is set through setIo
        io = new RegisterIoController() {

            final SecureRandom rand = new SecureRandom();
            
            @Override
            public int read(int address) {
                return -1;
            }

            @Override
            public void write(int address, int value) {
            }

            @Override
            public void dump() {
            }
        };

        // Stored before any property listener exists, so getRegisterValue works from the start
        // without firing onRegisterValueChange.
        putClientProperty(PROP_REGISTERVALUE, Integer.valueOf(0));

        initComponents();
        addComponents();

        addPropertyChangeListener(PROP_REGISTERMAP, (PropertyChangeEvent e) -> {
            onRegisterMapChange();
        });

        addPropertyChangeListener(PROP_REGISTERVALUE, (PropertyChangeEvent e) -> {
            onRegisterValueChange();
        });

        addPropertyChangeListener(PROP_CHANNELCOUNT, (PropertyChangeEvent e) -> {
            onChannelCountChange();
        });

        // The value is already 0, so this fires nothing; the explicit call that follows paints
        // 00000000 and all-zero bits.
        setRegisterValue(0);
        onRegisterValueChange();
    }

    private void doRead() {

        // Get address from text field
        int address;
        String text = jftAddress.getText();
        try {
            // The mask fills untyped positions with placeholder characters, so a partly typed
            // address fails here and is reported through the exception handler, with no task
            // queued.
            address = Integer.parseUnsignedInt(text, 16);
        }
        catch (NumberFormatException ex) {
            LocalizedException lex = new LocalizedException("An error occurred parsing address", "view.registermap.error.parseaddress", ex);
            view.getModel().getExceptionHandler().handle(lex);
            return;
        }

        // Execute read
        Task task = TaskFactory.createTask("Read register task", () -> {
            try {
                int value = getIo().read(address);
                // Storing the result in the registerValue property updates the hex field and the
                // bit view through the property listener.
                setRegisterValue(value);
            }
            catch (LocalizedException ex) {
                // Localized errors pass through unchanged; any other exception is wrapped with the
                // address so the fail callback has a localized message.
                throw ex;
            }
            catch (Exception ex) {
                LocalizedException lex = new LocalizedException("An error occurred reading value at address 0x%04X", "view.registermap.error.read", address);
                lex.initCause(ex);
                throw lex;
            }
        })
        .fail((TaskManager tm, Task t) -> { view.getModel().getApplicationEventModel().addEvent(new ApplicationEventBuilder().setLevel(ApplicationEvent.Level.ERROR).setSource(this).setMessage(t.getError().getLocalizedMessage()).setThrowable(t.getError()).build()); });
        // The fail callback turns the task's error into an ERROR application event with this panel
        // as source.
        view.getModel().getTaskManager().addTask(task);
    }

    private void doWrite() {

        int address;
        String text = jftAddress.getText();
        try {
            address = Integer.parseUnsignedInt(text, 16);
        }
        catch (NumberFormatException ex) {
            LocalizedException lex = new LocalizedException("An error occurred parsing address", "view.registermap.error.parseaddress", ex);
            view.getModel().getExceptionHandler().handle(lex);
            return;
        }

        int value;
        text = jftHexValue.getText();
        try {
            // Parsed as unsigned so a full 32-bit entry fits, e.g. FFFFFFFF becomes the int -1.
            value = Integer.parseUnsignedInt(text, 16);
        }
        catch (NumberFormatException ex) {
            LocalizedException lex = new LocalizedException("An error occurred parsing value", "view.registermap.error.parsevalue", ex);
            view.getModel().getExceptionHandler().handle(lex);
            return;
        }

        // Execute write
        Task task = TaskFactory.createTask("Write register task", () -> {
            try {
                // Nothing is read back after writing; the hex field keeps the text the user typed.
                getIo().write(address, value);
            }
            catch (LocalizedException ex) {
                throw ex;
            }
            catch (Exception ex) {
                LocalizedException lex = new LocalizedException("An error occurred writing value 0x%08X at address 0x%04X", "view.registermap.error.write", address, value);
                lex.initCause(ex);
                throw lex;
            }
        })
        .fail((TaskManager tm, Task t) -> { view.getModel().getApplicationEventModel().addEvent(new ApplicationEventBuilder().setLevel(ApplicationEvent.Level.ERROR).setSource(this).setMessage(t.getError().getLocalizedMessage()).setThrowable(t.getError()).build()); });
        view.getModel().getTaskManager().addTask(task);
    }

    private void doDump() {

        // Execute dump
        Task task = TaskFactory.createTask("Dump registers task", () -> {
            // Dump errors are not wrapped, so the fail callback reports the task's raw error
            // message.
            getIo().dump();
        })
        .fail((TaskManager tm, Task t) -> { view.getModel().getApplicationEventModel().addEvent(new ApplicationEventBuilder().setLevel(ApplicationEvent.Level.ERROR).setSource(this).setMessage(t.getError().getLocalizedMessage()).setThrowable(t.getError()).build()); });
        view.getModel().getTaskManager().addTask(task);

    }

    /**
     * Sets every control to the same state, overriding the type-based read/write enablement that
     * onRegisterChange applies.
     */
    public void updateEditable(boolean enabled) {

        jcbRegister.setEnabled(enabled);
        jftAddress.setEnabled(enabled);
        jcbChannel.setEnabled(enabled);
        jftHexValue.setEnabled(enabled);
        jbRead.setEnabled(enabled);
        jbWrite.setEnabled(enabled);
        jbDump.setEnabled(enabled);
    }
}
