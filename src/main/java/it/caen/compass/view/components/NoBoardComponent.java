/*
 * Panel shown when no board is present: a centred HTML message above two buttons bound to the
 * view's ADD_BOARD and SCAN actions. The disclaimer text depends on the dpp.server.launch system
 * property. updateLocale and updateFont can be re-run after language or font changes, but both
 * rely on init having filled the fields first.
 */
package it.caen.compass.view.components;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.I18n;
import it.caen.compass.view.ActionManager;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.GridBagUtility;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class NoBoardComponent extends JPanel {
    
    private final JLabel jl;
    private final JButton jbScan;
    private final JButton jbAdd;
    
    private final CompassView view;
    
    /**
     * Default fonts captured once in init; updateFont derives every replacement from their style
     * and size, so they must not be overwritten by later font changes.
     */
    private Font defFont;
    private Font defButtonFont;
    
    
    public NoBoardComponent(CompassView view) {
        this.view = view;
        jl = new JLabel();
        jbScan = new JButton();
        jbAdd = new JButton();
        
        init();
    }
    
    
    private void init() {
        // setAction makes each button take its text and enabled state from the shared action, so
        // the buttons follow the action's own state rules.
        jbScan.setAction(view.getActionManager().getAction(ActionManager.ActionKey.SCAN));
        jbAdd.setAction(view.getActionManager().getAction(ActionManager.ActionKey.ADD_BOARD));
        
        // The label default is four points larger than the panel font, and it is captured before
        // updateFont runs so the base never includes a custom font.
        defFont = getFont().deriveFont(getFont().getSize() + 4f);
        defButtonFont = jbScan.getFont();
        
        updateFont(LocaleController.fontName());
        updateLocale();
        
        jl.setHorizontalAlignment(SwingConstants.CENTER);
        
        new GridBagUtility(this)
            .padding(5)
            .maxColumns(2)
            .horizontalWeight(1.)
            .fillHorizontal()
            .anchorBottom()
            .addWithWidth(jl, 2)
            .fillNone()
            .anchorRight().horizontalWeight(.5).add(jbAdd)
            .anchorLeft().add(jbScan);
    }
    
    public void updateLocale() {
        String disclaimer;
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // an absent or other value selects the no-server disclaimer.
        if(Boolean.getBoolean("dpp.server.launch")) {
            disclaimer = I18n.getString("view.boardtabspanel.a4818.disclaimer");
        } else {
            disclaimer = I18n.getString("view.boardtabspanel.noserver.disclaimer");
        }
        // HTML lets the label centre both paragraphs and show the disclaimer at 90% size.
        jl.setText(
            "<html><body style=\"text-align:center\">"
                + "<p>" + I18n.getString("view.boardtabspanel.noboard") + "</p>"
                + "<br><p style=\"font-size:90%;\">" + disclaimer + "</p>"
                + "<br>"
            + "</body></html>");
    }
    
    /**
     * A null fontName restores the captured defaults; otherwise the named family keeps the default
     * style and size, e.g. a 12pt panel font gives a 16pt label in the new family.
     */
    public void updateFont(String fontName) {
        Font font;
        if(fontName != null) {
            font = new Font(fontName, defFont.getStyle(), defFont.getSize());
        } else {
            font = defFont;
        }
        jl.setFont(font);
        
        Font buttonFont;
        if(fontName != null) {
            buttonFont = new Font(fontName, defButtonFont.getStyle(), defButtonFont.getSize());
        } else {
            buttonFont = defButtonFont;
        }
        jbAdd.setFont(buttonFont);
        jbScan.setFont(buttonFont);
    }
    
    
}
