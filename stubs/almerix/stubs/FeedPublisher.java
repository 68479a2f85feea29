/*
 * Stand-in for the data feed service, which is the feed provider's and cannot be had: it reads a
 * protobuf text-format file of a named message type and sends its bytes as the feed does, as a
 * BytesMessage on an ActiveMQ topic, on a RabbitMQ fanout exchange over TLS, or by a ZeroMQ PUSH.
 */
package almerix.stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.zeromq.ZMQ;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;

import almerix.lib.recordfetcher.DeltaFeed;
import almerix.lib.recordfetcher.NameFeed;
import almerix.lib.recordfetcher.RecordProtocol;
import almerix.lib.recordfetcher.ResultFeed;

public class FeedPublisher {

	/**
	 * Parses text-format content as the named message type: RecordCollection, FeedMessage,
	 * NameFeedMessage or ResultFeedMessage.
	 */
	public static byte[] encode(String type, String text) throws TextFormat.ParseException {
		Message.Builder builder;
		switch (type) {
		case "RecordCollection":
			builder = RecordProtocol.RecordCollection.newBuilder();
			break;
		case "FeedMessage":
			builder = DeltaFeed.FeedMessage.newBuilder();
			break;
		case "NameFeedMessage":
			builder = NameFeed.NameFeedMessage.newBuilder();
			break;
		case "ResultFeedMessage":
			builder = ResultFeed.ResultFeedMessage.newBuilder();
			break;
		default:
			throw new IllegalArgumentException("Unknown message type " + type);
		}
		TextFormat.merge(text, builder);
		return builder.build().toByteArray();
	}

	/** Sends the bytes as a BytesMessage to the topic of the broker at the url. */
	public static void activemq(String url, String topic, byte[] body) throws Exception {
		Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createTopic(topic));
			BytesMessage message = session.createBytesMessage();
			message.writeBytes(body);
			producer.send(message);
		} finally {
			connection.close();
		}
	}

	/**
	 * Declares the fanout exchange and publishes each body on it; the uri is
	 * amqps://user:password@host:port. With no body it only declares the exchange.
	 */
	public static void rabbitmq(String uri, String exchange, byte[]... bodies) throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUri(uri);
		try (com.rabbitmq.client.Connection connection = factory.newConnection();
				Channel channel = connection.createChannel()) {
			channel.exchangeDeclare(exchange, "fanout");
			for (byte[] body : bodies) {
				channel.basicPublish(exchange, "", null, body);
			}
		}
	}

	/** Pushes the bytes to the endpoint that a ZeroMQ subscriber binds. */
	public static void zeromq(String endpoint, byte[] body) {
		ZMQ.Context context = ZMQ.context(1);
		ZMQ.Socket socket = context.socket(ZMQ.PUSH);
		socket.setLinger(5000);
		socket.connect(endpoint);
		socket.send(body, 0);
		socket.close();
		context.term();
	}

	/**
	 * FeedPublisher activemq|rabbitmq|zeromq URL CHANNEL TYPE FILE; zeromq takes no channel name,
	 * write - for it.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("usage: FeedPublisher activemq|rabbitmq|zeromq URL CHANNEL TYPE FILE");
			System.exit(2);
		}
		byte[] body = encode(args[3], new String(Files.readAllBytes(Paths.get(args[4])), StandardCharsets.UTF_8));
		switch (args[0]) {
		case "activemq":
			activemq(args[1], args[2], body);
			break;
		case "rabbitmq":
			rabbitmq(args[1], args[2], body);
			break;
		case "zeromq":
			zeromq(args[1], body);
			break;
		default:
			throw new IllegalArgumentException("Unknown transport " + args[0]);
		}
		System.out.println("Sent " + body.length + " bytes of " + args[3] + " by " + args[0]);
	}
}
