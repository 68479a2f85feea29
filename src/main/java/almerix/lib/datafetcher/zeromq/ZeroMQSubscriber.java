package almerix.lib.datafetcher.zeromq;

import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import almerix.lib.datafetcher.core.GenericReconnector;
import almerix.lib.datafetcher.core.MessageProcessor;
import almerix.lib.datafetcher.core.Subscriber;
import almerix.lib.datafetcher.core.SubscriberActionResult;
import almerix.lib.datafetcher.core.SubscriberConfiguration;
import almerix.lib.datafetcher.core.SubscriberState;
import almerix.lib.datafetcher.core.events.ConnectedEvent;
import almerix.lib.datafetcher.core.events.ConnectingEvent;
import almerix.lib.datafetcher.core.events.DisconnectingEvent;
import almerix.lib.datafetcher.core.events.ReconnectionWaitEvent;
import almerix.lib.datafetcher.core.events.RestartingEvent;
import almerix.lib.datafetcher.core.events.StoppedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZLoop;
import org.zeromq.ZMQ;

/**
 * PULL-socket subscriber driven by a ZLoop reactor; run() blocks in the reactor, so it is meant
 * for its own thread.
 */
public class ZeroMQSubscriber implements Subscriber, Runnable {
	private SubscriberConfiguration config;
	private GenericReconnector reconnector;
	private static final Logger log = LoggerFactory.getLogger(ZeroMQSubscriber.class
			.getName());
	private ZMQ.Context mqContext;
	private ZMQ.Socket mqSocket;

	private MessageHandler handler;
	private ZMQ.Poller poller;
	private ZLoop reactor;
	/** The thread running the reactor; cleared to make the reactor leave its loop. */
	private volatile Thread reactorThread;
	private ArrayList<ZMQ.Socket> consumers;
	private Map<String, MessageProcessor> mps;
	private Object waitConnection;
	private EventBus eventBus;
	private volatile SubscriberState state = SubscriberState.INITIALIZED;

	private static class ShutDownHook extends Thread {

		private ZeroMQSubscriber sub;

		public ShutDownHook(ZeroMQSubscriber subscriber) {
			sub = subscriber;
		}

		@Override
		public void run() {
			if (sub.getState() != SubscriberState.STOPPED) {
				sub.disconnect();
			}
		}
	}

	public ZeroMQSubscriber(SubscriberConfiguration config) {

		setConfiguration(config);
		handler = new MessageHandler(this);
		// Read by the reactor thread while other threads add, remove or clear channels.
		mps = new ConcurrentHashMap<>();
		consumers = new ArrayList<>();
		waitConnection = new Object();
		eventBus = new EventBus();
		// The hook disconnects on JVM exit unless already STOPPED; it keeps this instance
		// reachable for the JVM's life.
		Runtime.getRuntime().addShutdownHook(new ShutDownHook(this));
	}

	@Override
	public SubscriberActionResult connect() {
		return connect(config.getUsername(), config.getPassword(),
				config.getConnectionString());
	}

	@Override
	public SubscriberActionResult connect(String username, String password,
			String connectionString) {
		// Captured before CONNECTING is set; only a reconnect from RECONNECTION_WAIT or a restart
		// re-consumes the configured channels below.
		final SubscriberState oldState = getState();
		if (getState() == SubscriberState.CONNECTING
				|| getState() == SubscriberState.CONNECTED) {
			return SubscriberActionResult.NO_CHANGE;
		}

		setState(SubscriberState.CONNECTING);

		config.setUsername(username);
		config.setPassword(password);
		config.setConnectionString(connectionString);

		if (isAutoReconnect()
				&& (reconnector == null || !reconnector.isRunning())) {
			reconnector = new GenericReconnector(this);
			reconnector.start();
		}

		try {
			mqContext = ZMQ.context(1);

			// Socket to talk to server
			mqSocket = mqContext.socket(ZMQ.PULL);
			// The subscriber binds rather than connects, so the connection string is the local
			// endpoint that producers push to.
			mqSocket.bind(connectionString);

			reactor = new ZLoop();
			// The socket is used by one thread at a time: every 100 ms the reactor checks whether
			// terminateConnection asked it to leave, before that closes the socket.
			reactor.addTimer(100, 0, (loop, item, arg) -> reactorThread == Thread.currentThread() ? 0 : -1, null);
		} catch (Exception ex) {
			if (!isAutoReconnect()) {
				log.error("Cannot create the connection to the feed.", ex);
				disconnect();
			} else {
				log.error(
						"Cannot create the connection the data server. Reconnecting because auto reconnection is enabled.",
						ex);
				// With auto reconnect on, the failure is left to the reconnector by moving to
				// RECONNECTION_WAIT instead of stopping; the socket and context of this attempt
				// are released first.
				terminateConnection();
				setState(SubscriberState.RECONNECTION_WAIT);
			}
			return SubscriberActionResult.FAILED;
		}

		if (oldState == SubscriberState.RECONNECTION_WAIT || oldState == SubscriberState.RESTARTING) {
			for (String channel : config.getDataChannels()) {
				if (consumeChannel(channel) != SubscriberActionResult.SUCCESSUL) {
					if (!isAutoReconnect()) {
						log.error("Disconnecting because cannot consume channel {}",
								channel);
						disconnect();
					} else {
						log.error(
								"Subscriber is reconnecting because it cannot consume channel {}",
								channel);
						terminateConnection();
						setState(SubscriberState.RECONNECTION_WAIT);
					}
					return SubscriberActionResult.FAILED;
				}
			}

		}

		setState(SubscriberState.CONNECTED);
		// terminateConnection ended the thread of the reactor this reconnect or restart replaces, so
		// the new reactor gets a thread of its own (run() lets a second thread return at once).
		if (oldState == SubscriberState.RECONNECTION_WAIT || oldState == SubscriberState.RESTARTING) {
			new Thread(this).start();
		}
		return SubscriberActionResult.SUCCESSUL;
	}

	void terminateConnection() {
		log.info("Subscriber is terminating its connection");
		Thread running;
		ZLoop ended;
		// Under run()'s lock: a reactor thread that comes after this finds no reactor to start.
		synchronized (this) {
			running = reactorThread;
			reactorThread = null;
			ended = reactor;
			reactor = null;
		}
		if (running != null && running != Thread.currentThread()) {
			try {
				running.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		// Every consumed channel adds the same mqSocket, so this list may hold one socket several
		// times and close it repeatedly.
		for (ZMQ.Socket ms : consumers) {
			try {
				ms.close();
			} catch (Exception ex) {
				log.error("Cannot close socket", ex);
			}
		}
		consumers.clear();
		// The socket is open even when no channel was consumed, e.g. after a failed bind, and
		// term() below waits for it; a second close does nothing.
		if (mqSocket != null) {
			mqSocket.close();
		}

		if (mqContext != null) {
			try {
				System.out.println("Closing the  socket and context.");
				// term() waits for sockets on the context to close, so the consumers are closed
				// first.
				mqContext.term();
			} catch (Exception ex) {
				log.error(
						"Cannot stop or close the Zeromq context. Discard it anyway!", ex);
			} finally {
				mqContext = null;
			}
		}
		if (ended != null) {
			ended.destroy();
		}
	}

	@Override
	public SubscriberActionResult disconnect() {
		// Guards against re-entry, e.g. the shutdown hook racing a manual disconnect.
		if (getState() == SubscriberState.DISCONNECTING) {
			return SubscriberActionResult.NO_CHANGE;
		}

		setState(SubscriberState.DISCONNECTING);
		log.info("Crawler Session disconnecting");

		terminateConnection();

		if (reconnector != null && reconnector.isRunning()) {
			reconnector.terminate();
		}

		for (Map.Entry<String, MessageProcessor> entry : mps.entrySet()) {
			MessageProcessor mp = entry.getValue();
			mp.terminate();
		}

		mps.clear();

		// STOPPED wakes any waitConnection() callers and posts StoppedEvent.
		setState(SubscriberState.STOPPED);
		return SubscriberActionResult.SUCCESSUL;
	}

	@Override
	public SubscriberActionResult waitConnection() {
		return waitConnection(0);
	}

	@Override
	public SubscriberActionResult waitConnection(long timeOut) {
		if (isConnected()) {
			return SubscriberActionResult.SUCCESSUL;
		}

		// Without auto reconnect, nothing may ever reach CONNECTED, so an unbounded wait is capped
		// at 30000ms.
		if (timeOut == 0 && !isAutoReconnect()) {
			timeOut = 30000;
			log.error(
					"You are trying to wait indefinitely with autoReconnect disabled! This might cause infinite waiting! Change waiting time to maximum {}ms",
					timeOut);
		}

		while (!isStopped() && !isConnected()) {
			try {
				synchronized (waitConnection) {
					// Checked again under the lock that setState notifies on, so a change made
					// since the loop's check is not missed.
					if (!isStopped() && !isConnected()) {
						waitConnection.wait(timeOut);
					}
					// A positive timeout waits once, so a wakeup returns even when not yet
					// connected; with 0 the loop repeats until connected or stopped.
					if (timeOut > 0) {
						break;
					}
				}
			} catch (InterruptedException e) {
				log.trace("Interrupted while waiting for connection! Trying to wait again!");
			}
		}

		if (isConnected()) {
			return SubscriberActionResult.SUCCESSUL;
		}
		return SubscriberActionResult.FAILED;

	}

	@Override
	public boolean isConnected() {
		return getState() == SubscriberState.CONNECTED;
	}

	@Override
	public boolean isStopped() {
		return getState() == SubscriberState.STOPPED;
	}

	@Override
	public boolean isAutoReconnect() {
		return config.isAutoReconnect();
	}

	@Override
	public SubscriberState getState() {
		return state;
	}

	public void setState(SubscriberState state) {
		// Once stopping or stopped, a late RECONNECTION_WAIT from a failing connect is dropped so
		// the reconnector cannot revive the subscriber.
		if (state == SubscriberState.RECONNECTION_WAIT
				&& (getState() == SubscriberState.STOPPED || getState() == SubscriberState.DISCONNECTING)) {
			return;
		}

		this.state = state;

		// Only CONNECTED and STOPPED notify waiters, since those are the states waitConnection()
		// returns on.
		switch (this.state) {
			case CONNECTED:
				synchronized (waitConnection) {
					waitConnection.notifyAll();
				}
				eventBus.post(new ConnectedEvent(this));
				break;
			case STOPPED:
				synchronized (waitConnection) {
					waitConnection.notifyAll();
				}
				eventBus.post(new StoppedEvent(this));
				break;
			case DISCONNECTING:
				eventBus.post(new DisconnectingEvent(this));
				break;
			case CONNECTING:
				eventBus.post(new ConnectingEvent(this));
				break;
			case RECONNECTION_WAIT:
				eventBus.post(new ReconnectionWaitEvent(this));
				break;
			case RESTARTING:
				eventBus.post(new RestartingEvent(this));
				break;
			default:
				break;
		}

		log.trace("Fetcher state {}", this.state);
	}

	@Override
	public SubscriberConfiguration getConfiguration() {
		return config;
	}

	@Override
	public void setConfiguration(SubscriberConfiguration conf) {
		this.config = conf;
	}

	@Override
	public void addChannel(String name, MessageProcessor processor, boolean consume) {
		config.addDataChannel(name);

		if (processor != null) {
			if (mps.get(name) != null) {
				log.error("Overriding an existing record converter!");
			}
			mps.put(name, processor);
		}

		if (consume) {
			consumeChannel(name);
		}
	}

	@Override
	public void removeChannel(String name) {
		MessageProcessor mp = mps.remove(name);

		if (mp != null) {
			mp.terminate();
		}

		config.removeDataChannel(name);
	}

	@Override
	public SubscriberActionResult consumeChannel(final String name) {
		try {
			// Requires a prior successful connect(): mqSocket and reactor are created there and
			// are null before it; terminateConnection sets the reactor back to null.
			// The channel name is the poller's argument, so the handler finds its processor.
			ZMQ.PollItem item = new ZMQ.PollItem(mqSocket, ZMQ.Poller.POLLIN);
			reactor.addPoller(item, handler, name);
			this.consumers.add(mqSocket);
			log.info("Consuming {}", name);
		} catch (Exception e) {
			log.error("Exception occurred while consuming channel {}", name, e);
			return SubscriberActionResult.FAILED;
		}

		return SubscriberActionResult.SUCCESSUL;
	}

	@Override
	public void setMessageProcessor(String channel, MessageProcessor processor) {
		mps.put(channel, processor);
	}

	@Override
	public MessageProcessor getMessageProcessor(String channel) {
		return mps.get(channel);
	}

	public ZMQ.Socket getSocket() {
		return mqSocket;
	}

	@Override
	public void setAutoReconnect(boolean auto) {
		// A reconnector is started here only while connected or connecting; otherwise connect()
		// starts it.
		if (auto
				&& (reconnector == null || !reconnector.isRunning())
				&& (isConnected() || (getState() == SubscriberState.CONNECTING))) {
			reconnector = new GenericReconnector(this);
			reconnector.start();
		} else if (!auto && isStopped()) {
			log.error("Trying to set auto reconnect while the crawler session is stopped! The crawler session will not be started as a result of this action!");
		}
		config.setAutoReconnect(auto);
	}

	@Override
	public void addListener(Object listener) {
		eventBus.register(listener);
	}

	@Override
	public void removeListener(Object listener) {
		eventBus.unregister(listener);
	}

	@Override
	public boolean isStarted() {
		return (getState() != SubscriberState.INITIALIZED && getState() != SubscriberState.STOPPED);
	}

	@Override
	public void restart() {
		// Only a connected subscriber restarts; with auto reconnect it is left in
		// RECONNECTION_WAIT for the reconnector, else it reconnects directly and connect takes up
		// the channels again.
		if (!isConnected()) {
			return;
		}

		setState(SubscriberState.RESTARTING);
		terminateConnection();

		if (isAutoReconnect()) {
			setState(SubscriberState.RECONNECTION_WAIT);
		} else {
			connect();
		}
	}

	@Override
	public void run() {
		// Blocks this thread until the reactor ends, e.g. when the handler returns -1 or
		// terminateConnection clears reactorThread. One thread at a time runs the reactor, and none
		// once terminateConnection has taken the reactor of its connection.
		ZLoop started;
		synchronized (this) {
			if (reactor == null || (reactorThread != null && reactorThread.isAlive())) {
				return;
			}
			reactorThread = Thread.currentThread();
			started = reactor;
		}
		started.start();
	}
}
