package almerix.lib.record;

/**
 * The live state of the event a record belongs to.
 */
public class EventStatus {
	/**
	 * Public fields with no defaults: segment stays null until it is set.
	 */
	public EventSegment	segment;
	public long			startTime;
	public int			duration;
	public int			hostPoint;
	public int			guestPoint;
	public int			hostExpelled;
	public int			guestExpelled;
}
