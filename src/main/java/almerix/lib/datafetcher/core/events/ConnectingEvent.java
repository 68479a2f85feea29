/*
 * Posted to listeners when a subscriber's state becomes CONNECTING.
 */
package almerix.lib.datafetcher.core.events;

import almerix.lib.datafetcher.core.Subscriber;

public class ConnectingEvent extends SubscriberEvent {
	public ConnectingEvent(Subscriber s) {
		super(s);
	}
}
