package almerix.lib.datafetcher.zeromq;

import almerix.lib.datafetcher.core.MessageProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZLoop;
import org.zeromq.ZMQ;

/**
 * Reactor callback for the PULL socket; every message goes to the processor registered under the
 * channel name that was consumed, which the poller hands in as its argument.
 */
class MessageHandler implements ZLoop.IZLoopHandler {
    private static final Logger log = LoggerFactory.getLogger(MessageHandler.class);
    private ZeroMQSubscriber subscriber;

    public MessageHandler(final ZeroMQSubscriber s) {
	subscriber = s;
    }

    @Override
    public int handle(final ZLoop loop, final ZMQ.PollItem item, final Object arg) {
	final long start = System.currentTimeMillis();
	byte[] body = null;
	final ZMQ.Socket soc = subscriber.getSocket();

	// Non-blocking receive, so body is null when nothing is waiting.
	body = soc.recv(ZMQ.DONTWAIT);

	final MessageProcessor mp = subscriber.getMessageProcessor((String) arg);

	if (mp == null) {
	    log.trace("Cannot find processor for topic name {}", arg);
	    // Returning -1 makes ZLoop end its loop, so a missing processor stops all consumption.
	    return -1;
	} else {
	    if (body != null) mp.process(body);
	}

	final long end = System.currentTimeMillis();

	// Logs only messages over 20000 bytes or taking over 100ms.
	if (body != null && (body.length > 20000 || end - start > 100)) log.trace("Message process time {}ms. Message size {} bytes", end - start, body.length);

	return 0;
    }
}
