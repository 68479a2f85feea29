package almerix.lib.datastructure;

/**
 * Back or lay side of an odd.
 */
public enum LBType {
	/**
	 * addRawOddList converts the feed's side by name, so the names must match.
	 */
	BACK, LAY
}
