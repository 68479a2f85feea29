package almerix.lib.recordfetcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.Subscribe;

import almerix.lib.datafetcher.core.events.RestartingEvent;
import almerix.stubs.FeedPublisher;

/**
 * Helpers of the tests: feed messages from protobuf text format, waiting, and config files.
 */
final class TestFeeds {

	private TestFeeds() {
	}

	static byte[] encode(String type, String text) {
		try {
			return FeedPublisher.encode(type, text);
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/** A RecordCollection with the given records, each a text-format Record body. */
	static byte[] records(String source, String type, long epoch, String... records) {
		StringBuilder text = new StringBuilder("source: '" + source + "' type: " + type + " epoch: " + epoch);
		for (String r : records) {
			text.append(" record { ").append(r).append(" }");
		}
		return encode("RecordCollection", text.toString());
	}

	static String record(String uid, String host) {
		return "event_major_category: 'Soccer' event_minor_category: FULL_TIME event_uid: '" + uid + "' host: '" + host
				+ "' guest: 'G-" + host + "' event_segment: SECOND_HALF event_start_time: 1700000000000 event_duration: 60"
				+ " host_point: 1 guest_point: 2 host_expelled: 0 guest_expelled: 1 pivot_value: 0.5 pivot_bias: HOST"
				+ " pivot_type: HDP rate_over: 1.9 rate_under: 2.0 rate_equal: 0 rate_over_uid: '" + uid + "-o'"
				+ " rate_under_uid: '" + uid + "-u' rate_equal_uid: ''";
	}

	/** Waits up to ten seconds for the condition and fails the test when it does not hold. */
	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			sleep(20);
		}
	}

	/** Counts the subscriber's restarts; takes the session's addSubscriberListener. */
	static AtomicInteger restarts(Consumer<Object> addSubscriberListener) {
		AtomicInteger restarts = new AtomicInteger();
		addSubscriberListener.accept(new Object() {
			@Subscribe
			public void restarted(RestartingEvent e) {
				restarts.incrementAndGet();
			}
		});
		return restarts;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/** Writes the JSON config and names it in the configPath system property. */
	static Path useConfig(Path dir, String json) throws IOException {
		Path file = dir.resolve("crawlerSession.conf");
		Files.writeString(file, json);
		System.setProperty("configPath", file.toString());
		return file;
	}

	/** A delta FeedMessage in text format; each command is a text-format Command body. */
	static String feed(String source, String oddType, String feedId, long session, long sequence, String... cmds) {
		StringBuilder text = new StringBuilder("source: '" + source + "' odd_type: " + oddType + " feed_id: '" + feedId
				+ "' session_number: " + session + " sequence_number: " + sequence);
		for (String cmd : cmds) {
			text.append(" cmds { ").append(cmd).append(" }");
		}
		return text.toString();
	}

	static String event(String id, String host, String segment, int hostPoint) {
		return "event { event_id: '" + id + "' original_event_id: 'orig-" + id + "' league: 'League' host: '" + host
				+ "' guest: 'Guest' start_time: 1700000000000 segment: " + segment + " duration: 10 host_point: " + hostPoint + " }";
	}

	static String odd(int id, String eventId, double rateOver) {
		return "odds { odd_id: " + id + " event_id: '" + eventId + "' time_type: FULL_TIME pivot_type: HDP lb_type: BACK"
				+ " pivot_value: 0.5 rate_over: " + rateOver + " rate_under: 2.0 }";
	}

	/** Writes the feed as the FS3 stand-in's snapshot of its source, odd type and feed id. */
	static void snapshot(Path dir, String source, String oddType, String feedId, String feedText) throws IOException {
		Files.writeString(dir.resolve(source + "_" + oddType + "_" + feedId + ".txt"), feedText);
	}

	/** The delta converter settings that point at the FS3 stand-in, as JSON. */
	static String deltaConverterJson(int fs3Port, String password) {
		return "{\"fs3List\": [{\"host\": \"http://localhost\", \"port\": " + fs3Port + "}], \"fs3Username\": \"fs3user\","
				+ " \"fs3Password\": \"" + password + "\"}";
	}

	/** The delta converter settings that point at the FS3 stand-in. */
	static DeltaConverterConfig deltaConverterConfig(int fs3Port) throws IOException {
		return new ObjectMapper().readValue(deltaConverterJson(fs3Port, "fs3pass"), DeltaConverterConfig.class);
	}
}
