/*
 * Posted to listeners when a subscriber's state becomes DISCONNECTING.
 */
package almerix.lib.datafetcher.core.events;

import almerix.lib.datafetcher.core.Subscriber;

public class DisconnectingEvent extends SubscriberEvent {
	public DisconnectingEvent(Subscriber s) {
		super(s);
	}
}
