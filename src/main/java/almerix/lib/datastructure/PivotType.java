package almerix.lib.datastructure;

/**
 * Kind of market an odd prices.
 */
public enum PivotType {
	/**
	 * The constant order differs from record.PivotType, so convert by name and never by ordinal.
	 */
	HDP, TOTAL, ONE_TWO
}
