package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ChannelMemento;
import it.caen.compass.model.mementos.GroupMemento;
import it.caen.compass.model.mementos.ParameterMemento;
import it.caen.compass.model.mementos.VgaMemento;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class CommitBoardParametersController implements Callable<Void> {
	private static final Logger LOG = Logger.getLogger(CommitBoardParametersController.class.getName());

	private final CompassController controller;
	private final BoardMemento pending; // Board configuration to be committed
	private final BoardMemento committed; // Last known committed board configuration

	/**
	 * Constructs a new CommitBoardParametersController that will submit all parameter of a board to the digitizer.
	 * Parameters that were not modified will not be committed.<br>
	 * This constructor behaves the same as {@link #CommitBoardParametersController(CompassController, BoardMemento, BoardMemento)} 
	 * with the last parameter set to null.
	 * @param controller the controller of this commit operations
	 * @param pending the memento containing the parameters to be committed
	 * @see #CommitBoardParametersController(CompassController, BoardMemento, BoardMemento)
	 */
	public CommitBoardParametersController(CompassController controller, BoardMemento pending) {
		this(controller, pending, null);
	}

	/**
	 * Constructs a new CommitBoardParametersController that will submit all parameter of a board to the digitizer.<br>
	 * When the <b>committed</b> parameter is set, only the differences between <b>pending</b> and <b>committed</b>
	 * parameters will be sent to the digitizer. <br>
	 * To commit the entire <b>pending</b> configuration, set <b>committed</b> to null.
	 * @param controller the controller of this commit operations
	 * @param pending the memento containing the parameters to be committed
	 * @param committed the memento containing the parameters already committed or null
	 * @see Objects#equals(java.lang.Object, java.lang.Object) 
	 */
	public CommitBoardParametersController(CompassController controller, BoardMemento pending, BoardMemento committed) {
		this.controller = controller;
		this.pending = pending;
		this.committed = committed;
	}
	
	////////////////////         Task   ////////////////////////
	
	@Override
	public Void call() throws Exception {
		// Inactive boards are ignored
		if( !this.pending.isActive() ) return null;
		
		// Board is unchanged -> nothing to do
		if( Objects.equals(pending, committed) ) {
			LOG.log(Level.INFO, "Board {0} is unchanged.", pending.getId());
			return null;
		}

		// Board specific parameters
		List<ParameterMemento> parameters = getPrioritySortedParameterList(pending.getParameters());
		LOG.log(Level.INFO, "Committing {0} parameters of board {1}:", new Object[]{parameters.size(),pending.getId()});
		for( ParameterMemento parameter : parameters ) {
			StringBuilder sb = new StringBuilder();
			sb.append("\tParameter ").append(parameter.getDescriptor().getName()).append("...");

			try {
				if( parameter.getDescriptor().isReadOnly() ) {
					sb.append("READONLY");
					continue; // Read-only parameters cannot be committed
				}
				if( parameter.getDescriptor().isMonitor() ) {
					sb.append("MONITOR");
				}
				sb.append(commitParameter(parameter));
			}
			catch( Exception ex ) {
				sb.append("ERROR");
				throw ex;
			}
			finally {
				LOG.fine(sb.toString());
			}
		}

		return null;
	}
	
	/**
	 * Commit a single parameter to the digitizer
	 * @param parameter the parameter to commit
	 * @return a short description of the commit result
	 * @throws Exception if the parameter fails to be committed
	 */
	private String commitParameter(ParameterMemento parameter) throws Exception {
		
		Object pendingBoardValue = parameter.getValue();
		Object committedBoardValue = getCommittedParameterValue(committed, parameter);	
		
		// Use different action according to the level (board, channel, group, vga)
		switch( parameter.getDescriptor().getLevel() ) {
		case BOARD: {
				// Board-level parameters MUST always have a value
			if( pendingBoardValue == null ) {
				throw new LocalizedException(
						String.format(
								I18n.getString("configuration.commit.error.board.parameter.invalid.null"),
								parameter.getDescriptor().getLocalizedName(),
								pending.getId()
						) );
			}
			
				// Board-level parameters can be committed only if they were changed
			if( committed != null && Objects.equals(pendingBoardValue,committedBoardValue) ) {
				return "UNCHANGED"; // Unchanged parameter is ignored
			}

			// Commit the *board-level* parameter (when it changed)
			CommitParameterController cpc = new CommitParameterController(controller, pending, parameter.getDescriptor(), pendingBoardValue);
			try {
				cpc.call();
					// Update the plot tab (a new parameter value has been set)
				controller.getModel().getPlotter().sendValue( parameter.getDescriptor(), this.pending.getId() );
				return "OK";
			} catch(ConsistencyException | SetParameterException ex) {
				throw ex;
			} catch(Exception ex) {
				throw new LocalizedException(
							"Error committing value '%s' for parameter '%s' on board %s", 
								"configuration.commit.error.board.parameter.commit", ex, 
								parameter.getDescriptor().getLocalizedValue(pendingBoardValue),
								parameter.getDescriptor().getLocalizedName(),
								pending.getId() );
			}
		}			
		case GROUP: {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			
				//for each group of the board
			for(int i=0; i < pending.getGroupCount(); i++) {
				
				GroupMemento pendingGroupMemento = pending.getGroupList().get(i);
				GroupMemento committedGroupMemento = (committed != null) ? committed.getGroupList().get(i) : null;
				boolean defaultValue = false;
				Object pendingGroupValue = pendingGroupMemento.getValues().get(parameter.getDescriptor().getId());
				
					// if the group does not have any specific value, the parameter will be set to the global value
				if(pendingGroupValue == null) {
					pendingGroupValue = pendingBoardValue;
					defaultValue = true;
				}
					// Group-level parameters MUST always have a value
				if( pendingGroupValue == null ) {
					throw new LocalizedException(
							String.format(
									I18n.getString("configuration.commit.error.group.parameter.invalid.null"),
									parameter.getDescriptor().getLocalizedName(),
									pendingGroupMemento.getIndex(),
									pending.getId()
							) );
				}
				
				Object committedGroupValue = getCommittedParameterValue(committed, committedGroupMemento, parameter);
				if( committedGroupValue == null ) {
					committedGroupValue = committedBoardValue; // If the group does not have any specific value, the parameter value is equal to the global parameter
				}
				
					// Commit *group-level* parameter (when it changed)
				if( committed == null || !Objects.equals(pendingGroupValue,committedGroupValue) ) {
					try {
						CommitParameterController cpc = new CommitParameterController(controller, pending, pendingGroupMemento, null, null, parameter.getDescriptor(), pendingGroupValue, defaultValue, false);		
						cpc.call();
							// Update the plot tab (a new parameter value has been set)
						controller.getModel().getPlotter().sendValue( parameter.getDescriptor(), this.pending.getId(), pendingGroupMemento.getIndex() );
						if( i > 0 ) sb.append(",");
						sb.append("OK");
						if(parameter.getDescriptor().getId().compareTo("SRV_PARAM_CH_COARSE_GAIN")==0) {
							if( (i % 2) == 0)
								Thread.sleep(10);			
						}
					} catch(ConsistencyException | SetParameterException ex) {
						throw ex;
					} catch(Exception ex) {
						String value = parameter.getDescriptor().getLocalizedValue(pendingGroupValue);
						String param = parameter.getDescriptor().getLocalizedName();
						throw new LocalizedException(
									"Error committing value '%s' for parameter '%s' on group #%d board %s", 
										"configuration.commit.error.group.parameter.commit", ex, 
										value, param, pendingGroupMemento.getIndex(), 
										pending.getId() );
					}
				}
				else {
					if( i > 0 ) sb.append(",");
					sb.append("UNCHANGED");
				}
			}
			sb.append("]");
			return sb.toString();
		}
		case CHANNEL: {
				// Check if the board has any channel
			if(pending.getChannelCount() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				// for each channel of the board
				for(int i=0; i < pending.getChannelCount(); i++) {
					
					ChannelMemento pendingChannelMemento = pending.getChannelList().get(i);
					GroupMemento pendingGroupMemento = pending.getGroup( i / 8);
					ChannelMemento committedChannelMemento = (committed != null) ? committed.getChannelList().get(i) : null;
					GroupMemento committedGroupMemento = (committed != null) ? committed.getGroup( i / 8) : null;
					boolean defaultBValue = false, defaultGValue = false;
					Object pendingChannelValue = pendingChannelMemento.getValues().get(parameter.getDescriptor().getId());
						
						// if the channel does not have any specific value, the parameter will be set to the group value (or the global value)
					if(pendingChannelValue == null) {		
						Object pendingGroupValue = (pendingGroupMemento != null) ? pendingGroupMemento.getValues().get(parameter.getDescriptor().getId()) : null;
						pendingChannelValue = pendingGroupValue;
						defaultGValue = true;
						if( pendingChannelValue == null ) {
							pendingChannelValue = pendingBoardValue;
							defaultBValue = true;
							defaultGValue = false;
						}
					}
					
						// Channel-level parameters MUST always have a value
					if( pendingChannelValue == null ) {
						throw new LocalizedException(
								String.format(
										I18n.getString("configuration.commit.error.channel.parameter.invalid.null"),
										parameter.getDescriptor().getLocalizedName(),
										pendingChannelMemento.getIndex(),
										pending.getId()
								) );
					}
					
					Object committedChannelValue = getCommittedParameterValue(committed, committedChannelMemento, parameter);	
						
						// If the channel does not have any specific value, the parameter value is equal to the group-level parameter 
						// (or the entire board-level parameter if also the group-level parameter doesn't exist)
					if( committedChannelValue == null ) {
						committedChannelValue = getCommittedParameterValue(committed, committedGroupMemento, parameter);
						if( committedChannelValue == null ) {
							committedChannelValue = committedBoardValue;
						}
					}
						// Commit *channel-level* parameter (when it changed)
					if( committed == null || !Objects.equals(pendingChannelValue,committedChannelValue) ) {
						try {
							CommitParameterController cpc = new CommitParameterController(controller, pending, pendingGroupMemento, pendingChannelMemento, null, parameter.getDescriptor(), pendingChannelValue, defaultBValue, defaultGValue);		
							cpc.call();
								// Update the plot tab (a new parameter value has been set)
							controller.getModel().getPlotter().sendValue( parameter.getDescriptor(), this.pending.getId(), pendingChannelMemento.getIndex() );
							if( i > 0 ) sb.append(",");
							sb.append("OK");
							if( parameter.getDescriptor().getId().compareTo("SRV_PARAM_CH_COARSE_GAIN") == 0) {
								if( (i % 2) == 0)
									Thread.sleep(10);			
							}
						} catch(ConsistencyException | SetParameterException ex) {
							throw ex;
						} catch(Exception ex) {
							String value = parameter.getDescriptor().getLocalizedValue(pendingChannelValue);
							String param = parameter.getDescriptor().getLocalizedName();
							throw new LocalizedException(
										"Error committing value '%s' for parameter '%s' on channel #%d board %s", 
											"configuration.commit.error.channel.parameter.commit", ex, 
											value, param, pendingChannelMemento.getIndex(), 
											pending.getId() );
						}
					}
					else {
						if( i > 0 ) sb.append(",");
						sb.append("UNCHANGED");
					}
				}
				sb.append("]");
				return sb.toString();
			}
			else {
				// Board does not have any channel (only a channel index 0 used to address all the channel simoultaneously)
				StringBuilder sb = new StringBuilder();
				sb.append("[");
				boolean defaultBValue = false, defaultGValue = false;
				
				Object pendingChannelValue = pendingBoardValue;
				defaultBValue = true;
					
					// Channel-level parameters MUST always have a value
				if( pendingChannelValue == null ) {
					throw new LocalizedException(
							String.format(
									I18n.getString("configuration.commit.error.channel.parameter.invalid.null"),
									parameter.getDescriptor().getLocalizedName(),
									0,
									pending.getId()
							) );
				}
				
				Object committedChannelValue = committedBoardValue;	
				
				// Commit *channel-level* parameter (when it changed)
				if( committed == null || !Objects.equals(pendingChannelValue,committedChannelValue) ) {
					try {
						CommitParameterController cpc = new CommitParameterController(controller, pending, null, null, null, parameter.getDescriptor(), pendingChannelValue, defaultBValue, defaultGValue);		
						cpc.call();
							// Update the plot tab (a new parameter value has been set)
						controller.getModel().getPlotter().sendValue( parameter.getDescriptor(), this.pending.getId(), 0 );
						sb.append("OK]");
						return sb.toString();
					} catch(Exception ex) {
						String value = parameter.getDescriptor().getLocalizedValue(pendingChannelValue);
						String param = parameter.getDescriptor().getLocalizedName();
						throw new LocalizedException(
									"Error committing value '%s' for parameter '%s' on channel #%d board %s", 
										"configuration.commit.error.channel.parameter.commit", ex, 
										value, param, 0, 
										pending.getId() );
					}
				}
				else {
					sb.append("UNCHANGED]");
					return sb.toString();
				}					
			}			
		}
		case VGA: {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			
			for(int i=0; i < pending.getVgaCount(); i++) {
				
				VgaMemento pendingVgaMemento = pending.getVgaList().get(i);
				VgaMemento committedVgaMemento = (committed != null) ? committed.getVgaList().get(i) : null;
				
				boolean defaultValue = false;
				Object pendingVgaValue = pendingVgaMemento.getValues().get(parameter.getDescriptor().getId());
				
					// if the VGA does not have any specific value, the parameter will be set to the global value
				if(pendingVgaValue == null) {
					pendingVgaValue = pendingBoardValue;
					defaultValue = true;
				}
					// VGA-level parameters MUST always have a value
				if( pendingVgaValue == null ) {
					throw new LocalizedException(
							String.format(
									I18n.getString("configuration.commit.error.vga.parameter.invalid.null"),
									parameter.getDescriptor().getLocalizedName(),
									pendingVgaMemento.getIndex(),
									pending.getId()
							) );
				}
				
				Object committedVgaValue = getCommittedParameterValue(committed, committedVgaMemento, parameter);
				if( committedVgaValue == null ) {
					committedVgaValue = committedBoardValue; // If the VGA does not have any specific value, the parameter value is equal to the global parameter
				}
				
					// Commit *VGA-level* parameter (when it changed)
				if( committed == null || !Objects.equals(pendingVgaValue,committedVgaValue) ) {
					try {
						CommitParameterController cpc = new CommitParameterController(controller, pending, null, null, pendingVgaMemento, parameter.getDescriptor(), pendingVgaValue, defaultValue, false);		
						cpc.call();
							// Update the plot tab (a new parameter value has been set)
						controller.getModel().getPlotter().sendValue( parameter.getDescriptor(), this.pending.getId(), pendingVgaMemento.getIndex() );
						if( i > 0 ) sb.append(",");
						sb.append("OK");
					} catch(ConsistencyException | SetParameterException ex) {
						throw ex;
					} catch(Exception ex) {
						String value = parameter.getDescriptor().getLocalizedValue(pendingVgaValue);
						String param = parameter.getDescriptor().getLocalizedName();
						throw new LocalizedException(
									"Error committing value '%s' for parameter '%s' on vga #%d board %s", 
										"configuration.commit.error.vga.parameter.commit", ex, 
										value, param, pendingVgaMemento.getIndex(), 
										pending.getId() );
					}
				}
				else {
					if( i > 0 ) sb.append(",");
					sb.append("UNCHANGED");
				}
			}
			sb.append("]");
			return sb.toString();
		}
		default:
			return "";
		}
	}
	
	////////////////////         Utilities   ////////////////////////

	/**
	 * Search the committed value of a board parameter
	 * @param committedBoardMemento the memento with the last committed configuration
	 * @param parameterMemento the parameter (active in the pending memento)
	 * @return the committed parameter value
	 */
	private Object getCommittedParameterValue(final BoardMemento committedBoardMemento, final ParameterMemento parameterMemento) {
		if( committedBoardMemento == null ) return null;
		final ParameterMemento committedParameter = committedBoardMemento.getParameters().get(parameterMemento.getDescriptor().getId());
		return (committedParameter == null) ? null : committedParameter.getValue();
	}
	
	/**
	 * Search the committed value of a channel parameter
	 * @param committedBoardMemento the memento with the last committed configuration
	 * @param committedChannelMemento the channel memento with the last committed configuration or null
	 * @param parameterMemento the parameter (active in the pending memento)
	 * @return the committed parameter value
	 */
	private Object getCommittedParameterValue(final BoardMemento committedBoardMemento, final ChannelMemento committedChannelMemento, final ParameterMemento parameterMemento) {
		if( committedBoardMemento == null || committedChannelMemento == null ) return null;
		return committedChannelMemento.getValues().get(parameterMemento.getDescriptor().getId());
	}
	
	/**
	 * Search the committed value of a group parameter
	 * @param committedBoardMemento the memento with the last committed configuration
	 * @param committedGroupMemento the group memento with the last committed configuration or null
	 * @param parameterMemento the parameter (active in the pending memento)
	 * @return the committed parameter value
	 */
	private Object getCommittedParameterValue(final BoardMemento committedBoardMemento, final GroupMemento committedGroupMemento, final ParameterMemento parameterMemento) {
		if( committedBoardMemento == null || committedGroupMemento == null ) return null;
		return committedGroupMemento.getValues().get(parameterMemento.getDescriptor().getId());
	}
	
	private Object getCommittedParameterValue(final BoardMemento committedBoardMemento, final VgaMemento committedVgaMemento, final ParameterMemento parameterMemento) {
		if( committedBoardMemento == null || committedVgaMemento == null ) return null;
		return committedVgaMemento.getValues().get(parameterMemento.getDescriptor().getId());
	}

	private List<ParameterMemento> getPrioritySortedParameterList(final Map<String, ParameterMemento> map) {
		return map.values().stream()
				.filter(Objects::nonNull)
				.filter(x -> x.getDescriptor() != null)
				.sorted( Comparator.comparingInt(x -> x.getDescriptor().getPriority()) )
				.collect(Collectors.toList());
	}
}
