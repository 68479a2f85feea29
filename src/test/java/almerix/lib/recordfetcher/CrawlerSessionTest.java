/*
 * Tests CrawlerSession and RecordConverter. Each test gets a fresh ActiveMQ broker and a cleared
 * configPath property. Session tests publish record collections on the "DM" destination and read
 * them back through getAllRecords(). Converter tests skip the broker and hand collections straight
 * to RecordConverter.process(). Checks poll with await instead of reading once, and a converter
 * started here is kept in a field so that teardown can terminate it.
 */
package almerix.lib.recordfetcher;

import static almerix.lib.recordfetcher.TestFeeds.await;
import static almerix.lib.recordfetcher.TestFeeds.record;
import static almerix.lib.recordfetcher.TestFeeds.records;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import almerix.lib.record.EventMinorCategory;
import almerix.lib.record.EventSegment;
import almerix.lib.record.PivotBias;
import almerix.lib.record.PivotType;
import almerix.lib.record.Record;
import almerix.lib.record.RecordType;
import almerix.stubs.BrokerLauncher;
import almerix.stubs.FeedPublisher;

class CrawlerSessionTest {
	private BrokerService broker;
	private String url;
	private RecordConverter converter;

	@BeforeEach
	void startBroker() throws Exception {
		// Clearing configPath before and after each test keeps a value set in one test from
		// changing the settings a later session reads, whatever order the tests run in.
		System.clearProperty("configPath");
		broker = BrokerLauncher.start(0);
		// The URL uses the port the broker reports, not the 0 passed to start().
		url = "tcp://localhost:" + BrokerLauncher.port(broker);
	}

	@AfterEach
	void stopBroker() throws Exception {
		System.clearProperty("configPath");
		// Only startConverter() sets this field, so session-only tests leave it null.
		if (converter != null) {
			converter.terminate();
		}
		broker.stop();
	}

	@Test
	void recordsPublishedOnDmComeBackFromGetAllRecords() throws Exception {
		CrawlerSession session = new CrawlerSession();
		assertFalse(session.isStarted());
		session.connect("records-user", "secret", url);
		// isStarted() is false until connect(), and waitConnection() waits at most 5000 ms for the
		// broker link.
		assertTrue(session.waitConnection(5000));

		FeedPublisher.activemq(url, "DM", records("bookA", "LIVE", 1, record("a1", "HostA1"), record("a2", "HostA2")));
		FeedPublisher.activemq(url, "DM", records("bookB", "FUTURE", 7, record("b1", "HostB1")));
		// The two collections hold two records and one record, so the store is complete at three.
		await("three records", () -> session.getAllRecords().size() == 3);

		// Sorting by eventUid makes the order a1, a2, b1 whatever order the messages arrived in.
		List<Record> got = session.getAllRecords().stream().sorted(Comparator.comparing(r -> r.eventUid)).collect(Collectors.toList());
		Record a1 = got.get(0);
		assertEquals("bookA", a1.source);
		assertEquals(RecordType.LIVE, a1.market);
		assertEquals(1, a1.epoch);
		assertEquals("Soccer", a1.eventMajorCategory);
		assertEquals(EventMinorCategory.FULL_TIME, a1.eventMinorCategory);
		assertEquals("HostA1", a1.host);
		// These values come from the TestFeeds.record fixture; for example, the guest is the host
		// name prefixed with "G-".
		assertEquals("G-HostA1", a1.guest);
		assertEquals(EventSegment.SECOND_HALF, a1.eventStatus.segment);
		assertEquals(1700000000000L, a1.eventStatus.startTime);
		assertEquals(60, a1.eventStatus.duration);
		assertEquals(2, a1.eventStatus.guestPoint);
		assertEquals(1, a1.eventStatus.guestExpelled);
		assertEquals(PivotBias.HOST, a1.pivotBias);
		assertEquals(PivotType.HDP, a1.pivotType);
		assertEquals(0.5, a1.pivotValue);
		assertEquals(1.9, a1.rateOver);
		assertEquals("a1-u", a1.rateUnderUid);
		assertEquals("a2", got.get(1).eventUid);
		assertEquals("bookB", got.get(2).source);
		assertEquals(RecordType.FUTURE, got.get(2).market);

		session.disconnect();
		assertTrue(session.isStopped());
		// The test expects disconnect() to stop the session and empty its store.
		assertTrue(session.getAllRecords().isEmpty());
	}

	private RecordConverter startConverter(RecordConverterConfig config) {
		converter = new RecordConverter(config);
		converter.start();
		return converter;
	}

	private static List<String> uids(Collection<Record> records) {
		// Sorted uids make the assertions independent of store order.
		return records.stream().map(r -> r.eventUid).sorted().collect(Collectors.toList());
	}

	@Test
	void bookAndMarketFiltersKeepOutWhatTheyDoNotMatch() {
		RecordConverterConfig config = new RecordConverterConfig();
		// The anchored pattern matches only the exact book "bookA", and the market filter keeps
		// only LIVE. Of the three collections, only the third passes both.
		config.setBookFilter("^bookA$");
		config.setMarketFilter("LIVE");
		RecordConverter rc = startConverter(config);
		rc.process(records("bookB", "LIVE", 1, record("b", "H")));
		rc.process(records("bookA", "FUTURE", 1, record("f", "H")));
		rc.process(records("bookA", "LIVE", 1, record("kept", "H")));
		await("the matching collection", () -> !rc.getAllRecords().isEmpty());
		// Once "kept" shows up, the extra 100 ms gives the two filtered collections time to be
		// handled, so the single-element assertion does not pass just because they were still in
		// flight.
		TestFeeds.sleep(100);
		assertEquals(List.of("kept"), uids(rc.getAllRecords()));

		rc.removeBookFilter();
		rc.process(records("bookB", "LIVE", 1, record("b", "H")));
		// bookB LIVE passes the market filter, so with the book filter gone the store grows from 1
		// to 2.
		await("bookB after the filter is removed", () -> rc.getAllRecords().size() == 2);
	}

	@Test
	void anEqualOrOlderEpochOfTheSameSourceAndTypeIsDropped() {
		RecordConverter rc = startConverter(new RecordConverterConfig());
		// Epochs are compared per source and type. A second epoch 5 and an epoch 4 for bookA LIVE
		// are expected to be dropped. PENDING is a separate type, so its epoch 1 is kept.
		rc.process(records("bookA", "LIVE", 5, record("first", "H")));
		await("epoch 5", () -> uids(rc.getAllRecords()).equals(List.of("first")));
		rc.process(records("bookA", "LIVE", 5, record("same", "H")));
		rc.process(records("bookA", "LIVE", 4, record("older", "H")));
		rc.process(records("bookA", "PENDING", 1, record("other-type", "H")));
		await("the other type", () -> rc.getAllRecords().size() == 2);
		assertEquals(List.of("first", "other-type"), uids(rc.getAllRecords()));
		rc.process(records("bookA", "LIVE", 6, record("newer", "H")));
		await("epoch 6", () -> uids(rc.getAllRecords()).contains("newer"));
		// Epoch 6 replaces the epoch-5 record rather than being added beside it.
		assertEquals(List.of("newer", "other-type"), uids(rc.getAllRecords()));
	}

	@Test
	void aCollectionPastItsMarketTimeToLiveIsLeftOut() {
		RecordConverterConfig config = new RecordConverterConfig();
		config.setLiveTTL(300);
		// LIVE collections fall under liveTTL and FUTURE under earlyTTL. After 400 ms the LIVE one
		// is past its 300 ms, and the test expects an earlyTTL of 0 to leave the FUTURE one in
		// place.
		config.setEarlyTTL(0);
		RecordConverter rc = startConverter(config);
		rc.process(records("bookA", "LIVE", 1, record("live", "H")));
		rc.process(records("bookA", "FUTURE", 1, record("early", "H")));
		await("both collections", () -> rc.getAllRecords().size() == 2);
		TestFeeds.sleep(400);
		assertEquals(List.of("early"), uids(rc.getAllRecords()));
	}

	@Test
	void autoClearEmptiesTheStoreAfterARead() {
		RecordConverterConfig config = new RecordConverterConfig();
		config.setAutoClear(true);
		RecordConverter rc = startConverter(config);
		rc.process(records("bookA", "LIVE", 1, record("once", "H")));
		List<Record> got = new java.util.ArrayList<>();
		// addAll returns true only when the read brought records, so the await both waits and
		// keeps the first non-empty read; the read that follows must then be empty.
		await("the record", () -> got.addAll(rc.getAllRecords()));
		assertEquals(List.of("once"), uids(got));
		assertTrue(rc.getAllRecords().isEmpty());
	}

	@Test
	void everySegmentMapsToItsOwnName() {
		for (RecordProtocol.Record.EventSegment segment : RecordProtocol.Record.EventSegment.values()) {
			// Every protocol segment must map to the domain EventSegment constant with the same
			// name.
			RecordProtocol.Record raw = RecordProtocol.Record.newBuilder().setEventSegment(segment).build();
			Record r = RecordCreator.Create(raw, "bookA", RecordProtocol.RecordCollection.RecordType.LIVE, 1);
			assertEquals(segment.name(), r.eventStatus.segment.name());
		}
	}

	@Test
	void theJsonFileNamedByConfigPathIsTheSessionConfig(@TempDir Path dir) throws Exception {
		// The file nests the session's subscriber settings and the converter settings.
		// autoReconnect is false, and only bookA passes the book filter.
		TestFeeds.useConfig(dir, "{\"subscriber\": {\"username\": \"from-file\", \"password\": \"pw\", \"connectionString\": \"" + url
				+ "\", \"autoReconnect\": false}, \"recordConverter\": {\"bookFilter\": \"bookA\", \"liveTTL\": 1234}}");
		CrawlerSession session = new CrawlerSession();
		// The file is already read at construction, before any connect call.
		assertEquals("from-file", session.getUsername());
		assertEquals(1234, session.getConfig().getRecordConverter().getLiveTTL());
		// With no arguments, connect() uses the credentials and connection string from the file.
		session.connect();
		assertTrue(session.waitConnection(5000));
		// bookB is published first, so a filter that did not work would show "b" next to "a".
		FeedPublisher.activemq(url, "DM", records("bookB", "LIVE", 1, record("b", "H")));
		FeedPublisher.activemq(url, "DM", records("bookA", "LIVE", 1, record("a", "H")));
		await("the bookA record", () -> !session.getAllRecords().isEmpty());
		assertEquals(List.of("a"), uids(session.getAllRecords()));
		session.disconnect();
	}
}
