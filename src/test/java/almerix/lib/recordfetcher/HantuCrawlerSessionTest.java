package almerix.lib.recordfetcher;

import static almerix.lib.recordfetcher.TestFeeds.await;
import static almerix.lib.recordfetcher.TestFeeds.encode;
import static almerix.lib.recordfetcher.TestFeeds.event;
import static almerix.lib.recordfetcher.TestFeeds.feed;
import static almerix.lib.recordfetcher.TestFeeds.odd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almerix.lib.datastructure.SoccerEvent;
import almerix.stubs.FeedPublisher;
import almerix.stubs.Fs3Server;

class HantuCrawlerSessionTest {

	@Test
	void pushedDeltasApplyToTheFetchedSnapshot(@TempDir Path dir) throws Exception {
		Fs3Server fs3 = new Fs3Server(0, "fs3user", "fs3pass", dir);
		HantuCrawlerSession session = null;
		try {
			TestFeeds.snapshot(dir, "bookZ", "EARLY", "f9", feed("bookZ", "EARLY", "f9", 2, 0,
					"insert_event { " + event("e1", "H1", "PENDING", 0) + odd(1, "e1", 1.1) + " }"));
			TestFeeds.useConfig(dir, "{\"recordConverter\": " + TestFeeds.deltaConverterJson(fs3.getPort(), "fs3pass") + "}");
			String endpoint = ZeroMQCrawlerSessionTest.freeEndpoint();
			session = new HantuCrawlerSession();
			session.connect("hantu-user", "secret", endpoint);
			assertTrue(session.waitConnection(5000));

			FeedPublisher.zeromq(endpoint, encode("FeedMessage", feed("bookZ", "EARLY", "f9", 2, 1, "insert_odd { " + odd(2, "e1", 1.2) + " }")));
			HantuCrawlerSession s = session;
			await("the snapshot and the delta", () -> s.getAllEvents().size() == 1
					&& s.getAllEvents().iterator().next().getRecords().size() == 2);
			SoccerEvent e1 = session.getAllEvents().iterator().next();
			assertEquals("H1", e1.getHost());
			assertEquals(List.of(1, 2), e1.getRecords().stream().map(r -> r.getOddId()).sorted().collect(Collectors.toList()));

			session.getSubscriber().disconnect();
			session.connect("hantu-user", "secret", endpoint);
			assertTrue(session.waitConnection(5000));
			FeedPublisher.zeromq(endpoint, encode("FeedMessage", feed("bookZ", "EARLY", "f9", 2, 1, "insert_odd { " + odd(3, "e1", 1.3) + " }")));
			await("the delta pushed after the reconnect", () -> s.getAllEvents().size() == 1
					&& s.getAllEvents().iterator().next().getRecords().stream().anyMatch(r -> r.getOddId() == 3));
		} finally {
			System.clearProperty("configPath");
			if (session != null) {
				session.disconnect();
			}
			fs3.stop();
		}
	}
}
