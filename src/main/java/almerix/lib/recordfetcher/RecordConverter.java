package almerix.lib.recordfetcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import almerix.lib.datafetcher.core.MessageProcessor;
import almerix.lib.record.Record;
import almerix.lib.recordfetcher.RecordProtocol.RecordCollection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class does the followings
 * 	(1) Consume the message provided by the net layer
 * 	(2) Convert message into object record
 * 	(3) Expose records to the outside 
 */
public class RecordConverter extends Thread implements MessageProcessor{

	/**
	 * Pairs the collections taken out of the snapshot with a copy of the receive times, so the
	 * conversion loop reads both without holding the converter lock.
	 */
	private class GetWrapper
	{
		public HashMap<String,RecordCollection> collections;
		public HashMap<String,Long> receiveTime;
	}
	
	private static final Logger log = LoggerFactory.getLogger(RecordConverter.class);
	
	/**
	 * This map data container store the record collections from the providers
	 * This container will later get cleared after every conversion.
	 */
	private HashMap<String,RecordCollection> nonConvertedCollections = new HashMap<String, RecordCollection>();

	/**
	 * This map data container store the epochs of filtered record collections 
	 * this container stays consistent for later use.
	 */
	private HashMap<String,Long> collectionEpoches = new HashMap<String, Long>();
	
	/**
	 * This map data container store the source receive time of non-converted record collections
	 */
	private HashMap<String, Long> sourceReceiveTime = new HashMap<String, Long>();
		
	/**
	 * The converted records stored as collection at the same key, so that the outside will not miss collection
	 * When purging, the whole collection should get purged.
	 */
	private HashMap<String, ArrayList<Record>> convertedCollections = new HashMap<String, ArrayList<Record>>();
	
	/**
	 * The pattern of sources we allow
	 */
	private Pattern bookFilter;

	
	/**
	 * The pattern of market Record
	 */
	private Pattern marketFilter;
	
	/**
	 * The converter configuration
	 */
	private RecordConverterConfig config;
	
	/**
	 * Read by the conversion loop and written by terminate or setRunning from other threads, so it
	 * is volatile. It is true from construction, so a terminate that comes before run() starts
	 * still ends the thread.
	 */
	private volatile boolean running = true;
	
	public RecordConverter(RecordConverterConfig config)
	{
		super("RecordConverter");
		this.config = config;
		setBookFilter(config.getBookFilter());
		setMarketFilter(config.getMarketFilter());
	}
	
	/**
	 * This method will be called by the net layer.
	 * (1) Decode the content into protocol record collection
	 * (2) Call the update to update the converted records.
	 */
	@Override
	public void process(byte [] content) {
	
		// A message that fails to parse or register is logged and dropped; the net layer never
		// sees the exception.
		RecordCollection.Builder b = RecordCollection.newBuilder();		
		RecordCollection c = null;
		try {
			b.mergeFrom(content);
			c = b.build();			
			updateRawSnapshot(c);
		}
		catch(Exception ex){
			log.error("Error while converting message to record collection",ex);							
		}
		

	}
	
	/**
	 * This method will return the current collections of records we store.
	 * @return latest record collections
	 */
	public Collection<Record> getAllRecords()
	{
		ArrayList<Record> col = new ArrayList<Record>();
		synchronized(convertedCollections)
		{
			// Each list is one whole source_type collection, so a collection is either returned
			// entirely or skipped entirely.
			for(ArrayList<Record> rc: convertedCollections.values())
			{
				if (rc.size() > 0)
				{
					Record r = rc.get(0);
					// The first record stands for the whole list, since every record in it was
					// given the same market and createdTime during conversion.
					long ttl = this.config.timeToLive(r.market);
					// A ttl of 0 means the market never expires. Example: ttl 60000 and a record
					// created 61000 ms ago is left out.
					if ((ttl != 0) && 
						((System.currentTimeMillis() - r.createdTime) > ttl))
					{
						log.trace("Record collection {}_{} is not included. Created more than {}ms ago",r.source,r.market,ttl);
						continue;
					}
					col.addAll(rc);
				}
			}
	
			// With auto clear, every stored collection is dropped after one read, including the
			// expired ones that were skipped.
			if (this.config.isAutoClear())
				this.convertedCollections.clear();
		}
		return col;
		
	}
	
	/**
	 * This method will clear the store record collections.
	 */
	public void clearAllRecords()
	{
		synchronized(this.convertedCollections)
		{
			this.convertedCollections.clear();
		}
	}
	
	/**
	 * This terminates the conversion thread.
	 */
	@Override
	public void terminate()
	{
		this.running = false;
		// Only a thread that is sleeping between rounds is interrupted; the loop otherwise sees
		// running as false at its next check.
		if (this.getState() == State.TIMED_WAITING)
			this.interrupt();
	}

	/**
	 * This is the main thread that drives the record conversion.
	 */
	@Override
	public void run()
	{
	    log.trace("Start running!");
		int exceptionPrintCount = 0;
		while(running)
		{
			try{

				// Swaps out the pending map under the lock, so messages that arrive during this
				// conversion go into the new map for the next round.
				GetWrapper wrapper = getAndCreateNew();
				long start = System.currentTimeMillis();
				HashMap<String,RecordCollection> cols = wrapper.collections;
				HashMap<String,Long> srtimes = wrapper.receiveTime;
				for (Map.Entry<String, RecordCollection> ent: cols.entrySet())
				{
					String key = ent.getKey();
					RecordCollection col = ent.getValue();
					Long receiveTime = srtimes.get(key);
					
					// Receive times are copied for every key and never removed, so a missing entry
					// means the two maps went out of step.
					if (receiveTime == null)
					{
						log.error("Receive time for a source is empty.");
						continue;
					}
						
					// getRecordType returns null for unknown types, and switching on null in
					// timeToLive throws; that ends this round with the remaining collections
					// unconverted.
					long ttl = this.config.timeToLive(RecordCreator.getRecordType(col.getType()));
					
					if ( (ttl != 0) &&
						 ((System.currentTimeMillis() - receiveTime) > ttl)
					   )
					{
						log.trace("Record collection {} expires, created more than {} ago",key,ttl);
						continue;
					}
						
					ArrayList<Record> arr = new ArrayList<Record>();
					// If one record throws here, for example on an unknown enum value, the whole
					// round stops and the collection is not stored.
					for (int i = 0; i< col.getRecordCount(); i++)
					{
						Record r = RecordCreator.Create(col.getRecord(i), col.getSource(),col.getType(),col.getEpoch());
						r.createdTime = receiveTime;
						arr.add(r);
					}
					
					synchronized(convertedCollections)
					{
						// Replaces the earlier list for this key instead of merging, so readers
						// only ever see one complete collection per source and type.
						convertedCollections.put(key, arr);
					}
				}

				long end = System.currentTimeMillis();
				if (cols.size() > 0)
					log.trace("Conversion time {}ms size {}",(end - start),cols.size());				
				cols.clear();
				wrapper = null;
			}
			catch(Exception ex)
			{
				// Caps error logging at 500 entries for the life of the thread, so a collection
				// that keeps failing cannot flood the log.
				if (exceptionPrintCount < 500)
				{
					log.error("Exception while converting record collections",ex);
					exceptionPrintCount++;
				}
			}
			
			try
			{
				// Any exception during the sleep, an interrupt from terminate included, is
				// swallowed, and the loop then rechecks running.
				Thread.sleep(config.getConversionInterval());
			}
			catch(Exception ex){}
		}
		
		running = false;
	}
	
	/**
	 * Register a record collection into an external map container.
	 * The function tries to filter the collections based on bookie and market.
	 * If the collection pass the filter, it will be registered into the temp hashmap. 
	 * The hash map uses the source and market as key in the format "source_type"
	 * 
	 * @param c the message to register.
	 */	
	synchronized private void updateRawSnapshot(RecordCollection c)
	{

		// Check if the market pass
		if (marketFilter != null)
		{
			// find() looks for a match anywhere in the type name, so the pattern has to be
			// anchored to require an exact match.
			Matcher m =marketFilter.matcher(c.getType().toString());
			if (!m.find())
			{
				log.trace("Filtered based on market: {}_{}",c.getSource(),c.getType().toString());				
				return;
			}
		}
		
		// Check if the book pass
		if (bookFilter != null)
		{
			Matcher m = bookFilter.matcher(c.getSource());				
			if (!m.find())
			{
				log.trace("Filtered based on source: {}_{}",c.getSource(),c.getType().toString());
				return;
			}
		}
		
		
		String key = getCollectionKey(c);
		// Epochs must strictly increase per key; a repeated or older epoch is dropped. Example:
		// last 5, incoming 5 is discarded and 6 is kept. The stored epoch is never reset, so it
		// also outlives clearAllRecords.
		Long sameSourceLastEpoch = collectionEpoches.get(key);
		if ((sameSourceLastEpoch != null) && (sameSourceLastEpoch >= c.getEpoch()))
		{
			log.trace("Discard message with key {} count {} epoch {} ",key,c.getRecordCount(),c.getEpoch());
			return;
		}

		// A newer message for a key that is still waiting replaces the older one, so only the
		// latest snapshot per key is converted.
		nonConvertedCollections.put(key, c);
		collectionEpoches.put(key,c.getEpoch());
		sourceReceiveTime.put(key, System.currentTimeMillis());
		log.trace("Receive message with key {} count {} epoch {} ",key,c.getRecordCount(),c.getEpoch());
		
	}

	
	/**
	 * Get and create a new HashMap to hold the record collections.
	 * Atomically get out the existing map, and create a new one for latter updates
	 * @return the HashMap holding the previous record collections
	 */
	synchronized public GetWrapper getAndCreateNew()
	{
		GetWrapper temp = new GetWrapper();
		temp.collections = nonConvertedCollections;
		nonConvertedCollections = new HashMap<String, RecordProtocol.RecordCollection>();
		
		temp.receiveTime = new HashMap<String, Long>();
		// Copied rather than swapped, because receive times keep their last value and the
		// conversion loop reads them without the lock.
		temp.receiveTime.putAll(sourceReceiveTime);
		return temp;
	}
	
    protected String getCollectionKey(RecordCollection c)
    {
    	 // Example: source "A" with type LIVE gives the key "A_LIVE".
    	 return c.getSource() + "_" + c.getType();
    }
    /**
     * @return the bookFilter
     */
    public Pattern getBookFilter() {
    	return bookFilter;
    }

    /**
     * @param bookFilterExpression the book filter expression to set
     */
    public void setBookFilter(String bookFilterExpression) {
    	// The expression is stored in the config first and then compiled; a null expression turns
    	// filtering off.
    	this.config.setBookFilter(bookFilterExpression);
    	if (this.config.getBookFilter() == null)
    		this.bookFilter = null;
    	else
    		this.bookFilter = Pattern.compile(bookFilterExpression);
    }
    
    public void removeBookFilter()
    {
    	this.config.setBookFilter(null);
    	this.bookFilter = null;
    }

    /**
     * @return the marketFilter
     */
    public Pattern getMarketFilter() {
    	return marketFilter;
    }

    /**
     * @param marketFilterExpression the market filter expression to set
     */
    public void setMarketFilter(String marketFilterExpression) {
    	this.config.setMarketFilter(marketFilterExpression);
    	if (this.config.getMarketFilter() == null)
    		this.marketFilter = null;
    	else
    		this.marketFilter = Pattern.compile(marketFilterExpression);
    }

    public void removeMarketFilter()
    {
    	this.config.setMarketFilter(null);
    	this.marketFilter = null;
    }
    
    
    public boolean isRunning()
    {
    	return running;
    }

    public void setRunning(boolean running)
    {
    	this.running = running;
    }

	/**
	 * @return the config
	 */
	public RecordConverterConfig getConfig() {
		return config;
	}

	/**
	 * @param config the config to set
	 */
	public void setConfig(RecordConverterConfig config) {
		this.config = config;
	}  
	 
}
