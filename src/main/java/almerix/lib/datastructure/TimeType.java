package almerix.lib.datastructure;

/**
 * Whether an odd prices the full time or the first half.
 */
public enum TimeType {
	/**
	 * Converted from the delta feed by name, so the names must match.
	 */
	FULL_TIME, HALF_TIME
}
