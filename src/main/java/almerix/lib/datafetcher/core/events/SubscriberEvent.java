/*
 * Base of the subscriber event types; it carries the subscriber whose state changed, so one
 * listener can tell several subscribers apart.
 */
package almerix.lib.datafetcher.core.events;

import almerix.lib.datafetcher.core.Subscriber;

public class SubscriberEvent {
	private Subscriber	subscriber;

	public SubscriberEvent(Subscriber s) {
		setSubscriber(s);
	}

	public Subscriber getSubscriber() {
		return subscriber;
	}

	public void setSubscriber(final Subscriber subscriber) {
		this.subscriber = subscriber;
	}
}
