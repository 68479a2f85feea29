package almerix.lib.recordfetcher;

import static almerix.lib.recordfetcher.TestFeeds.await;
import static almerix.lib.recordfetcher.TestFeeds.record;
import static almerix.lib.recordfetcher.TestFeeds.records;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import almerix.lib.datafetcher.core.SubscriberState;
import almerix.stubs.BrokerLauncher;
import almerix.stubs.FeedPublisher;

class ReconnectionTest {
	@TempDir
	Path dir;
	private BrokerService broker;
	private int port;
	private String url;
	private CrawlerSession session;

	@BeforeEach
	void startBroker() throws Exception {
		broker = BrokerLauncher.start(0);
		port = BrokerLauncher.port(broker);
		url = "tcp://localhost:" + port;
	}

	@AfterEach
	void stop() throws Exception {
		System.clearProperty("configPath");
		session.disconnect();
		broker.stop();
	}

	private void connect(String subscriberJson, int restartInterval) throws Exception {
		TestFeeds.useConfig(dir, "{\"subscriber\": {\"username\": \"reconnecting\", \"password\": \"pw\", \"connectionString\": \"" + url
				+ "\", \"reconnectionInterval\": 100" + subscriberJson + "}, \"subscriberRestartInterval\": " + restartInterval + "}");
		session = new CrawlerSession();
		session.connect();
		assertTrue(session.waitConnection(5000));
	}

	/** Publishes collections of rising epochs until one of them reaches getAllRecords. */
	private void awaitFlowingRecords() {
		AtomicLong epoch = new AtomicLong(System.nanoTime());
		await("a record published now", () -> {
			long e = epoch.incrementAndGet();
			try {
				FeedPublisher.activemq(url, "DM", records("bookA", "LIVE", e, record("uid-" + e, "H")));
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
			TestFeeds.sleep(100);
			return session.getAllRecords().stream().anyMatch(r -> r.epoch == e);
		});
	}

	@Test
	void theSessionReconnectsWhenTheBrokerIsBack() throws Exception {
		connect("", 0);
		awaitFlowingRecords();
		broker.stop();
		broker.waitUntilStopped();
		await("reconnection wait", () -> session.getSubscriber().getState() == SubscriberState.RECONNECTION_WAIT);
		broker = BrokerLauncher.start(port);
		await("connected again", session::isConnected);
		awaitFlowingRecords();
	}

	@Test
	void theSessionStopsAfterTheLastFailedRound() throws Exception {
		connect(", \"maxReconnectionCount\": 2", 0);
		broker.stop();
		broker.waitUntilStopped();
		await("stopped", session::isStopped);
	}

	@Test
	void theSessionConnectedAgainAfterItsSubscriberStoppedGetsRecords() throws Exception {
		connect(", \"autoReconnect\": false", 0);
		session.getSubscriber().disconnect();
		session.connect();
		assertTrue(session.waitConnection(5000));
		awaitFlowingRecords();
	}

	@ParameterizedTest
	@ValueSource(strings = { "", ", \"autoReconnect\": false" })
	void thePeriodicRestartKeepsRecordsFlowing(String subscriberJson) throws Exception {
		connect(subscriberJson, 500);
		AtomicInteger restarts = TestFeeds.restarts(session::addSubscriberListener);
		await("a restart", () -> restarts.get() > 0);
		awaitFlowingRecords();
	}
}
