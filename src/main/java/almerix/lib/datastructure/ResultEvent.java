/*
 * Mutable result-feed event holding identity, an update time and one ResultState per source, in
 * the order sources first arrived. setResultState replaces a source's entry in place. clone builds
 * an independent copy, so changing the copy's states leaves the original untouched.
 */
package almerix.lib.datastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event of the result feed with the result state of each source.
 */
public class ResultEvent {
	private String					eventId;
	private String					league;
	private String					host;
	private String					guest;
	private long					updatedTime;
	/**
	 * Keyed by source, keeping first-arrival order for getAllResultStates and clone.
	 */
	private Map<String, ResultState>	resultStates	= new LinkedHashMap<>();

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getLeague() {
		return league;
	}

	public void setLeague(String league) {
		this.league = league;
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

	public long getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	public ResultState getResultState(String source) {
		// Returns null for a source that has no state.
		return resultStates.get(source);
	}

	public void setResultState(String source, ResultState resultState) {
		resultStates.put(source, resultState);
	}

	public Collection<ResultState> getAllResultStates() {
		// The list is new, but the ResultState objects in it are the stored ones, so changing them
		// changes this event.
		return new ArrayList<>(resultStates.values());
	}

	/**
	 * A deep copy: the states are copied too.
	 */
	@Override
	public ResultEvent clone() {
		// The copy is built as a new instance rather than through super.clone, so this class needs
		// no Cloneable marker.
		ResultEvent copy = new ResultEvent();
		copy.setEventId(eventId);
		copy.setLeague(league);
		copy.setHost(host);
		copy.setGuest(guest);
		copy.setUpdatedTime(updatedTime);
		// Each state is cloned, and since ResultState holds only primitives and a String, its
		// field copy is already independent. A null state stored through setResultState would
		// throw NullPointerException here.
		for (Map.Entry<String, ResultState> entry : resultStates.entrySet()) {
			copy.setResultState(entry.getKey(), entry.getValue().clone());
		}
		return copy;
	}
}
