/*
 * The same phases in the same order as the datastructure EventSegment, but a separate type used by
 * the record feed.
 */
package almerix.lib.record;

/**
 * Where a match stands.
 */
public enum EventSegment {
	PENDING, FIRST_HALF, HALF_BREAK, SECOND_HALF, FULL_BREAK, EXTRA_FIRST_HALF, EXTRA_HALF_BREAK, EXTRA_SECOND_HALF, PENALTY, FINISHED
}
