/*
 * Turns transport failures on the subscriber's ActiveMQ connection into subscriber state changes;
 * createMqConnection sets it as the factory's transport listener. An exception and an interruption
 * are handled the same way. With auto reconnect on, the consumers and connection are torn down and
 * the state becomes RECONNECTION_WAIT; with it off, the subscriber fully disconnects.
 */
package almerix.lib.datafetcher.activemq;

import java.io.IOException;

import almerix.lib.datafetcher.core.SubscriberState;

import org.apache.activemq.transport.TransportListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransportHandler implements TransportListener {

    private final static Logger log = LoggerFactory.getLogger(TransportHandler.class);
    private ActiveMQSubscriber amqSubscriber;

    public TransportHandler(ActiveMQSubscriber amqSubscriber) {
        this.amqSubscriber = amqSubscriber;
    }
    @Override
    public void onCommand(Object o) {
    }

    @Override
    public void onException(IOException ioe) {
        if (amqSubscriber.isAutoReconnect()) {
            log.error("There is exception occurred with the connection. Terminating connection. Waiting for reconnect. ", ioe);
            amqSubscriber.terminateConnection();
            // setState ignores RECONNECTION_WAIT while the subscriber is STOPPED or DISCONNECTING,
            // so a failure during shutdown cannot put it back into waiting.
            amqSubscriber.setState(SubscriberState.RECONNECTION_WAIT);
        } else {
            log.error("There is exception occurred with the connection. Disconnecting.", ioe);
            amqSubscriber.disconnect();
        }
    }

    @Override
    public void transportInterupted() {
        if (amqSubscriber.isAutoReconnect()) {
            log.error("There is exception occurred with the connection. Terminating connection. Waiting for reconnect.");
            amqSubscriber.terminateConnection();
            amqSubscriber.setState(SubscriberState.RECONNECTION_WAIT);
        } else {
            log.error("There is exception occurred with the connection. Disconnecting.");
            amqSubscriber.disconnect();
        }
    }

    /**
     * The state set when the transport was interrupted is left as it is when the transport
     * resumes.
     */
    @Override
    public void transportResumed() {
    }
}
