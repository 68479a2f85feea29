/*
 * Turns raw delta feed bytes into a shared in-memory map of soccer events, keyed by event id.
 * process() parses each message, drops it if the market or source pattern does not match, and
 * queues it in a MessageHolder per source_oddType key and feed id. The MessageValidator thread
 * moves queued messages into a MessageSequence per key and feed. When no sequence exists or a
 * numbering gap appears, it fetches a full snapshot in the background and pauses that feed until
 * the fetch ends. run() drains the sequences into the snapshot through a CommandExecutor, while
 * SnapShotValidator regularly flags expired odds into the DeltaSnapShot that the pusher reads.
 */
package almerix.lib.recordfetcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import almerix.lib.datastructure.OddType;
import almerix.lib.datastructure.SoccerEvent;
import almerix.lib.record.Record;
import almerix.lib.recordfetcher.exception.DeltaOutOfSequenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeltaFeedConverter extends RecordConverter {
	private static final Logger log = LoggerFactory.getLogger(DeltaFeedConverter.class);

	/**
	 * Keyed first by source_oddType, then by feed id. The outer map is guarded by its own lock;
	 * inner maps are concurrent, since they are read and written from more than one thread.
	 */
	private Map<String, Map<String, MessageSequence>> deltaSeqs = new HashMap<String, Map<String, MessageSequence>>();

	/**
	 * Same two-level keying as deltaSeqs; process() fills it and MessageValidator drains it, both
	 * only while holding the msgHolders lock.
	 */
	protected Map<String, Map<String, MessageHolder>> msgHolders;

	/**
	 * Event id to event; every read and write in this class happens inside synchronized(snapshot).
	 */
	private HashMap<String, ExtendedSoccerEvent> snapshot = new HashMap<String, ExtendedSoccerEvent>();

	/**
	 * Outer key is the sequence key, inner key the feed id; true means a full snapshot request for
	 * that feed is still running.
	 */
	private HashMap<String, HashMap<String, Boolean>> fssRequestStatus;

	/**
	 * Collects deleted odds and events flagged by this class; the same instance is handed to the
	 * pusher and to every CommandExecutor call.
	 */
	private DeltaSnapShot deltaSS;

	private DeltaSnapShotPusher deltaSnapShotPusher;

	private SnapShotValidator snapshotValidator;

	private MessageValidator mv;

	public DeltaFeedConverter(DeltaConverterConfig config) {
		super(config);
		msgHolders = new HashMap<String, Map<String, MessageHolder>>();
		 fssRequestStatus = new HashMap<String, HashMap<String, Boolean>> ();
		deltaSS = new DeltaSnapShot();
		deltaSnapShotPusher = new DeltaSnapShotPusher(deltaSS);
		snapshotValidator = new SnapShotValidator();
		mv = new MessageValidator();
	}

	/**
	 * Joins source and odd type with an underscore, so all feeds of one book and odd type share an
	 * outer map entry and differ only by feed id.
	 */
	protected String getSequenceKey(DeltaFeed.FeedMessage msg) {
		return msg.getSource() + "_" + msg.getOddType();
	}

	@Override
	public DeltaConverterConfig getConfig() {
		return (DeltaConverterConfig) super.getConfig();
	}

	public void addDeltaEventHandler(DeltaEventHandler deh) {
		deltaSnapShotPusher.addDeltaEventHandler(deh);
	}
	
	@Override
	public void process(byte[] content) {
		// Step 1: Deserialize to feed message
		DeltaFeed.FeedMessage.Builder b = DeltaFeed.FeedMessage.newBuilder();
		DeltaFeed.FeedMessage msg = null;
		String key = null;
		// Any parse or holder error is logged and the message is dropped; nothing is rethrown to
		// the caller.
		try {
			b.mergeFrom(content);
			msg = b.build();

			log.trace("Receive Delta Feed message:source {}_{}_{} {}_{}",
					msg.getSource(), msg.getOddType(),msg.getFeedId(), msg.getSessionNumber(),
					msg.getSequenceNumber());

			// Handle filters
			if (getMarketFilter() != null) {
				  // find() accepts a match anywhere in the odd type string, so the pattern does
				  // not have to cover the whole value.
				  Matcher m = getMarketFilter().matcher(msg.getOddType().toString());
				  if (!m.find()) { // did not match
				    	log.trace("Filtered based on market: {}_{}",msg.getSource(),msg.getOddType());
					  return ;
				  }
			}
			if (getBookFilter() != null) {
				  Matcher m = getBookFilter().matcher(msg.getSource());
				  if (!m.find()) { // did not match
				    	log.trace("Filtered based on source: {}_{}",msg.getSource(),msg.getOddType());
					  return ;
				  }
			}

			key = getSequenceKey(msg);

			// Both levels are created and filled under one lock, so two callers with the same key
			// and feed id cannot each create a holder and lose messages in the one that gets
			// replaced.
			synchronized (msgHolders) {
				Map<String, MessageHolder> tmp = msgHolders.get(key);
				if (tmp == null) {
					tmp = new HashMap<String, MessageHolder>();
					msgHolders.put(key, tmp);
				}
				MessageHolder holder = tmp.get(msg.getFeedId());
				if (holder == null) {
					holder = new MessageHolder();
					tmp.put(msg.getFeedId(), holder);
				}
				holder.addMessage(msg);
			}

		} catch (Exception ex) {
			log.error(
					"Error while converting raw message and adding message to messageHolder",
					ex);
		}

	}

	@Override
	public void run() {
		log.trace("Start running!");

		// Caps error logging at 500 entries over the loop's lifetime; later failures are silently
		// swallowed.
		int exceptionPrint=0;
		// Reused buffer: each outer entry's inner entries are copied here, merged, then cleared
		// before the next key.
		ArrayList<Entry<String, MessageSequence>> seqs = new ArrayList<Entry<String, MessageSequence>>();
		mv.start();
		// The pusher and validator threads start only with callbacks on; otherwise the validator's
		// last run time stays -1 for every refresh command.
		if (getConfig().isCallBackEnabled()) {
			deltaSnapShotPusher.setCallBackInterval(getConfig()
					.getCallBackInterval());
			deltaSnapShotPusher.start();
			snapshotValidator.start();
		}

		while (isRunning()) {

			try {

				// Holding the deltaSeqs lock for the whole merge makes processHolder wait whenever
				// it looks up or adds an outer entry.
				synchronized (deltaSeqs) {
					Iterator<Entry<String, Map<String, MessageSequence>>> it =
							deltaSeqs.entrySet().iterator();
					while (it.hasNext()) {
						Entry<String, Map<String, MessageSequence>> tmp = it
								.next();
						seqs.addAll(tmp.getValue().entrySet());
						for (Entry<String, MessageSequence> entry : seqs) {
							MessageSequence seq = entry.getValue();
							if (seq.getSequenceSize()==0){
								continue;
							}
							
							// A fresh executor per sequence, so the counts in the trace below
							// cover this sequence only.
							CommandExecutor ce = new CommandExecutor(getConfig());
							mergeSequence(seq, ce);
							log.trace("Merge sequence {}_{} - InsertEvent {} - InsertOdd {} - UpdateEvent {} - UpdateOdd {} - DeleteEvent {} - DeleteOdd {} - UpdateDuration {}",
									tmp.getKey(), entry.getKey(), ce.getInsertEventCount(), ce.getInsertOddCount(), ce.getUpdateEventCount(), ce.getUpdateOddCount(), ce.getDeleteEventCount(), ce.getDeleteOddCount(), ce.getUpdateDurationCount());
						}
						seqs.clear();
					}
				}

			} catch (Exception ex) {
				if(exceptionPrint <500){
					log.error("Exception while merge sequence data into snapshot!",
							ex);
					exceptionPrint ++;
				}
				
				

			}

			try {
				// Interrupts are ignored; the loop ends only when isRunning() turns false.
				Thread.sleep(getConfig().getConversionInterval());
			} catch (Exception e) {
			}

		}

	}

	public void mergeSequence(MessageSequence ms, CommandExecutor ce) {

		DeltaFeed.FeedMessage fm = null;

		// Consumes messages until the sequence returns null, so one call applies everything queued
		// so far for that feed.
		while ((fm = ms.takeNextMessage()) != null) {

			// clear the pool of data if new fss arrives. clearbook = clear book
			// and oddtype
			if (fm.getSequenceNumber() == 0){
				clearBookFromSnapShot(fm.getSource(), fm.getOddType(),fm.getFeedId());
			}

			List<DeltaFeed.Command> cmdList = fm.getCmdsList();

			// Handle Odds Command
			Iterator<DeltaFeed.Command> it = cmdList.iterator();
			while (it.hasNext()) {
				DeltaFeed.Command cmd = it.next();

				// The snapshot lock is taken per command rather than per message.
				synchronized (snapshot) {
					ce.executeCommand(fm, cmd, snapshot, deltaSS);
				}

			}

			synchronized (snapshot) {
				// Runs once per message, after all of its commands, using the time of the
				// validator's last completed pass.
				ce.executeRefreshCommand(fm, snapshot, deltaSS,
						snapshotValidator.getLastRunTime());
			}
		}
	}

	protected void clearBookFromSnapShot(String book, DeltaFeed.OddType oddType, String feedId) {
		synchronized (snapshot) {
			Set<ExtendedSoccerEvent> s = new HashSet<ExtendedSoccerEvent>();
			// Iterates a copy because snapshot.remove below would otherwise change the map during
			// iteration.
			s.addAll(snapshot.values());
				
			for (ExtendedSoccerEvent event : s) {

				if (getConfig().isCallBackEnabled()) {  
					OddType ot = ExtendedSoccerEvent.getOddTypeFromRawType(oddType); 
					// Odd ids are read before clearBookOdds wipes them, so the pseudo deletes name
					// the odds that were actually removed.
					List<Integer> oddIdList = event.getRecordIdList(book, ot, feedId);
					if (!oddIdList.isEmpty()){
						log.debug("Pushing psuedo delete odds for {}_{} {} {}", book, ot.toString(), event.getEventId(), oddIdList.toString());
						deltaSS.flagDeletedOdds(event, book, oddType, oddIdList);
					}

				}

				event.clearBookOdds(book, oddType, feedId);

				// An event is dropped from the snapshot only once removeSourceIsEmpty reports true
				// for this book and odd type.
				if (event.removeSourceIsEmpty(book, oddType)){
					// delete based callback
					if (getConfig().isCallBackEnabled()) {  
						log.debug("Pushing psuudo delete event for {} " ,event.getEventId() );
						deltaSS.flagDeletedEvent(event);

					}

					snapshot.remove(event.getEventId());
				}	

			}		

		}

	}
	
	
	public Collection<SoccerEvent> getAllEvents(){
		ArrayList<SoccerEvent> arr = new ArrayList<SoccerEvent>();

		synchronized(snapshot){
			// Callers get clones, never the stored events; with autoClear each stored event's
			// new-data flag is reset after cloning, so the next call sees only later changes.
			for (ExtendedSoccerEvent e: snapshot.values()){
				RecordConverterConfig config = getConfig();
				if (config.isAutoClear()){
					arr.add(
							e.clone(true,config.getLiveTTL(),config.getPendingTTL(), config.getEarlyTTL())
							);
					e.clearHasNewData();
				}else{
					arr.add(
							e.clone(false,config.getLiveTTL(),config.getPendingTTL(), config.getEarlyTTL())
							);
				}

				
			}
		}
		return arr;
				
	}

	
	public Collection<SoccerEvent> getEvents(List<String> eventIdList){
		ArrayList<SoccerEvent> arr = new ArrayList<SoccerEvent>();
		// Drop duplicate ids while keeping the requested order
		Set<String> uniqueEventIdSet =
				new LinkedHashSet<String>(eventIdList);
		synchronized(snapshot){
			for (String eventId: uniqueEventIdSet){
				ExtendedSoccerEvent e= snapshot.get(eventId);
				if (e!=null){
					RecordConverterConfig config = getConfig();
					if (config.isAutoClear()){
						arr.add(
								e.clone(true,config.getLiveTTL(),config.getPendingTTL(), config.getEarlyTTL())
								);
						e.clearHasNewData();
					}else{
						arr.add(
								e.clone(false,config.getLiveTTL(),config.getPendingTTL(), config.getEarlyTTL())
								);
					}
				}
				
			}
		}
		return arr;
				
	}
	
	
	@Override
	public Collection<Record> getAllRecords() {
		return null;
	}
	
	/**
	 * Maps the three handled odd types to their names and returns null for any other value; the
	 * result is passed as the odd type of a FullSnapShotRequest.
	 */
	public static String getStringFromRawType(DeltaFeed.OddType oddType) {
		
		
		switch (oddType){
		
		case EARLY:
		   return "EARLY";
		
		case LIVE:
		   return "LIVE";
		
		case TODAY:
		   return "TODAY";
		   
		}
		return null;

	}

	
	/**
	 * Returns the live map, not a copy; callers iterating it must synchronize on it as run() does.
	 */
	public Map<String, Map<String, MessageSequence>> getDeltaSequence(){
		return deltaSeqs;
	}
	
	/**
	 * A missing key or feed id reads as false, so a feed that never requested a full snapshot is
	 * processed normally.
	 */
	public boolean getFSSRequestStatus(String key, String feedId){
		synchronized(fssRequestStatus){
			HashMap<String,Boolean> feedIdMap =  fssRequestStatus.get(key);
			if (feedIdMap == null){
				return false;
			}
			if (feedIdMap.get(feedId) == null){
				return false;
			}
		return feedIdMap.get(feedId);
	    
	}
	
	
	}
	public void setFSSRequestStatus(String key, String feedId, boolean status){
		synchronized(fssRequestStatus){
			HashMap<String,Boolean> feedIdMap =  fssRequestStatus.get(key);
			if (feedIdMap == null){
				feedIdMap = new  HashMap<String, Boolean> ();
				fssRequestStatus.put(key, feedIdMap);
			}
			feedIdMap.put(feedId, status);
	    }
	}

	/**
	 * Clears both queues under their own locks, then stops the full snapshot executor and the
	 * pusher.
	 */
	@Override
	public void terminate() {
		super.terminate();
		synchronized (msgHolders) {
			msgHolders.clear();
		}
		synchronized (deltaSeqs) {
			deltaSeqs.clear();
		}
		mv.terminate();
		deltaSnapShotPusher.terminate();
	}


	private class MessageValidator extends Thread {

		private ExecutorService fssReqExecutor;

		public MessageValidator() {
			// With an unbounded queue the pool does not grow past the single worker it starts when
			// none is running, so full snapshot requests run one at a time; an idle worker exits
			// after 5 seconds.
			fssReqExecutor = new ThreadPoolExecutor(0, 10, 5L, TimeUnit.SECONDS, 
				    new LinkedBlockingQueue<Runnable>());
		}
		public void terminate(){
			fssReqExecutor.shutdownNow();
		}
		@Override
		public void run() {

			ArrayList<Entry<String, MessageHolder>> holders = new ArrayList<Entry<String, MessageHolder>>();
			while (isRunning()) {

				synchronized (msgHolders) {
					Iterator<Entry<String, Map<String, MessageHolder>>> it = msgHolders
							.entrySet().iterator();
					while (it.hasNext()) {
						Entry<String, Map<String, MessageHolder>> tmp = it
								.next();

						holders.addAll(tmp.getValue().entrySet());
						for (Entry<String, MessageHolder> entry : holders) {
							//skip if waiting for FSS request result
							if (getFSSRequestStatus(tmp.getKey(),entry.getKey())){
								continue;
							}
							processHolder(entry.getValue());

						}
						holders.clear();

					}

				}

				try {
					Thread.sleep(getConfig().getHolderTransferringRate());
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Moves a holder's messages into its sequence until the holder is empty or a full snapshot
		 * is requested; in the latter case the rest stay queued behind the pending flag.
		 */
		public void processHolder(MessageHolder hol) {

			DeltaFeed.FeedMessage fm = null;
			String key = null;
			while ((fm = hol.takeNextMessage()) != null) {

				try {
					key = getSequenceKey(fm);

					// Add the Message
					Map<String, MessageSequence> tmp;
					synchronized (deltaSeqs) {
						tmp = deltaSeqs.get(key);
					}
					if (tmp == null) {
						tmp = new ConcurrentHashMap<String, MessageSequence>();
						synchronized (deltaSeqs) {
							deltaSeqs.put(key, tmp);
						}

					}
			
						// This inner map is read and written outside the deltaSeqs lock, so it is a
						// concurrent one.
						MessageSequence sequence = tmp.get(fm.getFeedId());
						if (sequence != null) {
							sequence.addMessage(fm);
						} else {

							// The empty sequence is stored before the request so getFullSnapAndAdd
							// can find it in deltaSeqs.
							sequence = new MessageSequence();
							tmp.put(fm.getFeedId(), sequence);

							log.trace(
									"There is no message sequence for key {}. Getting full snapshot. ",
									key);
							getFullSnapAndAdd(fm);
							// Stops draining; the message that triggered the request is re-added
							// by the background task after the full snapshot.
							break;
						}
					
					
					// if session same and sequence diff = 1 none breaking
				} catch (DeltaOutOfSequenceException outOfSequence) {

					long sequenceDiff = outOfSequence.getSequenceDiff();
					// A difference of at most 1 within the same session drops the message as
					// stale; for example a jump of 5 in the same session, or any session change,
					// triggers a full snapshot instead.
					if (sequenceDiff <= 1
							&& outOfSequence.isSessionSame()) {
						log.warn(
								"Receive old out of sequence message for key {} . Jump from {}_{} to {}_{}",
								key, outOfSequence.getLastSessionN(),
								outOfSequence.getLastSequenceN(),
								outOfSequence.getSessionN(),
								outOfSequence.getSequenceN());
						// Message will be discarded
					} else {

						log.trace(
								"Missing Sequence numbers for key {} . Jump from {}_{} to {}_{}",
								key, outOfSequence.getLastSessionN(),
								outOfSequence.getLastSequenceN(),
								outOfSequence.getSessionN(),
								outOfSequence.getSequenceN());

						getFullSnapAndAdd(fm);
						break;
					}

				} catch (Exception ex) {

					log.error("Error while adding message raw message", ex);
				}

			}

		}

		/**
		 * Marks the feed pending and submits a task that fetches the full snapshot, clears the
		 * book, seeds the sequence, re-adds the triggering message and clears the pending flag;
		 * the flag is also cleared when the fetch returns null.
		 */
		public void getFullSnapAndAdd(final DeltaFeed.FeedMessage msg) {

			String key = getSequenceKey(msg);
			final MessageSequence sequence;
			synchronized (deltaSeqs){
				sequence = deltaSeqs.get(key).get(msg.getFeedId());
			}
				
			
			log.trace("Submitting FSS Request for key {} to executorService", key);
			setFSSRequestStatus(key, msg.getFeedId(), true);
			fssReqExecutor.submit(new Runnable(){
				@Override
				public void run() {
					DeltaFeed.FeedMessage fullSnap = null;
					String oddtype = getStringFromRawType(msg.getOddType());
					FullSnapShotRequest fsr = new FullSnapShotRequest(
							msg.getSource(), oddtype,
							msg.getSequenceNumber(), msg.getSessionNumber(), msg.getFeedId(),
							getConfig());

						fullSnap = fsr.getData();
					
					if (fullSnap == null){
						log.error("FullSnap Request failed. Skipping the message.");
					}
					if (fullSnap != null) {
						// clear the pool of data if new fss arrives.
						// clearbook = clear book and oddtype
						clearBookFromSnapShot(fullSnap.getSource(),fullSnap.getOddType(),fullSnap.getFeedId());
						
						sequence.addFullSnapMessage(fullSnap);
		
					 	try {
		                    sequence.addMessage(msg);
					 	}catch (DeltaOutOfSequenceException e){
					 		
					 		long sequenceDiff = e.getSequenceDiff();
							// After a full snapshot, a difference of at most 1 in the same session
							// means the triggering message is already covered, so it is dropped
							// without an error.
							if (sequenceDiff > 1 || !e.isSessionSame()) 
							{
								log.error("FATAL: Cannot add deltaMessage after adding fullsnap message ", e);
						}
					 	}
						
						
		
					}
					// Let the holder for this feed be processed again
					setFSSRequestStatus(key, msg.getFeedId(), false);
					
				}
			});
			
			
		}

	}

	private class SnapShotValidator extends Thread {

		

		private long sleepDuration;
		/**
		 * Stays -1 until the first pass over the snapshot completes without an exception.
		 */
		private Long lastRunTime;

		public SnapShotValidator() {
			this.setName("SnapShotValidator");
			lastRunTime = -1L;
		}

		@Override
		public void run() {
			long liveTTL = getConfig().getLiveTTL();
			long todayTTL = getConfig().getPendingTTL();
			long earlyTTL = getConfig().getEarlyTTL();
			// Half the smallest TTL; for example TTLs of 60000, 120000 and 300000 give 30000 ms,
			// while a result under 1000, such as 750 from a 1500 minimum, is replaced by 10000.
			sleepDuration = Math.min(liveTTL,
					Math.min(todayTTL, earlyTTL)) / 2;
			
			if (sleepDuration < 1000){
				sleepDuration = 10000;
				log.warn("Ridiculous TTL values {} , {}, {} .",liveTTL,todayTTL,earlyTTL);
				
			}

			log.trace("Setting Snapshot validation interval to {}",
					sleepDuration);
			while (isRunning()) {
				try {
					synchronized (snapshot) {

						// Nothing is removed from the map here; expired odds are only reported to
						// deltaSS.
						for (ExtendedSoccerEvent e : snapshot.values()) {

							Map<String, Map<DeltaFeed.OddType, List<Integer>>> expiredRecordsMap = e
									.getExpiredRecords();

							// if expiredRecordsMap is not zero / empty
							// pump each expired ID into Callback
							for (String book : expiredRecordsMap.keySet()) {
								for (DeltaFeed.OddType ot : expiredRecordsMap.get(book)
										.keySet()) {
									if (!expiredRecordsMap.get(book).get(ot)
											.isEmpty()) {
										List<Integer> expiredOddList = expiredRecordsMap
												.get(book).get(ot);
										deltaSS.flagDeletedOdds(e, book, ot,
												expiredOddList);

									}
								}
							}
						}
						// Updated only after a full pass, so an exception partway through leaves
						// the previous time in place.
						lastRunTime = System.currentTimeMillis();
					}
				} catch (Exception ex) {
					log.debug(
							"Caught exception in snapshot validator thread", ex);
				}
				try {
					Thread.sleep(sleepDuration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public Long getLastRunTime() {
			return lastRunTime;
		}

	}

	

}
