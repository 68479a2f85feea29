/*
 * Command-line demo that picks one crawler session from the first argument, connects it with the
 * other three, samples what it holds six times five seconds apart, then disconnects. Each switch
 * branch leaves three values for the shared tail: the connection flag, a Supplier that reads the
 * session's current collection, and a Runnable that disconnects it. This lets one sampling loop
 * serve every session kind. print chooses one of three line formats from the runtime type of each
 * held item.
 */
package almerix.examples;

import java.util.Collection;
import java.util.function.Supplier;

import almerix.lib.datastructure.SoccerEvent;
import almerix.lib.recordfetcher.CrawlerSession;
import almerix.lib.recordfetcher.HantuCrawlerSession;
import almerix.lib.recordfetcher.NameFeedCrawlerSession;
import almerix.lib.recordfetcher.RabbitMQCrawlerSession;
import almerix.lib.recordfetcher.RabbitMQDeltaCrawlerSession;
import almerix.lib.recordfetcher.ZeroMQCrawlerSession;

/**
 * Runs one session of the library, prints what it holds a few times and disconnects:
 * FeedExample SESSION USERNAME PASSWORD CONNECTION_STRING, where SESSION is records-activemq,
 * records-rabbitmq, records-zeromq, names, delta-rabbitmq or delta-zeromq. The RabbitMQ and delta
 * sessions take their TLS and FS3 settings from the file named by -DconfigPath.
 */
public class FeedExample {

	public static void main(String[] args) throws InterruptedException {
		// Any count other than exactly four prints the usage line and exits with status 2 before
		// any session is made.
		if (args.length != 4) {
			System.err.println("usage: FeedExample records-activemq|records-rabbitmq|records-zeromq|names|delta-rabbitmq|delta-zeromq"
					+ " USERNAME PASSWORD CONNECTION_STRING");
			System.exit(2);
		}
		// args[0] is the session name, which the switch below reads.
		String user = args[1], password = args[2], url = args[3];
		Supplier<Collection<?>> held;
		Runnable disconnect;
		boolean connected;
		// Each pair of names shares one branch, and the subclass is chosen by whether the name
		// starts with "delta".
		switch (args[0]) {
		case "records-activemq": {
			CrawlerSession s = new CrawlerSession();
			s.connect(user, password, url);
			// The flag is only printed below; sampling goes on even when the wait returns false.
			connected = s.waitConnection(10000);
			held = s::getAllRecords;
			disconnect = s::disconnect;
			break;
		}
		case "names": {
			NameFeedCrawlerSession s = new NameFeedCrawlerSession();
			s.connect(user, password, url);
			connected = s.waitConnection(10000);
			held = s::getAllEventNames;
			disconnect = s::disconnect;
			break;
		}
		case "records-rabbitmq":
		case "delta-rabbitmq": {
			// "delta-rabbitmq" starts with "delta" and gets the delta subclass, while
			// "records-rabbitmq" gets the base class.
			RabbitMQCrawlerSession s = args[0].startsWith("delta") ? new RabbitMQDeltaCrawlerSession() : new RabbitMQCrawlerSession();
			s.connect(user, password, url);
			connected = s.waitConnection(10000);
			// The instanceof test repeats the choice above, so a delta session exposes its events
			// instead of its records.
			held = s instanceof RabbitMQDeltaCrawlerSession ? ((RabbitMQDeltaCrawlerSession) s)::getAllEvents : s::getAllRecords;
			disconnect = s::disconnect;
			break;
		}
		case "records-zeromq":
		case "delta-zeromq": {
			ZeroMQCrawlerSession s = args[0].startsWith("delta") ? new HantuCrawlerSession() : new ZeroMQCrawlerSession();
			s.connect(user, password, url);
			connected = s.waitConnection(10000);
			// As in the RabbitMQ branch, a delta session yields its events and the other yields
			// its records.
			held = s instanceof HantuCrawlerSession ? ((HantuCrawlerSession) s)::getAllEvents : s::getAllRecords;
			disconnect = s::disconnect;
			break;
		}
		default:
			// An unknown name throws here, so held, disconnect and connected are always assigned
			// by the time the lines below run.
			throw new IllegalArgumentException("Unknown session " + args[0]);
		}
		System.out.println("connected: " + connected);
		// There are six rounds with a 5000 ms sleep before each, so the first print comes about 5
		// s after connecting and the last about 30 s after.
		for (int round = 1; round <= 6; round++) {
			Thread.sleep(5000);
			print(held.get());
		}
		disconnect.run();
		// System.exit ends the JVM even if other threads are still running.
		System.exit(0);
	}

	private static void print(Collection<?> items) {
		// The count is printed before the items, so an empty collection prints only "-- 0 held".
		System.out.println("-- " + items.size() + " held");
		for (Object item : items) {
			// Two classes named Record from different packages are told apart by fully qualified
			// names.
			if (item instanceof almerix.lib.record.Record) {
				almerix.lib.record.Record r = (almerix.lib.record.Record) item;
				// The pivot is rounded to two places and the rates to three; for example, a pivot
				// of 2.5 prints as "2.50" and a rate of 1.95 as "1.950".
				System.out.printf("  record %s %s %s %s-%s %s %.2f over %.3f under %.3f%n", r.source, r.market, r.eventUid, r.host,
						r.guest, r.pivotType, r.pivotValue, r.rateOver, r.rateUnder);
			} else if (item instanceof almerix.lib.namefeed.Record) {
				almerix.lib.namefeed.Record r = (almerix.lib.namefeed.Record) item;
				System.out.printf("  name %s %s %s %s-%s (%s)%n", r.getSource(), r.getOriginalEventId(), r.getLeague(), r.getHost(),
						r.getGuest(), r.getOddType());
			} else {
				// Any item that is neither Record class is cast to SoccerEvent; the line shows its
				// current live state's segment and score, and a count of all its records.
				SoccerEvent e = (SoccerEvent) item;
				System.out.printf("  event %s %s-%s (%s) %s %d:%d, %d odds%n", e.getEventId(), e.getHost(), e.getGuest(), e.getLeague(),
						e.getLiveState().getSegment(), e.getLiveState().getHostPoint(), e.getLiveState().getGuestPoint(),
						e.getRecords().size());
			}
		}
	}
}
