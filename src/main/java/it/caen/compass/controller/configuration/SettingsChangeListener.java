/*
 * Watches the configuration model for edits and turns them into application state changes. add()
 * registers this one listener on the configuration and its time-correlation, virtual-channel and
 * acquisition models, and on the boards, channels, groups and VGAs that exist at that moment.
 * remove() walks the same lists to undo those registrations. propertyChange decides whether an
 * edit asks for a reconnect, asks for a disconnect, is ignored, or, while the application is
 * ONLINE, moves it to COMMITTING. Both add and remove read the current board lists, so remove only
 * detaches from objects that are still present when it runs.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.Group;
import it.caen.compass.model.I18n;
import it.caen.compass.model.Vga;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.model.parameters.ParameterDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

/**
 * Listener to detect changes in configuration settings.
 */

public class SettingsChangeListener implements PropertyChangeListener {

    //logger
    private static final Logger LOG=Logger.getLogger(SettingsChangeListener.class.getName());
    
    /**
     * Source of the model: the configuration to subscribe to, the state model that propertyChange
     * drives, and the event model that receives errors.
     */
    private final CompassController controller;
    
    public SettingsChangeListener(CompassController controller) {
        this.controller=controller;
    }
    
    /**
     * Boards are subscribed by property name, so only the listed names and the parameter ids below
     * are registered here. Channels, groups, VGAs and the sub-models are subscribed for all
     * properties. Boards, channels, groups or VGAs added after this call get no listener unless
     * add runs again.
     */
    public void add() {
        Configuration config=this.controller.getModel().getConfiguration();
        config.addPropertyChangeListener(this);
        config.getTimeCorrelationsModel().addPropertyChangeListener(this);
        config.getVirtualChannelsModel().addPropertyChangeListener(this);
        int length=config.getBoardList().size();
        for(int bid=0; bid<length; bid++) {
            Board board=config.getBoardList().get(bid);
            board.addPropertyChangeListener("active", this); 
            board.addPropertyChangeListener("channelList", this);
            board.addPropertyChangeListener("energyMaxBits", this);
            board.addPropertyChangeListener("index", this);
            board.addPropertyChangeListener("label", this);
            board.addPropertyChangeListener("lvdsGroupList", this);
            board.addPropertyChangeListener("priority", this);
            board.addPropertyChangeListener("parameterSet", this);
            board.addPropertyChangeListener("traces", this);
            // Each board parameter is registered under its own id. propertyChange later looks that
            // id up as a ParameterDescriptor to skip monitor and read-only values.
            for(Parameter p:board.getParameters()) {
                board.addPropertyChangeListener(p.getId(), this);
            }
            int count=board.getChannelCount();
            for(int cid=0; cid<count; cid++) {
                Channel channel=board.getChannelList().get(cid);
                channel.addPropertyChangeListener(this);
            }
            int count1=board.getGroupCount();
            for(int gid=0; gid<count1; gid++) {
                Group group=board.getGroupList().get(gid);
                group.addPropertyChangeListener(this);
            }
            int count2=board.getVgaCount();
            for(int vid=0; vid<count2; vid++) {
                Vga vga=board.getVgaList().get(vid);
                vga.addPropertyChangeListener(this);
            }
        }
        config.getAcquisitionModel().addPropertyChangeListener(this);
        LOG.info("Settings edit listener added");
    }
    
    /**
     * Mirrors add step for step with the same property names. Objects dropped from the
     * configuration between the two calls are not reached here and keep this listener.
     */
    public void remove() {
        Configuration config=this.controller.getModel().getConfiguration();
        config.removePropertyChangeListener(this);
        config.getTimeCorrelationsModel().removePropertyChangeListener(this);
        config.getVirtualChannelsModel().removePropertyChangeListener(this);
        int length=config.getBoardList().size();
        for(int bid=0; bid<length; bid++) {
            Board board=config.getBoardList().get(bid);
            board.removePropertyChangeListener("active", this); 
            board.removePropertyChangeListener("channelList", this);
            board.removePropertyChangeListener("energyMaxBits", this);
            board.removePropertyChangeListener("index", this);
            board.removePropertyChangeListener("label", this);
            board.removePropertyChangeListener("lvdsGroupList", this);
            board.removePropertyChangeListener("priority", this);
            board.removePropertyChangeListener("parameterSet", this);
            board.removePropertyChangeListener("traces", this);
            for(Parameter p:board.getParameters()) {
                board.removePropertyChangeListener(p.getId(), this);
            }
            int count=board.getChannelCount();
            for(int cid=0; cid<count; cid++) {
                Channel channel=board.getChannelList().get(cid);
                channel.removePropertyChangeListener(this);
            }
            int count1=board.getGroupCount();
            for(int gid=0; gid<count1; gid++) {
                Group group=board.getGroupList().get(gid);
                group.removePropertyChangeListener(this);
            }
            int count2=board.getVgaCount();
            for(int vid=0; vid<count2; vid++) {
                Vga vga=board.getVgaList().get(vid);
                vga.removePropertyChangeListener(this);
            }
        }
        config.getAcquisitionModel().removePropertyChangeListener(this);
        LOG.info("Settings edit listener removed");
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Every failure in the handling below, including the null-source check, is caught and
        // reported as an application error event. It is not thrown back into the model that fired
        // the event.
        try {
            LOG.info(evt.toString());
            Object sourceObj=evt.getSource();
            if(sourceObj==null) {
                throw new NullPointerException(I18n.getString(
                        "controller.configuration.error.source.null", 
                        "Event source is null"));
            }
            // For the acquisition model only "inputDataFile" leads to RECONNECTING and returns at
            // once. Every other acquisition property falls through to the ONLINE check at the end.
            if(sourceObj instanceof AcquisitionModel) {
                switch(evt.getPropertyName()) {
                    case "inputDataFile":
                        this.controller.getModel().getStateModel().
                                setCurrentState(ApplicationState.RECONNECTING);
                        return;
                    default:
                        break;
                }
            } else  if (sourceObj instanceof Board || sourceObj instanceof Channel ||
                        sourceObj instanceof Group || sourceObj instanceof Vga) {
                // Toggling "active" on a board, channel, group or VGA always moves the application
                // to DISCONNECTING and skips the commit path.
                if(evt.getPropertyName().compareTo("active")==0) {
                    this.controller.getModel().getStateModel().
                        setCurrentState(ApplicationState.DISCONNECTING);
                    return;
                }
                
                // The property name is looked up as a parameter id. Parameters flagged as monitor
                // or read-only are dropped, so values that are only reported do not trigger a
                // commit.
                ParameterDescriptor pd=this.controller.getModel().getConfiguration().getParameter(evt.getPropertyName());
                if(pd!=null && (pd.isMonitor() || pd.isReadOnly())) {
                    return;
                }
                // CorrelatedParametersController is given the event. When its call() returns
                // false, handling stops here and no commit is requested.
                CorrelatedParametersController cpc=new CorrelatedParametersController(this.controller, evt);
                if(!cpc.call()) {
                    return;
                }
            }
            // Only an ONLINE application is moved to COMMITTING. In any other state the edit stays
            // in the model. Events from the configuration itself, time correlations and virtual
            // channels arrive here directly.
            switch((ApplicationState)this.controller.getModel().
                getStateModel().getCurrentState()) {
                case ONLINE:
                    this.controller.getModel().getStateModel().
                        setCurrentState(ApplicationState.COMMITTING);
                    break;
                default:
                break;
            }
        } catch (Exception ex) {
            this.controller.getModel().getApplicationEventModel().addErrorEvent(ex);
        }
    }
    
}
