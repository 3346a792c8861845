/*
 * Displays one register as a three-row grid: a name label beside an index view, the address label
 * beside a functionalities view built from the register, and a hex value label beside a value
 * view. The value lives in a field; setValue stores it, then publishes it as the "registerValue"
 * client property, and the listener added in the constructor redraws the hex label and value view.
 * The main method runs a demo that counts the value up on the event thread.
 */
package it.caen.compass.view.registers;

import it.caen.compass.model.registers.IndividualRegisterImpl;
import it.caen.compass.model.registers.Register;
import it.caen.compass.model.registers.RegisterType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RegisterView extends JPanel {
    /**
     * Eight zero-padded hex digits; a negative int prints as its two's-complement bits, so -1
     * shows as 0xFFFFFFFF.
     */
    private static final String ADDRESS_PATTERN = "Address:0x%08X";
    private static final String VALUE_PATTERN = "Value  :0x%08X";
    private final Register register;
    private int value = 0;
    private final JLabel jlName, jlAddress, jlHexValue;
    private final RegisterIndexView riv;
    private final RegisterFunctionalitiesView rfv;
    private final RegisterValueView rvv;
    public RegisterView(Register register){
        super(new GridBagLayout());
        this.register = register;
        this.rvv = new RegisterValueView();
        this.riv = new RegisterIndexView();
        this.rfv = new RegisterFunctionalitiesView(register);
        // putClientProperty fires this event only when the new value differs from the stored one,
        // so setting the same value again refreshes nothing.
        addPropertyChangeListener("registerValue", e -> {
            onRegisterValueChange();
        });
        this.jlName = new javax.swing.JLabel();
        this.jlAddress = new javax.swing.JLabel();
        this.jlHexValue = new javax.swing.JLabel();
        initComponents();
        addComponents();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // The field must be set before the property is published, because the listener formats
        // this field rather than the event value; setValue(255) shows "Value  :0x000000FF".
        this.value = value;
        putClientProperty("registerValue", value);
    }
    private void onRegisterValueChange() {
        jlHexValue.setText(String.format(VALUE_PATTERN, value));
        rvv.setValue(value);
        repaint();
    }

    private void addComponents(){
        // One constraints object is reused for every cell; GridBagLayout copies it on each add, so
        // later changes don't move earlier components.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5;
        gbc.gridx=0;
        gbc.gridy=0;
        add(jlName, gbc);
        JPanel p = new JPanel();
        p.add(riv);
        gbc.gridx=1;
        add(p, gbc);
        gbc.gridx=0;
        gbc.gridy=1;
        add(jlAddress, gbc);
        p = new JPanel();
        p.add(rfv);
        gbc.gridx=1;
        add(p, gbc);
        gbc.gridx=0;
        gbc.gridy=2;
        add(jlHexValue, gbc);
        p = new JPanel();
        p.add(rvv);
        gbc.gridx=1;
        add(p, gbc);
    }
    private void initComponents() {
        // The address shown is the one for index 0.
        jlAddress.setText(String.format(ADDRESS_PATTERN, register.getAddress(0)));
        jlHexValue.setText(String.format(VALUE_PATTERN, 0));

        jlAddress.setPreferredSize(new Dimension(200, 25));
        jlHexValue.setPreferredSize(new Dimension(200, 25));
    }
    public static void main(String [] args){
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Register reg = new IndividualRegisterImpl(RegisterType.BOARD_CONFIGURATION, 0x8000);
        RegisterView rv = new RegisterView(reg);
        frame.getContentPane().add(rv);
        SwingUtilities.invokeLater(() -> {
            Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    e.printStackTrace();
                }
            });
            frame.pack();
            frame.setVisible(true);
        });
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        // After a 1000 ms delay the counter advances every millisecond, each step handed to the
        // event thread so Swing components are only touched there.
        service.scheduleAtFixedRate(()-> {
            SwingUtilities.invokeLater(()-> rv.setValue(rv.getValue() + 1));
        }, 1000, 1, TimeUnit.MILLISECONDS);
    }
}
