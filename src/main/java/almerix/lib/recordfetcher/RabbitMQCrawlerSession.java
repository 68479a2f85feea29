/*
 * Wraps a RabbitMQ subscriber with settings loaded from a JSON file, plus a record converter that
 * turns messages on the DM channel into records. The constructor reads the configuration first,
 * then builds the subscriber from it and registers this object so the subscriber's events reach
 * handleSubscriberEvent. Each ConnectedEvent makes sure a converter is bound and started. connect
 * also schedules periodic subscriber restarts when an interval is set, and disconnect stops the
 * subscriber, the converter and the restart timer. Filters go to the live converter when one
 * exists, and otherwise to the configuration that new converters are built from.
 */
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
import almerix.lib.datafetcher.rabbitmq.RabbitMQSubscriber;
import almerix.lib.datafetcher.rabbitmq.RabbitMQSubscriberConfiguration;
import almerix.lib.record.Record;
import almerix.utility.JacksonConfig;
import almerix.utility.JacksonConfigFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RabbitMQCrawlerSession {
	private RabbitMQCrawlerSessionConfig config;
	private Logger log = LoggerFactory.getLogger(RabbitMQCrawlerSession.class);
	/**
	 * This is the default path; a non-empty configPath system property replaces it.
	 */
	private String configPath = "./crawlerSession.conf";
	private RabbitMQSubscriber subscriber;
	private RecordConverter recordConverter;
	private Timer refreshTimer;

	/**
	 * Runs on the restart timer and reads the interval on each run, so setting it to 0 after
	 * connect turns later runs into no-ops without cancelling the timer.
	 */
	protected class RefreshTask extends TimerTask
	{

		@Override
		public void run()
		{
			if (config.getSubscriberRestartInterval() == 0)
			{
				return;
			}

			log.trace("Restarting subscriber");
			subscriber.restart();
		}

	}

	public RabbitMQCrawlerSession() {
		initializeConfiguration();
		subscriber = new RabbitMQSubscriber((RabbitMQSubscriberConfiguration) config.getSubscriber());
		getSubscriber().addListener(this);
		// Created here and again in connect, because a cancelled Timer cannot take new tasks. A
		// daemon timer does not keep the JVM alive for a session that is never disconnected.
		refreshTimer = new Timer(true);
	}

	private void initializeConfiguration() {
		// read config file provided by user through system property.
		String cp;
		// An empty property is ignored and the default path is kept.
		if ((cp = System.getProperty("configPath")) != null && cp.length() > 0) {
			configPath = cp;
			log.trace("Found the config file name defined in system property: {}", configPath);
		}

		File file = new File(configPath);
		// A missing file, or a directory at that path, falls back to the built-in defaults rather
		// than failing.
		if (file.exists() && !file.isDirectory()) {
			log.trace("Loading config file in Json format");
			JacksonConfig cr = new JacksonConfig(JacksonConfigFormat.JSON);
			config = (RabbitMQCrawlerSessionConfig) cr.readConfig(configPath, RabbitMQCrawlerSessionConfig.class);
		} else {
			config = new RabbitMQCrawlerSessionConfig();
			log.trace("No config file defined. Used default.");
		}
	}

	public void connect(String username) {
		// Takes the password and connection string from the configuration.
		connect(username, config.getSubscriber().getPassword(), config.getSubscriber().getConnectionString());
	}

	public void connect() {
		connect(config.getSubscriber().getUsername(), config.getSubscriber().getPassword(),
				config.getSubscriber().getConnectionString());
	}
	@Subscribe
	public void handleSubscriberEvent(SubscriberEvent event) {
		if (event instanceof ConnectedEvent) {
			// Later ConnectedEvents reuse the converter until disconnect clears it, or until the
			// subscriber stops, which terminates it and drops its channel.
			if (recordConverter == null || subscriber.getMessageProcessor("DM") == null) {
				log.trace("Creating record converter!");
				recordConverter = new RecordConverter(config.getRecordConverter());
				subscriber.addChannel("DM", recordConverter, true);
				recordConverter.start();
			}
		} else if (event instanceof StoppedEvent)
			subscriber.removeChannel("DM");
	}
	
	public void connect(String username, String password, String connectionString) {
		subscriber.connect(username, password, connectionString);
		// The interval is in milliseconds, as Timer expects, and 0 disables scheduled restarts;
		// for example, 60000 restarts the subscriber every minute, the first time one minute after
		// connect.
		if (config.getSubscriberRestartInterval() != 0) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			refreshTimer = new Timer(true);
			// The tasks of an earlier connect were cancelled with their timer, so repeated
			// connects keep one restart per interval.
			refreshTimer.scheduleAtFixedRate(new RefreshTask(), config.getSubscriberRestartInterval(),
					config.getSubscriberRestartInterval());
		}
	}

	public void setAutoReconnect(boolean auto) {
		subscriber.setAutoReconnect(auto);
	}

	public boolean isAutoReconnect() {
		return config.getSubscriber().isAutoReconnect();
	}

	public int getMaxReconnectionCount() {
		return config.getSubscriber().getMaxReconnectionCount();
	}

	public void setMaxReconnectionCount(int count) {
		config.getSubscriber().setMaxReconnectionCount(count);
	}
	
	public boolean isAutoClear() {
		return config.getRecordConverter().isAutoClear();
	}

	public void setAutoClear(boolean autoClear) {
		// Changes only the configuration that converters are built from.
		config.getRecordConverter().setAutoClear(autoClear);
	}
	public void disconnect() {
		log.info("Crawler Session disconnecting");
		subscriber.disconnect();
		// Nulling the converter makes the next ConnectedEvent build a new one, and nulling the
		// timer lets a later connect start with a fresh one.
		if (recordConverter != null) {
			recordConverter.terminate();
			recordConverter = null;
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	public boolean waitConnection() {
		// True only for a SUCCESSUL result; any other SubscriberActionResult gives false.
		return subscriber.waitConnection() == SubscriberActionResult.SUCCESSUL;
	}

	public boolean waitConnection(long time) {
		return subscriber.waitConnection(time) == SubscriberActionResult.SUCCESSUL;
	}

	public boolean isConnected() {
		return subscriber.isConnected();
	}

	public boolean isStopped() {
		return subscriber.isStopped();
	}

	public boolean isStarted() {
		return subscriber.isStarted();
	}

	public Collection<Record> getAllRecords() {
		// Returns an empty list, never null, while disconnected or before a converter exists.
		if (!subscriber.isConnected()) {
			return new ArrayList<Record>();
		}
		if (recordConverter != null) {
			return recordConverter.getAllRecords();
		} else {
			return new ArrayList<Record>();
		}
	}
	public void clearRecords() {
		if (recordConverter != null) {
			recordConverter.clearAllRecords();
		}
	}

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

	public void setBookFilter(String bookFilterExpression) {
		// With a live converter the filter applies at once; otherwise it is kept in the
		// configuration, from which the converter is built on the next ConnectedEvent.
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

	public RabbitMQSubscriber getSubscriber() {
		return subscriber;
	}

	public void addSubscriberListener(Object listener) {
		subscriber.addListener(listener);
	}

	public void removeSubscriberListener(Object listener) {
		subscriber.removeListener(listener);
	}

	public RabbitMQCrawlerSessionConfig getConfig() {
		return config;
	}

	public void setSubscriberRestartInterval(int interval) {
		// Read by connect when scheduling and by each RefreshTask run, so a change takes effect on
		// the next connect, or for 0, at the next run.
		config.setSubscriberRestartInterval(interval);
	}

	public int getSubscriberRestartInterval() {
		return config.getSubscriberRestartInterval();
	}
}
