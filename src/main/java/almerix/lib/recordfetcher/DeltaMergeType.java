package almerix.lib.recordfetcher;

/**
 * simple enum to indicate action when merging command into odds map in snapshot
 */
enum DeltaMergeType {
	/**
	 * The three ways a merged odd can change the snapshot's odds map.
	 */
	NEW_ODD, CHANGED_ODD, DELETED_ODD
};
