/*
 * Single RabbitMQ consumer for every queue a RabbitMQSubscriber consumes. Each delivery goes to
 * the processor registered under its exchange name, because consumeChannel binds each channel's
 * queue to the exchange of that name. When the broker shuts the channel down or cancels the
 * consumer, it either drops the connection and sets RECONNECTION_WAIT for the reconnector, or
 * disconnects the subscriber, depending on auto reconnect.
 */
package almerix.lib.datafetcher.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;

import almerix.lib.datafetcher.core.MessageProcessor;
import almerix.lib.datafetcher.core.SubscriberState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MessageHandler extends DefaultConsumer {
	private static final Logger	log	= LoggerFactory.getLogger(MessageHandler.class);

	private RabbitMQSubscriber	subscriber;

	public MessageHandler( RabbitMQSubscriber s ) {
		super( s.getChannel() );
		subscriber = s;
	}

	@Override
	public void handleDelivery( String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body ) throws IOException {
		// Here we get an exchange name.
		String exchangeName = envelope.getExchange();
		long start = System.currentTimeMillis();
		MessageProcessor mp = subscriber.getMessageProcessor( exchangeName );
		// Deliveries from an exchange without a processor, such as one removed with removeChannel,
		// are dropped.
		if (mp == null) {
			log.trace( "Cannot find processor for topic name {}", exchangeName );
			return;
		}
		mp.process( body );
		long end = System.currentTimeMillis();
		// Only large or slow messages are logged: a 5000-byte body taking 150 ms is, a 5000-byte
		// body taking 40 ms is not.
		if (body.length > 20000 || (end - start) > 100) {
			log.trace( "Message process time {}ms. Message size {} bytes", (end - start), body.length );
		}
	}

	@Override
	public void handleShutdownSignal( String consumerTag, ShutdownSignalException sig ) {
		// The subscriber's own close, in a restart or a disconnect, needs no recovery.
		if (sig.isInitiatedByApplication()) {
			return;
		}
		if (subscriber.isAutoReconnect()) {
			log.error( "Shut down signal for terminating consumer with signal", sig );
			log.error( "Terminating connection and Waiting for reconnect." );
			// The connection is closed before the state change because that change wakes the
			// reconnector, whose new connection would otherwise be closed here; setState ignores
			// the change once a disconnect has begun.
			subscriber.terminateConnection();
			subscriber.setState( SubscriberState.RECONNECTION_WAIT );
		} else {
			log.error( "Shut down signal for terminating consumer with signal", sig );
			subscriber.disconnect();
		}
	}

	@Override
	public void handleCancel( String consumerTag ) throws IOException {
		if (subscriber.isAutoReconnect()) {
			log.error( "consumer is cancelled for for other reasons." );
			log.error( "Terminating connection and Waiting for reconnect." );
			subscriber.terminateConnection();
			subscriber.setState( SubscriberState.RECONNECTION_WAIT );
		} else {
			log.error( "consumer is cancelled for for other reasons.Consumer is" );
			subscriber.disconnect();
		}
	}
}
