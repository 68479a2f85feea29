package almerix.lib.namefeed;

/**
 * Market of an event name.
 */
public enum OddType {
	/**
	 * A separate enum from datastructure.OddType, with its constants in a different order.
	 */
	EARLY, TODAY, LIVE
}
