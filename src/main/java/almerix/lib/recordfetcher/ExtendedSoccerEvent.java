package almerix.lib.recordfetcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import almerix.lib.datastructure.BasicSoccerEvent;
import almerix.lib.datastructure.EventSegment;
import almerix.lib.datastructure.LBType;
import almerix.lib.datastructure.MetaRecord;
import almerix.lib.datastructure.OddType;
import almerix.lib.datastructure.PivotType;
import almerix.lib.datastructure.Record;
import almerix.lib.datastructure.SoccerEventLiveState;
import almerix.lib.datastructure.SpecialEventCategory;
import almerix.lib.datastructure.TimeType;

/**
 * The full event of the delta snapshot. Its records are held by book, odd type, feed id and odd
 * id in insertion order; each book has one live state, and the current live state is one of them.
 */
class ExtendedSoccerEvent extends BasicSoccerEvent {

	/**
	 * The records of one feed of a book and odd type, with the feed's expiry and refresh times.
	 */
	private static class Feed {
		/**
		 * Keyed by odd id. Re-adding an id replaces the record but keeps its position.
		 */
		private Map<Integer, Record> records = new LinkedHashMap<>();
		/** Odd ids added or changed since the last clearHasNewData. */
		private Set<Integer> newOddIds = new HashSet<>();
		/** 0 when no expiry is set. */
		private long expiredTime;
		/**
		 * Starts at creation, so a new feed counts as fresh for the time-to-live checks in clone.
		 */
		private long refreshTime = System.currentTimeMillis();

		/**
		 * Records are shared because they are immutable; the maps and the new-id set are fresh.
		 * Clearing the copy's new ids therefore leaves this feed untouched.
		 */
		private Feed copy(boolean onlyNewData) {
			Feed copy = new Feed();
			for (Map.Entry<Integer, Record> entry : records.entrySet()) {
				if (!onlyNewData || newOddIds.contains(entry.getKey())) {
					copy.records.put(entry.getKey(), entry.getValue());
				}
			}
			copy.newOddIds.addAll(newOddIds);
			copy.expiredTime = expiredTime;
			copy.refreshTime = refreshTime;
			return copy;
		}
	}

	/** Book to odd type to feed id to feed. */
	private Map<String, Map<OddType, Map<String, Feed>>> books = new LinkedHashMap<>();

	/** The feed id that last brought odds, by book and odd type. */
	private Map<String, Map<OddType, String>> latestFeedIds = new LinkedHashMap<>();

	/** The book and odd type pairs ("book_TYPE") that hold this event. */
	Set<String> sources = new LinkedHashSet<>();

	/**
	 * The first state becomes current. No records or sources are added here.
	 */
	public static ExtendedSoccerEvent createFromRawEvent(String book, DeltaFeed.OddType type, DeltaFeed.Event e) {
		ExtendedSoccerEvent ese = new ExtendedSoccerEvent();
		ese.setEventId(e.getEventId());
		ese.setHost(e.getHost());
		ese.setGuest(e.getGuest());
		ese.setLeague(e.getLeague());
		ExtendedSoccerEventLiveState state = new ExtendedSoccerEventLiveState();
		fillLiveState(state, book, type, e);
		ese.updateLiveStateMap(state);
		ese.setLiveState(state);
		return ese;
	}

	private static void fillLiveState(ExtendedSoccerEventLiveState state, String book, DeltaFeed.OddType type, DeltaFeed.Event e) {
		state.setSource(book);
		state.setMarketType(getOddTypeFromRawType(type));
		state.setStartTime(e.getStartTime());
		// valueOf throws IllegalArgumentException when the feed sends a name that this enum lacks.
		state.setSegment(EventSegment.valueOf(e.getSegment().name()));
		state.setDuration(e.getDuration());
		state.setHostPoint(e.getHostPoint());
		state.setGuestPoint(e.getGuestPoint());
		state.setHostRedcard(e.getHostRedcard());
		state.setGuestRedcard(e.getGuestRedcard());
		state.setSpecialEventCategory(SpecialEventCategory.valueOf(e.getSpecialEventCategory().name()));
		state.setUpdated();
	}

	/**
	 * Updates the book's live state from the raw event. It becomes the current one when the
	 * current one is that same state, is expired, or was updated longer ago than the interval.
	 *
	 * @return whether the book's live state is the current one
	 */
	public boolean mergeLiveStateFromRawEvent(String book, DeltaFeed.OddType type, DeltaFeed.Event e, long liveStateExpireInterval) {
		// An existing state is refilled in place, so if it was current it stays current through
		// identity.
		ExtendedSoccerEventLiveState state = (ExtendedSoccerEventLiveState) liveStateMap.get(book);
		if (state == null) {
			state = new ExtendedSoccerEventLiveState();
			updateLiveStateMap(state);
		}
		fillLiveState(state, book, type, e);
		return takeAsCurrent(state, liveStateExpireInterval);
	}

	/**
	 * Sets the duration of the book's live state, with the current state rule of
	 * mergeLiveStateFromRawEvent but for the interval.
	 *
	 * @return whether the book's live state is the current one
	 */
	public boolean updateDurationForBook(String book, int duration) {
		ExtendedSoccerEventLiveState state = (ExtendedSoccerEventLiveState) liveStateMap.get(book);
		if (state == null) {
			return false;
		}
		// A book with no state returns false above; no state is created for it.
		state.setDuration(duration);
		state.setUpdated();
		// With Long.MAX_VALUE the age test never passes. The state becomes current only when there
		// is none, it already is current, or the current one is stamped -1.
		return takeAsCurrent(state, Long.MAX_VALUE);
	}

	/**
	 * Times are in ms. Example: with an interval of 30000, a current state updated at 1000 is
	 * replaced at 32000, since 31000 > 30000.
	 */
	private boolean takeAsCurrent(SoccerEventLiveState state, long liveStateExpireInterval) {
		SoccerEventLiveState current = getLiveState();
		if (current == null || current == state || current.getUpdatedTime() == -1L
				|| System.currentTimeMillis() - current.getUpdatedTime() > liveStateExpireInterval) {
			setLiveState(state);
		}
		// Compared by identity, not by equal content.
		return getLiveState() == state;
	}

	/**
	 * Drops the book's live state. When it was the current one, another book's state takes its
	 * place; with no other left, the current one stays.
	 */
	public void removeLiveState(String book, DeltaFeed.OddType type) {
		// The replacement is the first remaining state in insertion order. When none remains, the
		// removed state stays current.
		SoccerEventLiveState removed = liveStateMap.remove(book);
		if (removed != null && removed == getLiveState() && !liveStateMap.isEmpty()) {
			setLiveState(liveStateMap.values().iterator().next());
		}
	}

	/**
	 * Throws IllegalArgumentException when the two enums differ in a name.
	 */
	public static OddType getOddTypeFromRawType(DeltaFeed.OddType type) {
		return OddType.valueOf(type.name());
	}

	/**
	 * Keeps the odds' order and any duplicate ids.
	 */
	public static List<Integer> getOddIdListFromOddList(List<DeltaFeed.Odd> oddList) {
		List<Integer> oddIds = new ArrayList<>();
		for (DeltaFeed.Odd odd : oddList) {
			oddIds.add(odd.getOddId());
		}
		return oddIds;
	}

	/**
	 * Returns null rather than an empty map for an unknown book or odd type; callers test for it.
	 */
	private Map<String, Feed> getFeeds(String book, OddType ot) {
		Map<OddType, Map<String, Feed>> types = books.get(book);
		return types == null ? null : types.get(ot);
	}

	private Feed getFeed(String book, OddType ot, String feedId) {
		Map<String, Feed> feeds = getFeeds(book, ot);
		return feeds == null ? null : feeds.get(feedId);
	}

	/**
	 * Stores the odds as records of the feed, marks them new, and makes the feed the latest of the
	 * book and odd type.
	 */
	public void addRawOddList(String book, DeltaFeed.OddType type, String feedId, List<DeltaFeed.Odd> oddList) {
		OddType ot = getOddTypeFromRawType(type);
		// Creates any missing book, type or feed level.
		Feed feed = books.computeIfAbsent(book, b -> new LinkedHashMap<>())
				.computeIfAbsent(ot, t -> new LinkedHashMap<>())
				.computeIfAbsent(feedId, f -> new Feed());
		for (DeltaFeed.Odd odd : oddList) {
			feed.records.put(odd.getOddId(), new Record(getEventId(), book, ot, odd.getOddId(),
					TimeType.valueOf(odd.getTimeType().name()), PivotType.valueOf(odd.getPivotType().name()),
					LBType.valueOf(odd.getLbType().name()), odd.getPivotValue(), odd.getRateOver(),
					odd.getRateUnder(), odd.getRateEqual()));
			// The id is marked new even when the odd is unchanged.
			feed.newOddIds.add(odd.getOddId());
		}
		// Set even when oddList is empty.
		latestFeedIds.computeIfAbsent(book, b -> new LinkedHashMap<>()).put(ot, feedId);
	}

	public void updateRecordFromRawOddList(String book, DeltaFeed.OddType type, String feedId, List<DeltaFeed.Odd> oddList) {
		// There is no separate merge: an update is an add. Same ids replace their records, and new
		// ids are appended.
		addRawOddList(book, type, feedId, oddList);
	}

	public void addSource(String book, DeltaFeed.OddType type) {
		// Holding the same pair twice is a no-op.
		sources.add(book + "_" + type);
	}

	/**
	 * @return true when no book and odd type holds this event any more
	 */
	public boolean removeSourceIsEmpty(String book, DeltaFeed.OddType type) {
		// Removing a pair that is not held still reports whether the set is empty.
		sources.remove(book + "_" + type);
		return sources.isEmpty();
	}

	public List<Integer> getRecordIdList(String book, OddType ot, String feedId) {
		Feed feed = getFeed(book, ot, feedId);
		// A new list, which is empty for an unknown feed.
		return feed == null ? new ArrayList<Integer>() : new ArrayList<Integer>(feed.records.keySet());
	}

	/**
	 * Drops the feed with all its records and new marks. getLatestFeedId can still return this
	 * feed id.
	 */
	public void clearBookOdds(String book, DeltaFeed.OddType type, String feedId) {
		Map<String, Feed> feeds = getFeeds(book, getOddTypeFromRawType(type));
		if (feeds != null) {
			feeds.remove(feedId);
		}
	}

	public void deleteRecord(String book, DeltaFeed.OddType type, String feedId, Integer oddId) {
		// An unknown feed or odd id is a no-op.
		Feed feed = getFeed(book, getOddTypeFromRawType(type), feedId);
		if (feed != null) {
			feed.records.remove(oddId);
			feed.newOddIds.remove(oddId);
		}
	}

	/**
	 * Sets the time after which the feed's odds count as expired; 0 sets none.
	 */
	public void setExpiredTime(String book, DeltaFeed.OddType type, String feedId, long expiredTime) {
		// Applies only to a feed that already exists, so call it after addRawOddList.
		Feed feed = getFeed(book, getOddTypeFromRawType(type), feedId);
		if (feed != null) {
			feed.expiredTime = expiredTime;
		}
	}

	/**
	 * @return the feed's expiry, or null when it has none
	 */
	public Long getExpiredTime(String book, OddType ot, String feedId) {
		Feed feed = getFeed(book, ot, feedId);
		// An expiry of 0 is reported as null.
		return feed == null || feed.expiredTime == 0 ? null : feed.expiredTime;
	}

	public void updateSourceRefreshTime(String book, DeltaFeed.OddType type, String feedId) {
		Feed feed = getFeed(book, getOddTypeFromRawType(type), feedId);
		if (feed != null) {
			// Stamped in ms; clone compares this against its time-to-live values.
			feed.refreshTime = System.currentTimeMillis();
		}
	}

	public String getLatestFeedId(String book, OddType ot) {
		Map<OddType, String> types = latestFeedIds.get(book);
		return types == null ? null : types.get(ot);
	}

	/**
	 * @return the odd ids of the feeds whose expiry is set and past, by book and raw odd type
	 */
	public Map<String, Map<DeltaFeed.OddType, List<Integer>>> getExpiredRecords() {
		// Expired means strictly before now, so an expiry equal to now still counts as live.
		// Nothing is removed here.
		long now = System.currentTimeMillis();
		Map<String, Map<DeltaFeed.OddType, List<Integer>>> expired = new LinkedHashMap<>();
		for (Map.Entry<String, Map<OddType, Map<String, Feed>>> book : books.entrySet()) {
			for (Map.Entry<OddType, Map<String, Feed>> type : book.getValue().entrySet()) {
				for (Feed feed : type.getValue().values()) {
					if (feed.expiredTime != 0 && feed.expiredTime < now) {
						// Ids from several feeds of the same book and type end up in one list, so
						// an id can appear more than once.
						expired.computeIfAbsent(book.getKey(), b -> new LinkedHashMap<>())
								.computeIfAbsent(DeltaFeed.OddType.valueOf(type.getKey().name()), t -> new ArrayList<>())
								.addAll(feed.records.keySet());
					}
				}
			}
		}
		return expired;
	}

	/**
	 * A copy for callers. Feeds whose odd type has a time to live other than 0 and that were not
	 * refreshed within it are left out; with onlyNewData, so are the records not added or changed
	 * since clearHasNewData.
	 */
	public ExtendedSoccerEvent clone(boolean onlyNewData, long liveTTL, long pendingTTL, long earlyTTL) {
		ExtendedSoccerEvent copy = new ExtendedSoccerEvent();
		// Live states are cloned, so changing the copy's states leaves this event's states alone.
		copyEventInformation(copy, copy::updateLiveStateMap, copy::setLiveState);
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Map<OddType, Map<String, Feed>>> book : books.entrySet()) {
			for (Map.Entry<OddType, Map<String, Feed>> type : book.getValue().entrySet()) {
				// TODAY uses pendingTTL, and 0 keeps the feed regardless of age. Example: with
				// liveTTL 10000, a LIVE feed refreshed 12000 ms ago is left out.
				long ttl = type.getKey() == OddType.LIVE ? liveTTL : type.getKey() == OddType.TODAY ? pendingTTL : earlyTTL;
				for (Map.Entry<String, Feed> feed : type.getValue().entrySet()) {
					if (ttl != 0 && now - feed.getValue().refreshTime > ttl) {
						continue;
					}
					// A book or type whose feeds are all stale is absent from the copy, not
					// present but empty.
					copy.books.computeIfAbsent(book.getKey(), b -> new LinkedHashMap<>())
							.computeIfAbsent(type.getKey(), t -> new LinkedHashMap<>())
							.put(feed.getKey(), feed.getValue().copy(onlyNewData));
				}
			}
		}
		// Copied whole, so an entry can name a feed that the age check left out.
		for (Map.Entry<String, Map<OddType, String>> book : latestFeedIds.entrySet()) {
			copy.latestFeedIds.put(book.getKey(), new LinkedHashMap<>(book.getValue()));
		}
		copy.sources.addAll(sources);
		return copy;
	}

	/**
	 * Copies identity, original event ids and live states to the copy through its own state
	 * setters; the current state stays current.
	 */
	private void copyEventInformation(BasicSoccerEvent copy, Consumer<SoccerEventLiveState> addState,
			Consumer<SoccerEventLiveState> setCurrent) {
		copy.setEventId(getEventId());
		copy.setHost(getHost());
		copy.setGuest(getGuest());
		copy.setLeague(getLeague());
		for (Map.Entry<String, String> id : getAllOriginalEventIds().entrySet()) {
			copy.setOriginalEventId(id.getKey(), id.getValue());
		}
		// The current state is found by identity among the map's values. If it is not in the map,
		// the copy has no current state.
		for (SoccerEventLiveState state : liveStateMap.values()) {
			SoccerEventLiveState stateCopy = state.clone();
			addState.accept(stateCopy);
			if (state == getLiveState()) {
				setCurrent.accept(stateCopy);
			}
		}
	}

	/**
	 * Clears the marks for every feed, so the next clone(true) yields only odds added after this
	 * call.
	 */
	public void clearHasNewData() {
		for (Map<OddType, Map<String, Feed>> types : books.values()) {
			for (Map<String, Feed> feeds : types.values()) {
				for (Feed feed : feeds.values()) {
					feed.newOddIds.clear();
				}
			}
		}
	}

	/**
	 * Makes the delta when it is null, with this event as its full event, and gives it this
	 * event's identity and live states; the source's live state is the delta's current one.
	 */
	public DeltaSoccerEventImpl cloneDeltaSoccerEvent(DeltaSoccerEventImpl deltaSE, String source) {
		// When the same delta is passed again, it builds up records across calls; identity and
		// states are re-copied each time.
		if (deltaSE == null) {
			deltaSE = new DeltaSoccerEventImpl(this);
		}
		copyEventInformation(deltaSE, deltaSE::updateLiveStateMap, deltaSE::setLiveState);
		// The source's state overrides the current one. With no state for the source, this event's
		// current state stays.
		SoccerEventLiveState sourceState = liveStateMap.get(source);
		if (sourceState != null) {
			// This clone is a separate object from the one copyEventInformation put in the delta's
			// map.
			deltaSE.setLiveState(sourceState.clone());
		}
		return deltaSE;
	}

	/**
	 * As cloneDeltaSoccerEvent(deltaSE, source), and adds the listed records of the book and odd
	 * type that this event holds.
	 */
	public DeltaSoccerEventImpl cloneDeltaSoccerEvent(DeltaSoccerEventImpl deltaSE, String book, OddType ot, List<Integer> oddIdList) {
		deltaSE = cloneDeltaSoccerEvent(deltaSE, book);
		Map<String, Feed> feeds = getFeeds(book, ot);
		if (feeds != null) {
			// The first feed in insertion order that holds the id wins. Ids that no feed holds are
			// skipped.
			for (Integer oddId : oddIdList) {
				for (Feed feed : feeds.values()) {
					Record r = feed.records.get(oddId);
					if (r != null) {
						deltaSE.addRecord(book, r);
						break;
					}
				}
			}
		}
		return deltaSE;
	}

	/**
	 * Walks every book, type and feed in insertion order on each call.
	 */
	private List<MetaRecord> getMetaRecords(Predicate<Record> filter) {
		List<MetaRecord> result = new ArrayList<>();
		for (Map<OddType, Map<String, Feed>> types : books.values()) {
			for (Map<String, Feed> feeds : types.values()) {
				for (Map.Entry<String, Feed> feed : feeds.entrySet()) {
					for (Record r : feed.getValue().records.values()) {
						if (filter.test(r)) {
							result.add(new MetaRecord(r, feed.getKey()));
						}
					}
				}
			}
		}
		return result;
	}

	private List<Record> getRecords(Predicate<Record> filter) {
		List<Record> result = new ArrayList<>();
		for (MetaRecord mr : getMetaRecords(filter)) {
			result.add(mr.getRecord());
		}
		return result;
	}

	public Collection<Record> getRecords() {
		return getRecords(r -> true);
	}

	public Collection<Record> getRecords(String bookId) {
		// Matches the record's source, which addRawOddList sets to the book.
		return getRecords(r -> r.getSource().equals(bookId));
	}

	public Collection<Record> getRecords(String bookId, TimeType timeType) {
		return getRecords(r -> r.getSource().equals(bookId) && r.getTimeType() == timeType);
	}

	public Collection<Record> getRecords(String bookId, OddType oddType) {
		return getRecords(r -> r.getSource().equals(bookId) && r.getOddType() == oddType);
	}

	public Collection<Record> getRecords(String bookId, PivotType pivotType) {
		return getRecords(r -> r.getSource().equals(bookId) && r.getPivotType() == pivotType);
	}

	public Collection<Record> getRecords(String bookId, LBType lbType) {
		return getRecords(r -> r.getSource().equals(bookId) && r.getLBType() == lbType);
	}

	/**
	 * A book listed twice contributes its records twice.
	 */
	public Collection<Record> getRecords(List<String> bookIdList, LBType lbType) {
		List<Record> result = new ArrayList<>();
		for (String book : bookIdList) {
			result.addAll(getRecords(book, lbType));
		}
		return result;
	}

	/**
	 * @return the record at the index, in the order of getRecords()
	 */
	public Record getRecords(int idx) {
		// Rebuilds the whole list on each call. An index out of range throws
		// IndexOutOfBoundsException.
		return getRecords(r -> true).get(idx);
	}

	public Record getRecordFromOddId(String bookId, OddType type, Integer oddId) {
		// oddId is unboxed for the comparison, so null throws NullPointerException. When several
		// feeds hold the id, the first in feed order is returned.
		List<Record> found = getRecords(r -> r.getSource().equals(bookId) && r.getOddType() == type && r.getOddId() == oddId);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * One entry per feed holding the id, across all books and types.
	 */
	public List<MetaRecord> getRecordsFromOddId(int oddId) {
		return getMetaRecords(r -> r.getOddId() == oddId);
	}

	public boolean hasOddType(OddType oddType) {
		return !getRecords(r -> r.getOddType() == oddType).isEmpty();
	}

	public boolean hasPivotType(PivotType pivotType) {
		return !getRecords(r -> r.getPivotType() == pivotType).isEmpty();
	}

	public boolean hasTimeType(TimeType timeType) {
		return !getRecords(r -> r.getTimeType() == timeType).isEmpty();
	}

	public boolean hasLBType(LBType lbType) {
		return !getRecords(r -> r.getLBType() == lbType).isEmpty();
	}

	public SpecialEventCategory getSpecialEventCategory() {
		// Returns null when there is no current state.
		return getLiveState() == null ? null : getLiveState().getSpecialEventCategory();
	}

	public boolean hasSportbook(String bookId) {
		// Needs at least one record: a book with only a live state gives false.
		return !getRecords(bookId).isEmpty();
	}
}
