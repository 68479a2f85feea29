package almerix.lib.recordfetcher;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;

import almerix.lib.datafetcher.core.events.ConnectedEvent;
import almerix.lib.datafetcher.core.events.StoppedEvent;
import almerix.lib.datafetcher.core.events.SubscriberEvent;
import almerix.lib.record.Record;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NameFeedCrawlerSession extends CrawlerSession {

	/**
	 * Logs under the DeltaCrawlerSession name, not this class.
	 */
	private Logger log = LoggerFactory.getLogger(DeltaCrawlerSession.class);
	private NameFeedConverter nameFeedConverter = null;//name feed converter
	/**
	 * Passed to the converter, which compares it against seconds, so 15000 means 15000 seconds.
	 */
	private long recordTimeToLive = 15000;
	private long maintenanceIntervalInMs = 10000;
	private boolean autoClear = false;

	public void setRecordTimeToLive(long recordTimeToLive)
	{
		this.recordTimeToLive = recordTimeToLive;
	}

	public void setMaintenanceIntervalInMs(long maintenanceIntervalInMs)
	{
		this.maintenanceIntervalInMs = maintenanceIntervalInMs;
	}

	@Override
	public void setAutoClear(boolean autoClear)
	{
		this.autoClear = autoClear;
	}

	@Override
	public boolean isAutoClear()
	{
		return this.autoClear;
	}

	/**
	 * Name feed data comes from getAllEventNames; this always returns null.
	 */
	@Override
	public Collection<Record> getAllRecords() {
		return null;
	}

	@Override
	@Subscribe
	public void handleSubscriberEvent(SubscriberEvent event) {
		if (event instanceof ConnectedEvent) {
			log.trace("Creating name feed converter!");
			// The converter is built once; later reconnects only reuse it, so changes to TTL,
			// interval or autoClear after the first connect have no effect. Once the subscriber
			// has stopped, which terminated it and dropped its channel, a new one is built.
			if (nameFeedConverter == null || this.getSubscriber().getMessageProcessor("name") == null) {
				// Clears any existing "name" binding before attaching the new converter.
				this.getSubscriber().removeChannel("name");
				nameFeedConverter = new NameFeedConverter(recordTimeToLive, maintenanceIntervalInMs, autoClear);
				this.getSubscriber().addChannel("name", nameFeedConverter, true);
				nameFeedConverter.start();
			}
		} else if (event instanceof StoppedEvent) {
			this.getSubscriber().removeChannel("name");
		}
	}
	
	public Collection<almerix.lib.namefeed.Record> getAllEventNames()
	{
		// Before the first connect there is no converter, so an empty list is returned.
		if (nameFeedConverter == null)
			return new ArrayList<almerix.lib.namefeed.Record>();
		return nameFeedConverter.getAllEventNames(); 
	}
}
