/*
 * Shows a directory-only chooser opened on the project folder and parented to the main frame. It
 * stops when the dialog is not approved or yields no path. No enabled states are set, so a state
 * change delivered through the base class disables the action.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.FileChooser;

import java.awt.event.ActionEvent;
import java.nio.file.Path;

import javax.swing.JFileChooser;

public class SelectInputFolderAction extends FrontendAction {
    
    public SelectInputFolderAction() {
        
        init();
    }
    
    public void call(ActionEvent e) {
        
        // open a file chooser dialog on the current project directory
        FileChooser sfc = new FileChooser();
        // getProjectFolder must return a non-null path here, since toFile is called on it
        // directly.
        sfc.setCurrentDirectory(getApp().getModel().getProjectFolder().toFile());
        sfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int result = sfc.showOpenDialog(getApp().getView().getMainFrame());

        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }

        Path selectedPath = sfc.getSelectedPath();

        // unlikely but possible
        if (selectedPath == null) {
            return;
        }
    }

    private void init() {

        setName(I18n.getString("view.actions.acquisition.selectinputfolder.name"));
    }
}
