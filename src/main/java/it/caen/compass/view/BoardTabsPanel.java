package it.caen.compass.view;

import it.caen.compass.model.Board;
import it.caen.compass.model.ModelPropertyListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BoardTabsPanel extends JPanel {
    private static final Logger LOG = Logger.getLogger(BoardTabsPanel.class.getName());

    private List<Board> boards;
    private final JTabbedPane tabs;
    private final BoardComponentFactory factory;
    private final Map<String, Component> componentMap = new HashMap<>();
    private final List<ModelPropertyListener> listeners = new ArrayList<>();

    public BoardTabsPanel(BoardComponentFactory factory) {
        super(new BorderLayout());
        this.factory = factory;
        tabs = new JTabbedPane();
        init();
    }

    protected BoardComponentFactory getFactory() {
        return factory;
    }

    public List<Board> getBoards() {
        return boards;
    }

    public void setBoards(List<Board> boards) {
        List<Board> old = getBoards();
        // Cambia
        this.boards = boards;
        // Gestione evento esterno
        onBoardListChange(old,boards);
    }


    protected void onBoardListChange(List<Board> old, List<Board> boards) {
        // Se old e boards sono egualmente null non è accaduto nulla...
        if (old == null && boards == null) {
            return;
        }
        // Particolare... Se old e boards non sono null ed uguali allora non è successo nulla
        if ( (old != null) && old.equals(boards) ) {
            return;
        }
        // Rimuovi i listener dalla lista
        if (old != null && !old.isEmpty()) {
            for(Board b : old) {
                removeListeners(b);
            }
        }
        // Aggiorna l'interfaccia utente
        updateBoardPanels();
        // Aggiungi i listener alla nuova lista di board
        if (boards != null && !boards.isEmpty()) {
            for(Board b : boards) {
                addListeners(b);
            }
        }
    }

    /**
     * Aggiorna l'insieme di pannelli visualizzati in funzione delle schede
     */
    protected void updateBoardPanels() {
        removeAll();
        tabs.removeAll();
        if (boards == null || boards.isEmpty()) {
            return;
        }
        add(tabs,BorderLayout.CENTER);
        BoardComponentFactory f = getFactory();
        int boardCount = boards.size();
        for(int i=0;i<boardCount; i++) {
            Board board = boards.get(i);
            Component bfp = f.create(board);
            componentMap.put(board.getId(),bfp);
            tabs.add(bfp);
            // Attribuisci il controller alla tab
            createBoardTab( board, tabs.indexOfComponent(bfp) );
        }
    }

    /**
     * Aggiunge i listener
     */
    protected void addListeners(Board board) {
        listeners.forEach((l) -> {
            l.add();
        });
        LOG.log(Level.FINE, "Filter configuration update listener has been added to board {0}", board);
    }

    /**
     * Rimuove i listener
     */
    protected void removeListeners(Board board) {
        listeners.forEach((l) -> {
            l.remove();
        });
        listeners.clear();
        LOG.log(Level.FINE, "Filter configuration update listener has been removed from board {0}", board);
    }

    /**
     * Crea il controller relativo alla tab...
     * Permette di tenere aggiornate icone e titolo delle tab...
     */
    private void createBoardTab(Board board, int index) {
        listeners.add( new BoardTabController(board,tabs,index) );
    }

    /**
     * Inizializzazione del pannelo...
     */
    private void init() {
        setBorder(null);
    }

}
