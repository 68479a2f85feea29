/*
 * Tests the DeltaEventHandler callbacks that a DeltaFeedConverter makes as snapshots and delta
 * messages arrive. Snapshots are written into the temporary directory served by Fs3Server.
 * Messages are then sent for session 1 of feed f1, numbered after the snapshot's sequence. A
 * recording handler turns each callback into a string in a concurrent list, and expect() polls
 * that list. The last tests drive DeltaSnapShot directly to check how new and deleted odds are
 * reported relative to what was last popped.
 */
package almerix.lib.recordfetcher;

import static almerix.lib.recordfetcher.TestFeeds.await;
import static almerix.lib.recordfetcher.TestFeeds.event;
import static almerix.lib.recordfetcher.TestFeeds.feed;
import static almerix.lib.recordfetcher.TestFeeds.odd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almerix.lib.datastructure.DeltaSoccerEvent;
import almerix.lib.datastructure.OddType;
import almerix.lib.datastructure.SoccerEvent;
import almerix.stubs.Fs3Server;

class DeltaEventHandlerTest {
	@TempDir
	Path dir;
	private Fs3Server fs3;
	private DeltaConverterConfig config;
	private DeltaFeedConverter converter;
	/**
	 * These lists are written from the handler callbacks and read by the test thread while await
	 * polls, so they use CopyOnWriteArrayList.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<>();
	private final List<SoccerEvent> newOdds = new CopyOnWriteArrayList<>();

	/** Notes each callback as "kind:eventId" or, for odds, "kind:eventId[oddIds]". */
	private final DeltaEventHandler recorder = new DeltaEventHandler() {
		private void events(String kind, List<SoccerEvent> events) {
			events.forEach(e -> calls.add(kind + ":" + e.getEventId()));
		}

		private void odds(String kind, List<SoccerEvent> events) {
			// Odd ids are sorted before the list's toString, so two odds always read as "[1, 2]".
			events.forEach(e -> calls.add(kind + ":" + e.getEventId()
					+ e.getRecords().stream().map(r -> r.getOddId()).sorted().collect(Collectors.toList())));
		}

		public void onNewEvents(List<SoccerEvent> events) {
			events("newEvent", events);
		}

		public void onChangedEvents(List<SoccerEvent> events) {
			events("changedEvent", events);
		}

		public void onSecondaryLiveStateChange(List<SoccerEvent> events) {
			events("secondaryLiveState", events);
		}

		public void onDeletedEvents(List<SoccerEvent> events) {
			events("deletedEvent", events);
		}

		public void onNewOdds(List<SoccerEvent> events) {
			// The events are kept so that their full state can be inspected after the callback.
			newOdds.addAll(events);
			odds("newOdds", events);
		}

		public void onChangedOdds(List<SoccerEvent> events) {
			odds("changedOdds", events);
		}

		public void onRefreshedOdds(List<String> sources) {
			sources.forEach(s -> calls.add("refreshed:" + s));
		}

		public void onDeletedOdds(List<SoccerEvent> events) {
			odds("deletedOdds", events);
		}
	};

	@BeforeEach
	void start() throws Exception {
		fs3 = new Fs3Server(0, "fs3user", "fs3pass", dir);
		config = TestFeeds.deltaConverterConfig(fs3.getPort());
		config.setCallBackEnabled(true);
		// Callbacks are switched on with a 20 ms interval so that expectations are met quickly.
		config.setCallBackInterval(20);
	}

	@AfterEach
	void stop() {
		if (converter != null) {
			converter.terminate();
		}
		fs3.stop();
	}

	private void startConverter() {
		converter = new DeltaFeedConverter(config);
		converter.addDeltaEventHandler(recorder);
		converter.start();
	}

	private void send(String book, long sequence, String... cmds) {
		// Every message is a LIVE message for feed f1, session 1, with the given sequence and
		// book.
		converter.process(TestFeeds.encode("FeedMessage", feed(book, "LIVE", "f1", 1, sequence, cmds)));
	}

	private void expect(String call) {
		await(call, () -> calls.contains(call));
	}

	@Test
	void eachChangeIsAnsweredByItsCallbacks() throws Exception {
		// Both books get a sequence-0 snapshot of e1. In bookA, e1 has odds 1 and 2 and e2 has odd
		// 3. In bookB, e1 is in another segment with 4 host points.
		TestFeeds.snapshot(dir, "bookA", "LIVE", "f1", feed("bookA", "LIVE", "f1", 1, 0,
				"insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + odd(2, "e1", 1.2) + " }",
				"insert_event { " + event("e2", "H2", "FIRST_HALF", 0) + odd(3, "e2", 1.3) + " }"));
		TestFeeds.snapshot(dir, "bookB", "LIVE", "f1", feed("bookB", "LIVE", "f1", 1, 0,
				"insert_event { " + event("e1", "H1", "SECOND_HALF", 4) + " }"));
		startConverter();
		// An empty message at sequence 1 is enough for the snapshot's events and odds to be
		// reported.
		send("bookA", 1);
		expect("newEvent:e1");
		expect("newEvent:e2");
		expect("newOdds:e1[1, 2]");
		expect("newOdds:e2[3]");
		// A refreshed source is named as the book and type joined by an underscore.
		expect("refreshed:bookA_LIVE");
		SoccerEvent delta = newOdds.stream().filter(e -> e.getEventId().equals("e1")).findFirst().get();
		// The event passed to onNewOdds is a DeltaSoccerEvent whose full event still holds both
		// odds.
		assertEquals(2, ((DeltaSoccerEvent) delta).getFullEvent().getRecords().size());

		send("bookA", 2, "update_odd { " + odd(1, "e1", 2.1) + " }");
		expect("changedOdds:e1[1]");
		send("bookA", 3, "update_event { " + event("e1", "H1", "HALF_BREAK", 1) + " }");
		expect("changedEvent:e1");
		send("bookB", 1);
		// bookB's differing live state for e1 is reported as a secondary live state change.
		expect("secondaryLiveState:e1");
		send("bookA", 4, "delete_odd { event_id: 'e1' odd_id: 2 }");
		expect("deletedOdds:e1[2]");
		send("bookA", 5, "delete_event { event_id: 'e2' }");
		// Deleting event e2 reports its odd 3 deleted before the event itself. Deleting only an
		// odd of e1 never reports e1 as deleted.
		expect("deletedOdds:e2[3]");
		expect("deletedEvent:e2");
		assertTrue(calls.stream().noneMatch(c -> c.startsWith("deletedEvent:e1")));
	}

	@Test
	void aNewSnapshotReportsTheOddsItNoLongerHoldsDeleted() throws Exception {
		TestFeeds.snapshot(dir, "bookA", "LIVE", "f1", feed("bookA", "LIVE", "f1", 1, 0,
				"insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + odd(2, "e1", 1.2) + " }"));
		startConverter();
		send("bookA", 1);
		expect("newOdds:e1[1, 2]");
		// The new snapshot at sequence 7 has lost odd 2. Sending 8 after 1 leaves a gap, which
		// picks up that snapshot, and odd 2 is then reported deleted.
		TestFeeds.snapshot(dir, "bookA", "LIVE", "f1", feed("bookA", "LIVE", "f1", 1, 7,
				"insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + " }"));
		send("bookA", 8);
		await("odd 2 reported deleted", () -> calls.stream().anyMatch(c -> c.startsWith("deletedOdds:e1[") && c.contains("2")));
	}

	/**
	 * Builds an event for bookA LIVE f1 holding one odd, without a converter.
	 */
	private static ExtendedSoccerEvent eventWithOdd(int oddId) {
		DeltaFeed.Event raw = DeltaFeed.Event.newBuilder().setEventId("e1").build();
		ExtendedSoccerEvent ese = ExtendedSoccerEvent.createFromRawEvent("bookA", DeltaFeed.OddType.LIVE, raw);
		ese.addRawOddList("bookA", DeltaFeed.OddType.LIVE, "f1", List.of(DeltaFeed.Odd.newBuilder().setOddId(oddId).build()));
		return ese;
	}

	@Test
	void pushTrackersReportAnOddRelativeToWhatWasPushed() {
		ExtendedSoccerEvent ese = eventWithOdd(1);
		List<Integer> odd1 = new ArrayList<>(List.of(1));

		DeltaSnapShot neverPushed = new DeltaSnapShot();
		// A new flag followed by a deletion before any pop reports nothing, since the odd was
		// never pushed.
		neverPushed.flagNewOdds(ese, "bookA", OddType.LIVE, odd1);
		neverPushed.flagDeletedOdds(ese, "bookA", DeltaFeed.OddType.LIVE, odd1);
		DeltaSnapShotDataHolder popped = neverPushed.popDeltaSnapShotDataHolder();
		assertTrue(popped.getNewOdds().isEmpty() && popped.getDeletedOdds().isEmpty());

		DeltaSnapShot ds = new DeltaSnapShot();
		ds.flagNewOdds(ese, "bookA", OddType.LIVE, odd1);
		// Once popped as new, the odd can be popped as deleted, and after that it is reported as
		// new again, not as changed.
		assertEquals(1, ds.popDeltaSnapShotDataHolder().getNewOdds().size());
		ds.flagDeletedOdds(ese, "bookA", DeltaFeed.OddType.LIVE, odd1);
		assertEquals(1, ds.popDeltaSnapShotDataHolder().getDeletedOdds().size());
		ds.flagNewOdds(ese, "bookA", OddType.LIVE, odd1);
		DeltaSnapShotDataHolder again = ds.popDeltaSnapShotDataHolder();
		assertEquals(1, again.getNewOdds().size());
		assertTrue(again.getChangedOdds().isEmpty());
	}

	@Test
	void anOddWhoseFeedExpiredIsReportedDeletedByTheValidator() throws Exception {
		// With a 2000 ms live TTL and no further messages, the odd is first reported new and only
		// later reported deleted.
		config.setLiveTTL(2000);
		TestFeeds.snapshot(dir, "bookA", "LIVE", "f1", feed("bookA", "LIVE", "f1", 1, 0,
				"insert_event { " + event("e1", "H1", "FIRST_HALF", 0) + odd(1, "e1", 1.1) + " }"));
		startConverter();
		send("bookA", 1);
		expect("newOdds:e1[1]");
		assertTrue(calls.stream().noneMatch(c -> c.startsWith("deletedOdds")));
		expect("deletedOdds:e1[1]");
	}
}
