/*
 * Takes the JMS messages delivered to the consumers that ActiveMQSubscriber.consumeChannel creates
 * and passes each byte body to the MessageProcessor registered for its topic. Only BytesMessage
 * instances are handled; any other message type is ignored. The whole body is copied into an
 * array, the topic is read from the message's destination, and the subscriber's processor map is
 * looked up by that topic name. Trace timing is logged for large or slow messages.
 */
package almerix.lib.datafetcher.activemq;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import almerix.lib.datafetcher.core.MessageProcessor;

import org.apache.activemq.command.ActiveMQDestination;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MessageHandler implements MessageListener {

    private final static Logger log = LoggerFactory.getLogger(MessageHandler.class);

    private ActiveMQSubscriber subscriber;

    public MessageHandler(ActiveMQSubscriber s) {
        this.subscriber = s;
    }

    @Override
    public void onMessage(Message msg) {

        if (msg instanceof BytesMessage) {
            BytesMessage m = (BytesMessage) msg;
            byte[] body = null;
            try {
                // The array is sized to the full body length so that a single readBytes call
                // copies the whole body.
                body = new byte[(int) m.getBodyLength()];
                m.readBytes(body);
            } catch (JMSException ex) {
                log.error("Cannot read the message content to byes", ex);
                return;
            }
            ActiveMQDestination d = null;
            try {
                d = (ActiveMQDestination) m.getJMSDestination();
            } catch (JMSException e) {
                log.error("Unable to extract the destination from message. Perform no action on the message.", e);
                return;
            }
			// The physical name is the topic name, the same key that addChannel and
			// setMessageProcessor store processors under.
			String cn = d.getPhysicalName();

            long start = System.currentTimeMillis();

            MessageProcessor mp = subscriber.getMessageProcessor(cn);
            if (mp == null) {
                log.trace("Cannot find processor for topic name {}", cn);
                return;
            }
            mp.process(body);

            long end = System.currentTimeMillis();

            // Logs only a body over 20000 bytes or a run over 100 ms, so a 5000-byte message that
            // takes 150 ms is logged but one that takes 40 ms is not.
            if (body.length > 20000 || end - start > 100) {
                log.trace("Message process time {}ms. Message size {} bytes", end - start, body.length);
            }

        }
    }
}
