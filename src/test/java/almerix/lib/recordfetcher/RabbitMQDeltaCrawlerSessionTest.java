package almerix.lib.recordfetcher;

import static almerix.lib.recordfetcher.TestFeeds.await;
import static almerix.lib.recordfetcher.TestFeeds.encode;
import static almerix.lib.recordfetcher.TestFeeds.event;
import static almerix.lib.recordfetcher.TestFeeds.feed;
import static almerix.lib.recordfetcher.TestFeeds.odd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almerix.lib.datastructure.EventSegment;
import almerix.lib.datastructure.SoccerEvent;
import almerix.stubs.FeedPublisher;
import almerix.stubs.Fs3Server;

class RabbitMQDeltaCrawlerSessionTest {

	@Test
	void deltasOnTheDeltaExchangeApplyToTheFetchedSnapshot(@TempDir Path dir) throws Exception {
		assumeTrue(RabbitMQCrawlerSessionTest.PORT != null, "no RabbitMQ server: run scripts/test.sh");
		Fs3Server fs3 = new Fs3Server(0, "fs3user", "fs3pass", dir);
		RabbitMQDeltaCrawlerSession session = null;
		try {
			TestFeeds.snapshot(dir, "bookA", "TODAY", "f1", feed("bookA", "TODAY", "f1", 3, 0,
					"insert_event { " + event("e1", "H1", "PENDING", 0) + odd(1, "e1", 1.1) + " }",
					"insert_event { " + event("e2", "H2", "PENDING", 0) + odd(2, "e2", 1.2) + " }"));
			TestFeeds.useConfig(dir, RabbitMQCrawlerSessionTest.config("guest",
					", \"recordConverter\": " + TestFeeds.deltaConverterJson(fs3.getPort(), "fs3pass")));
			String uri = RabbitMQCrawlerSessionTest.PUBLISHER_URI;
			FeedPublisher.rabbitmq(uri, "delta");
			session = new RabbitMQDeltaCrawlerSession();
			session.connect();
			assertTrue(session.waitConnection(10000));

			FeedPublisher.rabbitmq(uri, "delta",
					encode("FeedMessage", feed("bookA", "TODAY", "f1", 3, 1, "insert_odd { " + odd(3, "e1", 1.3) + " }")),
					encode("FeedMessage", feed("bookA", "TODAY", "f1", 3, 2, "update_event { " + event("e1", "H1", "FIRST_HALF", 1) + " }")),
					encode("FeedMessage", feed("bookA", "TODAY", "f1", 3, 3, "delete_event { event_id: 'e2' }")));
			RabbitMQDeltaCrawlerSession s = session;
			await("the deltas", () -> s.getAllEvents().size() == 1 && s.getAllEvents().iterator().next().getLiveState().getHostPoint() == 1);

			Collection<SoccerEvent> events = session.getAllEvents();
			SoccerEvent e1 = events.iterator().next();
			assertEquals("e1", e1.getEventId());
			assertEquals("H1", e1.getHost());
			assertEquals("Guest", e1.getGuest());
			assertEquals("League", e1.getLeague());
			assertEquals(EventSegment.FIRST_HALF, e1.getLiveState().getSegment());
			assertEquals(List.of(1, 3), e1.getRecords().stream().map(r -> r.getOddId()).sorted().collect(Collectors.toList()));

			session.getSubscriber().disconnect();
			session.connect();
			assertTrue(session.waitConnection(10000));
			FeedPublisher.rabbitmq(uri, "delta", encode("FeedMessage", feed("bookA", "TODAY", "f1", 3, 1, "insert_odd { " + odd(4, "e1", 1.4) + " }")));
			await("the delta published after the reconnect", () -> s.getAllEvents().stream()
					.anyMatch(e -> e.getRecords().stream().anyMatch(r -> r.getOddId() == 4)));
		} finally {
			System.clearProperty("configPath");
			if (session != null) {
				session.disconnect();
			}
			fs3.stop();
		}
	}
}
