package almerix.lib.record;

/**
 * Market of a record collection.
 */
public enum RecordType {
	/**
	 * A distinct type from OddType. FeedExample prints it as a record's market.
	 */
	FUTURE, PENDING, LIVE
}
