/*
 * Lets the user assign each active board a position in a synchronization chain and returns the
 * boards in that order. The order array holds board ids by position (index 0 is position 1), while
 * a one-row table shows one column per board in the original list order, each cell holding that
 * board's 1-based position. Typing a new position into a cell swaps that board with whichever
 * board held the position, so the array always stays a permutation of the ids. The table model
 * reads the array lazily, so it must be filled in init before any cell is read.
 */
package it.caen.compass.wizard.synchronization.view;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.GridBagUtility;
import it.caen.compass.view.utils.TableBuilder;
import it.caen.compass.wizard.StepPanel;

import java.awt.Font;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class OrderStepPanel extends StepPanel
{

   private final List<Board> boards;
   /**
    * Position-indexed board ids; initialised to the incoming list order.
    */
   private final String[] order;
   private final JTable table;
   private final JLabel jlTooltip;
   private final String picfile;

   public OrderStepPanel(List<Board> boards, String picfilename)
   {
      this.boards = boards;
      this.order = new String[boards.size()];
      this.jlTooltip = new JLabel();
      this.picfile = picfilename;
      table = createTable();
      init();
   }

   /**
    * Rebuilds the board list from the id order, e.g. order [C, B, A] yields the boards C, B, A.
    */
   public List<Board> getOrdered()
   {
      Board[] arr = new Board[boards.size()];
      for (int i = 0; i < arr.length; i++)
         arr[i] = getBoardById(order[i]);
      return Arrays.asList(arr);
   }

   private Board getBoardById(String id)
   {
      for (Board board : boards)
         if (Objects.equals(board.getId(), id))
            return board;
      // Thrown when no board has the id, including a null entry left in an unfilled order array.
      throw new IllegalArgumentException(id);
   }

   private Integer getIndexById(String id)
   {
      for (int i = 0; i < order.length; i++)
         if (Objects.equals(id, order[i]))
            return i;
      throw new IllegalArgumentException(id);
   }

   private void init()
   {
      Font defFont = jlTooltip.getFont().deriveFont(20f);

      if (LocaleController.fontName() != null)
         jlTooltip.setFont(new Font(LocaleController.fontName(), defFont.getStyle(), defFont.getSize()));
      else
         jlTooltip.setFont(defFont);

      jlTooltip.setHorizontalAlignment(SwingConstants.CENTER);
      jlTooltip.setHorizontalTextPosition(SwingConstants.CENTER);
      jlTooltip.setVerticalTextPosition(SwingConstants.TOP);
      jlTooltip.setText("<html><body>" + I18n.getString("wizard.synchronization.order.tooltip") + "</body></html>");
      if (picfile != null)
         jlTooltip.setIcon(getIcon(picfile));

      for (int i = 0; i < order.length; i++)
         order[i] = boards.get(i).getId();

      // The header is added as its own component because a JTable outside a scroll pane does not
      // show its header by itself.
      new GridBagUtility(this).fillHorizontal().maxColumns(1).horizontalWeight(1)
              .add(table.getTableHeader())
              .add(table)
              .add(jlTooltip).fillVertical().verticalFiller();
   }

   private JTable createTable()
   {
      return new TableBuilder(new JTable(new OrderTableModel()))
              .setDefaults()
              .setAlternateRowColor(Integer.class)
              .getTable();
   }

   private class OrderTableModel extends AbstractTableModel
   {

      @Override
      public int getRowCount()
      {
         return 1;
      }

      @Override
      public int getColumnCount()
      {
         return boards.size();
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex)
      {
         Board board = boards.get(columnIndex);
         return getIndexById(board.getId()) + 1;
      }

      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex)
      {
         // Works because getColumnClass returns Integer, so the editor delivers an Integer; a
         // position outside 1..board count is ignored without change.
         Integer to = (Integer) aValue - 1;
         if (to < 0 || to >= order.length)
            return;
         // find which board is moved, store it's current index
         Board moved = boards.get(columnIndex);
         // Example with boards A, B, C and order [A, B, C]: typing 3 under A gives to = 2, from =
         // 0, displaced = C, and the order becomes [C, B, A].
         Integer from = getIndexById(moved.getId());
         // swap contents of these two fields
         Board displaced = getBoardById(order[to]);
         order[to] = moved.getId();
         order[from] = displaced.getId();
         // refresh the single table row
         fireTableRowsUpdated(0, 0);
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
         return true;
      }

      @Override
      public Class<?> getColumnClass(int columnIndex)
      {
         return Integer.class;
      }

      @Override
      public String getColumnName(int column)
      {
         // Falls back to the id when the label is null or empty, so every column has a heading.
         Board board = boards.get(column);
         String label = board.getLabel();
         if (label == null || label.isEmpty())
            return board.getId();
         else
            return label;
      }

   }
}
