/*
 * Outcome of a subscriber action; NO_CHANGE means it was already under way.
 */
package almerix.lib.datafetcher.core;

public enum SubscriberActionResult {
	SUCCESSUL, FAILED, TIMEOUT, NO_CHANGE
}
