/*
 * Immutable value holding one odd: its event and book, market, odd id, time, pivot and back/lay
 * kinds, pivot value and three rates. Every field is final and set by the single constructor,
 * whose long parameter list must be given in the order written there. The class has no equals or
 * hashCode, so two records with equal values are still distinct objects.
 */
package almerix.lib.datastructure;

/**
 * One odd of an event as a book offers it; immutable.
 */
public class Record {
	private final String	eventId;
	private final String	source;
	private final OddType	oddType;
	/**
	 * ExtendedSoccerEvent uses this id as the key of a record within one feed, so a later odd with
	 * the same id replaces the stored record.
	 */
	private final int		oddId;
	private final TimeType	timeType;
	private final PivotType	pivotType;
	private final LBType	lbType;
	private final double	pivotValue;
	private final double	rateOver;
	private final double	rateUnder;
	private final double	rateEqual;

	public Record(String eventId, String source, OddType oddType, int oddId, TimeType timeType, PivotType pivotType,
			LBType lbType, double pivotValue, double rateOver, double rateUnder, double rateEqual) {
		this.eventId = eventId;
		this.source = source;
		this.oddType = oddType;
		this.oddId = oddId;
		this.timeType = timeType;
		this.pivotType = pivotType;
		this.lbType = lbType;
		this.pivotValue = pivotValue;
		this.rateOver = rateOver;
		this.rateUnder = rateUnder;
		this.rateEqual = rateEqual;
	}

	public String getEventId() {
		return eventId;
	}

	public String getSource() {
		return source;
	}

	public OddType getOddType() {
		return oddType;
	}

	public int getOddId() {
		return oddId;
	}

	public TimeType getTimeType() {
		return timeType;
	}

	public PivotType getPivotType() {
		return pivotType;
	}

	public LBType getLBType() {
		return lbType;
	}

	public double getPivotValue() {
		return pivotValue;
	}

	public double getRateOver() {
		return rateOver;
	}

	public double getRateUnder() {
		return rateUnder;
	}

	public double getRateEqual() {
		return rateEqual;
	}
}
