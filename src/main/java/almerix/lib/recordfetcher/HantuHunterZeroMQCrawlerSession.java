package almerix.lib.recordfetcher;

import java.io.File;

import almerix.utility.JacksonConfig;
import almerix.utility.JacksonConfigFormat;

/**
 * ZeroMQ crawler session of the delta feed. Its settings are a DeltaCrawlerSessionConfig, and the
 * subscriber's reactor thread starts once connect() has connected.
 */
public class HantuHunterZeroMQCrawlerSession extends ZeroMQCrawlerSession {
	private Thread subscriberThread;

	/**
	 * Same path rules as ZeroMQCrawlerSession: the configPath system property, else
	 * ./crawlerSession.conf, else the defaults.
	 */
	@Override
	protected void initializeConfiguration() {
		String cp = System.getProperty("configPath");
		File file = new File(cp != null && cp.length() > 0 ? cp : "./crawlerSession.conf");
		if (file.exists() && !file.isDirectory()) {
			// readConfig returns Object, so the file must hold the fields of a
			// DeltaCrawlerSessionConfig. A file that exists but cannot be read or parsed throws
			// UncheckedIOException instead of falling back to the defaults.
			config = (DeltaCrawlerSessionConfig) new JacksonConfig(JacksonConfigFormat.JSON)
					.readConfig(file.getPath(), DeltaCrawlerSessionConfig.class);
		} else {
			config = new DeltaCrawlerSessionConfig();
		}
	}

	@Override
	public void connect(String username, String password, String connectionString) {
		super.connect(username, password, connectionString);
		// Repeated connect() calls start no second reactor while one is alive. A thread that has
		// ended is replaced, and a failed connect starts none.
		if (isConnected() && (subscriberThread == null || !subscriberThread.isAlive())) {
			subscriberThread = new Thread(getSubscriber());
			subscriberThread.start();
		}
	}
}
