/*
 * Collects event and odds changes reported between pushes and classifies each one against what
 * earlier pushes already sent. Each flag method runs under objectLock, merges the incoming event
 * into the current DeltaSnapShotDataHolder, and records a merge type chosen by looking the event
 * or odd up in eventPushTracker or oddPushTracker. popDeltaSnapShotDataHolder hands the current
 * holder to the caller and folds that holder's trackers into the push trackers. It then drops
 * deleted entries and installs an empty holder, so flags made after a pop are judged against
 * everything pushed so far.
 */
package almerix.lib.recordfetcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import almerix.lib.datastructure.OddType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeltaSnapShot {
    private static final Logger log = LoggerFactory.getLogger(DeltaSnapShot.class);

    /**
     * Milliseconds since the epoch of the last pop, or of construction if nothing has been popped
     * yet.
     */
    private long lastPoppedTimeStamp;
    /**
     * Collects the flags made since the last pop; at each pop it is replaced by a new holder
     * rather than cleared.
     */
    private DeltaSnapShotDataHolder deltaSSDHolder = new DeltaSnapShotDataHolder();
    /**
     * Guards deltaSSDHolder and both push trackers across the flag methods and the reset step of a
     * pop.
     */
    private Object objectLock;

    /**
     * Maps a key built by generateUniqueOddKey to the merge type it last went out with. It builds
     * up across pops, and only DELETED_ODD entries are ever removed.
     */
    private Map<String, DeltaMergeType> oddPushTracker;
    /**
     * Maps an event id to the merge type it last went out with; like oddPushTracker, it only loses
     * DELETED_EVENT entries.
     */
    private Map<String, EventMergeType> eventPushTracker;


    public DeltaSnapShot(){
        // Starts the clock here, so the first pop's interval is measured from construction.
        updateLastPoppedTimeStamp();
        objectLock = new Object();
        oddPushTracker = new HashMap<>();
        eventPushTracker = new HashMap<>();
    }

    public Long getLastPoppedTimeStamp(){
        return lastPoppedTimeStamp;
    }

    private void updateLastPoppedTimeStamp(){
        lastPoppedTimeStamp = System.currentTimeMillis();

    }

    public DeltaSnapShotDataHolder popDeltaSnapShotDataHolder(){
        // Must be taken before resetDeltaSnapShotHolder, because the reset assigns a new holder to
        // the field.
        DeltaSnapShotDataHolder poppedDeltaSSDHolder = deltaSSDHolder;
        resetDeltaSnapShotHolder();
        updateLastPoppedTimeStamp();
        return poppedDeltaSSDHolder;
    }

    private void resetDeltaSnapShotHolder(){
        synchronized (objectLock){
            //purge deleted event/odds for memory
            oddPushTracker.putAll(deltaSSDHolder.getOddTracker());
            eventPushTracker.putAll(deltaSSDHolder.getEventTracker());

            // Because deleted entries are removed here, a key such as "E1_B_LIVE_7" pushed as
            // DELETED_ODD is absent afterwards. If it is flagged again, it is treated as never
            // pushed and becomes NEW_ODD.
            Iterator<Map.Entry<String, DeltaMergeType>> oddIterator = oddPushTracker.entrySet().iterator();
            while (oddIterator.hasNext()) {
                Map.Entry<String, DeltaMergeType> oddEntry = oddIterator.next();
                if (oddEntry.getValue() == DeltaMergeType.DELETED_ODD) {
                    oddIterator.remove();
                }
            }

            Iterator<Map.Entry<String, EventMergeType>> eventIterator = eventPushTracker.entrySet().iterator();
            while (eventIterator.hasNext()) {
                Map.Entry<String, EventMergeType> eventEntry = eventIterator.next();
                if (eventEntry.getValue() == EventMergeType.DELETED_EVENT) {
                    eventIterator.remove();
                }
            }

            // From here the popped holder is no longer referenced by this class, so the caller can
            // read it without the lock.
            deltaSSDHolder = new DeltaSnapShotDataHolder();
        }

    }

    /**
     * Merges the event into its delta copy, using the live state's source, then picks NEW_EVENT or
     * CHANGED_EVENT purely from push history. The logic is the same as flagUpdatedEvent, so which
     * of the two a caller uses does not change the result.
     */
    public void flagNewEvent(ExtendedSoccerEvent ese){
        synchronized (objectLock) {
            // Null when the event has not been flagged since the last pop; the result is passed on
            // to cloneDeltaSoccerEvent either way.
            DeltaSoccerEventImpl deltaSE = deltaSSDHolder.getDeltaSEFromDeltaSnapShot(ese.getEventId());
            deltaSE = ese.cloneDeltaSoccerEvent(deltaSE, ese.getLiveState().getSource());
            deltaSSDHolder.setDeltaSEinDeltaSnapShot(deltaSE);
            //If the event can not be found in previous push
            if (!eventPushTracker.containsKey(ese.getEventId())) {
                deltaSSDHolder.flagEvent(ese.getEventId(), EventMergeType.NEW_EVENT);
                //If the event is found in previous push, but it is marked as deleted, mark it as NEW_EVENT as well
            } else if (eventPushTracker.get(ese.getEventId()) == EventMergeType.DELETED_EVENT) {
                deltaSSDHolder.flagEvent(ese.getEventId(), EventMergeType.NEW_EVENT);
                //Otherwise, it is a changed event
            } else {
                deltaSSDHolder.flagEvent(ese.getEventId(), EventMergeType.CHANGED_EVENT);
            }
        }

    }

    /**
     * Same classification as flagNewEvent. An event already pushed as NEW_EVENT becomes
     * CHANGED_EVENT, while an event never pushed goes out as NEW_EVENT even though it is reported
     * as an update.
     */
    public void flagUpdatedEvent(ExtendedSoccerEvent ese){
        synchronized (objectLock) {
            DeltaSoccerEventImpl deltaSE = deltaSSDHolder.getDeltaSEFromDeltaSnapShot(ese.getEventId());
            deltaSE = ese.cloneDeltaSoccerEvent(deltaSE, ese.getLiveState().getSource());
            deltaSSDHolder.setDeltaSEinDeltaSnapShot(deltaSE);
            //If the event can not be found in previous push
            if (!eventPushTracker.containsKey(ese.getEventId())) {
                deltaSSDHolder.flagEvent(ese.getEventId(), EventMergeType.NEW_EVENT);
                //If the event is found in previous push, but it is marked as deleted, mark it as NEW_EVENT as well
            } else if (eventPushTracker.get(ese.getEventId()) == EventMergeType.DELETED_EVENT) {
                deltaSSDHolder.flagEvent(ese.getEventId(), EventMergeType.NEW_EVENT);
                //Otherwise, it is a changed event
            } else {
                deltaSSDHolder.flagEvent(ese.getEventId(), EventMergeType.CHANGED_EVENT);
            }
        }
    }

    /**
     * Records the change in the holder's separate secondary tracker, so any NEW/CHANGED/DELETED
     * flag already set for the event stays as it is. The merge uses the given source instead of
     * the live state's source.
     */
    public void flagSecondaryLiveStateChange(ExtendedSoccerEvent ese, String source){
        synchronized (objectLock) {
            deltaSSDHolder.flagEvent(ese.getEventId(), EventMergeType.SECONDARY_LIVESTATE_CHANGE);
            DeltaSoccerEventImpl deltaSE = deltaSSDHolder.getDeltaSEFromDeltaSnapShot(ese.getEventId());
            deltaSE = ese.cloneDeltaSoccerEvent(deltaSE, source);
            deltaSSDHolder.setDeltaSEinDeltaSnapShot(deltaSE);
        }
    }

    /**
     * If the event was never pushed, its flags for this window are removed, so an event added and
     * deleted before one pop produces no event callback. Its merged copy still stays in the
     * holder.
     */
    public void flagDeletedEvent(ExtendedSoccerEvent ese){
        synchronized (objectLock) {
            DeltaSoccerEventImpl deltaSE = deltaSSDHolder.getDeltaSEFromDeltaSnapShot(ese.getEventId());
            deltaSE = ese.cloneDeltaSoccerEvent(deltaSE, ese.getLiveState().getSource());
            deltaSSDHolder.setDeltaSEinDeltaSnapShot(deltaSE);
            //If the event can not be found in previous push, just unflag the event
            if (!eventPushTracker.containsKey(ese.getEventId())) {
                deltaSSDHolder.unFlagEvent(ese.getEventId());
                //If the event was already marked as deleted in previous push, just unflag the event
            } else if (eventPushTracker.get(ese.getEventId()) == EventMergeType.DELETED_EVENT) {
                deltaSSDHolder.unFlagEvent(ese.getEventId());
                //Otherwise, it is a deleted event
            } else {
                deltaSSDHolder.flagEvent(ese.getEventId(), EventMergeType.DELETED_EVENT);
            }
        }

    }

    /**
     * Merges the listed odds into the event's delta copy, then flags each odd id. Never pushed
     * gives NEW_ODD, and previously pushed as NEW_ODD or CHANGED_ODD gives CHANGED_ODD. A later
     * flag for the same key in the same window replaces the earlier one.
     */
    public void flagNewOdds(ExtendedSoccerEvent ese, String book, OddType ot, List<Integer> oddIdList){
        synchronized (objectLock) {
            DeltaSoccerEventImpl deltaSE = deltaSSDHolder.getDeltaSEFromDeltaSnapShot(ese.getEventId());
            deltaSE = ese.cloneDeltaSoccerEvent(deltaSE, book, ot, oddIdList);
            deltaSSDHolder.setDeltaSEinDeltaSnapShot(deltaSE);
            for (Integer oddId : oddIdList) {
                // Ids with no record in the merged copy are skipped, since the holder's odds
                // getters only report odds found among the copy's records.
                if (deltaSE.getRecord(book, oddId) == null)
                    continue;

                // Key format is eventId_book_oddType_oddId; for example "E1", "B", LIVE and 7 give
                // "E1_B_LIVE_7".
                String oddKey = deltaSSDHolder.generateUniqueOddKey(ese.getEventId(), book, ot, oddId);
                //If the odd can not be found in previous push
                if (!oddPushTracker.containsKey(oddKey)) {
                    deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.NEW_ODD);
                    //If the odd is found in previous push, change merge type to handle merge type in previous push
                } else {
                    DeltaMergeType pushedMergeType = oddPushTracker.get(oddKey);
                    switch (pushedMergeType) {
                        case NEW_ODD:
                            deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.CHANGED_ODD);
                            break;
                        case CHANGED_ODD:
                            deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.CHANGED_ODD);
                            break;
                        case DELETED_ODD:
                            deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.NEW_ODD);
                            break;
                    }
                }
            }
        }

    }

    /**
     * Identical to flagNewOdds, so an update for an odd that was never pushed is sent as NEW_ODD.
     */
    public void flagUpdatedOdds(ExtendedSoccerEvent ese, String book, OddType ot, List<Integer> oddIdList){
        synchronized (objectLock) {
            DeltaSoccerEventImpl deltaSE = deltaSSDHolder.getDeltaSEFromDeltaSnapShot(ese.getEventId());
            deltaSE = ese.cloneDeltaSoccerEvent(deltaSE, book, ot, oddIdList);
            deltaSSDHolder.setDeltaSEinDeltaSnapShot(deltaSE);

            for (Integer oddId : oddIdList) {
                if (deltaSE.getRecord(book, oddId) == null)
                    continue;
                String oddKey = deltaSSDHolder.generateUniqueOddKey(ese.getEventId(), book, ot, oddId);
                //If the odd can not be found in previous push
                if (!oddPushTracker.containsKey(oddKey)) {
                    deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.NEW_ODD);
                    //If the odd is found in previous push, change merge type to handle merge type in previous push
                } else {
                    DeltaMergeType pushedMergeType = oddPushTracker.get(oddKey);
                    switch (pushedMergeType) {
                        case NEW_ODD:
                            deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.CHANGED_ODD);
                            break;
                        case CHANGED_ODD:
                            deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.CHANGED_ODD);
                            break;
                        case DELETED_ODD:
                            deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.NEW_ODD);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Takes the raw feed odd type and converts it with getOddTypeFromRawType, so the keys built
     * here match those built by the other odds methods. For example, an odd flagged NEW_ODD in
     * this window but never pushed is unflagged here, and nothing goes out for it. One pushed as
     * NEW_ODD or CHANGED_ODD becomes DELETED_ODD.
     */
    public void flagDeletedOdds(ExtendedSoccerEvent ese, String book, DeltaFeed.OddType type, List<Integer> oddIdList){
        synchronized (objectLock) {
            OddType ot =  ExtendedSoccerEvent.getOddTypeFromRawType(type);
            DeltaSoccerEventImpl deltaSE = deltaSSDHolder.getDeltaSEFromDeltaSnapShot(ese.getEventId());
            deltaSE = ese.cloneDeltaSoccerEvent(deltaSE, book, ot, oddIdList);
            deltaSSDHolder.setDeltaSEinDeltaSnapShot(deltaSE);

            for (Integer oddId : oddIdList) {
                // The record must still be present in the merged copy, because getDeletedOdds
                // finds deleted odds by walking that copy's records.
                if (deltaSE.getRecord(book, oddId) == null)
                    continue;
                String oddKey = deltaSSDHolder.generateUniqueOddKey(ese.getEventId(), book, ot, oddId);

                //If the odd can not be found in previous push, just unflag the odd
                if (!oddPushTracker.containsKey(oddKey)) {
                    deltaSSDHolder.unFlagOdd(oddKey);
                    //If the odd is found in previous push, change merge type to handle merge type in previous push
                } else {
                    DeltaMergeType pushedMergeType = oddPushTracker.get(oddKey);
                    switch (pushedMergeType) {
                        case NEW_ODD:
                            deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.DELETED_ODD);
                            break;
                        case CHANGED_ODD:
                            deltaSSDHolder.flagOdd(oddKey, DeltaMergeType.DELETED_ODD);
                            break;
                        case DELETED_ODD:
                            deltaSSDHolder.unFlagOdd(oddKey);
                            break;
                    }
                }
            }

        }
    }

    /**
     * Records a book and odd type pair for onRefreshedOdds; push history plays no part here.
     */
    public void flagRefreshedSource(String book, OddType ot){
        synchronized (objectLock) {
            deltaSSDHolder.flagRefreshedSource(book, ot);
        }
    }


}
