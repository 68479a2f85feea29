/*
 * Holds the settings a CrawlerSession reads, either built by this constructor or filled by Jackson
 * from the JSON config file: subscriber connection settings, record converter settings and the
 * restart interval. The constructor presets a connection string, a fresh RecordConverterConfig and
 * an interval of 0, which CrawlerSession treats as no periodic restart.
 */
package almerix.lib.recordfetcher;

import almerix.lib.datafetcher.core.SubscriberConfiguration;

public class CrawlerSessionConfig
{
	private SubscriberConfiguration subscriber = new SubscriberConfiguration();
	private RecordConverterConfig recordConverter;
	/**
	 * CrawlerSession passes this value to Timer.scheduleAtFixedRate as both delay and period, so
	 * it is read in milliseconds.
	 */
	private int subscriberRestartInterval;
	public CrawlerSessionConfig()
	{
		subscriber.setConnectionString("ssl://datafeed.example:61617?connectionTimeout=10000");
		recordConverter = new RecordConverterConfig();
		this.setSubscriberRestartInterval(0);
	}
	public SubscriberConfiguration getSubscriber()
	{
		return subscriber;
	}
	public void setSubscriber(SubscriberConfiguration subscriber)
	{
		this.subscriber = subscriber;
	}
	public RecordConverterConfig getRecordConverter()
	{
		return recordConverter;
	}
	public void setRecordConverter(RecordConverterConfig recordConverter)
	{
		this.recordConverter = recordConverter;
	}
	public int getSubscriberRestartInterval()
	{
		return subscriberRestartInterval;
	}
	public void setSubscriberRestartInterval(int subscriberRestartInterval)
	{
		this.subscriberRestartInterval = subscriberRestartInterval;
	}
}
