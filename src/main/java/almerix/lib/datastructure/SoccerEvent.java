/*
 * Read-only view of a soccer event: identity, a current live state and all per-source states,
 * original ids by book, and its odds. Odds can be filtered by book alone or by book combined with
 * one time, odd, pivot or back/lay kind. The has methods report whether any record of a kind
 * exists, and hasSportbook reports whether a book has any records.
 */
package almerix.lib.datastructure;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A soccer event with its live states and the odds its books offer.
 */
public interface SoccerEvent {
	String getEventId();

	String getHost();

	String getGuest();

	String getLeague();

	/** Original event ids by book. */
	Map<String, String> getAllOriginalEventIds();

	SoccerEventLiveState getLiveState();

	Collection<SoccerEventLiveState> getAllLiveState();

	Collection<Record> getRecords();

	Collection<Record> getRecords(String bookId);

	Collection<Record> getRecords(String bookId, TimeType timeType);

	Collection<Record> getRecords(String bookId, OddType oddType);

	Collection<Record> getRecords(String bookId, PivotType pivotType);

	Collection<Record> getRecords(String bookId, LBType lbType);

	Collection<Record> getRecords(List<String> bookIdList, LBType lbType);

	/**
	 * This takes a position, not an odd id; ExtendedSoccerEvent counts it in the order of
	 * getRecords().
	 */
	Record getRecords(int idx);

	Record getRecordFromOddId(String bookId, OddType type, Integer oddId);

	List<MetaRecord> getRecordsFromOddId(int oddId);

	boolean hasOddType(OddType oddType);

	boolean hasPivotType(PivotType pivotType);

	boolean hasTimeType(TimeType timeType);

	boolean hasLBType(LBType lbType);

	SpecialEventCategory getSpecialEventCategory();

	boolean hasSportbook(String bookId);
}
