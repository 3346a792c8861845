/*
 * A wizard step panel where the user picks a coincidence mode, a reference channel, a reference
 * board and a coincidence window in microseconds. The mode and window start from the view model's
 * configuration. The constructor builds the widgets and init fills them: localized labels, every
 * mode, channels and boards of active boards only, and the window text. Listeners then keep the
 * private fields in step with the widgets, and the getters expose those fields. updateStatus
 * enables only the controls the chosen mode uses, and reference selections become marshaller
 * identifiers, or null when the placeholder is chosen.
 */
package it.caen.compass.wizard.synchronization.view;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.controller.filters.ReferenceBoardMarshaller;
import it.caen.compass.controller.filters.ReferenceChannelMarshaller;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.I18n;
import it.caen.compass.model.filters.CoincidenceMode;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.GridBagUtility;
import it.caen.compass.wizard.StepPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TimeCorrelationsStepPanel extends StepPanel
{

   /**
    * Placeholder texts set by updateResources; each becomes the first combo item and is compared
    * with the selected label to map that choice to null.
    */
   public String selectAReferenceChannel;
   public String selectAReferenceBoard;
   private final JLabel jlCoincidenceMode;
   private final JLabel jlReferenceChannel;
   private final JLabel jlReferenceBoard;
   private final JLabel jlCoincicendeWindow;
   private final JTextField jtCoincidenceWindow;
   private final JComboBox jcbCoincidenceMode;
   private final JComboBox jcbReferenceChannel;
   private final JComboBox jcbReferenceBoard;
   private final CompassView view;
   /**
    * Stays null until an item in the channel combo box is chosen, because init does not preselect
    * a channel from the configuration; referenceBoard behaves the same way.
    */
   private String referenceChannel;
   private String referenceBoard;
   private CoincidenceMode coincidenceMode;
   /**
    * Holds the last window text that parsed as a double, so a bad entry never overwrites it.
    */
   private double coincidenceWindow;

   public TimeCorrelationsStepPanel(CompassView view)
   {
      this.view = view;
      jlCoincidenceMode = new JLabel();
      jlReferenceChannel = new JLabel();
      jlReferenceBoard = new JLabel();
      jlCoincicendeWindow = new JLabel();
      jtCoincidenceWindow = new JTextField();
      jcbCoincidenceMode = new JComboBox<>();
      jcbReferenceChannel = new JComboBox<>();
      jcbReferenceBoard = new JComboBox<>();
      // init reads every widget field, so it must run after all of them are assigned.
      init();
   }

   public String getReferenceChannel()
   {
      return referenceChannel;
   }

   public String getReferenceBoard()
   {
      return referenceBoard;
   }

   public CoincidenceMode getCoincidenceMode()
   {
      return coincidenceMode;
   }

   public double getCoincidenceWindow()
   {
      return coincidenceWindow;
   }

   private void init()
   {
      // Runs first because initChannelList and initBoardList add the placeholder strings it sets;
      // called later, the first combo item would be null.
      updateResources();
      // Labels, field and combos share one font four points larger than the panel's; if
      // LocaleController names a font family, that family is used with the same style and size.
      Font font = getFont().deriveFont(getFont().getSize() + 4.f);

      if (LocaleController.fontName() != null)
         font
                 = new Font(LocaleController.fontName(),
                         font.getStyle(), font.getSize());

      jlCoincicendeWindow.setFont(font);
      jlCoincidenceMode.setFont(font);
      jlReferenceChannel.setFont(font);
      jlReferenceBoard.setFont(font);
      jtCoincidenceWindow.setFont(font);
      jcbReferenceChannel.setFont(font);
      jcbReferenceBoard.setFont(font);
      jcbCoincidenceMode.setFont(font);

      Configuration configuration
              = view.getModel().
              getConfiguration();

      // Fills the mode list and sets the coincidenceMode field that updateStatus switches on, so
      // it has to precede the updateStatus call below.
      initCoincidenceModeComboBox(configuration.
              getTimeCorrelationsModel().
              getCoincidenceMode());

      initChannelList(configuration.
              getBoardList());

      initBoardList(configuration.
              getBoardList());

      initCoincidenceWindow(configuration.
              getTimeCorrelationsModel().
              getCoincidenceWindow());

      addComponents();
      updateStatus();

      // Listeners are attached only after the combos are filled, so the action events fired by
      // addItem and setSelectedItem during setup do not reach them.
      jcbCoincidenceMode.addActionListener((ActionEvent ev) ->
      {
         coincidenceMode = (CoincidenceMode) jcbCoincidenceMode.getSelectedItem();
         updateStatus();
      });

      // Pressing Enter and leaving the field both commit the typed window, so a value is read even
      // if the user never presses Enter.
      jtCoincidenceWindow.addActionListener((ActionEvent e) ->
      {
         readCoincidenceWindow();
      });

      jtCoincidenceWindow.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusLost(FocusEvent e)
         {
            readCoincidenceWindow();
         }
      });

      // Turns the shown label back into a channel identifier with a marshaller built from the
      // current board list; a null selection or the placeholder clears referenceChannel instead.
      jcbReferenceChannel.addActionListener((ActionEvent evt) ->
      {
         Object selectedItem = jcbReferenceChannel.getSelectedItem();
         String label = selectedItem == null ? null : selectedItem.toString();
         if (label == null || Objects.equals(label, selectAReferenceChannel))
         {
            referenceChannel = null;
         } else
         {
            ReferenceChannelMarshaller rcm
                    = new ReferenceChannelMarshaller(view.getModel().
                            getConfiguration().
                            getBoardList());
            referenceChannel = rcm.identifierFromLabel(label);
         }
      });

      jcbReferenceBoard.addActionListener((ActionEvent evt) ->
      {
         Object selectedItem = jcbReferenceBoard.getSelectedItem();
         String label = selectedItem == null ? null : selectedItem.toString();
         if (label == null || Objects.equals(label, selectAReferenceBoard))
         {
            referenceBoard = null;
         } else
         {
            ReferenceBoardMarshaller rbm
                    = new ReferenceBoardMarshaller(view.getModel().
                            getConfiguration().
                            getBoardList());
            referenceBoard = rbm.identifierFromLabel(label);
         }
      });
   }

   private void addComponents()
   {
      // Lays out the mode row and the reference and window row, then a separator.
      GridBagUtility u = new GridBagUtility(this);

      u = u.fillHorizontal().verticalWeight(0).anchorLeft()
              .insets(5).horizontalPadding(5);

      u = u.maxColumns(4);

      u = u.width(1).add(jlCoincidenceMode)
              .addWithWeight(jcbCoincidenceMode, 1d)
              .width(2).horizontalFiller();

      u = u.width(1).add(jlReferenceChannel)
              .addWithWeight(jcbReferenceChannel, 1d)
              .add(jlReferenceBoard)
              .addWithWeight(jcbReferenceBoard, 1d)
              .add(jlCoincicendeWindow)
              .addWithWeight(jtCoincidenceWindow, 1d)
              .width(2).horizontalFiller();

      // The separator spans four columns, and the empty component takes both weights to absorb
      // leftover space, which keeps the rows at the top of the panel.
      u = u.width(4).add(new JSeparator(SwingConstants.HORIZONTAL))
              .fillBoth()
              .addWithWeight(new JComponent()
              {
              }, 1, 1);
   }

   private void updateResources()
   {
      selectAReferenceChannel = I18n.getString("wizard.synchronization.view.step.no_referencechannel");
      selectAReferenceBoard = I18n.getString("wizard.synchronization.view.step.no_referenceboard");
      jlCoincidenceMode.setText(I18n.getString("view.softwarefilters.correlation.label"));
      jlReferenceChannel.setText(I18n.getString("view.softwarefilters.referencechannel.label"));
      jlReferenceBoard.setText(I18n.getString("view.softwarefilters.referenceboard.label"));
      // The window is entered in microseconds, so the unit is appended to the localized label.
      jlCoincicendeWindow.setText(I18n.getString("view.softwarefilters.window.label") + "(µs)");
   }

   private void initCoincidenceModeComboBox(CoincidenceMode current)
   {
      for (CoincidenceMode mode : CoincidenceMode.values())
         jcbCoincidenceMode.addItem(mode);

      // The field is set directly because no listener exists yet to copy the selection.
      coincidenceMode = current;
      jcbCoincidenceMode.setSelectedItem(current);
   }

   private void initChannelList(List<Board> boardList)
   {
      // The placeholder is added even when there are no boards, so the combo is never empty and
      // its initial selection maps to null.
      jcbReferenceChannel.addItem(selectAReferenceChannel);
      if (boardList == null || boardList.isEmpty())
         return;

      ReferenceChannelMarshaller rcm = new ReferenceChannelMarshaller(boardList);

      int boardCount = boardList.size();
      for (int bid = 0; bid < boardCount; bid++)
      {
         Board b = boardList.get(bid);

         // Only active boards contribute; for example, an inactive board followed by an active one
         // with 4 channels gives 5 items: the placeholder plus 4 marshalled channel labels.
         if (!b.isActive())
            continue;
         List<Channel> channels = b.getChannelList();
         if (channels == null || channels.isEmpty())
            continue;

         int channelCount = channels.size();
         for (int cid = 0; cid < channelCount; cid++)
            jcbReferenceChannel.addItem(rcm.marshall(channels.get(cid)));
      }
   }

   private void initBoardList(List<Board> boardList)
   {
      // Same pattern as the channel list: placeholder first, then one marshalled label per active
      // board.
      jcbReferenceBoard.addItem(selectAReferenceBoard);
      if (boardList == null || boardList.isEmpty())
         return;

      ReferenceBoardMarshaller rbm = new ReferenceBoardMarshaller(boardList);
      int boardCount = boardList.size();
      for (int bid = 0; bid < boardCount; bid++)
      {
         Board b = boardList.get(bid);
         if (!b.isActive())
            continue;
         jcbReferenceBoard.addItem(rbm.marshall(b));
      }
   }

   private void initCoincidenceWindow(Double value)
   {
      // A missing configured window becomes 0 in both the field and the text, so the two start out
      // matching.
      if (value == null)
      {
         coincidenceWindow = 0d;
         jtCoincidenceWindow.setText("0");
      } else
      {
         coincidenceWindow = value;
         jtCoincidenceWindow.setText(Double.toString(value));
      }
   }

   private void readCoincidenceWindow()
   {
      try
      {
         coincidenceWindow = Double.parseDouble(jtCoincidenceWindow.getText());
      } catch (NumberFormatException ex)
      {
         // On a parse failure the text is reset to the last good value; if the field holds 0.5 and
         // the user types "abc", the text goes back to "0.5".
         jtCoincidenceWindow.setText(Double.toString(coincidenceWindow));
      }
   }

   private void updateStatus()
   {
      // ONE2ALL and ONEVETOALL use a reference channel and ONEBRDVETO a reference board, COUPLES
      // uses only the window, and any other mode disables all three. Disabling keeps existing
      // selections and field values unchanged.
      switch (coincidenceMode)
      {
         case ONE2ALL:
         case ONEVETOALL:
            jcbReferenceChannel.setEnabled(true);
            jcbReferenceBoard.setEnabled(false);
            jtCoincidenceWindow.setEnabled(true);
            break;
         case COUPLES:
            jcbReferenceChannel.setEnabled(false);
            jcbReferenceBoard.setEnabled(false);
            jtCoincidenceWindow.setEnabled(true);
            break;
         case ONEBRDVETO:
            jcbReferenceChannel.setEnabled(false);
            jcbReferenceBoard.setEnabled(true);
            jtCoincidenceWindow.setEnabled(true);
            break;
         default:
            jcbReferenceChannel.setEnabled(false);
            jcbReferenceBoard.setEnabled(false);
            jtCoincidenceWindow.setEnabled(false);
            break;
      }

   }
}
