/*
 * Builds a read-only table of the model's events, one row each with level, formatted time and
 * message, and a text area with the full details of the selected row. The events are copied into a
 * list once, at construction, so later model changes are not shown. The table's row index is used
 * directly as the index into that list.
 */
package it.caen.compass.view.events;

import it.caen.compass.model.I18n;
import it.caen.compass.model.events.ApplicationEvent;
import it.caen.compass.model.events.ApplicationEventModel;
import it.caen.compass.view.utils.TableBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * The system log: one row per event tracked by an {@link ApplicationEventModel}, and the
 * details (description, path, stack trace) of the selected event below.
 */
public class ApplicationEventPanel extends JPanel {

    public ApplicationEventPanel(ApplicationEventModel model) {
        super(new BorderLayout());
        // Row i of the table is events.get(i), because rows are added in this order and no sorter
        // is set.
        List<ApplicationEvent> events = new ArrayList<>(model.getEvents());
        DefaultTableModel tm = new DefaultTableModel(new Object[]{
            I18n.getString("view.application.event.column.level", "Level"),
            I18n.getString("view.application.event.column.time", "Time"),
            I18n.getString("view.application.event.column.message", "Message")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (ApplicationEvent event : events) {
            tm.addRow(new Object[]{event.getLevel(), I18n.getDate(event.getTimestamp()), event.getMessage()});
        }
        JTable table = new TableBuilder(new JTable(tm)).setDefaults().getTable();
        JTextArea jtaDetails = new JTextArea(8, 60);
        jtaDetails.setEditable(false);
        table.getSelectionModel().addListSelectionListener(e -> {
            int row = table.getSelectedRow();
            // A cleared selection gives row -1, which empties the details.
            jtaDetails.setText(row < 0 ? "" : describe(events.get(row)));
            // Moves the caret to the start so the details show from their first line.
            jtaDetails.setCaretPosition(0);
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(new JScrollPane(jtaDetails), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(800, 450));
    }

    /**
     * Builds the details text: the message, then the description and path when present, then the
     * stack trace.
     */
    private static String describe(ApplicationEvent event) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println(event.getMessage());
        if (event.getDescription() != null) {
            pw.println(event.getDescription());
        }
        if (event.getPath() != null) {
            pw.println(event.getPath());
        }
        if (event.getThrowable() != null) {
            event.getThrowable().printStackTrace(pw);
        }
        // Flushes the writer so all printed text is in the buffer before it is read.
        pw.flush();
        return sw.toString();
    }
}
