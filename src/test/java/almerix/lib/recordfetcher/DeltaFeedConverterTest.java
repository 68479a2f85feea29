/*
 * Tests how DeltaFeedConverter applies a sequence-0 snapshot and the numbered delta messages after
 * it to the events and odds read through getAllEvents(). The snapshot() helper writes the snapshot
 * file and starts the converter only the first time, so later calls just replace the file the
 * converter will fetch. Odds are compared as sorted "id=rate" strings. The tests cover each
 * command kind, sequence gaps, stale messages, a refused token, autoClear and the live time to
 * live.
 */
package almerix.lib.recordfetcher;

import static almerix.lib.recordfetcher.TestFeeds.await;
import static almerix.lib.recordfetcher.TestFeeds.event;
import static almerix.lib.recordfetcher.TestFeeds.feed;
import static almerix.lib.recordfetcher.TestFeeds.odd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collection;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almerix.lib.datastructure.EventSegment;
import almerix.lib.datastructure.Record;
import almerix.lib.datastructure.SoccerEvent;
import almerix.stubs.Fs3Server;

/**
 * The rules of the delta feed, fed through DeltaFeedConverter.process() with the FS3 stand-in.
 */
class DeltaFeedConverterTest {
	@TempDir
	Path dir;
	private Fs3Server fs3;
	private DeltaConverterConfig config;
	private DeltaFeedConverter converter;

	@BeforeEach
	void startFs3() throws Exception {
		fs3 = new Fs3Server(0, "fs3user", "fs3pass", dir);
		// The config points the converter at the FS3 server's port with the credentials it was
		// started with.
		config = TestFeeds.deltaConverterConfig(fs3.getPort());
	}

	@AfterEach
	void stop() {
		if (converter != null) {
			converter.terminate();
		}
		fs3.stop();
	}

	/** Writes the snapshot of bookA LIVE f1 at the sequence, then starts the converter if needed. */
	private void snapshot(long sequence, String... cmds) throws Exception {
		TestFeeds.snapshot(dir, "bookA", "LIVE", "f1", feed("bookA", "LIVE", "f1", 1, sequence, cmds));
		if (converter == null) {
			converter = new DeltaFeedConverter(config);
			converter.start();
		}
	}

	private void send(long sequence, String... cmds) {
		// All messages belong to session 1 of bookA LIVE f1; only the sequence and commands
		// change.
		converter.process(TestFeeds.encode("FeedMessage", feed("bookA", "LIVE", "f1", 1, sequence, cmds)));
	}

	private SoccerEvent eventOf(String id) {
		return find(converter.getAllEvents(), id);
	}

	private static SoccerEvent find(Collection<SoccerEvent> events, String id) {
		return events.stream().filter(e -> e.getEventId().equals(id)).findFirst().orElse(null);
	}

	/** The odds of the event as "id=rateOver", by id; "-" when the event is missing. */
	private String odds(String id) {
		SoccerEvent e = eventOf(id);
		// The TreeSet sorts the strings as text, so ids stay in numeric order only while they are
		// single digits, as they are here: "10=…" would sort before "2=…".
		return e == null ? "-" : e.getRecords().stream().map(r -> r.getOddId() + "=" + r.getRateOver())
				.collect(Collectors.toCollection(TreeSet::new)).toString();
	}

	@Test
	void eachCommandKindChangesTheSnapshot() throws Exception {
		snapshot(0, "insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + odd(2, "e1", 1.2) + " }",
				"insert_event { " + event("e2", "H2", "PENDING", 0) + odd(3, "e2", 1.3) + " }");
		// The snapshot gives e1 odds 1 and 2 and e2 odd 3; delta 1 adds odd 4 to e1.
		send(1, "insert_odd { " + odd(4, "e1", 1.4) + " }");
		await("insert odd", () -> odds("e1").equals("[1=1.1, 2=1.2, 4=1.4]"));
		assertEquals("[3=1.3]", odds("e2"));
		SoccerEvent e1 = eventOf("e1");
		assertEquals("H1", e1.getHost());
		// "League" and the "orig-e1" original id, stored under the book name, come from the event
		// fixture.
		assertEquals("League", e1.getLeague());
		assertEquals("orig-e1", e1.getAllOriginalEventIds().get("bookA"));

		send(2, "update_odd { " + odd(1, "e1", 3.3) + " }");
		await("update odd", () -> odds("e1").equals("[1=3.3, 2=1.2, 4=1.4]"));
		send(3, "delete_odd { event_id: 'e1' odd_id: 2 }");
		await("delete odd", () -> odds("e1").equals("[1=3.3, 4=1.4]"));
		// An update_event that carries an odd adds it (odd 5) and keeps the existing odds 1 and 4.
		// Its last argument sets the host points to 2.
		send(4, "update_event { " + event("e1", "H1", "SECOND_HALF", 2) + odd(5, "e1", 1.5) + " }");
		await("update event", () -> eventOf("e1").getLiveState().getSegment() == EventSegment.SECOND_HALF);
		assertEquals(2, eventOf("e1").getLiveState().getHostPoint());
		assertEquals("[1=3.3, 4=1.4, 5=1.5]", odds("e1"));
		send(5, "update_duration { event_id: 'e1' event_duration: 77 }");
		await("update duration", () -> eventOf("e1").getLiveState().getDuration() == 77);
		send(6, "delete_event { event_id: 'e2' }");
		// A deleted event is gone from getAllEvents() altogether.
		await("delete event", () -> eventOf("e2") == null);
		send(7, "insert_event { " + event("e3", "H3", "PENDING", 0) + odd(6, "e3", 1.6) + " }");
		await("insert event", () -> odds("e3").equals("[6=1.6]"));
		assertEquals("H3", eventOf("e3").getHost());
	}

	@Test
	void aSequenceGapFetchesANewSnapshot() throws Exception {
		snapshot(0, "insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + " }");
		send(1, "insert_odd { " + odd(2, "e1", 1.2) + " }");
		await("the first delta", () -> odds("e1").equals("[1=1.1, 2=1.2]"));

		// Jumping from 1 to 6 skips 2–5. The expected state is snapshot 5 plus delta 6, so odd 2
		// from delta 1 is gone and e1 shows only odd 1.
		snapshot(5, "insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + " }",
				"insert_event { " + event("e9", "H9", "FIRST_HALF", 0) + odd(9, "e9", 1.9) + " }");
		send(6, "insert_odd { " + odd(7, "e9", 1.7) + " }");
		await("the new snapshot and the delta after it", () -> odds("e9").equals("[7=1.7, 9=1.9]"));
		assertEquals("[1=1.1]", odds("e1"));
	}

	@Test
	void anOlderMessageOfTheSameSessionIsDropped() throws Exception {
		snapshot(0, "insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + " }");
		send(1, "insert_odd { " + odd(2, "e1", 1.2) + " }");
		send(2, "delete_odd { event_id: 'e1' odd_id: 2 }");
		await("the deletion", () -> odds("e1").equals("[1=1.1]"));
		// Replaying sequence 1 after 2 is dropped, so odd 2 does not come back, while sequence 3
		// is applied.
		send(1, "insert_odd { " + odd(2, "e1", 1.2) + " }");
		send(3, "insert_odd { " + odd(3, "e1", 1.3) + " }");
		await("the next delta", () -> odds("e1").contains("3=1.3"));
		assertEquals("[1=1.1, 3=1.3]", odds("e1"));
	}

	@Test
	void aRefusedTokenLeavesTheFeedWithoutEvents() throws Exception {
		// With the wrong password the snapshot cannot be fetched. The test expects that, even
		// after a second, deltas 1 and 2 alone create no events.
		config.setFs3Password("wrong");
		snapshot(0, "insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + " }");
		send(1, "insert_event { " + event("e2", "H2", "FIRST_HALF", 0) + " }");
		send(2, "insert_event { " + event("e3", "H3", "FIRST_HALF", 0) + " }");
		TestFeeds.sleep(1000);
		assertTrue(converter.getAllEvents().isEmpty());
	}

	@Test
	void autoClearReturnsOnlyWhatChangedSinceTheLastRead() throws Exception {
		config.setAutoClear(true);
		snapshot(0, "insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + odd(2, "e1", 1.2) + " }",
				"insert_event { " + event("e2", "H2", "PENDING", 0) + odd(3, "e2", 1.3) + " }");
		send(1);
		TreeSet<Integer> seen = new TreeSet<>();
		// With autoClear, each read returns only what is new. The odds are gathered across reads
		// until all three ids have been seen.
		await("every odd once", () -> {
			converter.getAllEvents().forEach(e -> e.getRecords().forEach(r -> seen.add(r.getOddId())));
			return seen.size() == 3;
		});
		Collection<SoccerEvent> again = converter.getAllEvents();
		assertEquals(2, again.size());
		// After the odds are drained, both events are still listed but with no odds.
		assertTrue(again.stream().allMatch(e -> e.getRecords().isEmpty()));

		send(2, "update_odd { " + odd(1, "e1", 2.1) + " }");
		await("the changed odd", () -> {
			Collection<SoccerEvent> changed = converter.getAllEvents();
			Collection<Record> records = find(changed, "e1").getRecords();
			// An assertion inside the await fails at once if e2's unchanged odd comes back. The
			// loop ends only when e1 holds exactly odd 1 at its new rate.
			assertTrue(find(changed, "e2").getRecords().isEmpty());
			return records.size() == 1 && records.iterator().next().getRateOver() == 2.1;
		});
	}

	@Test
	void aFeedNotRefreshedWithinItsTimeToLiveIsLeftOut() throws Exception {
		// After 400 ms with no message, the 300 ms TTL has passed. e1 is then listed with "[]"
		// rather than missing, and message 2 brings odd 1 back.
		config.setLiveTTL(300);
		snapshot(0, "insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + " }");
		send(1);
		await("the snapshot", () -> odds("e1").equals("[1=1.1]"));
		TestFeeds.sleep(400);
		assertEquals("[]", odds("e1"));
		send(2);
		await("the refreshed feed", () -> odds("e1").equals("[1=1.1]"));
		assertNull(eventOf("e2"));
	}
}
