package almerix.lib.record;

/**
 * Kind of market a record prices.
 */
public enum PivotType {
	/**
	 * The order differs from datastructure.PivotType; never convert by ordinal.
	 */
	TOTAL, HDP, ONE_TWO
}
