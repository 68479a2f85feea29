package almerix.lib.record;

/**
 * Whether a record prices the full time or the first half.
 */
public enum EventMinorCategory {
	/**
	 * Holds the same names as datastructure.TimeType but is a distinct type.
	 */
	FULL_TIME, HALF_TIME
}
