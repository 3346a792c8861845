/*
 * Shows a single HTML label page whose title and text are looked up by step name. The page is
 * refilled when the panel is built and again on every step change reported by the base panel.
 */
package it.caen.compass.wizard.dcoffsetcalibration;

import it.caen.compass.model.I18n;
import it.caen.compass.wizard.LabelStepPanel;
import it.caen.compass.wizard.Step;
import it.caen.compass.wizard.WizardModel;
import it.caen.compass.wizard.WizardPanel;

public class DcOffsetCalibrationWizardPanel extends WizardPanel<DcOffsetCalibrationWizardStep> {

    private final LabelStepPanel labelPage = new LabelStepPanel();

    public DcOffsetCalibrationWizardPanel( WizardModel<DcOffsetCalibrationWizardStep> model ) {
        super(model);
        init();
    }

    private void init() {
        add( labelPage );
        setPageText( (DcOffsetCalibrationWizardStep) getModel().getCurrentStep() );
    }

    @Override
    protected void onStepChange(Step step) {
        setPageText((DcOffsetCalibrationWizardStep)step);
    }

    /**
     * Keys follow wizard.dcoffset.<STEP>.title and .text, so SUCCESS reads
     * wizard.dcoffset.SUCCESS.title. On WELCOME, allDig1 is checked first and gives the plain
     * text, while allDig2 gives the notneeded text. A mix joins the notneeded, onlydig1 and plain
     * texts with <br> breaks.
     */
    private void setPageText(DcOffsetCalibrationWizardStep step) {

        final String title, text;

        switch(step) {
            case WELCOME:
                title = I18n.getString( "wizard.dcoffset." + DcOffsetCalibrationWizardStep.WELCOME.name() + ".title" );
                if(getModel().getCompassModel().getConfiguration().allDig1_activeBoards())
                    text = I18n.getString( "wizard.dcoffset." + DcOffsetCalibrationWizardStep.WELCOME.name() + ".text" );
                else if(getModel().getCompassModel().getConfiguration().allDig2_activeBoards())
                    text = I18n.getString( "wizard.dcoffset." + DcOffsetCalibrationWizardStep.WELCOME.name() + ".text.notneeded" );
                else {
                    text = I18n.getString( "wizard.dcoffset." + DcOffsetCalibrationWizardStep.WELCOME.name() + ".text.notneeded" )
                           + "<br>" + I18n.getString( "wizard.dcoffset." + DcOffsetCalibrationWizardStep.WELCOME.name() + ".text.onlydig1" )
                           + "<br>" + I18n.getString( "wizard.dcoffset." + DcOffsetCalibrationWizardStep.WELCOME.name() + ".text" );
                }
                break;
            default:
                // Other steps read the model's current step rather than the step argument, so both
                // must agree when this runs.
                title = I18n.getString( "wizard.dcoffset." + ((DcOffsetCalibrationWizardStep) getModel().getCurrentStep()).name() + ".title" );
                text  = I18n.getString( "wizard.dcoffset." + ((DcOffsetCalibrationWizardStep) getModel().getCurrentStep()).name() + ".text" );
        }

        // Title and text go into the HTML unescaped, so localized strings may carry markup such as
        // the <br> joins above.
        labelPage.setText(
            "<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
    }
}
