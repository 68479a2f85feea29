/*
 * Keeps an in-memory table of event name records built from protobuf name feed messages, and
 * prunes it by age. The subscriber passes raw bytes to process, which parses them, drops stale
 * messages and applies each insert or delete command to a map keyed by source and event id. The
 * maintenance loop in run removes records older than the time-to-live, and getAllEventNames
 * returns copies. All three paths share the map under one fair lock, and start must be called for
 * pruning to happen.
 */
package almerix.lib.recordfetcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import almerix.lib.datafetcher.core.MessageProcessor;
import almerix.lib.namefeed.OddType;
import almerix.lib.namefeed.Record;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NameFeedConverter extends Thread implements MessageProcessor
{
	private static final Logger logger = LoggerFactory.getLogger(NameFeedConverter.class);
	/**
	 * Keyed by source and original event id joined with an underscore; it is a HashMap, so every
	 * access goes through lock.
	 */
	private Map<String, Record> nameFeedRecordMap;
	private final ReentrantLock lock = new ReentrantLock(true);
	/**
	 * Measured in seconds, since it is compared with whole-second differences between the clock
	 * and a message or record epoch.
	 */
	private long recordTimeToLive;
	private long maintenanceIntervalsInMs;
	/**
	 * Volatile and true from construction, so a terminate from another thread, even before
	 * run(), ends the loop.
	 */
	private volatile boolean stillRunning;
	/**
	 * When true, getAllEventNames empties the map after copying it, so each stored record is
	 * handed out once.
	 */
	private boolean autoClear;

	public NameFeedConverter(long recordTimeToLive, long maintenanceIntervalsInMs, boolean autoClear)
	{
		this.nameFeedRecordMap = new HashMap<String, Record>();
		this.recordTimeToLive = recordTimeToLive;
		this.maintenanceIntervalsInMs = maintenanceIntervalsInMs;
		this.autoClear = autoClear;
		this.stillRunning = true;
	}

	@Override
	public void process(byte[] content)
	{
		NameFeed.NameFeedMessage.Builder nameFeedMessageBuilder = NameFeed.NameFeedMessage.newBuilder();
		try
		{
			nameFeedMessageBuilder.mergeFrom(content);
			NameFeed.NameFeedMessage nameFeedMessage = nameFeedMessageBuilder.build();
			processNameFeedMessage(nameFeedMessage);
		}
		catch (Exception e)
		{
			logger.error("Error while receiving name feed message from MQ.", e);
		}
	}

	private void processNameFeedMessage(NameFeed.NameFeedMessage nameFeedMessage)
	{
		// check if expired
		if (System.currentTimeMillis() / 1000L - nameFeedMessage.getEpoch() > recordTimeToLive)
		{
			logger.warn("Received name feed message has expired.");
			return;
		}

		List<NameFeed.NameCommand> commandList = nameFeedMessage.getCmdsList();
		int insertEventCount = 0;
		int deleteEventCount = 0;
		int updateEventCount = 0;
		for (NameFeed.NameCommand nameCommand : commandList)
		{
			// Only the first event present is applied, checked in the order insert, delete,
			// update; a command carrying none is not counted.
			if (nameCommand.hasInsertEvent())
			{
				processInsertEvent(nameCommand.getInsertEvent(), nameFeedMessage.getSource(), nameFeedMessage.getEpoch(),nameFeedMessage.getOddType());
				insertEventCount++;				
			}			
			else if (nameCommand.hasDeleteEvent())
			{
				processDeleteEvent(nameCommand.getDeleteEvent(), nameFeedMessage.getSource(), nameFeedMessage.getEpoch());
				deleteEventCount++;
			}
			else if (nameCommand.hasUpdateEvent())
			{
				processUpdateEvent(nameCommand.getUpdateEvent(), nameFeedMessage.getSource(), nameFeedMessage.getEpoch());
				updateEventCount++;
			}

		}

		logger.trace(String.format("Received %d insert, %d delete, and %d update events from %s_%s", insertEventCount, deleteEventCount, updateEventCount, nameFeedMessage.getSource(),nameFeedMessage.getOddType()));
	}

	private void processInsertEvent(NameFeed.InsertEventName insertEvent, String source, long epoch, NameFeed.OddType oddType)
	{
		try
		{
			lock.lock();
			NameFeed.EventName eventName = insertEvent.getEvent();
			Record record = new Record();
			record.setOriginalEventId(eventName.getOriginalEventId());
			record.setLeague(eventName.getLeague());
			record.setHost(eventName.getHost());
			record.setGuest(eventName.getGuest());
			record.setSource(source);
			record.setEpoch(epoch);
			// Maps the feed enum to the record enum by constant name; a name with no match throws,
			// the catch below logs it, and no record is stored.
			record.setOddType(OddType.valueOf(oddType.toString()));
			
			if (eventName.hasStartTime())
			{
				record.setStartTime(eventName.getStartTime());
			}
			else
			{
				record.setStartTime(-1L);
			}

			// A second insert with the same source and id replaces the earlier record, e.g. source
			// A with id 42 always lands on key A_42.
			nameFeedRecordMap.put(createNameFeedRecordMapKey(source, record.getOriginalEventId()), record);
		}
		catch (Exception ex)
		{
			logger.error("Error adding new record to name feed record map.", ex);
		}
		finally
		{
			// Unlocks only if lock() was reached, since unlocking a lock this thread does not hold
			// throws.
			if (lock.isHeldByCurrentThread())
			{
				lock.unlock();
			}
		}
	}

	private void processDeleteEvent(NameFeed.DeleteEventName deleteEvent, String source, long epoch)
	{
		try
		{
			lock.lock();
			String key = createNameFeedRecordMapKey(source, deleteEvent.getOriginalEventId());
			nameFeedRecordMap.remove(key);
		}
		catch (Exception ex)
		{
			logger.error("Error removing event from name feed record map.", ex);
		}
		finally
		{
			if (lock.isHeldByCurrentThread())
			{
				lock.unlock();
			}
		}
	}

	@SuppressWarnings("unused")
	private void processUpdateEvent(NameFeed.UpdateEventName updateEvent, String source, long epoch)
	{
		// update events are ignored.
	}

	@Override
	public void terminate()
	{
		stillRunning = false;
		// Thread.sleep leaves the thread TIMED_WAITING, so the interrupt cuts the pause short; a
		// sweep under way stops at its next stillRunning check, and the thread then sleeps once
		// more before run ends.
		if (getState() == Thread.State.TIMED_WAITING)
		{
			interrupt();
		}
	}

	@Override
	public void run()
	{
		Thread.currentThread().setName("nameFeedConverterMaintenanceThread");
		logger.info("Name Feed Converter Mantenance thread started.");
		while (stillRunning)
		{
			// The lock is held for the whole sweep, so inserts, deletes and getAllEventNames wait
			// until it ends.
			lock.lock();
			try
			{
				int removeCount = 0;
				Iterator<Map.Entry<String, Record>> iter = nameFeedRecordMap.entrySet().iterator();
				while (stillRunning && iter.hasNext())
				{
					Map.Entry<String, Record> entry = iter.next();
					if (System.currentTimeMillis() / 1000L - entry.getValue().getEpoch() > recordTimeToLive)
					{
						// Removal must go through the iterator, because removing from the map
						// directly during this loop would make the iterator fail.
						iter.remove();
						removeCount++;
					}
				}

				logger.debug(String.format("Maintenance thread remove %d record", removeCount));
			}
			catch (Exception ex)
			{
				logger.error("Error while clearing name feed record.", ex);
			}
			finally
			{
				if (lock.isHeldByCurrentThread())
				{
					lock.unlock();
				}
			}

			try
			{
				Thread.sleep(maintenanceIntervalsInMs);
			}
			catch (InterruptedException e)
			{
				logger.error("Error waiting until next execution time", e);
			}
		}
	}
	
	public Collection<Record> getAllEventNames()
	{
		List<Record> recordList = new ArrayList<>();
		lock.lock();
		try
		{
			for(Map.Entry<String, Record> entry : nameFeedRecordMap.entrySet())
			{
				// Callers get clones, not the stored records; if an exception stops the loop, the
				// copies made so far are still returned.
				recordList.add(entry.getValue().clone());
			}
			
			if(autoClear)
			{
				nameFeedRecordMap.clear();
			}
		}
		catch(Exception ex)
		{
			logger.error("Error while making a deep copy of all event names.", ex);
		}
		finally
		{
			if(lock.isHeldByCurrentThread())
			{
				lock.unlock();
			}
		}

		return recordList;
	}

	private String createNameFeedRecordMapKey(String source, String originalEventId)
	{
		return String.format("%s_%s", source, originalEventId);
	}

}
