package almerix.lib.datastructure;

/**
 * What an event counts: goals, corners or bookings.
 */
public enum SpecialEventCategory {
	/**
	 * Converted from the delta feed by name, so the names must match.
	 */
	NORMAL, CORNER, BOOKING
}
