/*
 * Posted on entering RECONNECTION_WAIT; it wakes a sleeping reconnector early.
 */
package almerix.lib.datafetcher.core.events;

import almerix.lib.datafetcher.core.Subscriber;

public class ReconnectionWaitEvent extends SubscriberEvent {
	public ReconnectionWaitEvent(Subscriber s) {
		super(s);
	}
}
