/*
 * Posted to listeners when a subscriber's state becomes RESTARTING.
 */
package almerix.lib.datafetcher.core.events;

import almerix.lib.datafetcher.core.Subscriber;

public class RestartingEvent extends SubscriberEvent {

	public RestartingEvent(Subscriber s) {
		super(s);
	}

}
