package almerix.lib.recordfetcher;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import almerix.lib.datafetcher.activemq.ActiveMQSubscriber;
import almerix.lib.datafetcher.core.SubscriberActionResult;
import almerix.lib.datafetcher.core.events.ConnectedEvent;
import almerix.lib.datafetcher.core.events.StoppedEvent;
import almerix.lib.datafetcher.core.events.SubscriberEvent;
import almerix.lib.record.Record;
import almerix.utility.JacksonConfig;
import almerix.utility.JacksonConfigFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Users creates the crawler session first to connect to the Data Feed Service.
 */
public class CrawlerSession
{
	/*
	 * CrawlerSession use Jackson to load its configuration. At default, CrawlerSession load
	 * its configuration from ./crawlerSession.conf.  If the configPath system property has been
	 * set, it will then load the configuration from the conf file it indicates to.
	 */
	protected CrawlerSessionConfig config;
	private Logger log = LoggerFactory.getLogger("Crawler");
	protected String configPath = "./crawlerSession.conf";
	protected ActiveMQSubscriber subscriber;
	private RecordConverter recordConverter;
	protected Timer refreshTimer;
	/**
	 * Scheduled by connect() at a fixed rate, with the restart interval used as both the initial
	 * delay and the period.
	 */
	protected class RefreshTask extends TimerTask
	{
		public void run()
		{
			// The interval is read again on every run, so setting it to 0 after scheduling makes
			// later runs do nothing instead of cancelling the timer.
			if (config.getSubscriberRestartInterval() == 0) // don't restart
				return;
			log.trace("Restarting subscriber");
			subscriber.restart();
		}
	}
	
	public CrawlerSession()
	{
		// Must run first: the subscriber below is built from config.getSubscriber(), which is only
		// set here.
		initializeConfiguration();

		subscriber = new ActiveMQSubscriber(config.getSubscriber());
		// Registers this session so handleSubscriberEvent receives ConnectedEvent and StoppedEvent
		// from the subscriber.
		getSubscriber().addListener(this);
		// Made here and again in connect(), because disconnect() cancels the timer and sets it to
		// null, and a cancelled Timer cannot be rescheduled. A daemon timer does not keep the JVM
		// alive for a session that is never disconnected.
		refreshTimer = new Timer(true);
	}
	
	/**
	 * Read the configuration from either json file or defaultly create one.
	 */
	protected void initializeConfiguration()
	{
		String configPathProperty = System.getProperty("configPath");
		// An empty property is treated the same as an unset one, so the default path is kept.
		if (configPathProperty != null && configPathProperty.length() > 0)
		{
			configPath = configPathProperty;
			log.trace("Found the config file name defined in system property: {}", configPath);
		}

		File file = new File(configPath);
		// A missing path or a directory falls back to the default config without raising an error.
		if (file.exists() && !file.isDirectory())
		{
			log.trace("Loading config file in Json format");
			JacksonConfig jacksonConfig = new JacksonConfig(JacksonConfigFormat.JSON);
			config = (CrawlerSessionConfig) jacksonConfig.readConfig(configPath, CrawlerSessionConfig.class);
		}
		else
		{
			config = new CrawlerSessionConfig();
			log.trace("No config file defined. Used default.");
		}
	}

	/**
	 * Specify username and then connect to the DataFeed service
	 * @param username The account username
	 */
    public void connect(String username)

	{
		// Only the username is overridden; the password and connection string still come from the
		// loaded config.
		connect(username, config.getSubscriber().getPassword(), config.getSubscriber().getConnectionString());
	}

	/**
	 * Connect to DataFeed service.
	 * The DataFeed service host and your credential will be specified in the configration.
	 *
     * @see CrawlerSessionConfig
	 */
	public void connect()
	{
		connect(
				config.getSubscriber().getUsername(),
				config.getSubscriber().getPassword(),
				config.getSubscriber().getConnectionString());
	}

	/**
	 * Creates and starts the record converter on the DM channel once the subscriber is connected,
	 * and removes the channel when the subscriber stops.
	 */
	@Subscribe
	public void handleSubscriberEvent(SubscriberEvent event)
	{
		if (event instanceof ConnectedEvent)
		{
			// The checks keep repeated ConnectedEvents, such as those after a restart or a
			// reconnect, from creating a second converter or adding the DM channel twice. After
			// the subscriber has stopped, which terminated the converter and dropped the channel,
			// a new converter takes their place.
			if (recordConverter == null || subscriber.getMessageProcessor("DM") == null)
			{
				log.trace("Creating record converter!");
				// Built from the config at this moment, so filters set on the config before
				// connecting are applied here.
				recordConverter = new RecordConverter(config.getRecordConverter());
				subscriber.addChannel("DM", recordConverter, true);
				recordConverter.start();
			}
		}
		else if (event instanceof StoppedEvent)
		{
			// Only the channel is removed; the converter and its records stay until disconnect()
			// clears them.
			subscriber.removeChannel("DM");
		}
	}

	/**
	 * Connect to the DataFeed with the specified connection parameter. If the parameters are not valid,
	 * this method will disconnect and raise the ConnectionParametersValidationException.
	 * @param username The account username
	 * @param connectionString The DataFeed service host
	 * @param password The account password
	 */
	public void connect(String username, String password, String connectionString)
	{
		// On failure the session is torn down before the exception is thrown, so it is left
		// disconnected.
		if (!validateConnectionParams(username, password, connectionString))
		{
			disconnect();
			throw new ConnectionParametersValidationException();
		}
		subscriber.connect(username, password, connectionString);
		
		// An interval of 0 means no periodic restart. The tasks of an earlier connect() are
		// cancelled with their timer, so one task restarts the subscriber.
		if(config.getSubscriberRestartInterval() != 0)
		{
    		if (refreshTimer != null)
    			refreshTimer.cancel();
    		refreshTimer = new Timer(true);
    		refreshTimer.scheduleAtFixedRate(new RefreshTask(), config.getSubscriberRestartInterval(), config.getSubscriberRestartInterval());
		}
		
		
	}

	/**
	 * Optional.
	 * The default implement is always true.
	 * You can tweak the information for validation.
	 * @param username The account username
	 * @param connectionString The DataFeed service host
	 * @param password The account password
	 * @return if the connection parameter is valid or not.
	 */
	protected boolean validateConnectionParams(String username, String password, String connectionString)
	{
		return true;
	}

	/**
	 * Whether the subscriber should reconnect when it's disconnected.
	 */
	public void setAutoReconnect(boolean auto)
	{
		// Applied to the live subscriber, not to config, so isAutoReconnect() reads a separate
		// value.
		subscriber.setAutoReconnect(auto);
	}
	
	public boolean isAutoReconnect()
	{
		return config.getSubscriber().isAutoReconnect();
	}
	
	/**
	 * Number of maximum reconnection attempt after being disconnected.
	 */
	public int getMaxReconnectionCount()
	{
		return config.getSubscriber().getMaxReconnectionCount();
	}
	
	public void setMaxReconnectionCount(int maxReconnectionCount)
	{
		// Only the config is changed; the subscriber was built from this config in the
		// constructor, so whether it sees the new value depends on it sharing that object.
		config.getSubscriber().setMaxReconnectionCount(maxReconnectionCount);
	}

	/**
	 * Remove no-longer-used record automatically or not
	 *
	 * @return If RecordConverter will remove no-longer-used record automatically.
	 */
	public boolean isAutoClear()
	{
		return config.getRecordConverter().isAutoClear();
	}

	/**
	 * Specify whether RecordConverter should remove no-longer-used record automatically or not
	 *
	 * @param autoClear If RecordConverter should remove no-longer-used record automatically
	 */
	public void setAutoClear(boolean autoClear)
	{
		config.getRecordConverter().setAutoClear(autoClear);
	}
	
	/**
	 * Terminate the active connection.
	 */
	public void disconnect()
	{
		log.info("Crawler Session disconnecting");
		subscriber.disconnect();
		// The converter is terminated and set to null, so the next ConnectedEvent builds a new
		// converter.
		if (recordConverter != null)
		{
			System.out.println("Clear record");
			recordConverter.clearAllRecords();
			recordConverter.terminate();
			recordConverter = null;
		}
		else
		{
			System.out.println("Record Concerter is null");
		}
		
		// The timer is set to null even when it was already null, so connect() always creates a
		// fresh one.
		if (refreshTimer != null)
			refreshTimer.cancel();
		refreshTimer = null;
	}

	/**
	 * To wait and prevent the flow returning to the caller before connection is established.
	 */
	public boolean waitConnection()
	{
		return subscriber.waitConnection() == SubscriberActionResult.SUCCESSUL;
	}
	
	/**
     * Send the calling thread to wait until the connection has effectively established or the given
     * timeout in millisecond has elapsed.
     *
     * @param timeout Maximum time in millisecond to wait for the connection to be established. 
	 * @return False if timeout is expired without reaching the waited event. True otherwise.
	 */
	public boolean waitConnection(long timeout)
	{
		return subscriber.waitConnection(timeout) == SubscriberActionResult.SUCCESSUL;
	}

   /**
	 * Return the connection status of the underlying subscriber.
	 *
	 * @return true if the underlying subscriber is connected. Otherwise, false.
	 */
	public boolean isConnected()
	{ 
		return subscriber.isConnected();
	}
	
	/**
	 * Returns true if the underlying subscriber is in the state of "stopped".
	 */
	public boolean isStopped()
	{
		return subscriber.isStopped();
	}
	public boolean isStarted()
	{
		return subscriber.isStarted();

    }
    
    /**
     * Returns the colletion of all records held by the underlying <a href="RecordConverter">recordConverter</a>.
     * This method should be called only after the underlying subscriber has been successfully connected
     * to the AMQP server and should be called only after calling waitConnection(X) where X is long enough
     * to allow the subscriber to receive a few round of data or heartbeat messages. Otherwise, this method
     * may return a collection with not-full or even none record. 
     * If the subscriber is not connected or <a href="RecordConverter">recordConverter</a> is null then this
     * method return an empty collection. 
     */
    public Collection<Record> getAllRecords()
    {
		// When the subscriber is not connected, a new empty list is returned even if the converter
		// still holds records.
		if (!subscriber.isConnected())
			return new ArrayList<Record>();
		if (recordConverter != null)
			return recordConverter.getAllRecords();
		else
			return new ArrayList<Record>();
    }

	public void clearRecords()
	{
		if (recordConverter != null)
			recordConverter.clearAllRecords();
	}

	/**
	 * The username that is using to connection to DataFeed service
     * @return The username that is using to connection to DataFeed service
     */
    public String getUsername()
    {
		return config.getSubscriber().getUsername();
	}

    /**
     * @param username The username to be used to connect to DataFeed service
     */
    public void setUsername(String username)
    {
		config.getSubscriber().setUsername(username);
	}

    /**
     * @return The password that is using to connect to DataFeed service
     */
    public String getPassword()
    {
		return config.getSubscriber().getPassword();
	}

    /**
     * @param password The password to be used to connect to DataFeed service
     */
    public void setPassword(String password)
    {
		config.getSubscriber().setPassword(password);
	}

    /**
     * @return The connection string that is used to connect to DataFeed service
     */
    public String getConnectionString()
	{
		return config.getSubscriber().getConnectionString();
	}

    /**
     * @param connectionString The connection string to be used to connect to DataFeed Service
     */
    public void setConnectionString(String connectionString)
	{
		config.getSubscriber().setConnectionString(connectionString);
	}

    public void setBookFilter(String bookFilterExpression)
    {
		// With a live converter the filter goes only to that converter, not to the config, so it
		// is lost after disconnect() rebuilds the converter from the config.
		if (recordConverter != null)
			recordConverter.setBookFilter(bookFilterExpression);
		else
			config.getRecordConverter().setBookFilter(bookFilterExpression);
	}

	public void removeBookFilter()
	{
		// Without a converter, removing the filter means setting the stored expression to null.
		if (recordConverter != null)
			recordConverter.removeBookFilter();
		else
			config.getRecordConverter().setBookFilter(null);
	}

    public void setMarketFilter(String marketFilterExpression)
	{
		if (recordConverter != null)
			recordConverter.setMarketFilter(marketFilterExpression);
		else
			config.getRecordConverter().setMarketFilter(marketFilterExpression);
	}

	public void removeMarketFilter()
	{
		if (recordConverter != null)
			recordConverter.removeMarketFilter();
		else
			config.getRecordConverter().setMarketFilter(null);
	}

	/**
	 * Get the exact instance of Underlying <a href="ActiveMQSubscriber">subscriber</a>.
	 * Note: You can get the exactly same instance that crawler session uses.
	 * You can register the listener that interested in the core event raised by Subscriber.
	 * @return <a href="ActiveMQSubscriber">subscriber</a>.
	 */
	public ActiveMQSubscriber getSubscriber()
	{
		return subscriber;
	}

	/**
	 * Add some listener to the underlying <a href="ActiveMQSubscriber">Subscriber</a>
	 */
	public void addSubscriberListener(Object listener)
	{
		subscriber.addListener(listener);
	}

	/**
	 * Remove the listener from the underlying <a href="ActiveMQSubscriber">Subscriber</a>
	 */
	public void removeSubscriberListener(Object listener)
	{
		subscriber.removeListener(listener);
	}

	public CrawlerSessionConfig getConfig()
	{
		return config;
	}
	
	/**
	 * The value is read when connect() schedules the task. A new non-zero value takes effect only
	 * on the next connect(), but setting it to 0 stops restarts at once through the check in
	 * RefreshTask.
	 */
	public void setSubscriberRestartInterval(int subscriberRestartInterval)
	{
		config.setSubscriberRestartInterval(subscriberRestartInterval);
	}
	public int getSubscriberRestartInterval()
	{
		return config.getSubscriberRestartInterval();
	}
}
