package almerix.lib.record;

/**
 * The side that a handicap pivot favours.
 */
public enum PivotBias {
	/**
	 * Held separately from the pivot value, which is a plain double on Record.
	 */
	NEUTRAL, HOST, GUEST
}
