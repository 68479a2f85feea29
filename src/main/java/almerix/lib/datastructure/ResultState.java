/*
 * Mutable per-source result: full-time and half-time points and red cards for each side, plus
 * start and update times. Every field is a primitive or the source String, so the field-by-field
 * copy made by Object.clone is fully independent, and ResultEvent.clone depends on that for its
 * deep copy. Some accessor names differ in case from their fields, for example
 * getHalftimeHostPoint reads halfTimeHostPoint, so callers must use them as written.
 */
package almerix.lib.datastructure;

/**
 * The result of an event as one source reports it.
 */
public class ResultState implements Cloneable {
	private String	source;
	/**
	 * All counts start at 0, so a state whose fields were never set reads as 0:0 with no red
	 * cards.
	 */
	private int		fullTimeHostPoint;
	private int		fullTimeGuestPoint;
	private int		halfTimeHostPoint;
	private int		halfTimeGuestPoint;
	private int		fullTimeHostRedCard;
	private int		fullTimeGuestRedCard;
	private int		halfTimeHostRedCard;
	private int		halfTimeGuestRedCard;
	private long	startTime;
	private long	updatedTime;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getFullTimeHostPoint() {
		return fullTimeHostPoint;
	}

	public void setFullTimeHostPoint(int fullTimeHostPoint) {
		this.fullTimeHostPoint = fullTimeHostPoint;
	}

	public int getFullTimeGuestPoint() {
		return fullTimeGuestPoint;
	}

	public void setFullTimeGuestPoint(int fullTimeGuestPoint) {
		this.fullTimeGuestPoint = fullTimeGuestPoint;
	}

	public int getHalftimeHostPoint() {
		return halfTimeHostPoint;
	}

	public void setHalftimeHostPoint(int halfTimeHostPoint) {
		this.halfTimeHostPoint = halfTimeHostPoint;
	}

	public int getHalfTimeGuestPoint() {
		return halfTimeGuestPoint;
	}

	public void setHalfTimeGuestPoint(int halfTimeGuestPoint) {
		this.halfTimeGuestPoint = halfTimeGuestPoint;
	}

	public int getFullTimeHostRedCard() {
		return fullTimeHostRedCard;
	}

	public void setFullTimeHostRedCard(int fullTimeHostRedCard) {
		this.fullTimeHostRedCard = fullTimeHostRedCard;
	}

	public int getFullTimeGuestRedCard() {
		return fullTimeGuestRedCard;
	}

	public void setFullTimeGuestRedCard(int fullTimeGuestRedCard) {
		this.fullTimeGuestRedCard = fullTimeGuestRedCard;
	}

	public int getHalfTimeHostRedCard() {
		return halfTimeHostRedCard;
	}

	public void setHalfTimeHostRedCard(int halfTimeHostRedCard) {
		this.halfTimeHostRedCard = halfTimeHostRedCard;
	}

	public int getHalfTimeGuestRedcard() {
		return halfTimeGuestRedCard;
	}

	public void setHalfTimeGuestRedcard(int halfTimeGuestRedCard) {
		this.halfTimeGuestRedCard = halfTimeGuestRedCard;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	/**
	 * The class implements Cloneable, so super.clone does not throw here; the catch only satisfies
	 * the checked exception.
	 */
	@Override
	public ResultState clone() {
		try {
			return (ResultState) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new AssertionError(ex);
		}
	}
}
