/*
 * Takes result feed messages instead of record collections: process decodes each one on the
 * calling thread and queues it, and this object's own thread takes messages in order and merges
 * every command into a snapshot keyed by event id. Each event holds one ResultState per source,
 * created on the first command from that source and overwritten by later ones. getAllResults
 * copies the snapshot under the same lock the merge uses, and terminate interrupts the blocked
 * thread so the loop can see running turn false.
 */
package almerix.lib.recordfetcher;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import almerix.lib.datastructure.ResultEvent;
import almerix.lib.datastructure.ResultState;
import almerix.lib.recordfetcher.ResultFeed.ResultCommand;
import almerix.lib.recordfetcher.ResultFeed.ResultFeedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultFeedConverter extends RecordConverter {
	
	private static final Logger log = LoggerFactory.getLogger(ResultFeedConverter.class);
	/**
	 * Event id to event; guarded by locking the map itself, both by the merging thread and by
	 * getAllResults.
	 */
	private Map<String,ResultEvent> resultSnapshot = new HashMap<String, ResultEvent>();
	/**
	 * Created with no capacity bound, so offer does not reject a message for lack of room.
	 */
	private LinkedBlockingQueue<ResultFeedMessage> messageQ = new LinkedBlockingQueue<ResultFeedMessage>();

	public ResultFeedConverter(RecordConverterConfig config){
		super(config);
	}

	@Override
	public void process(byte [] content) {

		ResultFeedMessage.Builder b = ResultFeedMessage.newBuilder();		
		ResultFeedMessage msg = null;
		// Only a decoding failure is caught; that message is dropped and only a fixed line is
		// logged, without the cause.
		try {
			b.mergeFrom(content);
			msg = b.build();
			messageQ.offer(msg);
			log.info(msg.toString());
		}
		catch(InvalidProtocolBufferException ex){
			log.error("Exception while Building result feed message");							
		}
		

	}
	
	/**
	 * Each entry is added through clone() while the lock is held; with auto clear the map is
	 * emptied in the same lock, so a later command for a returned event creates a fresh entry.
	 */
	public Collection<ResultEvent> getAllResults(){
		List<ResultEvent> resultEventList = new ArrayList<ResultEvent>();
		synchronized(resultSnapshot){
			for(ResultEvent re: resultSnapshot.values()){
				ResultEvent clonedRE = re.clone();
				resultEventList.add(clonedRE);
			}
			
			if(getConfig().isAutoClear()){
				resultSnapshot.clear();
			}
		}
		
		return resultEventList;
	}
	
	/**
	 * The base interrupts only a sleeping thread; run() waits in take(), so it is interrupted
	 * here whatever its state.
	 */
	@Override
	public void terminate()
	{
		super.terminate();
		this.interrupt();
	}

	@Override
	public void run()
	{
		// isRunning reads the volatile flag, so a terminate from another thread is seen on the
		// next loop check.
		while (this.isRunning()) {
			try {
				// Blocks until a message arrives; an interrupt (terminate sends one) returns here,
				// and the loop stops only if running has been set to false.
				ResultFeedMessage msg = messageQ.take();
				processResultMessage(msg);
				log.debug("" + messageQ.size() + " pending messages");
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The lock is taken per command, not per message, so getAllResults can observe a message only
	 * partly applied.
	 */
	private void processResultMessage(ResultFeedMessage resultMessage) {
		List<ResultCommand> resultCommandList = resultMessage.getCmdsList();	
		String source = resultMessage.getSource();
		
		for(ResultCommand resultCommand: resultCommandList){
			synchronized(resultSnapshot){
				String eventId = resultCommand.getEventId();
				ResultEvent resultEvent = resultSnapshot.get(eventId);
				// League, host and guest are set only when the event is first created; later
				// commands never change them.
				if(resultEvent==null){
					resultEvent = generateResultEvent(resultCommand);
					resultSnapshot.put(eventId, resultEvent);
				}
				ResultState resultState = resultEvent.getResultState(source);
				// A source's first command creates its state; later commands from that source
				// update the same object in place.
				if(resultState == null){
					resultState = generateResultState(resultCommand, source);
					resultEvent.setResultState(source, resultState);					
				}
				else{
					updateResultState(resultCommand, resultState);
				}
				// The event time is refreshed on every command, even when the event was created by
				// this same command.
				resultEvent.setUpdatedTime(System.currentTimeMillis());
			}			
		}
	}

	/**
	 * The source is set first, then the same update used for later commands fills in the scores.
	 */
	private ResultState generateResultState(ResultCommand resultCommand, String source) {		
		ResultState resultState = new ResultState();
		resultState.setSource(source);
		updateResultState(resultCommand, resultState);
		return resultState;
	}

	private ResultEvent generateResultEvent(ResultCommand resultCommand) {		
		ResultEvent resultEvent = new ResultEvent();
		resultEvent.setEventId(resultCommand.getEventId());
		if(resultCommand.hasLeague()){
			resultEvent.setLeague(resultCommand.getLeague());
		}
		if(resultCommand.hasHost()){
			resultEvent.setHost(resultCommand.getHost());
		}
		if(resultCommand.hasGuest()){
			resultEvent.setGuest(resultCommand.getGuest());
		}
		resultEvent.setUpdatedTime(System.currentTimeMillis());
		return resultEvent;
	}

	/**
	 * Full-time points are written on every command; the other fields change only when the command
	 * carries them. Example: a command with half-time 1-0, then one with only full-time 2-1,
	 * leaves half-time at 1-0 and full-time at 2-1.
	 */
	private ResultState updateResultState(ResultCommand resultCommand,
			ResultState resultState) {
		resultState.setFullTimeHostPoint(resultCommand.getHostPoint());
		resultState.setFullTimeGuestPoint(resultCommand.getGuestPoint());
		if(resultCommand.hasHostPointHalfTime()){
			resultState.setHalftimeHostPoint(resultCommand.getHostPointHalfTime());
		}
		if(resultCommand.hasGuestPointHalfTime()){
			resultState.setHalfTimeGuestPoint(resultCommand.getGuestPointHalfTime());
		}
		if(resultCommand.hasHostExpelled()){
			resultState.setFullTimeHostRedCard(resultCommand.getHostExpelled());
		}
		if(resultCommand.hasGuestExpelled()){
			resultState.setFullTimeGuestRedCard(resultCommand.getGuestExpelled());
		}
		
		if(resultCommand.hasHostExpelledHalfTime()){
			resultState.setHalfTimeHostRedCard(resultCommand.getHostExpelledHalfTime());
		}
		if(resultCommand.hasGuestExpelledHalfTime()){
			resultState.setHalfTimeGuestRedcard(resultCommand.getGuestExpelledHalfTime());
		}
		
		if(resultCommand.hasStartTime()){
			resultState.setStartTime(resultCommand.getStartTime());
		}
		
		// Stamps the state's own update time, separate from the event time set by the caller.
		resultState.setUpdatedTime(System.currentTimeMillis());
		
		return resultState;
	}
	
}
