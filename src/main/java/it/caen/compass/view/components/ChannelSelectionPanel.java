/*
 * Swing panel with a localized label and a combo box for picking one Channel from an array that is
 * supplied later through setChannels. Setting the array fires a channels property change, which a
 * listener registered in init uses to refill the combo. The combo's action listener maps the
 * chosen position back to that same array and publishes it as the selectedChannel property.
 */
package it.caen.compass.view.components;

import it.caen.compass.model.Channel;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChannelSelectionPanel extends JPanel {
    

    public static final String PROP_SELECTEDCHANNEL = "selectedChannel";
    public static final String PROP_CHANNELS = "channels";


    /**
     * Null until setChannels is first called; combo positions match indices in this array.
     */
    private Channel[] channels;
    
    private Channel selectedChannel = null;
    
    private final JComboBox cbChannels = new JComboBox();
    private final JLabel jlChannels = new JLabel();
    
    
    /**
     * Creates a new {@link ChannelSelectionPanel} instance with no channels; they are set with {@link #setChannels(Channel[])}.
     */
    public ChannelSelectionPanel() {
        init();
    }
    
    
    public Channel getSelectedChannel() {
        return selectedChannel;
    }
    
    public void setSelectedChannel(Channel board) {
        Channel old = selectedChannel;
        selectedChannel = board;
        firePropertyChange(PROP_SELECTEDCHANNEL, old, board);
    }
    
    public Channel[] getChannels() {
        return channels;
    }
    
    public void setChannels(Channel[] channels) {
        Channel[] old = getChannels();
        this.channels = channels;
        // Uses Component.firePropertyChange, which skips delivery when the old and new arrays are
        // the same non-null object, so passing the current array again does not refill the combo.
        firePropertyChange(PROP_CHANNELS, old, channels);
    }
    
    
    private void init() {
        jlChannels.setText(I18n.getString("view.select.channel.label", "Select a channel:"));
       
        addPropertyChangeListener(PROP_CHANNELS, (PropertyChangeEvent evt) -> {
            cbChannels.removeAllItems();
            Channel[] channels = (Channel[]) evt.getNewValue();
            if(channels == null || channels.length == 0) {
                cbChannels.setSelectedItem(null);
                setSelectedChannel(null);
                return;
            }
            
            for(Channel channel : channels) {
                // Shows the label string when it is present, otherwise the channel index, so items
                // may be of mixed type; only their position is used to find the channel.
                String str = channel.getStringValue("SW_PARAMETER_CH_LABEL");
                cbChannels.addItem(str != null ? str : channel.getIndex());
            }
            // Makes the first channel the selection after each non-empty refill.
            cbChannels.setSelectedIndex(0);
        });
        
        cbChannels.addActionListener(event -> {
            // Ignores combo events fired before any channel array has been set.
            if(getChannels() == null) return;
            
            int index = cbChannels.getSelectedIndex();
            if(index == -1) {
                setSelectedChannel(null);
                return;
            }
            
            // Reads the field, which setChannels assigns before it fires, so the index matches the
            // array the combo was just filled from.
            setSelectedChannel(channels[index]);
        });

        setLayout(new GridBagLayout());
        
        new GridBagUtility(this)
            .maxColumns(2)
            .horizontalWeight(0.).add(jlChannels)
            .horizontalWeight(1.).add(cbChannels);
    }

}
