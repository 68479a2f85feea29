/*
 * Applies the commands in delta feed messages to a shared map of events keyed by event id, and,
 * when callbacks are enabled, records what changed in a DeltaSnapShot. executeCommand sends each
 * command to one handler. Each handler reads the message's source (book), odd type and feed id,
 * finds or creates the event, changes it, and then flags the change. Puts, removes and the lookups
 * in most handlers lock on the map itself, while the event objects are changed outside those
 * locks. executeRefreshCommand holds the map lock for its whole pass to reset expiry times, and
 * per-kind counters build up across calls and are read through the getters.
 */
package almerix.lib.recordfetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import almerix.lib.datastructure.OddType;
import almerix.lib.recordfetcher.DeltaFeed.Command;
import almerix.lib.recordfetcher.DeltaFeed.DeleteEvent;
import almerix.lib.recordfetcher.DeltaFeed.DeleteOdd;
import almerix.lib.recordfetcher.DeltaFeed.Event;
import almerix.lib.recordfetcher.DeltaFeed.FeedMessage;
import almerix.lib.recordfetcher.DeltaFeed.InsertEvent;
import almerix.lib.recordfetcher.DeltaFeed.InsertOdd;
import almerix.lib.recordfetcher.DeltaFeed.Odd;
import almerix.lib.recordfetcher.DeltaFeed.UpdateDuration;
import almerix.lib.recordfetcher.DeltaFeed.UpdateEvent;
import almerix.lib.recordfetcher.DeltaFeed.UpdateOdd;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CommandExecutor {	  
	/**
	 * Counters that the handlers increment; they are never reset after construction.
	 */
	private int insertOddCount;
	private int insertEventCount;
	private int updateCmdCount;
	private int updateEventCount;
	private int updateOddCount;
	private int deleteEventCount;
	private int deleteOddCount;
	private int updateDurationCount;

	/**
	 * Supplies the callback switch, the live-state expire interval and the per-odd-type TTLs used
	 * by the refresh.
	 */
	private DeltaConverterConfig config;
	
	private static final Logger log = LoggerFactory.getLogger(DeltaFeedConverter.class);

	
	public CommandExecutor(DeltaConverterConfig config) {
		this.config = config;
	    insertOddCount = 0;
		insertEventCount = 0;
		updateEventCount = 0;
		updateOddCount = 0;
		deleteEventCount = 0;
		deleteOddCount = 0;
		updateDurationCount = 0;
	}
	
    /**
     * The checks run in a fixed order and only the first matching kind runs, so a command carrying
     * several kinds is handled as insert event first, then update event, and so on. A command with
     * none of them is only logged.
     */
    public void executeCommand(FeedMessage fm, Command cmd, HashMap<String, ExtendedSoccerEvent> snapshot, DeltaSnapShot deltaSS){
    	if (cmd.hasInsertEvent()){
    	    executeInsertEvent(fm, cmd, snapshot, deltaSS);
        } else if (cmd.hasUpdateEvent()){
        	executeUpdateEvent(fm, cmd, snapshot, deltaSS);
        } else if (cmd.hasDeleteEvent()){
        	executeDeleteEvent(fm, cmd, snapshot, deltaSS);
        } else if (cmd.hasInsertOdd()){
        	executeInsertOdd(fm, cmd, snapshot, deltaSS);
        } else if (cmd.hasUpdateOdd()){
        	executeUpdateOdd(fm, cmd, snapshot, deltaSS);
        } else if (cmd.hasDeleteOdd()){
        	executeDeleteOdd(fm, cmd, snapshot, deltaSS);
        } else if (cmd.hasUpdateDuration()){
        	executeUpdateDuration(fm, cmd, snapshot, deltaSS);
        } else {
    		log.error("Unknown Command"+ cmd);
        }
    }

	
	/**
	 * An insert creates the event if the map lacks it and otherwise merges it into the existing
	 * one. Either way it adds the carried odds and registers the book and type as a source.
	 */
	private void executeInsertEvent(FeedMessage fm, Command cmd, HashMap<String, ExtendedSoccerEvent> snapshot, DeltaSnapShot deltaSS) {
		insertEventCount++;
		String book = fm.getSource(); 
		DeltaFeed.OddType type = fm.getOddType();
		String feedID = fm.getFeedId();

		InsertEvent ie = cmd.getInsertEvent();
		Event e = ie.getEvent();

		String eventId = e.getEventId();  
		boolean isNewEvent = false;
		boolean isLiveStateUpdated = false;
		
		ExtendedSoccerEvent ese = null;
		// Only the lookup is locked. A new event becomes visible to other threads only at the put
		// below, after its odds and source are already set.
		synchronized(snapshot) {
		  ese = snapshot.get(eventId); //only synchronize on retrieving the event from snapshot
		}

		if (ese == null) {
			ese = ExtendedSoccerEvent.createFromRawEvent(book, type, e);		 
			log.debug("[Insert Event]{}_{}_{} {}", fm.getSource(), fm.getOddType(), fm.getFeedId(), e.getEventId());
			isNewEvent = true;
		} else {   
			// The returned flag reports whether the merge changed live state, and it decides which
			// event flag is raised below.
			isLiveStateUpdated = ese.mergeLiveStateFromRawEvent(book, type, e, config.getLiveStateExpireInterval());
			log.debug("[Insert UpdateEvent]{}_{}_{} {}", fm.getSource(), fm.getOddType(), fm.getFeedId(), e.getEventId());
		}
		
		ese.setOriginalEventId(book, e.getOriginalEventId());
		
		OddType ot = ExtendedSoccerEvent.getOddTypeFromRawType(type);
		// The ids are taken from the same odds list that is added next, so the new-odds flag
		// matches exactly what was stored.
		List<Integer> oddIdListFromInsertEvent = ExtendedSoccerEvent.getOddIdListFromOddList(ie.getOddsList());
		ese.addRawOddList(book, type, feedID, ie.getOddsList());
		
		for (Odd odd : ie.getOddsList()) {
			log.debug("[Insert Event][Odd] {}_{}_{} {}_{}", fm.getSource(), fm.getOddType(), fm.getFeedId(),
					e.getEventId(), odd.getOddId());
		}

        // Registering the source here is what lets a later delete event remove the event once no
        // book/type source remains.
        ese.addSource(book, type);
		log.trace("Sources of event {}", ese.sources.toString());
		synchronized (snapshot) {
            // For an existing event this stores the same object again, and for a new event it
            // publishes it.
            snapshot.put(eventId, ese);
		}
		insertOddCount += ie.getOddsCount();
		
		if (config.isCallBackEnabled()) {
			
			// Example: an unseen event gets flagNewEvent; a known event whose merge changed live
			// state gets flagUpdatedEvent; any other known event gets flagSecondaryLiveStateChange
			// for this source. In all three cases the inserted odd ids are then flagged as new.
			if (isNewEvent) {
			   deltaSS.flagNewEvent(ese);
			} else if (isLiveStateUpdated){
				deltaSS.flagUpdatedEvent(ese);
			} else {
				deltaSS.flagSecondaryLiveStateChange(ese, fm.getSource());
			}
			
		    deltaSS.flagNewOdds(ese, book, ot, oddIdListFromInsertEvent);
		}		
	}

	/**
	 * An update needs the event to exist already. If it is missing, the handler logs and returns
	 * with nothing changed and no odds counted, although updateEventCount has already been
	 * incremented.
	 */
	private void executeUpdateEvent(FeedMessage fm, Command cmd, Map<String, ExtendedSoccerEvent> snapshot, DeltaSnapShot deltaSS) {
		updateEventCount++;
		String book = fm.getSource();
		DeltaFeed.OddType type = fm.getOddType();
		OddType ot = ExtendedSoccerEvent.getOddTypeFromRawType(type);
		String feedId = fm.getFeedId();
		UpdateEvent ue = cmd.getUpdateEvent();
		Event e = ue.getEvent();
		String eventId = e.getEventId(); 
		List<Odd> oddList = ue.getOddsList();
		boolean isLiveStateUpdated = false;
		
		ExtendedSoccerEvent ese = null;
		synchronized(snapshot) {
           ese = snapshot.get(eventId); //only synchronize on retrieving the event from snapshot
		}

		if (ese == null) {
			log.error("Missing eventID {} while UPDATING event for book {}_{}_{}",  eventId, book, type.toString(), fm.getFeedId());
			return;
		} else {
			isLiveStateUpdated = ese.mergeLiveStateFromRawEvent(book, type, e, config.getLiveStateExpireInterval());
			log.debug("[Update Event] {}_{}_{} {}", fm.getSource(), fm.getOddType(), fm.getFeedId(), ese.getEventId());
			// The odds are updated after the live-state merge, so both changes are in place before
			// anything is flagged.
			ese.updateRecordFromRawOddList(book, type, feedId, oddList);
						
			for (Odd odd : oddList) {
				log.debug("[Update Event] [Odd] {}_{}_{} {}_{}", fm.getSource(), fm.getOddType(), fm.getFeedId(), ese.getEventId(), odd.getOddId());				
			}
						
			updateOddCount += ue.getOddsCount();
			
			if (config.isCallBackEnabled()) {			
				List<Integer> oddIdListFromUpdateEvent = ExtendedSoccerEvent.getOddIdListFromOddList(oddList);

				if (isLiveStateUpdated){
					deltaSS.flagUpdatedEvent(ese);
				} else {
					deltaSS.flagSecondaryLiveStateChange(ese, fm.getSource());
				}
				
			    deltaSS.flagUpdatedOdds(ese, book, ot, oddIdListFromUpdateEvent);
			}	
		}
	}
	
	/**
	 * A missing event makes this a no-op with no log. Otherwise the book's odds for this feed are
	 * flagged as deleted and cleared, and its live state is removed.
	 */
	private void executeDeleteEvent(FeedMessage fm, Command cmd, HashMap<String, ExtendedSoccerEvent> snapshot, DeltaSnapShot deltaSS) {
		deleteEventCount++;
		
		String book = fm.getSource();
		DeltaFeed.OddType type = fm.getOddType();
		OddType ot = ExtendedSoccerEvent.getOddTypeFromRawType(type);
		
		String feedId = fm.getFeedId();
		DeleteEvent de = cmd.getDeleteEvent();
		String eventId = de.getEventId();
		
		ExtendedSoccerEvent ese = snapshot.get(eventId);
		if (ese != null) {
			if (config.isCallBackEnabled()) {
				// The ids are read before clearBookOdds, so the list reflects the book's records
				// as they stood before removal.
				List<Integer> oddIdList = ese.getRecordIdList(book, ot, feedId);
				deltaSS.flagDeletedOdds(ese, book, type, oddIdList);
			}
			
			ese.clearBookOdds(book, type, feedId);
			ese.removeLiveState(book, type);
			log.debug("[Delete Event] {}_{}_{} {}", fm.getSource(), fm.getOddType(), fm.getFeedId(), ese.getEventId());
			
			// When removeSourceIsEmpty returns true, the event is flagged as deleted (if it is
			// still in the map) and removed from the map under the lock.
			if (ese.removeSourceIsEmpty(book, type)) {
				if (config.isCallBackEnabled() && snapshot.get(eventId) != null) {
					deltaSS.flagDeletedEvent(snapshot.get(eventId));
				}
				synchronized(snapshot){ //only synchronize on deleting the event from snapshot
					snapshot.remove(eventId);
				}
			}
		}
		
	}	
	
	/**
	 * One InsertOdd can carry odds for several events, so they are first grouped by event id. Each
	 * event then gets a single addRawOddList and a single flagNewOdds call.
	 */
	private void executeInsertOdd(FeedMessage fm, Command cmd, HashMap<String, ExtendedSoccerEvent> snapshot, DeltaSnapShot deltaSS) {
		String book = fm.getSource();
	    DeltaFeed.OddType type = fm.getOddType();
        OddType ot = ExtendedSoccerEvent.getOddTypeFromRawType(type);
	    String feedId = fm.getFeedId();
	    InsertOdd io = cmd.getInsertOdd();
	    List<Odd> oddList = io.getOddsList();
	    Iterator<Odd> it = oddList.iterator();
	    
	    ExtendedSoccerEvent ese = null;
	    // Counted before grouping, so odds belonging to missing events are included in the total.
	    insertOddCount += io.getOddsCount();	
	    // we do grouping by event before inserting since InsertOdd can have odds/recs from multiple events in a single rawOddsList
	    
	    Map<String, ArrayList<Odd>> oddsByEvent = new HashMap<String, ArrayList<Odd>>();
	    	    
        // Example: odds A1, B1, A2 give the groups A→[A1, A2] and B→[B1]. Order is kept within a
        // group, but the HashMap gives no order across events.
        while (it.hasNext()) {
        	Odd odd = it.next();
        	ArrayList<Odd> oddListOfEvent = oddsByEvent.get(odd.getEventId());
			if (oddListOfEvent == null) {
				oddListOfEvent = new ArrayList<Odd>();
				oddsByEvent.put(odd.getEventId(), oddListOfEvent);
			}
			oddListOfEvent.add(odd);
	    }
        
        // we loop on the event list and do the adding
        for (Map.Entry<String, ArrayList<Odd>> entry : oddsByEvent.entrySet()) {
    	    String eventId = entry.getKey();    	    
    	    synchronized (snapshot) {
			   ese = snapshot.get(eventId);
		    }

    	    // A missing event only skips its own group, and the other events in the same command
    	    // are still processed.
    	    if (ese == null) {
    		   log.error("Missing eventID {} while INSERTING odd list from book {}_{}_{}",  eventId, book, type.toString(), fm.getFeedId());
    	    } else {
    	       List<Integer> oddIdList = ExtendedSoccerEvent.getOddIdListFromOddList(entry.getValue()); 
    	       ese.addRawOddList(book, type, feedId, entry.getValue());
    	 
    	       for (Odd odd : entry.getValue()) {
 			      log.debug("[Insert Odd] [Odd] {}_{}_{} {}_{}", fm.getSource(), fm.getOddType(), fm.getFeedId(),
 					     ese.getEventId(), odd.getOddId());
 		       }
    	       
    	       if (config.isCallBackEnabled()) {
         		   deltaSS.flagNewOdds(ese, book, ot, oddIdList);
        	    }        	    
    	    }
        }
	}

	/**
	 * Uses the same grouping as executeInsertOdd, with one updateRecordFromRawOddList call and one
	 * flagUpdatedOdds call per event found.
	 */
	private void executeUpdateOdd(FeedMessage fm, Command cmd, HashMap<String, ExtendedSoccerEvent> snapshot, DeltaSnapShot deltaSS) {
		String book = fm.getSource();
	    DeltaFeed.OddType type = fm.getOddType();
        OddType ot = ExtendedSoccerEvent.getOddTypeFromRawType(type);
	    String feedId = fm.getFeedId();

	    UpdateOdd uo = cmd.getUpdateOdd();
	    List<Odd> oddList = uo.getOddsList();	    
	    Iterator<Odd> it = oddList.iterator();

	    ExtendedSoccerEvent ese = null;

      	Map<String, ArrayList<Odd>> oddsByEvent = new HashMap<String, ArrayList<Odd>>();

        while (it.hasNext()) {
      		Odd odd = it.next();
      		ArrayList<Odd> oddListOfEvent = oddsByEvent.get(odd.getEventId());
      		if (oddListOfEvent == null) {
      			oddListOfEvent = new ArrayList<Odd>();
      			oddsByEvent.put(odd.getEventId(), oddListOfEvent);
      		}
      		oddListOfEvent.add(odd);
      	}

        for (Map.Entry<String, ArrayList<Odd>> entry : oddsByEvent.entrySet()) {
      		String eventId = entry.getKey();
      		
	        synchronized (snapshot) {
			   ese = snapshot.get(eventId);
		    }
      		
      		if (ese == null) {
      			log.error("Missing eventID {} while UPDATING odd list from book {}_{}_{}",  eventId, book, type.toString(), fm.getFeedId());
      		} else {
			  ese.updateRecordFromRawOddList(book, type, feedId, entry.getValue());
   
			  for (Odd odd : entry.getValue()) {
				log.debug("[Update Odd] [Odd] {}_{}_{} {}_{}", fm.getSource(), fm.getOddType(),
						fm.getFeedId(), ese.getEventId(), odd.getOddId());
			  }
	
			  if (config.isCallBackEnabled()) {
			      deltaSS.flagUpdatedOdds(ese, book, ot, ExtendedSoccerEvent.getOddIdListFromOddList(entry.getValue()));
			  }	
			}
		}
        
	    // Added after the loop and covers the whole command, including odds whose event was
	    // missing.
	    updateOddCount += uo.getOddsCount();
    }
	
	/**
	 * Deletes a single odd. It is flagged before deleteRecord runs, and deleteOddCount rises only
	 * when the event was found.
	 */
	private void executeDeleteOdd(FeedMessage fm, Command cmd, Map<String, ExtendedSoccerEvent> snapshot, DeltaSnapShot deltaSS) {
		String book = fm.getSource();
	    DeltaFeed.OddType type = fm.getOddType();
	    String feedId = fm.getFeedId();

	    DeleteOdd delodd = cmd.getDeleteOdd();
	    String eventId = delodd.getEventId();
	    Integer oddId = delodd.getOddId();
        
		ExtendedSoccerEvent ese = null;

		synchronized(snapshot) {
	       ese = snapshot.get(eventId); //we synchronize as event retrieval is part of snapshot
		}
		
		if (ese != null) {			
			if (config.isCallBackEnabled()) {
			   // The single id is wrapped in a list so the same flagDeletedOdds call used for
			   // whole-event deletes can be reused.
			   List<Integer> oddIdList = new ArrayList<Integer>();
			   oddIdList.add(oddId);
     	       deltaSS.flagDeletedOdds(ese, book, type, oddIdList);
			}

			log.debug("[Delete Odd] [Odd] {}_{}_{} {}_{}", fm.getSource(), fm.getOddType(), fm.getFeedId(), eventId, oddId);
			ese.deleteRecord(book, type, feedId, oddId);
			deleteOddCount++;
		} else {
			log.error("Missing event {} while DELETING odd {} from book {}_{}_{}", eventId, oddId, book, type.toString(), fm.getFeedId());
		}
		
    }
	
	/**
	 * Applies a new duration for the message's source. The result picks between flagUpdatedEvent
	 * and flagSecondaryLiveStateChange, as in the event handlers, and no odds are flagged.
	 */
	private void executeUpdateDuration(FeedMessage fm, Command cmd, HashMap<String, ExtendedSoccerEvent> snapshot, DeltaSnapShot deltaSS) {
		updateDurationCount++;

		UpdateDuration ud = cmd.getUpdateDuration();
		String eventId = ud.getEventId();
		int duration = ud.getEventDuration();
				
		ExtendedSoccerEvent ese = null;
		boolean isLiveStateUpdated = false;
		
		synchronized(snapshot) {
	       ese = snapshot.get(eventId); //we synchronize as event retrieval is part of snapshot
		}
		
		if (ese != null) {
			isLiveStateUpdated = ese.updateDurationForBook(fm.getSource(), duration);
			log.debug("[Update Event] [UpdateDuration] {}_{}_{} {}", fm.getSource(), fm.getOddType(), fm.getFeedId(), eventId);
			if (config.isCallBackEnabled()) {
				if (isLiveStateUpdated){
					deltaSS.flagUpdatedEvent(ese);
				} else {
					deltaSS.flagSecondaryLiveStateChange(ese, fm.getSource());
				}
			}	
		} else {
			log.error("Missing eventID {} while UPDATING duration from book {}_{}_{}",  eventId, fm.getSource(), fm.getOddType().toString(), fm.getFeedId());
		}
	}
	
    /**
     * Runs entirely under the map lock, so handler lookups wait until every event has been
     * visited.
     */
    public void executeRefreshCommand(FeedMessage fm, HashMap<String, ExtendedSoccerEvent> snapshot, DeltaSnapShot deltaSS, 
    		Long expiryCheckLastRunTime) {
    	
    	String book = fm.getSource();
    	DeltaFeed.OddType type = fm.getOddType();
        OddType ot = ExtendedSoccerEvent.getOddTypeFromRawType(type);
    	String feedId = fm.getFeedId();
    	
		synchronized(snapshot) {
			for (ExtendedSoccerEvent ese : snapshot.values()) {
				// Re-flagging happens only for events whose latest feed for this book and odd type
				// is this message's feed, and only when their stored expiry has passed and also
				// predates expiryCheckLastRunTime. In that case all of that feed's records are
				// flagged as new odds again.
				if (feedId.equals(ese.getLatestFeedId(book, ot))) {
					Long currentExpireTime = ese.getExpiredTime(book, ot, feedId);
					if (currentExpireTime != null && currentExpireTime < System.currentTimeMillis() 
							&& expiryCheckLastRunTime > currentExpireTime) {
						ArrayList<Integer> oddIdList = new ArrayList<Integer>(ese.getRecordIdList(book, ot, feedId));
						deltaSS.flagNewOdds(ese, book, ot, oddIdList);
					}
				}
				// This part runs for every event in the map, whatever its latest feed. Example: a
				// LIVE message at time 1000 with a live TTL of 30000 sets the expiry to 31000,
				// while an unlisted odd type or a TTL of 0 stores 0.
				Long ttl = 0L;
				if (ot == OddType.LIVE) {
					ttl = config.getLiveTTL();
				} else if (ot == OddType.TODAY) {
					ttl = config.getPendingTTL();
				} else if (ot == OddType.EARLY){
                    ttl = config.getEarlyTTL();
                }
				long newExpireTime = 0;
				if (ttl != 0) {
					newExpireTime = System.currentTimeMillis() + ttl;
				}
				
				ese.setExpiredTime(book, type, feedId, newExpireTime);
				ese.updateSourceRefreshTime(book, type, feedId);
			}
		}
		
		// The refreshed-source flag is raised only when the message carries no commands, that is,
		// for a pure refresh message.
		if (config.isCallBackEnabled() && fm.getCmdsList().isEmpty()) {
			deltaSS.flagRefreshedSource(book, ot);
		}
    }

	public int getInsertEventCount() {
		return this.insertEventCount;
	}

	/**
	 * Includes odds from both insert event and insert odd commands.
	 */
	public int getInsertOddCount() {
		return this.insertOddCount;
	}
	
	public int getUpdateCmdCount() {
		return this.updateCmdCount;
	}

	public int getUpdateEventCount() {
		return this.updateEventCount;
	}
	
	public int getDeleteEventCount() {
		return this.deleteEventCount;
	}	
	
	public int getUpdateDurationCount() {
		return this.updateDurationCount;
	}

	/**
	 * Sums odds from update event and update odd commands, boxed on return.
	 */
	public Object getUpdateOddCount() {
		return this.updateOddCount;
	}
	
	/**
	 * Counts only deletions whose event was found.
	 */
	public Object getDeleteOddCount() {
		return this.deleteOddCount;
	}	
}
