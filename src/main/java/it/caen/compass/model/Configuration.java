/*
 * Holds the board list, the parameter descriptor catalogue, a free-writes file path and several
 * sub-models. Setters that replace the boards, descriptors or path notify listeners through
 * AbstractModel property changes. Boards are found by id or label, or by their position in an
 * order sorted by priority rather than by list order. saveToMemento captures the path,
 * descriptors, boards and the acquisition, time correlation and virtual channels sub-models into a
 * ConfigurationMemento. restoreFromMemento builds fresh Board objects and replays those sub-model
 * states, and reset is a restore that keeps only the descriptors.
 */
package it.caen.compass.model;

import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.model.parameters.ParameterDescriptor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class Configuration extends AbstractModel
{

    /**
     * Property names passed to firePropertyChange by the setters below; listeners match on these
     * strings.
     */
    public static final String PROP_PARAMETERDESCRIPTORS = "parameterDescriptors";

    public static final String PROP_BOARDLIST = "boardList";

    public static final String PROP_FREEWRITESFILEPATH = "freeWritesFilePath";
    
    public static final String PROP_PARAMETERCATEGORYLIST = "parameterCategoryList";

    /**
     * Null until setParameterDescriptors runs. getParameterNames, getParameter and
     * getParametersByCategory iterate it directly, so it must be set before they are called, while
     * saveToMemento accepts null.
     */
    private List<ParameterDescriptor> parameterDescriptors;

    /**
     * Starts empty but setBoardList can replace it with null; the lookup and count methods check
     * for null, whereas isHVon and getActiveBoardList need it non-null.
     */
    private List<Board> boardList = new ArrayList<>();

    /**
     * Sub-models are final and created with the configuration; restoreFromMemento updates the
     * acquisition, time correlation and virtual channels models in place rather than replacing
     * them.
     */
    private final AcquisitionModel acquisitionModel = new AcquisitionModel();

    private final TimeCorrelationsModel timeCorrelationsModel = new TimeCorrelationsModel();

    private final VirtualChannelsModel virtualChannelsModel = new VirtualChannelsModel();

    /**
     * Both receive this configuration at construction; neither is written to or read from
     * mementos, and neither is compared in equals.
     */
    private final VirtualChannelModel virtualChannelModel = new VirtualChannelModel(this);

    private final EventGroupModel eventGroupModel = new EventGroupModel(this);

    /**
     * Only stored and returned here: saveToMemento and restoreFromMemento do not touch it, but it
     * does take part in equals and hashCode.
     */
    private ConfigurationMemento lastCommittedConfiguration;

    /**
     * Saved in mementos as an absolute path string and turned back into a Path with Paths.get, so
     * a relative path comes back absolute after a save and restore.
     */
    private Path freeWritesFilePath;

    public Path getFreeWritesFilePath()
    {
        return freeWritesFilePath;
    }

    public void setFreeWritesFilePath(Path freeWritesFilePath)
    {
        final Path old = this.getFreeWritesFilePath();
        this.freeWritesFilePath = freeWritesFilePath;
        this.firePropertyChange(PROP_FREEWRITESFILEPATH, old, freeWritesFilePath);
    }

    /**
     * Returns the board's position in a priority-sorted copy, not in boardList, which stays
     * unchanged. Null entries sort first, and because Collections.sort is stable, equal priorities
     * keep their list order. Example: list priorities [5, 1, 3] sort to [1, 3, 5], so the first
     * board in the list gets index 2. A board that is absent gives -1; indexOf matches using
     * Board.equals.
     */
    public int getIndex(Board board)
    {
        if (boardList == null || boardList.isEmpty())
        {
            return -1;
        }

        List<Board> sorted = new ArrayList<>(boardList);
        Collections.sort(sorted, (o1, o2) ->
        {
            if (o1 == null && o2 == null)
            {
                return 0;
            }
            if (o1 == null)
            {
                return -1;
            }
            if (o2 == null)
            {
                return 1;
            }

            // Math.signum reduces the priority difference to -1, 0 or 1 before the int cast.
            return (int) Math.signum(o1.getPriority() - o2.getPriority());
        });

        return sorted.indexOf(board);
    }

    /**
     * Inverse of getIndex: it sorts a copy with the same comparator and returns the element at
     * that position, so getBoard(getIndex(b)) yields a board equal to b. Returns null when there
     * are no boards; an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public Board getBoard(int index)
    {
        if (boardList == null || boardList.isEmpty())
        {
            return null;
        }

        List<Board> sorted = new ArrayList<>(boardList);
        Collections.sort(sorted, (o1, o2) ->
        {
            if (o1 == null && o2 == null)
            {
                return 0;
            }
            if (o1 == null)
            {
                return -1;
            }
            if (o2 == null)
            {
                return 1;
            }

            return (int) Math.signum(o1.getPriority() - o2.getPriority());
        });

        return sorted.get(index);
    }

    /**
     * Scans in list order and returns the first match; a null bid matches a board whose id is
     * null.
     */
    public Board getBoardById(String bid)
    {
        final List<Board> list = getBoardList();
        if (list == null)
        {
            return null;
        }
        for (Board b : list)
        {
            if (Objects.equals(b.getId(), bid))
            {
                return b;
            }
        }
        return null;
    }

    /**
     * Each board is tested on both its label and its id, so the earliest board where either
     * matches wins. Example: searching "B1" returns an earlier board whose id is "B1" before a
     * later board labelled "B1".
     */
    public Board getBoardByLabel(String label)
    {
        final List<Board> list = getBoardList();
        if (list == null)
        {
            return null;
        }
        for (Board b : list)
        {
            if (Objects.equals(b.getLabel(), label) || Objects.equals(b.getId(), label))
            {
                return b;
            }
        }
        return null;
    }

    public ConfigurationMemento getLastCommittedConfiguration()
    {
        return lastCommittedConfiguration;
    }

    public void setLastCommittedConfiguration(ConfigurationMemento lastCommittedConfiguration)
    {
        this.lastCommittedConfiguration = lastCommittedConfiguration;
    }

    public AcquisitionModel getAcquisitionModel()
    {
        return acquisitionModel;
    }

    public TimeCorrelationsModel getTimeCorrelationsModel()
    {
        return timeCorrelationsModel;
    }

    public VirtualChannelsModel getVirtualChannelsModel()
    {
        return virtualChannelsModel;
    }

    public VirtualChannelModel getVirtualChannelModel()
    {
        return virtualChannelModel;
    }

    public EventGroupModel getEventGroupModel()
    {
        return eventGroupModel;
    }

    public List<Board> getBoardList()
    {
        return boardList;
    }

    public void setBoardList(List<Board> boardList)
    {
        final List<Board> oldBoardList = this.boardList;
        this.boardList = boardList;
        firePropertyChange(PROP_BOARDLIST, oldBoardList, boardList);
    }

    public List<ParameterDescriptor> getParameterDescriptors()
    {
        return parameterDescriptors;
    }

    public void setParameterDescriptors(List<ParameterDescriptor> parameterList)
    {
        final List<ParameterDescriptor> oldParameterList = this.parameterDescriptors;
        this.parameterDescriptors = parameterList;
        firePropertyChange(PROP_PARAMETERDESCRIPTORS, oldParameterList, parameterList);
    }

    /**
     * Duplicate descriptor ids collapse into one entry, and the set's iteration order is HashSet
     * order, not descriptor order.
     */
    public Set<String> getParameterNames()
    {
        Set<String> names = new HashSet<>();
        final List<ParameterDescriptor> params = getParameterDescriptors();
        for (ParameterDescriptor param : params)
        {
            names.add(param.getId());
        }
        return names;
    }

    /**
     * Returns the first descriptor in list order with a matching id, or null.
     */
    public ParameterDescriptor getParameter(String parameterId)
    {
        final List<ParameterDescriptor> params = getParameterDescriptors();
        for (ParameterDescriptor param : params)
        {
            if (Objects.equals(parameterId, param.getId()))
            {
                return param;
            }
        }
        return null;
    }
    
    /**
     * Returns a new list in descriptor order; a null category selects descriptors whose category
     * is null.
     */
    public List<ParameterDescriptor> getParametersByCategory(ParameterCategory cat)
    {
        final List<ParameterDescriptor> list = new ArrayList<>();
        final List<ParameterDescriptor> params = getParameterDescriptors();
        for (ParameterDescriptor param : params)
        {
            if (Objects.equals(cat, param.getCategory()))
            {
                list.add(param);
            }
        }
        return list;
    }

    /**
     * The current descriptors survive, the board list becomes empty and every other field takes
     * what a new ConfigurationMemento holds. Descriptors must be non-null, because
     * restoreFromMemento copies them with new ArrayList.
     */
    public void reset()
    {
        ConfigurationMemento memento = new ConfigurationMemento();
        memento.setParameterDescriptors(this.parameterDescriptors);
        restoreFromMemento(memento);
    }

    /**
     * Builds a detached snapshot: the descriptors are copied into an unmodifiable list, and each
     * board contributes its own BoardMemento.
     */
    public ConfigurationMemento saveToMemento()
    {
        ConfigurationMemento memento = new ConfigurationMemento();
        
        memento.setFreeWritesFilePath(this.freeWritesFilePath == null? null: this.freeWritesFilePath.toAbsolutePath().toString());

        memento.setTimeCorrelationsMemento(this.timeCorrelationsModel.saveToMemento());
        memento.setVirtualChannelsMemento(this.virtualChannelsModel.saveToMemento());

        final List<ParameterDescriptor> parameters;
        if (parameterDescriptors == null)
        {
            // A null descriptor list is stored as the shared immutable empty list, so
            // restoreFromMemento can copy it without a null check.
            parameters = Collections.EMPTY_LIST;
        }
        else
        {
            parameters = Collections.unmodifiableList(new ArrayList<>(parameterDescriptors));
        }

        List<Board> boards = getBoardList();
        // With no boards the memento's board list stays unset; restoreFromMemento treats null and
        // empty alike and produces an empty board list.
        if (boards != null && !boards.isEmpty())
        {
            final List<BoardMemento> boardMementos = new ArrayList<>();
            boards.stream().forEach(b ->
            {
                boardMementos.add(b.saveToMemento());
            });
            memento.setBoards(Collections.unmodifiableList(boardMementos));
        }

        memento.setParameterDescriptors(parameters);
        memento.setAcquisitionMemento(this.getAcquisitionModel().saveToMemento());

        return memento;
    }

    /**
     * Replaces the path, descriptors and boards through their setters so each one fires a change,
     * then restores three sub-models in place. Boards are new instances built from the mementos,
     * so previously held Board objects are no longer in the list.
     */
    public void restoreFromMemento(ConfigurationMemento memento)
    {
        setFreeWritesFilePath(memento.getFreeWritesFilePath() == null? null: Paths.get(memento.getFreeWritesFilePath()));
        
        // The unmodifiable copy stops callers of getParameterDescriptors from changing the
        // restored catalogue; a null list in the memento makes the ArrayList copy throw
        // NullPointerException.
        final List<ParameterDescriptor> parameters = Collections.unmodifiableList(new ArrayList<>(memento.getParameterDescriptors()));
        setParameterDescriptors(parameters);

        final List<Board> boards = new ArrayList<>();
        final List<BoardMemento> boardMementos = memento.getBoards();
        if (boardMementos != null && !boardMementos.isEmpty())
        {
            boardMementos.stream().map(boardMemento ->
            {
                final Board b = new Board();
                b.restoreFromMemento(boardMemento);
                return b;
            }).forEach(b -> boards.add(b));
        }
        // PROP_BOARDLIST fires before the sub-models below are restored, so listeners reacting to
        // it still see the previous acquisition, time correlation and virtual channels state.
        setBoardList(boards);

        this.acquisitionModel.restoreFromMemento(memento.getAcquisitionMemento());
        this.timeCorrelationsModel.restoreFromMemento(memento.getTimeCorrelationsMemento());
        this.virtualChannelsModel.restoreFromMemento(memento.getVirtualChannelsMemento());

    }

    /**
     * Sums channel-list sizes over every board, active or not; for example, boards with 4 and 8
     * channels give 12. Each board's channel list must be non-null.
     */
    public int getChannelCount()
    {
        if (boardList == null)
        {
            return 0;
        }

        int count = 0;
        int boardCount = this.boardList.size();
        for (int bid = 0; bid < boardCount; bid++)
        {
            final Board b = this.boardList.get(bid);
            final List<Channel> channels = b.getChannelList();
            count += channels.size();
        }
        return count;
    }

    /**
     * Same summation as getChannelCount, applied to each board's group list.
     */
    public int getGroupCount()
    {
        if (boardList == null)
        {
            return 0;
        }

        int count = 0;
        int boardcount = this.boardList.size();
        for (int bid = 0; bid < boardcount; bid++)
        {
            final Board b = this.boardList.get(bid);
            final List<Group> groups = b.getGroupList();
            count += groups.size();
        }
        return count;
    }

    /**
     * True as soon as one active, connected board has a channel whose SRV_PARAM_HVCH_STATUS is
     * above zero; other boards are skipped even if they report a positive status. The stored value
     * must be a Double for the cast. With no boards, or no positive status, the result is false.
     */
    public boolean isHVon()
    {

        boolean HVoff = true;
        for (Board board : this.boardList)
        {
            if (board.isActive() && board.isConnected())
            {
                for (Channel channel : board.getChannelList())
                {
                    final Object value = channel.getValue("SRV_PARAM_HVCH_STATUS");
                    if (value != null && (Double) value > 0)
                    {
                        HVoff = false;
                        break;
                    }
                }
                // The inner break only leaves the channel loop; this check stops the scan of
                // further boards once a positive status is found.
                if (!HVoff)
                {
                    break;

                }
            }

        }
        return !HVoff;
    }

    public List<Board> getActiveBoardList()
    {
        // Returns a new list of the active boards in list order; changing it does not alter
        // boardList.
        return boardList.stream().filter(b -> b.isActive()).collect(Collectors.toList());
    }

    /**
     * True when no active board's family reports is27XX, and also true when there are no active
     * boards.
     */
    public boolean allDig1_activeBoards()
    {

        return getActiveBoardList().stream().map(b -> b.getFamily()).noneMatch(f -> f.is27XX());

    }

    /**
     * True when every active board's family reports is27XX; with no active boards this and
     * allDig1_activeBoards are both true.
     */
    public boolean allDig2_activeBoards()
    {
        return getActiveBoardList().stream().map(b -> b.getFamily()).noneMatch(f -> !f.is27XX());

    }

    /**
     * Example: one is27XX board and one other active board make both checks false, giving true;
     * with no active boards the result is false.
     */
    public boolean mixedDig1Dig2_activeBoards()
    {
        return !allDig1_activeBoards() && !allDig2_activeBoards();

    }

    /**
     * Combines the same fields that equals compares, using multiplier 41, so the hash changes
     * whenever the board list, descriptors or path change.
     */
    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 41 * hash + Objects.hashCode(this.parameterDescriptors);
        hash = 41 * hash + Objects.hashCode(this.boardList);
        hash = 41 * hash + Objects.hashCode(this.acquisitionModel);
        hash = 41 * hash + Objects.hashCode(this.timeCorrelationsModel);
        hash = 41 * hash + Objects.hashCode(this.virtualChannelsModel);
        hash = 41 * hash + Objects.hashCode(this.lastCommittedConfiguration);
        hash = 41 * hash + Objects.hashCode(this.freeWritesFilePath);
        return hash;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a Configuration.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Configuration other = (Configuration) obj;
        if (!Objects.equals(this.parameterDescriptors, other.parameterDescriptors))
        {
            return false;
        }
        if (!Objects.equals(this.boardList, other.boardList))
        {
            return false;
        }
        if (!Objects.equals(this.acquisitionModel, other.acquisitionModel))
        {
            return false;
        }
        if (!Objects.equals(this.timeCorrelationsModel, other.timeCorrelationsModel))
        {
            return false;
        }
        if (!Objects.equals(this.virtualChannelsModel, other.virtualChannelsModel))
        {
            return false;
        }
        if (!Objects.equals(this.lastCommittedConfiguration, other.lastCommittedConfiguration))
        {
            return false;
        }
        if (!Objects.equals(this.freeWritesFilePath, other.freeWritesFilePath))
        {
            return false;
        }
        return true;
    }

}
