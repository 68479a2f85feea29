/*
 * Holds the changes gathered in one push window: merged event copies keyed by event id, merge-type
 * maps for events, secondary live-state changes and odds, and refreshed book and odd-type pairs.
 * DeltaSnapShot writes to it under its lock through the flag methods. After a pop, the pusher
 * reads it through the getters, each of which builds a new list of clones selected by merge type.
 * Odds are matched to their merge types through string keys built by generateUniqueOddKey.
 */
package almerix.lib.recordfetcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import almerix.lib.datastructure.OddType;
import almerix.lib.datastructure.Record;
import almerix.lib.datastructure.SoccerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DeltaSnapShotDataHolder{
    private static final Logger log = LoggerFactory.getLogger(DeltaSnapShotDataHolder.class);

    /**
     * Every event flagged through DeltaSnapShot, or with odds flagged, gets an entry here before
     * or alongside its tracker entry. The getters rely on this when they call deltaSS.get on
     * tracked ids.
     */
    private HashMap<String,DeltaSoccerEventImpl> deltaSS;
    private HashMap<String,EventMergeType> eventTracker;
    /**
     * Kept apart from eventTracker, so one event can carry both a secondary live-state change and
     * a NEW or CHANGED flag in the same window.
     */
    private HashMap<String,EventMergeType> secondaryLiveStateTracker;
    /**
     * Keyed by generateUniqueOddKey strings and holding at most one merge type per key; a later
     * flag replaces an earlier one.
     */
    private HashMap<String,DeltaMergeType> oddTracker;
    /**
     * Maps each book to the odd types refreshed for it, with no duplicates in a list.
     */
    private HashMap<String,List<OddType>> refreshedSources;

    public DeltaSnapShotDataHolder(){
        deltaSS = new HashMap<>();
        eventTracker = new HashMap<>();
        secondaryLiveStateTracker = new HashMap<>();
        oddTracker = new HashMap<>();
        refreshedSources = new HashMap<>();
    }

    /**
     * Returns the map itself rather than a copy; DeltaSnapShot merges it into its push tracker at
     * reset.
     */
    public HashMap<String,EventMergeType> getEventTracker(){
        return eventTracker;
    }

    public HashMap<String,DeltaMergeType> getOddTracker(){
        return oddTracker;
    }

    public DeltaSoccerEventImpl getDeltaSEFromDeltaSnapShot(String eventId){
        return deltaSS.get(eventId);
    }

    /**
     * Keyed by the copy's own event id, replacing any earlier copy for that event.
     */
    public void setDeltaSEinDeltaSnapShot(DeltaSoccerEventImpl deltaSE){
        deltaSS.put(deltaSE.getEventId(),deltaSE);
    }

    public void removeDeltaSEFromDeltaSnapShot(String eventId){
        deltaSS.remove(eventId);
    }

    public void flagOdd(String oddKey, DeltaMergeType mergeType){
        oddTracker.put(oddKey,mergeType);
    }

    public void unFlagOdd(String oddKey){
        oddTracker.remove(oddKey);
    }

    /**
     * A DELETED_EVENT also drops any secondary flag, so a secondary change followed by a deletion
     * reports only the deletion. A secondary change followed by CHANGED_EVENT keeps both flags.
     */
    public void flagEvent(String eventId, EventMergeType eventMergeType){
        if(eventMergeType == EventMergeType.SECONDARY_LIVESTATE_CHANGE){
            secondaryLiveStateTracker.put(eventId,eventMergeType);
        }else{
            if(eventMergeType == EventMergeType.DELETED_EVENT){
                secondaryLiveStateTracker.remove(eventId);
            }
            eventTracker.put(eventId,eventMergeType);
        }

    }

    /**
     * Clears both event maps but leaves the merged copy in deltaSS, so the event's odds flags can
     * still be reported.
     */
    public void unFlagEvent(String eventId){
        eventTracker.remove(eventId);
        secondaryLiveStateTracker.remove(eventId);
    }

    public void flagRefreshedSource(String book, OddType ot){
        List<OddType> oddTypeList = refreshedSources.get(book);
        if(oddTypeList == null){
            oddTypeList = new ArrayList<>();
            refreshedSources.put(book, oddTypeList);
        }
        // Flagging ("B", LIVE) twice in one window leaves a single LIVE entry for "B".
        if(!oddTypeList.contains(ot))
            oddTypeList.add(ot);
    }

    /**
     * Builds a fresh list of cloneEventOnly copies for every NEW_EVENT id. The order follows
     * HashMap iteration and is unspecified.
     */
    public List<SoccerEvent> getNewEvents(){
        List<SoccerEvent> changedEventList = new ArrayList<>();
        for(String eventId: eventTracker.keySet()){
            if(eventTracker.get(eventId) == EventMergeType.NEW_EVENT){
                DeltaSoccerEventImpl clonedDeltaSE = deltaSS.get(eventId).cloneEventOnly();
                changedEventList.add(clonedDeltaSE);
            }
        }
        return changedEventList;
    }

    public List<SoccerEvent> getChangedEvents(){
        List<SoccerEvent> changedEventList = new ArrayList<>();
        for(String eventId: eventTracker.keySet()){
            if(eventTracker.get(eventId) == EventMergeType.CHANGED_EVENT){
                DeltaSoccerEventImpl clonedDeltaSE = deltaSS.get(eventId).cloneEventOnly();
                changedEventList.add(clonedDeltaSE);
            }
        }
        return changedEventList;
    }

    /**
     * No type check is needed, because only SECONDARY_LIVESTATE_CHANGE is ever stored in this map.
     */
    public List<SoccerEvent> getSecondaryLiveStateChangedEvents(){
        List<SoccerEvent> changedEventList = new ArrayList<>();
        for(String eventId: secondaryLiveStateTracker.keySet()){
            DeltaSoccerEventImpl clonedDeltaSE  = deltaSS.get(eventId).cloneEventOnly();
            changedEventList.add(clonedDeltaSE);
        }
        return changedEventList;
    }

    public List<SoccerEvent> getDeletedEvents(){
        List<SoccerEvent> deletedEventList = new ArrayList<>();
        for(String eventId: eventTracker.keySet()){
            if(eventTracker.get(eventId) == EventMergeType.DELETED_EVENT){
                DeltaSoccerEventImpl clonedDeltaSE = deltaSS.get(eventId).cloneEventOnly();
                deletedEventList.add(clonedDeltaSE);
            }
        }
        return deletedEventList;
    }

    /**
     * Yields one "book_type" string per pair, for example "B_LIVE".
     */
    public List<String> getRefreshedSources(){
        List<String> refreshedList = new ArrayList<>();
        for(String book : refreshedSources.keySet()){
            List<OddType> oddTypeList = refreshedSources.get(book);
            for( OddType ot : oddTypeList){
                refreshedList.add(book+"_"+ot);
            }
        }
        return refreshedList;
    }


    /**
     * Walks every merged event's records and rebuilds each record's key to look up its merge type.
     * It groups the NEW_ODD ids by source and adds one clone per event that has at least one such
     * id. For example, records 7 and 9 from book "B" flagged NEW_ODD give the map {"B": [7, 9]}.
     */
    public List<SoccerEvent> getNewOdds(){
        List<SoccerEvent> newEventList = new ArrayList<>();

        for(String eventId: deltaSS.keySet()){
            DeltaSoccerEventImpl deltaSE = deltaSS.get(eventId);
            Collection<Record> recordCollection = deltaSE.getRecords();

            Map<String,List<Integer>> newOddIdMap = new HashMap<>();

            for (Record r : recordCollection) {
                String uniqueOddKey = generateUniqueOddKey(r.getEventId(),r.getSource(),r.getOddType(),r.getOddId());
                if(oddTracker.get(uniqueOddKey) != null && oddTracker.get(uniqueOddKey) == DeltaMergeType.NEW_ODD){
                    List<Integer> oddIdList = newOddIdMap.get(r.getSource());
                    if(oddIdList == null){
                        oddIdList = new ArrayList<>();
                        newOddIdMap.put(r.getSource(),oddIdList);
                    }
                    oddIdList.add(r.getOddId());
                }
            }
            if(!newOddIdMap.isEmpty()) {
                // The map is keyed by source only, so odd ids of different odd types from one book
                // share a list.
                DeltaSoccerEventImpl clonedDeltaSE = deltaSS.get(eventId).clone(newOddIdMap);
                newEventList.add(clonedDeltaSE);
            }
        }
        return newEventList;
    }

    /**
     * Same walk as getNewOdds, but selects CHANGED_ODD keys.
     */
    public List<SoccerEvent> getChangedOdds(){
        List<SoccerEvent> changedEventList = new ArrayList<>();

        for(String eventId: deltaSS.keySet()){
            DeltaSoccerEventImpl deltaSE = deltaSS.get(eventId);
            Collection<Record> recordCollection = deltaSE.getRecords();

            Map<String,List<Integer>> changeOddIdMap = new HashMap<>();

            for (Record r : recordCollection) {
                String uniqueOddKey = generateUniqueOddKey(r.getEventId(),r.getSource(),r.getOddType(),r.getOddId());
                if(oddTracker.get(uniqueOddKey) != null && oddTracker.get(uniqueOddKey) == DeltaMergeType.CHANGED_ODD){
                    List<Integer> oddIdList = changeOddIdMap.get(r.getSource());
                    if(oddIdList == null){
                        oddIdList = new ArrayList<>();
                        changeOddIdMap.put(r.getSource(),oddIdList);
                    }
                    oddIdList.add(r.getOddId());
                }
            }
            if(!changeOddIdMap.isEmpty()) {
                DeltaSoccerEventImpl clonedDeltaSE = deltaSS.get(eventId).clone(changeOddIdMap);
                changedEventList.add(clonedDeltaSE);
            }
        }
        return changedEventList;
    }

    /**
     * Same walk as getNewOdds, but selects DELETED_ODD keys; a deleted odd is reported only if its
     * record is still in the merged copy.
     */
    public List<SoccerEvent> getDeletedOdds(){
        List<SoccerEvent> changedEventList = new ArrayList<>();

        for(String eventId: deltaSS.keySet()){
            DeltaSoccerEventImpl deltaSE = deltaSS.get(eventId);
            Collection<Record> recordCollection = deltaSE.getRecords();

            Map<String,List<Integer>> deletedOddIdMap = new HashMap<>();

            for (Record r : recordCollection) {
                String uniqueOddKey = generateUniqueOddKey(r.getEventId(),r.getSource(),r.getOddType(),r.getOddId());
                if(oddTracker.get(uniqueOddKey) != null && oddTracker.get(uniqueOddKey) == DeltaMergeType.DELETED_ODD){
                    List<Integer> oddIdList = deletedOddIdMap.get(r.getSource());
                    if(oddIdList == null){
                        oddIdList = new ArrayList<>();
                        deletedOddIdMap.put(r.getSource(),oddIdList);
                    }
                    oddIdList.add(r.getOddId());
                }
            }
            if(!deletedOddIdMap.isEmpty()) {
                DeltaSoccerEventImpl clonedDeltaSE = deltaSS.get(eventId).clone(deletedOddIdMap);
                changedEventList.add(clonedDeltaSE);
            }
        }
        return changedEventList;
    }

    /**
     * ot and odd must be non-null, since toString is called on both.
     */
    protected String generateUniqueOddKey(String eventId, String book, OddType ot, Integer odd){
        return eventId+"_"+book+"_"+ot.toString()+"_"+ odd.toString();
    }
    private String getEventIdFromUniqueOddKey(String key){
        String[] split = key.split("_");
        return split[0];
    }

    private String getSourceFromUniqueOddKey(String key){
        String[] split = key.split("_");
        return split[1];
    }

    private OddType getOddTypeFromUniqueOddKey(String key){
        String[] split = key.split("_");
        switch(split[2]){
            case "LIVE":
                return OddType.LIVE;
            case "TODAY":
                return OddType.TODAY;
            case "EARLY":
                return OddType.EARLY;
        }
        return null;
    }

    private Integer getOddIdFromUniqueOddKey(String key){
        String[] split = key.split("_");
        return Integer.parseInt(split[3]);
    }
}
