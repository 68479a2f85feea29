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

/**
 * The crawler session for Hantu crawler
 */
public class HantuCrawlerSession
        extends HantuHunterZeroMQCrawlerSession {
    private static Logger log = LoggerFactory.getLogger(DeltaCrawlerSession.class);

    private DeltaFeedConverter recordConverter = null;

    /**
     * This session exposes its data as events through getAllEvents, not as records.
     */
    @Override
    public Collection<Record> getAllRecords() {
        return null;
    }

    @Override
    public DeltaCrawlerSessionConfig getConfig() {
        return (DeltaCrawlerSessionConfig) super.getConfig();
    }

    @Subscribe
    @Override
    public void handleSubscriberEvent(SubscriberEvent event) {
        // The converter is created on the first connect. Later reconnects re-use it, so its
        // collected events survive a reconnect, until the subscriber stops: that terminates the
        // converter and drops its channel, and the next connect creates a new one.
        if (event instanceof ConnectedEvent) {
            log.trace("Creating record converter!");
            if (recordConverter == null || getSubscriber().getMessageProcessor("delta") == null) {
                // Clears any existing "delta" channel before registering, so only one handler
                // receives the feed.
                getSubscriber().removeChannel("delta");
                recordConverter = new DeltaFeedConverter(getConfig().getDeltaRecordConverter());
                getSubscriber().addChannel("delta", recordConverter, true);
                recordConverter.start();
            }
        } else if (event instanceof StoppedEvent) {
            // Removes the channel but keeps the converter, so getAllEvents still answers after a
            // stop.
            getSubscriber().removeChannel("delta");
        }
    }

    /**
     * Returns an empty list until the first connect creates the converter.
     */
    public Collection<SoccerEvent> getAllEvents() {
        if (recordConverter == null) {
            return new ArrayList<>();
        }

        return recordConverter.getAllEvents();
    }
}
