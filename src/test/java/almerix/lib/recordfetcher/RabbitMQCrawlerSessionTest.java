package almerix.lib.recordfetcher;

import static almerix.lib.recordfetcher.TestFeeds.await;
import static almerix.lib.recordfetcher.TestFeeds.record;
import static almerix.lib.recordfetcher.TestFeeds.records;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almerix.lib.datafetcher.core.SubscriberActionResult;
import almerix.stubs.FeedPublisher;

/**
 * Runs against the TLS RabbitMQ server that scripts/test.sh starts; skipped without it.
 */
class RabbitMQCrawlerSessionTest {
	static final String PORT = System.getProperty("rabbitmq.port");
	static final String PUBLISHER_URI = "amqps://guest:guest@localhost:" + PORT;

	@TempDir
	Path dir;

	/** The session config of the local server, with the subscriber's password and the extra JSON. */
	static String config(String password, String more) {
		String tls = System.getProperty("rabbitmq.tls");
		return "{\"subscriber\": {\"username\": \"guest\", \"password\": \"" + password + "\", \"connectionString\": \"ssl://localhost:" + PORT
				+ "\", \"autoReconnect\": false, \"keyStoreLocation\": \"" + tls + "/client.p12\", \"keyStorePassword\": \"changeit\","
				+ " \"keyStoreType\": \"PKCS12\", \"trustStoreLocation\": \"" + tls + "/trust.jks\", \"trustStorePassword\": \"changeit\","
				+ " \"trustStoreType\": \"JKS\", \"keyManagerFactAlgorithm\": \"SunX509\", \"trustManagerFactAlgorithm\": \"SunX509\","
				+ " \"SSLVersion\": \"TLSv1.2\"}" + more + "}";
	}

	@BeforeEach
	void needsServer() {
		assumeTrue(PORT != null, "no RabbitMQ server: run scripts/test.sh");
	}

	@AfterEach
	void clearConfig() {
		System.clearProperty("configPath");
	}

	@Test
	void recordsPublishedOnTheDmExchangeComeBack() throws Exception {
		TestFeeds.useConfig(dir, config("guest", ""));
		FeedPublisher.rabbitmq(PUBLISHER_URI, "DM");
		RabbitMQCrawlerSession session = new RabbitMQCrawlerSession();
		session.connect();
		assertTrue(session.waitConnection(10000));

		FeedPublisher.rabbitmq(PUBLISHER_URI, "DM", records("bookA", "LIVE", 1, record("a1", "HA")),
				records("bookB", "PENDING", 1, record("b1", "HB"), record("b2", "HB2")));
		await("three records", () -> session.getAllRecords().size() == 3);
		List<String> hosts = session.getAllRecords().stream().map(r -> r.source + "/" + r.host).sorted().collect(Collectors.toList());
		assertEquals(List.of("bookA/HA", "bookB/HB", "bookB/HB2"), hosts);

		session.getSubscriber().disconnect();
		session.connect();
		assertTrue(session.waitConnection(10000));
		FeedPublisher.rabbitmq(PUBLISHER_URI, "DM", records("bookA", "LIVE", 2, record("a2", "HA2")));
		await("the record published after the reconnect", () -> session.getAllRecords().stream().anyMatch(r -> r.eventUid.equals("a2")));
		session.disconnect();
		assertTrue(session.isStopped());
	}

	@Test
	void recordsPublishedAfterARestartWithoutAutoReconnectComeBack() throws Exception {
		TestFeeds.useConfig(dir, config("guest", ", \"subscriberRestartInterval\": 1500"));
		FeedPublisher.rabbitmq(PUBLISHER_URI, "DM");
		RabbitMQCrawlerSession session = new RabbitMQCrawlerSession();
		AtomicInteger restarts = TestFeeds.restarts(session::addSubscriberListener);
		session.connect();
		await("a restart", () -> restarts.get() > 0);
		AtomicInteger published = new AtomicInteger();
		await("a record published after the restart", () -> {
			String uid = "after-" + published.incrementAndGet();
			try {
				FeedPublisher.rabbitmq(PUBLISHER_URI, "DM", records("bookA", "LIVE", 1, record(uid, "HA")));
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
			TestFeeds.sleep(100);
			return session.getAllRecords().stream().anyMatch(r -> r.eventUid.equals(uid));
		});
		session.disconnect();
	}

	private static long amqpConnections() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("AMQP Connection")).count();
	}

	@Test
	void aChannelThatCannotBeConsumedFailsAndLeavesNoConnectionOpen() throws Exception {
		TestFeeds.useConfig(dir, config("guest", ""));
		FeedPublisher.rabbitmq(PUBLISHER_URI, "DM");
		RabbitMQCrawlerSession session = new RabbitMQCrawlerSession();
		assertEquals(SubscriberActionResult.FAILED, session.getSubscriber().consumeChannel("DM"));
		long open = amqpConnections();
		session.connect();
		assertTrue(session.waitConnection(10000));
		assertEquals(SubscriberActionResult.FAILED, session.getSubscriber().consumeChannel("no-such-exchange"));
		await("the stop", session::isStopped);
		await("the connection closed", () -> amqpConnections() == open);
	}

	@Test
	void aWrongPasswordWithoutAutoReconnectEndsStopped() throws Exception {
		TestFeeds.useConfig(dir, config("wrong", ""));
		RabbitMQCrawlerSession session = new RabbitMQCrawlerSession();
		session.connect();
		assertFalse(session.waitConnection(10000));
		assertTrue(session.isStopped());
	}
}
