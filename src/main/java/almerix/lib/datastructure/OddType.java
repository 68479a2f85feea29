package almerix.lib.datastructure;

/**
 * Market of an odd: in play, today or early.
 */
public enum OddType {
	/**
	 * Converted to and from DeltaFeed.OddType by name; a missing name throws
	 * IllegalArgumentException.
	 */
	LIVE, TODAY, EARLY
}
