/*
 * Mutable name-feed entry: a source's original event id, league, team names, market and times.
 * clone copies the fields one by one, which is independent because they are Strings, primitives
 * and an enum. Its OddType is the namefeed enum, not the datastructure one, and declares EARLY,
 * TODAY and LIVE in a different order.
 */
package almerix.lib.namefeed;

/**
 * The names of one event of a source, as the name feed carries them.
 */
public class Record implements Cloneable {
	private String	originalEventId;
	private String	league;
	private String	host;
	private String	guest;
	private String	source;
	/** Seconds. */
	private long	epoch;
	private OddType	oddType;
	/** -1 when the feed sent none. */
	private long	startTime;

	public String getOriginalEventId() {
		return originalEventId;
	}

	public void setOriginalEventId(String originalEventId) {
		this.originalEventId = originalEventId;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getEpoch() {
		return epoch;
	}

	public void setEpoch(long epoch) {
		this.epoch = epoch;
	}

	public OddType getOddType() {
		return oddType;
	}

	public void setOddType(OddType oddType) {
		this.oddType = oddType;
	}

	/**
	 * Check for -1 before treating the value as a real time.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public Record clone() {
		try {
			return (Record) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new AssertionError(ex);
		}
	}
}
