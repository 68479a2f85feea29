package almerix.lib.recordfetcher;

import java.util.Collection;

import almerix.lib.datastructure.SoccerEvent;

/**
 * A RabbitMQ crawler session of the delta feed: it holds soccer events instead of records.
 */
public abstract class DeltaCrawlerSession extends RabbitMQCrawlerSession {

	/**
	 * FeedExample prints these through the delta session and casts each one to SoccerEvent.
	 */
	public abstract Collection<SoccerEvent> getAllEvents();
}
