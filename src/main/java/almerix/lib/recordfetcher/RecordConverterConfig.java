/*
 * Holds the converter settings: the source and market filters as regex strings, the pause between
 * conversion passes, the auto clear flag and a time to live per record type. RecordConverter
 * compiles the filter strings, sleeps for the interval, and asks timeToLive how old a collection
 * may be before it is dropped.
 */
package almerix.lib.recordfetcher;

import almerix.lib.record.RecordType;

public class RecordConverterConfig {

	/**
	 * Null means no source filter; otherwise RecordConverter compiles it and uses find, so a
	 * partial match of the source passes.
	 */
	private String bookFilter = null;
	
	private String marketFilter = null;
	
	/**
	 * Milliseconds that RecordConverter.run sleeps after each conversion pass.
	 */
	private long conversionInterval;
	
	/**
	 * When true, getAllRecords and getAllResults empty their stores after reading, so each item is
	 * handed out only once.
	 */
	private boolean autoClear;

	private long liveTTL;
	
	private long pendingTTL;
	
	private long earlyTTL;

	private long liveStateExpireInterval;
	
	/**
	 * Defaults are a 10ms interval, 60000ms for each of the three record type TTLs, 15000 for the
	 * live state interval, and auto clear off.
	 */
	public RecordConverterConfig()
	{
		this.setConversionInterval(10);
		this.setLiveTTL(60000);
		this.setPendingTTL(60000);
		this.setEarlyTTL(60000);
		this.setLiveStateExpireInterval(15000);
		this.setAutoClear(false);		
	}
	
	public String getBookFilter() {
		return bookFilter;
	}

	public void setBookFilter(String bookFilter) {
		this.bookFilter = bookFilter;
	}

	public String getMarketFilter() {
		return marketFilter;
	}

	public void setMarketFilter(String marketFilter) {
		this.marketFilter = marketFilter;
	}

	public long getConversionInterval() {
		return conversionInterval;
	}

	public void setConversionInterval(long conversionInterval) {
		this.conversionInterval = conversionInterval;
	}

	public boolean isAutoClear() {
		return autoClear;
	}

	public void setAutoClear(boolean autoClear) {
		this.autoClear = autoClear;
	}

	public long getLiveTTL()
	{
		return liveTTL;
	}
	
	public void setLiveTTL(long liveTTL)
	{
		this.liveTTL = liveTTL;
	}
	
	public long getPendingTTL()
	{
		return pendingTTL;
	}
	
	public void setPendingTTL(long pendingTTL)
	{
		this.pendingTTL = pendingTTL;
	}
	
	public long getEarlyTTL()
	{
		return earlyTTL;
	}
	
	public void setEarlyTTL(long earlyTTL)
	{
		this.earlyTTL = earlyTTL;
	}
	
	public long getLiveStateExpireInterval() {
		return liveStateExpireInterval;
	}

	public void setLiveStateExpireInterval(long liveStateExpireInterval) {
		this.liveStateExpireInterval = liveStateExpireInterval;
	}

	/**
	 * FUTURE maps to the early TTL; any type not listed returns 0, which RecordConverter reads as
	 * never expiring.
	 */
	public long timeToLive(RecordType type)
	{
		switch(type)
		{
		case FUTURE:
			return this.getEarlyTTL();
		case PENDING:
			return this.getPendingTTL();
		case LIVE:
			return this.getLiveTTL();
		default:
			return 0;
		} 
	}
}
