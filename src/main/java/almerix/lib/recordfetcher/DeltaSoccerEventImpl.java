/*
 * Holds a subset of an event's betting records in a nested map keyed first by book string and then
 * by odd id, next to a reference to the parent event it was taken from. Event identity fields and
 * live states are inherited from BasicSoccerEvent. _generateBasicEvent copies those fields into a
 * new instance that keeps the same parent, and clone then adds selected records to that copy.
 * copyEventInformation fills the identity fields from another event but leaves live state as it
 * is. The query methods filter the nested map by book and by one record attribute, and always
 * return a newly built list.
 */
package almerix.lib.recordfetcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import almerix.lib.datastructure.BasicSoccerEvent;
import almerix.lib.datastructure.DeltaSoccerEvent;
import almerix.lib.datastructure.LBType;
import almerix.lib.datastructure.MetaRecord;
import almerix.lib.datastructure.OddType;
import almerix.lib.datastructure.PivotType;
import almerix.lib.datastructure.Record;
import almerix.lib.datastructure.SoccerEvent;
import almerix.lib.datastructure.SoccerEventLiveState;
import almerix.lib.datastructure.SpecialEventCategory;
import almerix.lib.datastructure.TimeType;

class DeltaSoccerEventImpl extends BasicSoccerEvent implements DeltaSoccerEvent {
    private SoccerEvent parentEvent;

    /**
     * Outer key is the book, inner key is the odd id. A book entry is created on the first
     * addRecord and deleteRecord never removes it, so a book may remain with an empty inner map.
     */
    private Map<String, Map<Integer, Record>> recordMap = new HashMap<>();

    public DeltaSoccerEventImpl(SoccerEvent parentEvent) {
        setParentEvent(parentEvent);
    }

    public SoccerEvent getFullEvent() {
        return getParentEvent();
    }

    public SoccerEvent getParentEvent() {
        return parentEvent;
    }

    public void setParentEvent(SoccerEvent parentEvent) {
        this.parentEvent = parentEvent;
    }

    /**
     * Returns null both when the book is unknown and when the book has no record with that odd id.
     */
    public Record getRecord(String book, Integer oddId) {
        Record returnRecord = null;

        Map<Integer, Record> oddMap = recordMap.get(book);
        if (oddMap != null) {
            returnRecord = oddMap.get(oddId);
        }

        return returnRecord;
    }

    /**
     * The record is keyed by its own odd id, so a second record with the same odd id in the same
     * book replaces the first. r must not be null because its odd id is read.
     */
    protected void addRecord(String book, Record r) {
        Map<Integer, Record> oddMap = recordMap.get(book);
        if (oddMap == null) {
            oddMap = new HashMap<>();
            recordMap.put(book, oddMap);
        }

        oddMap.put(r.getOddId(), r);
    }

    @Override
    protected void setLiveState(SoccerEventLiveState liveState) {
        super.setLiveState(liveState);
    }

    public void deleteRecord(String book, Integer oddId) {
        Map<Integer, Record> oddMap = recordMap.get(book);
        if (oddMap != null) {
            oddMap.remove(oddId);
        }
    }

    @Override
    public void updateLiveStateMap(SoccerEventLiveState liveState) {
        super.updateLiveStateMap(liveState);
    }

    /**
     * Copies identity fields and live states only; the copy starts with no records.
     */
    public DeltaSoccerEventImpl cloneEventOnly() {
        return _generateBasicEvent();
    }

    /**
     * For each book in oddIdMap, each listed odd id is looked up in this event and put into the
     * copy. For example, {"A": [1, 2]} yields a copy holding records 1 and 2 of book A. The Record
     * objects themselves are shared between both events, not duplicated.
     */
    public DeltaSoccerEventImpl clone(Map<String, List<Integer>> oddIdMap) {
        DeltaSoccerEventImpl deltaSE = _generateBasicEvent();

        for (String book : oddIdMap.keySet()) {
            List<Integer> oddIdList = oddIdMap.get(book);
            for (Integer oddId : oddIdList) {
                Record r = getRecord(book, oddId);
                deltaSE.addRecord(book, r);
            }
        }

        return deltaSE;
    }

    /**
     * The current live state is set before the live state map is replayed entry by entry into the
     * new instance. The new instance points at this event's parent, not at this event.
     */
    private DeltaSoccerEventImpl _generateBasicEvent() {
        DeltaSoccerEventImpl deltaSE = new DeltaSoccerEventImpl(getParentEvent());
        deltaSE.setEventId(getEventId());
        deltaSE.setGuest(getGuest());
        deltaSE.setHost(getHost());
        deltaSE.setLeague(getLeague());
        deltaSE.setLiveState(getLiveState());

        Map<String, String> orgeids = getAllOriginalEventIds();
        for (Map.Entry<String, String> et : orgeids.entrySet()) {
            deltaSE.setOriginalEventId(et.getKey(), et.getValue());
        }

        for (SoccerEventLiveState liveState : getAllLiveState()) {
            deltaSE.updateLiveStateMap(liveState);
        }
        return deltaSE;
    }

    /**
     * Overwrites id, host, guest and league from e, then sets each of e's original event ids by
     * key.
     */
    protected void copyEventInformation(SoccerEvent e) {
        setEventId(e.getEventId());
        setHost(e.getHost());
        setGuest(e.getGuest());
        setLeague(e.getLeague());

        Map<String, String> orgeids = e.getAllOriginalEventIds();
        for (Map.Entry<String, String> et : orgeids.entrySet()) {
            setOriginalEventId(et.getKey(), et.getValue());
        }

        // Live state is not copied over
    }

    /**
     * Flattens all books into one list; order follows HashMap iteration and is therefore
     * unspecified.
     */
    public Collection<Record> getRecords() {
        List<Record> result = new ArrayList<>();

        for (String book : recordMap.keySet()) {
            result.addAll(recordMap.get(book).values());
        }

        return result;
    }

    /**
     * Keys are compared with equals, so at most one book matches. An unknown or null bookId gives
     * an empty list.
     */
    public Collection<Record> getRecords(String bookId) {
        List<Record> result = new ArrayList<>();

        for (String book : recordMap.keySet()) {
            if (book.equals(bookId)) {
                result.addAll(recordMap.get(book).values());
            }
        }

        return result;
    }

    /**
     * Time types are compared with ==, that is by reference, and only records of the matching book
     * are examined.
     */
    public Collection<Record> getRecords(String bookId, TimeType timeType) {
        List<Record> result = new ArrayList<>();

        for (String book : recordMap.keySet()) {
            if (book.equals(bookId)) {
                Map<Integer, Record> rc = recordMap.get(book);

                for (Record r : rc.values()) {
                    if (r.getTimeType() == timeType) {
                        result.add(r);
                    }
                }
            }
        }

        return result;
    }

    public Collection<Record> getRecords(String bookId, OddType oddType) {
        List<Record> result = new ArrayList<>();

        for (String book : recordMap.keySet()) {
            if (book.equals(bookId)) {
                Map<Integer, Record> rc = recordMap.get(book);

                for (Record r : rc.values()) {
                    if (r.getOddType() == oddType) {
                        result.add(r);
                    }
                }
            }
        }

        return result;
    }

    public Collection<Record> getRecords(String bookId, PivotType pivotType) {
        List<Record> result = new ArrayList<>();

        for (String book : recordMap.keySet()) {
            if (book.equals(bookId)) {
                Map<Integer, Record> rc = recordMap.get(book);

                for (Record r : rc.values()) {
                    if (r.getPivotType() == pivotType) {
                        result.add(r);
                    }
                }
            }
        }

        return result;
    }

    public Record getRecords(int idx) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the record stored under oddId in the matching book, or null when the book or the odd
     * id is absent.
     */
    public Record getRecordFromOddId(String bookId, OddType type, Integer oddId) {
        Record result = null;

        for (String book : recordMap.keySet()) {
            if (book.equals(bookId)) {
                Map<Integer, Record> rc = recordMap.get(book);
                result = rc.get(oddId);
            }
        }

        return result;
    }

    public Collection<Record> getRecords(String bookId, LBType lbType) {
        List<Record> result = new ArrayList<>();

        for (String book : recordMap.keySet()) {
            if (book.equals(bookId)) {
                Map<Integer, Record> rc = recordMap.get(book);

                for (Record r : rc.values()) {
                    if (r.getLBType() == lbType) {
                        result.add(r);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Concatenates the per-book results in list order. A book named twice in bookIdList
     * contributes its matching records twice.
     */
    public Collection<Record> getRecords(List<String> bookIdList, LBType lbType) {
        List<Record> result = new ArrayList<>();

        for (String book : bookIdList) {
            result.addAll(getRecords(book, lbType));
        }
        return result;
    }

    public List<MetaRecord> getRecordsFromOddId(int oddId) {
        throw new UnsupportedOperationException();
    }

    public boolean hasOddType(OddType oddType) {
        throw new UnsupportedOperationException();
    }

    public boolean hasPivotType(PivotType pivotType) {
        throw new UnsupportedOperationException();
    }

    public boolean hasTimeType(TimeType timeType) {
        throw new UnsupportedOperationException();
    }

    public boolean hasLBType(LBType lbType) {
        throw new UnsupportedOperationException();
    }

    public SpecialEventCategory getSpecialEventCategory() {
        throw new UnsupportedOperationException();
    }

    public boolean hasSportbook(String bookId) {
        throw new UnsupportedOperationException();
    }
}
