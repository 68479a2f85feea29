/*
 * Posted to listeners when a subscriber's state becomes STOPPED.
 */
package almerix.lib.datafetcher.core.events;

import almerix.lib.datafetcher.core.Subscriber;

public class StoppedEvent extends SubscriberEvent {
	public StoppedEvent(Subscriber s) {
		super(s);
	}
}
