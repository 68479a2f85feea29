package almerix.lib.recordfetcher;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import almerix.lib.datafetcher.core.SubscriberActionResult;
import almerix.lib.datafetcher.core.events.ConnectedEvent;
import almerix.lib.datafetcher.core.events.StoppedEvent;
import almerix.lib.datafetcher.core.events.SubscriberEvent;
import almerix.lib.datafetcher.zeromq.ZeroMQSubscriber;
import almerix.lib.record.Record;
import almerix.utility.JacksonConfig;
import almerix.utility.JacksonConfigFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crawler session that connects a ZeroMQ subscriber and converts the received
 * messages into records.
 */
public class ZeroMQCrawlerSession {

    // Common components
    protected CrawlerSessionConfig config;
    private Logger log = LoggerFactory.getLogger("Crawler");

    private String configPath = "./crawlerSession.conf";

    private ZeroMQSubscriber subscriber;
    private RecordConverter recordConverter;

    private Timer refreshTimer;

    /**
     * Timer task that restarts the subscriber on each tick. The interval is read again on every
     * run, so setting it to 0 after scheduling makes later ticks do nothing, though the timer
     * keeps firing.
     */
    protected class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // If we want to run this restart periodically
            if (ZeroMQCrawlerSession.this.config.getSubscriberRestartInterval() == 0) {
                return;
            }
            ZeroMQCrawlerSession.this.log.trace("Restarting subscriber");
            ZeroMQCrawlerSession.this.subscriber.restart();
        }
    }
  

    // region Constructors

    /**
     * Initializes an instance of a ZeroMQ Crawler Session
     */
    public ZeroMQCrawlerSession() {

        // Must run before the subscriber is built, because the subscriber takes its settings from
        // the loaded config.
        initializeConfiguration();

        subscriber = new ZeroMQSubscriber(config.getSubscriber());
        // Registers this session so handleSubscriberEvent receives the subscriber's Connected and
        // Stopped events.
        getSubscriber().addListener(this);

        // A daemon timer does not keep the JVM alive for a session that is never disconnected.
        refreshTimer = new Timer(true);
    }

    protected void initializeConfiguration() {

        // First check if config path is defined in a system property
        String cp = System.getProperty("configPath");

        // An empty system property is ignored and the default path is kept.
        if (cp != null && cp.length() > 0) {

            configPath = cp;
            log.trace("Found the config file name defined in system property: {}", configPath);

        }

        File file = new File(configPath);

        // A missing file or a directory at the path falls back to a default config, with no error
        // raised.
        if (!file.exists() || file.isDirectory()) {

            config = new CrawlerSessionConfig();
            log.trace("No config file defined. Used default.");

        } else {

            log.trace("Loading config file in Json format");
            JacksonConfig cr = new JacksonConfig(JacksonConfigFormat.JSON);
            config = (CrawlerSessionConfig)cr.readConfig(configPath, CrawlerSessionConfig.class);
        }
    }
    // endregion
    
    // region Connection
    /**
     * Connects to the Zeromq channel with the specified username. Uses the default
     * password and endpoint specified in the configuration file
     *
     * @param username of the crawler
     */
    public void connect(String username) {

        connect(username, config.getSubscriber().getPassword(), config.getSubscriber().getConnectionString());
    }

    /**
     * Connects to the Transport channel with the default username password and
     * endpoint specified in the configuration file.
     */
    public void connect() {
        connect(config.getSubscriber().getUsername(), config.getSubscriber().getPassword(),
                config.getSubscriber().getConnectionString());
    }

    @Subscribe
    public void handleSubscriberEvent(SubscriberEvent event) {
    	if (event instanceof ConnectedEvent) {
    		// The converter and the subscriber thread are created on the first connect, and again
    		// once the subscriber has stopped, which terminated the converter and dropped its
    		// channel. Later Connected events, such as after a restart, reuse the converter; the
    		// subscriber runs the reactor of each reconnect on a thread of its own.
    		if (recordConverter == null || subscriber.getMessageProcessor("FSS") == null) {
    			log.trace("Creating record converter!");
                recordConverter = new RecordConverter(config.getRecordConverter());
                // The channel is added before the thread starts, so no message arrives before the
                // converter is attached.
                subscriber.addChannel("FSS", recordConverter, true);
                recordConverter.start();
                
    			new Thread(subscriber).start();
    		}
    	} else if (event instanceof StoppedEvent) {
    		// Subscriber stopped. Remove the record channel from it
    		subscriber.removeChannel("FSS");
    	}
    }

    /**
     * Connects to the channel with the specified username, user password and
     * endpoint.
     *
     * @param username The username of the crawler.
     * @param password The password for the user that we are connecting to
     * @param connectionString The transport url of the publisher we are connecting to
     */
    public void connect(String username, String password, String connectionString) {
        
		subscriber.connect(username, password, connectionString);

		// An interval of 0 turns the periodic restart off. The interval is used both as the first
		// delay and as the period, in the Timer's units (milliseconds).
		if (config.getSubscriberRestartInterval() != 0) {
			
			// Each connect takes a new timer, because a cancelled Timer cannot schedule tasks; the
			// tasks of an earlier connect are cancelled with their timer.
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			refreshTimer = new Timer(true);

			refreshTimer.scheduleAtFixedRate(new RefreshTask(), config.getSubscriberRestartInterval(),
					config.getSubscriberRestartInterval());
		}
    }

    public void setAutoReconnect(boolean auto) { subscriber.setAutoReconnect(auto); }

    /**
     * Reads the config value, which can differ from what setAutoReconnect passed straight to the
     * subscriber.
     */
    public boolean isAutoReconnect() {
        return config.getSubscriber().isAutoReconnect();
    }

    public int getMaxReconnectionCount() {
        return config.getSubscriber().getMaxReconnectionCount();
    }

    public void setMaxReconnectionCount(int count) {

        config.getSubscriber().setMaxReconnectionCount(count);
    }

    // region Autoclear
    public boolean isAutoClear() {
        return config.getRecordConverter().isAutoClear();
    }

    public void setAutoClear(boolean autoClear) {
        config.getRecordConverter().setAutoClear(autoClear);
    }
    
    /**
     * Disconnects the subscriber, terminates the record converter and cancels
     * the restart timer.
     */
    public void disconnect() {
    	
    	log.info("Crawler Session disconnecting");
        subscriber.disconnect();

        // The converter is nulled so the next Connected event builds a fresh one and starts the
        // subscriber thread again.
        if (recordConverter != null) {
            recordConverter.terminate();
            recordConverter = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    // region Wait Connection

    /**
     * WaitConnection method is a blocking call that will block until the client is
     * connected.
     */
    public boolean waitConnection() {
        return subscriber.waitConnection() == SubscriberActionResult.SUCCESSUL;
    }

    /**
     * WaitConnected is a blocking call that will execute and wait until the 
     * Transport Client is connected or it times out.
     *
     * @param time is the time out value for waiting the client to connect.
     * @return is a boolean value which is true if client is connected and false if
     * the it runs out of time(time out) and still is not connected.
     */
    public boolean waitConnection(long time) {
        return subscriber.waitConnection(time) == SubscriberActionResult.SUCCESSUL;
    }
  // endregion

    // endregion

    // endregion

    // region State
  
    public boolean isConnected() {
        return subscriber.isConnected();
    }
    
    public boolean isStopped() {
        return subscriber.isStopped();
    }
    
    public boolean isStarted() {
        return subscriber.isStarted();
    }

    // endregion

    // region Get Records
    /* This function returns current records of the crawler. */
    public Collection<Record> getAllRecords() {

        // Records are hidden while disconnected, even if the converter still holds some.
        if (!subscriber.isConnected()) {

            return new ArrayList<>();
        }

        if (recordConverter != null) {

            return recordConverter.getAllRecords();
        }

        return new ArrayList<>();
    }

    public void clearRecords() {

        if (recordConverter != null) {

            recordConverter.clearAllRecords();
        }
    }

    // endregion

    // region Getter / Setters
    public String getUsername() {
        return config.getSubscriber().getUsername();
    }

    public void setUsername(String username) {
        config.getSubscriber().setUsername(username);
    }

    public String getPassword() {
        return config.getSubscriber().getPassword();
    }

    public void setPassword(String password) {
        config.getSubscriber().setPassword(password);
    }

    public String getConnectionString() {
        return config.getSubscriber().getConnectionString();
    }

    public void setConnectionString(String connectionString) {
        config.getSubscriber().setConnectionString(connectionString);
    }

    /**
     * Before the converter exists, the filter is stored in config so the converter picks it up
     * when it is created. After that, the filter goes to the live converter only and is not
     * written to config.
     */
    public void setBookFilter(String bookFilterExpression) {
        if (recordConverter != null) {
            recordConverter.setBookFilter(bookFilterExpression);
        } else {
            config.getRecordConverter().setBookFilter(bookFilterExpression);
        }
    }

    public void removeBookFilter() {
        if (recordConverter != null) {
            recordConverter.removeBookFilter();
        } else {
            config.getRecordConverter().setBookFilter(null);
        }
    }

    public void setMarketFilter(String marketFilterExpression) {
        if (recordConverter != null) {
            recordConverter.setMarketFilter(marketFilterExpression);
        } else {
            config.getRecordConverter().setMarketFilter(marketFilterExpression);
        }
    }

    public void removeMarketFilter() {

        if (recordConverter != null) {
            recordConverter.removeMarketFilter();
        } else {
            config.getRecordConverter().setMarketFilter(null);
        }
    }

    public ZeroMQSubscriber getSubscriber() {
        return subscriber;
    }

    // endregion

    public void addSubscriberListener(Object listener) {
        subscriber.addListener(listener);
    }

    public void removeSubscriberListener(Object listener) {
        subscriber.removeListener(listener);
    }

    // region CRAWLER SPECIFIC CONFIG FUNCTIONS

    public CrawlerSessionConfig getConfig() {
        return config;
    }

    /**
     * Takes effect on the next connect call. A timer that is already running keeps its old period.
     */
    public void setSubscriberRestartInterval(int interval) {
        config.setSubscriberRestartInterval(interval);
    }

    public int getSubscriberRestartInterval() {
        return config.getSubscriberRestartInterval();
    }

    // endregion
}
