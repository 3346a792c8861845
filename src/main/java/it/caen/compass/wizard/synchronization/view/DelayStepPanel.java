/*
 * Collects one non-negative whole-number delay in nanoseconds as a wizard step, showing an input
 * field, a fixed "ns" unit label and an illustrated explanation below them. The field's formatter
 * rejects keystrokes that would not parse as an integer of at least zero, so getDelay can read the
 * raw text directly. The constructor builds the field first and then lays out the three
 * components, which share one 24-point font size.
 */
package it.caen.compass.wizard.synchronization.view;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.GridBagUtility;
import it.caen.compass.wizard.StepPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

public class DelayStepPanel extends StepPanel
{

   private final JFormattedTextField jftDelay;
   private final JLabel jlUdm = new JLabel();
   private final JLabel jlTooltip = new JLabel();

   public DelayStepPanel()
   {
      jftDelay = createDelayTextField();
      init();
   }

   /**
    * Parses the shown text rather than the formatter's value. This works because grouping and
    * fraction digits are disabled, so the text is a bare digit string such as "120", which becomes
    * 120.0.
    */
   public double getDelay()
   {
      return Double.parseDouble(jftDelay.getText());
   }

   @Override
   public Dimension getPreferredSize()
   {
      return new Dimension(700, 475);
   }

   private void init()
   {
      // Both labels take 24 points; the explanation keeps that size and style even when the locale
      // supplies its own font family.
      Font font = getFont().deriveFont(24f);
      jlUdm.setText("ns");
      jlUdm.setFont(font);

      // The HTML wrapper lets the "<br/>" in the default text render as a line break and lets long
      // text wrap inside the label.
      jlTooltip.setText(createTooltip());
      if (LocaleController.fontName() != null)
         jlTooltip.setFont(new Font(LocaleController.fontName(), font.getStyle(), font.getSize()));
      else
         jlTooltip.setFont(font);
      // Icon below, text above, both centred, so the explanation reads as a caption over the
      // picture.
      jlTooltip.setIcon(getIcon("startdelay.png"));
      jlTooltip.setVerticalTextPosition(SwingConstants.TOP);
      jlTooltip.setHorizontalTextPosition(SwingConstants.CENTER);
      jlTooltip.setHorizontalAlignment(SwingConstants.CENTER);

      // The field takes the spare horizontal width next to the unit label; the explanation then
      // spans the row beneath and absorbs the remaining vertical space.
      new GridBagUtility(this).insets(5).fillHorizontal()
              .maxColumns(2)
              .addWithWeight(jftDelay, 1)
              .add(jlUdm).width(2)
              .add(jlTooltip).fillVertical().verticalFiller();
   }

   private JFormattedTextField createDelayTextField()
   {
      NumberFormat format = NumberFormat.getNumberInstance();
      format.setGroupingUsed(false);
      format.setMaximumFractionDigits(0);
      format.setParseIntegerOnly(true);
      NumberFormatter formatter = new NumberFormatter(format);
      // A minimum of 0 combined with setAllowsInvalid(false) means an edit that would give a
      // negative or non-integer value is refused as it is typed.
      formatter.setMinimum(0);
      formatter.setOverwriteMode(true);
      formatter.setAllowsInvalid(false);
      JFormattedTextField textfield = new JFormattedTextField(formatter);
      // Starts at "0" so getDelay has a parsable value before the user types anything.
      textfield.setText("0");
      return textfield;
   }

   private String createTooltip()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("<html><body>")
              .append(I18n.getString("wizard.synchronization.view.step.delay.tooltip", "This delay is applied to every run/start/stop event to compensate for trigger propagation.<br/>Every board will be delayed by (totalBoardCount-boardOrder)*delay ns"))
              .append("</body></html>");
      return sb.toString();
   }
}
