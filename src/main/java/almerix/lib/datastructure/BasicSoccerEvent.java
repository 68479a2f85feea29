/*
 * Abstract base that stores an event's identity, one current live state, a per-source map of live
 * states and a per-book map of original ids, and leaves every record query of SoccerEvent to
 * subclasses. The current state and the map are set through separate protected methods, so a
 * subclass decides whether the current state is also in the map. Both collection getters return
 * fresh copies.
 */
package almerix.lib.datastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Identity, live states and original event ids of a soccer event; the odds are left to the
 * subclasses.
 */
public abstract class BasicSoccerEvent implements SoccerEvent {
	private String									eventId;
	private String									host;
	private String									guest;
	private String									league;
	/**
	 * The current state is held apart from liveStateMap. That map keeps the order in which sources
	 * first arrived, which is the order getAllLiveState returns them in, and it is protected so
	 * subclasses can read or remove a source's state directly.
	 */
	private SoccerEventLiveState					liveState;
	/** Live states by source. */
	protected Map<String, SoccerEventLiveState>	liveStateMap		= new LinkedHashMap<>();
	/** Original event ids by book. */
	private Map<String, String>						originalEventIds	= new HashMap<>();

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getGuest() {
		return guest;
	}

	public void setGuest(String guest) {
		this.guest = guest;
	}

	public String getLeague() {
		return league;
	}

	public void setLeague(String league) {
		this.league = league;
	}

	public SoccerEventLiveState getLiveState() {
		return liveState;
	}

	protected void setLiveState(SoccerEventLiveState liveState) {
		this.liveState = liveState;
	}

	protected void updateLiveStateMap(SoccerEventLiveState liveState) {
		// The key is the state's own source, so a later state from the same source replaces the
		// earlier one but keeps its original place in iteration order.
		liveStateMap.put(liveState.getSource(), liveState);
	}

	public Collection<SoccerEventLiveState> getAllLiveState() {
		// This makes a new list on each call, but the state objects in it are the stored ones and
		// are not copied.
		return new ArrayList<>(liveStateMap.values());
	}

	public void setOriginalEventId(String book, String originalEventId) {
		// A later id for the same book overwrites the earlier one.
		originalEventIds.put(book, originalEventId);
	}

	public Map<String, String> getAllOriginalEventIds() {
		return new HashMap<>(originalEventIds);
	}
}
