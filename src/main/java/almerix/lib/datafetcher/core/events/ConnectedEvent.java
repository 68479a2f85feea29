/*
 * Posted to listeners when a subscriber's state becomes CONNECTED.
 */
package almerix.lib.datafetcher.core.events;

import almerix.lib.datafetcher.core.Subscriber;

public class ConnectedEvent extends SubscriberEvent {
	public ConnectedEvent(Subscriber s) {
		super(s);
	}
}
