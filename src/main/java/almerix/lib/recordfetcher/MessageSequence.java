package almerix.lib.recordfetcher;

import java.util.ArrayDeque;

import almerix.lib.recordfetcher.exception.DeltaOutOfSequenceException;

/**
 * The ordered messages of one feed waiting to be merged. A full snapshot sets the baseline
 * session and sequence; a delta is queued only when it is the next one of that session.
 */
class MessageSequence {
	private final ArrayDeque<DeltaFeed.FeedMessage> messages = new ArrayDeque<DeltaFeed.FeedMessage>();
	/** -1 until the first full snapshot arrives. */
	private long lastSessionN = -1;
	private long lastSequenceN = -1;

	/**
	 * A full snapshot is always queued and resets the baseline, even to an older session or
	 * sequence.
	 */
	public synchronized void addFullSnapMessage(DeltaFeed.FeedMessage fullSnap) {
		messages.offer(fullSnap);
		lastSessionN = fullSnap.getSessionNumber();
		lastSequenceN = fullSnap.getSequenceNumber();
	}

	public synchronized void addMessage(DeltaFeed.FeedMessage msg) throws DeltaOutOfSequenceException {
		// After a snapshot of session 1 at sequence 5, only session 1 sequence 6 is accepted, and
		// 5, 7 or session 2 throw. Before any snapshot every delta is refused.
		if (lastSessionN == -1 || msg.getSessionNumber() != lastSessionN || msg.getSequenceNumber() != lastSequenceN + 1) {
			throw new DeltaOutOfSequenceException(lastSessionN, lastSequenceN, msg.getSessionNumber(), msg.getSequenceNumber());
		}
		messages.offer(msg);
		// A refused message leaves the baseline unchanged, so the next expected sequence stays the
		// same.
		lastSequenceN = msg.getSequenceNumber();
	}

	/**
	 * @return the oldest queued message, or null when none is queued
	 */
	public synchronized DeltaFeed.FeedMessage takeNextMessage() {
		return messages.poll();
	}

	public synchronized int getSequenceSize() {
		return messages.size();
	}
}
