/*
 * Assembles the synchronization wizard from three steps added in order: a welcome disclaimer, the
 * board-order table and the start-mode choice. The disclaimer page and the pictures are chosen by
 * board family: all-Dig1 is tested first, then all-Dig2, and any other mix gets the mixed page,
 * which has no welcome picture. All steps work on the active boards of the current configuration.
 * Getters expose the order and start-mode steps so the chosen order and mode can be read after the
 * wizard runs.
 */
package it.caen.compass.wizard.synchronization.view;

import it.caen.compass.model.Board;
import it.caen.compass.wizard.ResourceLabelPictureStepPanel;
import it.caen.compass.wizard.WizardModel;
import it.caen.compass.wizard.WizardPanel;
import it.caen.compass.wizard.synchronization.model.SynchronizationWizardStep;

import java.util.List;

public class SynchronizationWizardPanel extends WizardPanel<SynchronizationWizardStep>
{

   private final ResourceLabelPictureStepPanel welcomeStepPanel;
   private final StartModeStepPanel startModeStepPanel;
   private final OrderStepPanel orderStepPanel;

   public SynchronizationWizardPanel(WizardModel model)
   {
      super(model);
      // One list is shared by the order step for both its columns and its returned order.
      List<Board> enabledBoards = model.getCompassModel().getConfiguration().getActiveBoardList();
      if (model.getCompassModel().getConfiguration().allDig1_activeBoards())
      {
         welcomeStepPanel = new ResourceLabelPictureStepPanel("synchronization/disclaimer_dig1.html", "dig1_clocksync.png");
         orderStepPanel = new OrderStepPanel(enabledBoards, "dig1_syncorder.png");
      } else if (model.getCompassModel().getConfiguration().allDig2_activeBoards())
      {
         welcomeStepPanel = new ResourceLabelPictureStepPanel("synchronization/disclaimer_dig2.html", "dig2_clocksync.png");
         orderStepPanel = new OrderStepPanel(enabledBoards, "dig2_syncorder.png");
      } else
      {
         welcomeStepPanel = new ResourceLabelPictureStepPanel("synchronization/disclaimer_dig1_dig2_mixed.html", null);
         orderStepPanel = new OrderStepPanel(enabledBoards, "dig1_dig2_mixed_syncorder.png");
      }
      // Built after the family branch because its choices come from the same configuration flags
      // rather than from the branch.
      startModeStepPanel = new StartModeStepPanel(model.getCompassModel());
      // The order of these calls sets the order in which the wizard shows the steps.
      addStepPanel(welcomeStepPanel);
      addStepPanel(orderStepPanel);
      addStepPanel(startModeStepPanel);
   }

   public OrderStepPanel getOrderStepPanel()
   {
      return orderStepPanel;
   }

   public StartModeStepPanel getStartModeStepPanel()
   {
      return startModeStepPanel;
   }
}
