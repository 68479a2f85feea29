/*
 * Background thread that retries a subscriber's connection. It sleeps for the configured
 * reconnection interval, then calls connect when the subscriber is in RECONNECTION_WAIT and not
 * connected. It listens to the subscriber's events, so a ReconnectionWaitEvent cuts the sleep
 * short. It ends when the subscriber stops, auto reconnect is off, terminate is called, or the
 * attempt limit is spent.
 */
package almerix.lib.datafetcher.core;

import com.google.common.eventbus.Subscribe;

import almerix.lib.datafetcher.core.events.ReconnectionWaitEvent;
import almerix.lib.datafetcher.core.events.SubscriberEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericReconnector extends Thread {
	private Logger						log;
	private Subscriber					subscriber;
	private int							reconnectionCount;
	private SubscriberConfiguration	config;

	// Reconnector is running
	private volatile boolean			running;

	public GenericReconnector(Subscriber s) {
		log = LoggerFactory.getLogger(GenericReconnector.class);
		config = s.getConfiguration();
		subscriber = s;
		reconnectionCount = 0;
		subscriber.addListener(this);
		running = false;
		setName("GReconnector." + config.getUsername());
	}

	@Subscribe
	public void handlSubscriberEvent(SubscriberEvent e) {
		// The TIMED_WAITING check keeps the thread from interrupting itself when its own failed
		// connect posts this event.
		if (e instanceof ReconnectionWaitEvent && getState() == Thread.State.TIMED_WAITING) {
			log.info("Subscriber changed to reconnection wait! Wake up the reconnecting thread.");
			interrupt();
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void terminate() {
		running = false;
		if (getState() == Thread.State.TIMED_WAITING)
			interrupt();
		log.trace("Reconnector shuts down!");
	}

	public void run() {
		running = true;
		while (running) {
			try {
				Thread.sleep(config.getReconnectionInterval());
			} catch (InterruptedException e) {
				log.trace("Interrupted!");
			}

			if (subscriber.isStopped() || !subscriber.isAutoReconnect())
				break;

			if (subscriber.isConnected() || subscriber.getState() != SubscriberState.RECONNECTION_WAIT)
				continue;

			// A limit of 0 means no limit. With a limit of 3, three failures raise the count to 3,
			// and the next pass disconnects and ends the thread.
			if (reconnectionCount < config.getMaxReconnectionCount() || config.getMaxReconnectionCount() == 0) {
				reconnectionCount++;
				log.trace("Reconnecting: {}", reconnectionCount);
				subscriber.connect();

				if (subscriber.isConnected())
					reconnectionCount = 0;
			} else {
				subscriber.disconnect();
				break;
			}
		}

		running = false;
		subscriber.removeListener(this);
	}

}
