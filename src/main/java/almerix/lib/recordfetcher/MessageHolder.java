package almerix.lib.recordfetcher;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * First-in first-out queue of the feed messages of one feed, filled by process() and drained by
 * the message validator.
 */
class MessageHolder {
	private final ConcurrentLinkedQueue<DeltaFeed.FeedMessage> messages = new ConcurrentLinkedQueue<DeltaFeed.FeedMessage>();

	public void addMessage(DeltaFeed.FeedMessage msg) {
		// The queue is unbounded, so offer never blocks or drops. A null message throws
		// NullPointerException.
		messages.offer(msg);
	}

	/**
	 * @return the oldest message, or null when the holder is empty
	 */
	public DeltaFeed.FeedMessage takeNextMessage() {
		return messages.poll();
	}
}
