/*
 * One source's live state: score, red cards, start time, segment, category, duration, source,
 * market and update time. The fields are protected so subclasses can fill them, while outside
 * callers get only getters and setUpdatedTime. clone is a field copy, and it is independent
 * because every field is a primitive, an enum or a String.
 */
package almerix.lib.datastructure;

/**
 * The live state of an event as one source reports it; read-only for callers.
 */
public class SoccerEventLiveState implements Cloneable {
	protected int					hostPoint;
	protected int					guestPoint;
	protected int					hostRedcard;
	protected int					guestRedcard;
	protected long					startTime;
	protected EventSegment			segment;
	protected SpecialEventCategory	specialEventCategory;
	protected int					duration;
	protected String				source;
	protected OddType				marketType;
	/**
	 * When ExtendedSoccerEvent picks the current state, a current state with -1 here always gives
	 * way to the newly updated one.
	 */
	protected long					updatedTime;

	public int getHostPoint() {
		return hostPoint;
	}

	public int getGuestPoint() {
		return guestPoint;
	}

	public int getHostRedcard() {
		return hostRedcard;
	}

	public int getGuestRedcard() {
		return guestRedcard;
	}

	public long getStartTime() {
		return startTime;
	}

	public EventSegment getSegment() {
		return segment;
	}

	public SpecialEventCategory getSpecialEventCategory() {
		return specialEventCategory;
	}

	public int getDuration() {
		return duration;
	}

	public String getSource() {
		return source;
	}

	public OddType getMarketType() {
		return marketType;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	@Override
	public SoccerEventLiveState clone() {
		try {
			return (SoccerEventLiveState) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new AssertionError(ex);
		}
	}
}
