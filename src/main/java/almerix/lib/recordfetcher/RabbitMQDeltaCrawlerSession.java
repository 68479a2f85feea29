/*
 * Binds a delta feed converter to the subscriber's delta channel whenever a connection comes up
 * without one, and serves the soccer events the converter has collected.
 */
package almerix.lib.recordfetcher;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;

import almerix.lib.datafetcher.core.events.ConnectedEvent;
import almerix.lib.datafetcher.core.events.StoppedEvent;
import almerix.lib.datafetcher.core.events.SubscriberEvent;
import almerix.lib.datastructure.SoccerEvent;
import almerix.lib.record.Record;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMQDeltaCrawlerSession extends DeltaCrawlerSession {

	private Logger log = LoggerFactory.getLogger(RabbitMQDeltaCrawlerSession.class);
	private DeltaFeedConverter recordConverter = null;

	@Override
	public Collection<Record> getAllRecords() {
		return null;
	}

	@Override
	@Subscribe 
	public void handleSubscriberEvent(SubscriberEvent event) {
		if (event instanceof ConnectedEvent) {
			log.trace("Creating record converter!");
			// The converter is built once, and again after the subscriber has stopped, which
			// terminated it and removed the "delta" channel, so the channel is bound again.
			if (recordConverter == null || this.getSubscriber().getMessageProcessor("delta") == null) {
				// Clears any earlier binding of the channel before the new converter is added.
				this.getSubscriber().removeChannel("delta");
				recordConverter = new DeltaFeedConverter(getConfig().getDeltaRecordConverter());
				this.getSubscriber().addChannel("delta", recordConverter, true);
				recordConverter.start();
			}
		} else if (event instanceof StoppedEvent) {
			// Dropping the channel on stop makes the next ConnectedEvent find no processor and
			// build a fresh converter.
			this.getSubscriber().removeChannel("delta");
		}
	}

	@Override
	public Collection<SoccerEvent> getAllEvents() {
		// Before the first connection there is no converter, so an empty list is returned instead
		// of null.
		if(recordConverter == null)
			return new ArrayList<SoccerEvent>();
		else
		 return recordConverter.getAllEvents();
	}
}
