package almerix.lib.recordfetcher;

import static almerix.lib.recordfetcher.TestFeeds.await;
import static almerix.lib.recordfetcher.TestFeeds.encode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import almerix.lib.datastructure.ResultEvent;
import almerix.lib.datastructure.ResultState;
import almerix.lib.namefeed.OddType;
import almerix.lib.namefeed.Record;
import almerix.stubs.BrokerLauncher;
import almerix.stubs.FeedPublisher;

class NameAndResultFeedTest {
	private BrokerService broker;
	private String url;
	private CrawlerSession session;

	@BeforeEach
	void startBroker() throws Exception {
		System.clearProperty("configPath");
		broker = BrokerLauncher.start(0);
		url = "tcp://localhost:" + BrokerLauncher.port(broker);
	}

	@AfterEach
	void stop() throws Exception {
		session.disconnect();
		broker.stop();
	}

	private static byte[] names(long epoch, String... cmds) {
		return encode("NameFeedMessage", "source: 'bookA' odd_type: TODAY epoch: " + epoch + " cmds { " + String.join(" } cmds { ", cmds) + " }");
	}

	private static String insert(String id, String host) {
		return "insert_event { event { original_event_id: '" + id + "' league: 'L' host: '" + host + "' guest: 'G' start_time: 99 } }";
	}

	private NameFeedCrawlerSession connectNames(boolean autoClear) {
		NameFeedCrawlerSession names = new NameFeedCrawlerSession();
		names.setAutoClear(autoClear);
		session = names;
		names.connect("names-user", "secret", url);
		assertTrue(names.waitConnection(5000));
		return names;
	}

	private static List<String> hosts(Collection<Record> records) {
		return records.stream().map(Record::getHost).sorted().collect(Collectors.toList());
	}

	@Test
	void namesInsertedAndDeletedOnTheNameTopic() throws Exception {
		NameFeedCrawlerSession names = connectNames(false);
		long now = System.currentTimeMillis() / 1000;
		FeedPublisher.activemq(url, "name", names(now, insert("o1", "H1"), insert("o2", "H2")));
		FeedPublisher.activemq(url, "name", names(now, "delete_event { original_event_id: 'o1' }"));
		FeedPublisher.activemq(url, "name", names(now, insert("o3", "H3")));
		await("the third name", () -> hosts(names.getAllEventNames()).contains("H3"));
		assertEquals(List.of("H2", "H3"), hosts(names.getAllEventNames()));
		Record r = names.getAllEventNames().stream().filter(n -> n.getHost().equals("H2")).findFirst().get();
		assertEquals("bookA", r.getSource());
		assertEquals("o2", r.getOriginalEventId());
		assertEquals(OddType.TODAY, r.getOddType());
		assertEquals(99, r.getStartTime());
	}

	@Test
	void namesComeAgainWhenTheSessionConnectsAfterItsSubscriberStopped() throws Exception {
		NameFeedCrawlerSession names = connectNames(false);
		names.getSubscriber().disconnect();
		names.connect("names-user", "secret", url);
		assertTrue(names.waitConnection(5000));
		FeedPublisher.activemq(url, "name", names(System.currentTimeMillis() / 1000, insert("o4", "H4")));
		await("the name sent after the reconnect", () -> hosts(names.getAllEventNames()).contains("H4"));
	}

	@Test
	void anExpiredMessageIsDroppedAndAutoClearHandsANameOverOnce() throws Exception {
		NameFeedCrawlerSession names = connectNames(true);
		long now = System.currentTimeMillis() / 1000;
		FeedPublisher.activemq(url, "name", names(now - 20000, insert("old", "Old")));
		FeedPublisher.activemq(url, "name", names(now, insert("o1", "H1")));
		List<String> got = new java.util.ArrayList<>();
		await("the name", () -> got.addAll(hosts(names.getAllEventNames())));
		assertEquals(List.of("H1"), got);
		assertTrue(names.getAllEventNames().isEmpty());
	}

	private static byte[] results(String source, String cmd) {
		return encode("ResultFeedMessage", "source: '" + source + "' epoch: 1 cmds { " + cmd + " }");
	}

	@Test
	void resultsOfTwoSourcesComeBackAsOneEventWithTwoStates() throws Exception {
		assertSame(ResultFeed.ResultCommand.getDescriptor(),
				ResultFeed.ResultFeedMessage.getDescriptor().findFieldByName("cmds").getMessageType());
		session = new CrawlerSession();
		session.connect("results-user", "secret", url);
		assertTrue(session.waitConnection(5000));
		ResultFeedConverter converter = new ResultFeedConverter(new RecordConverterConfig());
		session.getSubscriber().addChannel("result", converter, true);
		converter.start();

		FeedPublisher.activemq(url, "result", results("bookA", "event_id: 'r1' host_point: 2 guest_point: 1 league: 'L' host: 'H' guest: 'G'"
				+ " host_point_half_time: 1 guest_expelled: 1 start_time: 5"));
		FeedPublisher.activemq(url, "result", results("bookB", "event_id: 'r1' host_point: 3 guest_point: 0"));
		await("two states", () -> converter.getAllResults().size() == 1
				&& converter.getAllResults().iterator().next().getAllResultStates().size() == 2);
		ResultEvent r1 = converter.getAllResults().iterator().next();
		assertEquals("H", r1.getHost());
		ResultState a = r1.getResultState("bookA");
		assertEquals(2, a.getFullTimeHostPoint());
		assertEquals(1, a.getHalftimeHostPoint());
		assertEquals(1, a.getFullTimeGuestRedCard());
		assertEquals(5, a.getStartTime());
		assertEquals(3, r1.getResultState("bookB").getFullTimeHostPoint());

		FeedPublisher.activemq(url, "result", results("bookA", "event_id: 'r1' host_point: 4 guest_point: 1"));
		await("the update", () -> converter.getAllResults().iterator().next().getResultState("bookA").getFullTimeHostPoint() == 4);
		assertEquals(1, converter.getAllResults().iterator().next().getResultState("bookA").getHalftimeHostPoint());

		session.disconnect();
		converter.join(1000);
		assertFalse(converter.isAlive());
	}
}
