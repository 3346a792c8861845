/*
 * Fills the start-mode choice list with only the modes that fit the families of the active boards.
 * A mode marked as a Dig1, Dig2 or mixed mode is offered only when the configuration reports that
 * family condition; a mode with none of these marks is always offered. Each offered mode's string
 * form serves as the shared key for its item, tooltip and icon.
 */
package it.caen.compass.wizard.synchronization.view;

import it.caen.compass.model.CompassModel;
import it.caen.compass.wizard.ComboBoxStepPanel;
import it.caen.compass.wizard.synchronization.model.StartMode;

public class StartModeStepPanel extends ComboBoxStepPanel<StartMode>
{

   public StartModeStepPanel(CompassModel cm)
   {
      super(cm);
   }

   @Override
   protected void initValues()
   {
      // initialize necessary flags
      Boolean allDig1 = getCompassModel().getConfiguration().allDig1_activeBoards();
      Boolean allDig2 = getCompassModel().getConfiguration().allDig2_activeBoards();
      Boolean mixedFamilies = getCompassModel().getConfiguration().mixedDig1Dig2_activeBoards();

      for (StartMode sm : StartMode.values())
      {
         // Each term reads "the condition holds, or the mode does not need it", so one mode can be
         // dropped by any of the three tests.
         if ((allDig2 || !sm.isDig2Mode()) && (allDig1 || !sm.isDig1Mode()) && (mixedFamilies || !sm.isMixedMode()))
         {
            String key = sm.toString();
            addItem(key, sm);
            addTooltip(key, sm.getTooltip());
            addIcon(key, sm.getPicture());
         }
      }
   }
}
