package almerix.lib.recordfetcher;

import static almerix.lib.recordfetcher.TestFeeds.await;
import static almerix.lib.recordfetcher.TestFeeds.record;
import static almerix.lib.recordfetcher.TestFeeds.records;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import almerix.stubs.FeedPublisher;

class ZeroMQCrawlerSessionTest {
	private String endpoint;
	private ZeroMQCrawlerSession session;

	static String freeEndpoint() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "tcp://127.0.0.1:" + socket.getLocalPort();
		}
	}

	@BeforeEach
	void connect() throws Exception {
		System.clearProperty("configPath");
		endpoint = freeEndpoint();
		session = new ZeroMQCrawlerSession();
		session.connect("zmq-user", "secret", endpoint);
		assertTrue(session.waitConnection(5000));
	}

	@AfterEach
	void disconnect() {
		session.disconnect();
	}

	private List<String> uids() {
		return session.getAllRecords().stream().map(r -> r.eventUid).sorted().collect(Collectors.toList());
	}

	@Test
	void pushedCollectionsComeBackAndDisconnectFreesTheEndpoint() throws Exception {
		FeedPublisher.zeromq(endpoint, records("bookA", "LIVE", 1, record("a1", "HA"), record("a2", "HA2")));
		FeedPublisher.zeromq(endpoint, records("bookB", "FUTURE", 1, record("b1", "HB")));
		await("three records", () -> uids().size() == 3);
		assertEquals(List.of("a1", "a2", "b1"), uids());

		session.disconnect();
		assertTrue(session.isStopped());
		session = new ZeroMQCrawlerSession();
		session.connect("zmq-user", "secret", endpoint);
		assertTrue(session.waitConnection(5000));
	}

	@Test
	void aMessageThatIsNoRecordCollectionIsDropped() throws Exception {
		FeedPublisher.zeromq(endpoint, new byte[] { (byte) 0xff, 0x01, 0x02 });
		FeedPublisher.zeromq(endpoint, records("bookA", "LIVE", 1, record("after", "HA")));
		await("the record after the bad message", () -> uids().equals(List.of("after")));
	}

	@Test
	void collectionsPushedAfterTheSessionConnectsAgainComeBack() throws Exception {
		session.getSubscriber().disconnect();
		session.connect("zmq-user", "secret", endpoint);
		assertTrue(session.waitConnection(5000));
		FeedPublisher.zeromq(endpoint, records("bookA", "LIVE", 1, record("again", "HA")));
		await("the record pushed after the reconnect", () -> uids().equals(List.of("again")));
	}

	@Test
	void sessionsDisconnectedAtOnceAfterConnectingEndWithoutHanging() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			for (int round = 0; round < 150; round++) {
				ZeroMQCrawlerSession quick = new ZeroMQCrawlerSession();
				quick.connect("zmq-user", "secret", freeEndpoint());
				assertTrue(quick.waitConnection(5000));
				quick.disconnect();
				assertTrue(quick.isStopped());
			}
		});
	}

	private static long reapers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("reaper-")).count();
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void aSecondSessionOnTheBoundEndpointFailsWithoutHangingOrLeakingContexts(boolean autoReconnect) {
		ZeroMQCrawlerSession second = new ZeroMQCrawlerSession();
		second.getConfig().getSubscriber().setAutoReconnect(autoReconnect);
		second.getConfig().getSubscriber().setReconnectionInterval(100);
		long before = reapers();
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			second.connect("zmq-user", "secret", endpoint);
			TestFeeds.sleep(1000);
			assertTrue(reapers() <= before + 1, "contexts left open by failed binds");
			second.disconnect();
		});
		assertTrue(second.isStopped());
	}

	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void collectionsPushedAfterAPeriodicRestartComeBack(boolean autoReconnect) throws Exception {
		session.disconnect();
		session = new ZeroMQCrawlerSession();
		session.getConfig().getSubscriber().setAutoReconnect(autoReconnect);
		session.getConfig().getSubscriber().setReconnectionInterval(100);
		session.setSubscriberRestartInterval(500);
		AtomicInteger restarts = TestFeeds.restarts(session::addSubscriberListener);
		session.connect("zmq-user", "secret", endpoint);
		await("a restart", () -> restarts.get() > 0);
		AtomicInteger pushed = new AtomicInteger();
		await("a record pushed after the restart", () -> {
			String uid = "after-" + pushed.incrementAndGet();
			FeedPublisher.zeromq(endpoint, records("bookA", "LIVE", 1, record(uid, "HA")));
			TestFeeds.sleep(100);
			return uids().contains(uid);
		});
	}
}
