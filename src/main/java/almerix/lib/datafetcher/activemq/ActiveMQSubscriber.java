package almerix.lib.datafetcher.activemq;

import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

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

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subscribes to ActiveMQ topics and hands each message body to the processor registered for its
 * topic. State changes are published on an internal event bus, and waitConnection() is released
 * when the state becomes CONNECTED or STOPPED.
 */
public class ActiveMQSubscriber implements Subscriber {

    private SubscriberConfiguration config;
    private GenericReconnector reconnector;

    private static final Logger log = LoggerFactory.getLogger(ActiveMQSubscriber.class.getName());

    private ActiveMQConnection mqConnection;

    private MessageHandler handler;

    private ArrayList<MessageConsumer> consumers;

    /** Message handlers map. Topic name to its message processor. */
    private HashMap<String, MessageProcessor> mps;

    private Object waitConnection;

    private EventBus eventBus;

    private volatile SubscriberState state = SubscriberState.INITIALIZED;

    /**
     * Disconnects on JVM exit unless the subscriber is already STOPPED, so consumers, the
     * connection and the processors are released.
     */
    private static class ShutDownHook extends Thread {

        private ActiveMQSubscriber sub;

        public ShutDownHook(ActiveMQSubscriber subscriber) {
            this.sub = subscriber;
        }

        @Override
        public void run() {
            if (sub.getState() != SubscriberState.STOPPED) {
                sub.disconnect();
            }
        }
    }

    public ActiveMQSubscriber(SubscriberConfiguration config) {
        setConfiguration(config);

        this.handler = new MessageHandler(this);

        this.mps = new HashMap<String, MessageProcessor>();
        this.consumers = new ArrayList<MessageConsumer>();
        this.waitConnection = new Object();

        this.eventBus = new EventBus();

        // Every instance registers its own hook, and the hook keeps a reference to the instance
        // until the JVM exits.
        Runtime.getRuntime().addShutdownHook(new ShutDownHook(this));
    }

    @Override
    public SubscriberActionResult connect() {
        return connect(config.getUsername(), config.getPassword(), config.getConnectionString());
    }

    /**
    * Connect to the data feed using the provided connection string as well as using the provided username and password.
    *
    * @param username The username to be used in the data subscription authentication
    * @param password The password to be user in the data subscription authentication
    * @param connectionString The connection string with full broker URI
    * @return FAILED if the connection could not be established, NO_CHANGE if already connecting or connected
    */
    @Override
    public SubscriberActionResult connect(String username, String password, String connectionString) {
        // The state is captured before it is overwritten with CONNECTING, because channels are
        // re-consumed only when this call recovers from RECONNECTION_WAIT or a restart.
        SubscriberState oldState = this.getState();
        if (this.getState() == SubscriberState.CONNECTING || this.getState() == SubscriberState.CONNECTED) {
            return SubscriberActionResult.NO_CHANGE;
        }
        setState(SubscriberState.CONNECTING);
        config.setUsername(username);
        config.setPassword(password);
        config.setConnectionString(connectionString);

        // The reconnector is started before the connection attempt, so a failure here can leave
        // the subscriber in RECONNECTION_WAIT for the reconnector to retry.
        if (isAutoReconnect() && (reconnector == null || !reconnector.isRunning())) {
            this.reconnector = new GenericReconnector(this);
            reconnector.start();
        }

        try {
            createMqConnection(username, password, connectionString);
        } catch (Exception ex) {
            if (!isAutoReconnect()) {
                log.error("Cannot create the connection to the feed.", ex);
                disconnect();
            } else {
                log.error("Cannot create the connection the data server. Reconnecting because auto reconnection is enabled.", ex);
                if (mqConnection != null) {
                    terminateConnection();
                }
                setState(SubscriberState.RECONNECTION_WAIT);
            }
            return SubscriberActionResult.FAILED;
        }

        // A first connect consumes nothing here; channels are consumed through addChannel with
        // consume set or through consumeChannel.
        if (oldState == SubscriberState.RECONNECTION_WAIT || oldState == SubscriberState.RESTARTING) {
            for (String channel : config.getDataChannels()) {
                SubscriberActionResult cpsr = consumeChannel(channel);
                if (cpsr != SubscriberActionResult.SUCCESSUL) {
                    if (!isAutoReconnect()) {
                        log.error("Disconnecting because cannot consume channel {}", channel);
                        disconnect();
                    } else {
                        log.error("Subscriber is reconnecting because it cannot consume channel {}", channel);
                        terminateConnection();
                        setState(SubscriberState.RECONNECTION_WAIT);
                    }
                    return SubscriberActionResult.FAILED;
                }
            }
        }
        setState(SubscriberState.CONNECTED);

        return SubscriberActionResult.SUCCESSUL;
    }

    /** Create the ActiveMq connection and start it */
    private void createMqConnection(String username, String password, String mqUrl) throws JMSException {
        ActiveMQConnectionFactory mqConnectionFactory = new ActiveMQConnectionFactory(username, password, mqUrl);
        mqConnectionFactory.setTransportListener(new TransportHandler(this));

        this.mqConnection = (ActiveMQConnection) mqConnectionFactory.createConnection();
        // The username doubles as the JMS client ID, so two live connections with the same
        // username will clash at the broker.
        mqConnection.setClientID(username);

        mqConnection.start();
    }

    /**
     * Closes consumers before stopping and closing the connection. It is safe to call when no
     * connection exists, and the connection reference is cleared even if close throws. Registered
     * processors and the state are left untouched.
     */
    void terminateConnection() {
        log.info("Subscriber is terminating its connection");
        for (MessageConsumer mc : consumers) {
            try {
                mc.close();
            } catch (JMSException ex) {
                log.error("Cannot close consumer", ex);
            }
        }
        consumers.clear();
        // Nothing more to release when no connection was ever created
        if (mqConnection == null) {
            return;
        }
        try {
            mqConnection.stop();
        } catch (JMSException ex) {
            log.error("Cannot stop activemq connection", ex);
        }
        try {
            mqConnection.close();
        } catch (Exception ex) {
            log.error("Cannot stop or close the activemq connection. Discard it anyway!", ex);
        } finally {
            mqConnection = null;
        }
    }

    /**
    * Disconnects the subscriber from the data feed.
    */
    @Override
    public SubscriberActionResult disconnect() {
        // Guards against re-entry, for example when a transport error triggers a disconnect while
        // one is already running. Calling it again on an already STOPPED subscriber runs the full
        // teardown once more.
        if (this.getState() == SubscriberState.DISCONNECTING) {
            return SubscriberActionResult.NO_CHANGE;
        }
        setState(SubscriberState.DISCONNECTING);

        log.info("Crawler Session disconnecting");
        terminateConnection();

        if (reconnector != null) {
            if (reconnector.isRunning()) {
                reconnector.terminate();
            }
        }
        // Processors are terminated and forgotten, so after a disconnect they must be registered
        // again before reconnecting.
        for (Map.Entry<String, MessageProcessor> ent : mps.entrySet()) {
            MessageProcessor mp = ent.getValue();
            mp.terminate();
        }
        mps.clear();

        setState(SubscriberState.STOPPED);
        return SubscriberActionResult.SUCCESSUL;
    }

    /**
    * Wait for the subscriber to fully connect to the data feed.
    */
    @Override
    public SubscriberActionResult waitConnection() {
        // A timeout of 0 means waiting without limit, which Object.wait(0) also treats as
        // unbounded.
        return waitConnection(0);
    }

    /**
     * Wait for the subscriber session to fully connect to the data feed
     *
     * @param timeOut The maximum amount of time that the system will wait for connection establishment (in millisecond)
     * @return SUCCESSUL if the subscriber managed to connect before the timeOut, FAILED otherwise
     */
    @Override
    public SubscriberActionResult waitConnection(long timeOut) {
        if (isConnected()) {
            return SubscriberActionResult.SUCCESSUL;
        }
        // Without auto reconnect nothing may ever move the state to CONNECTED or STOPPED, so an
        // unbounded wait is capped at 30000 ms.
        if (timeOut == 0 && !isAutoReconnect()) {
            timeOut = 30000;
            log.error("You are trying to wait indefinitely with autoReconnect disabled! This might cause infinite waiting! Change waiting time to maximum {}ms", timeOut);
        }
        while (!isStopped() && !isConnected()) {
            try {
                synchronized (waitConnection) {
                    // Checked again under the lock that setState notifies on, so a change made
                    // since the loop's check is not missed.
                    if (!isStopped() && !isConnected()) {
                        waitConnection.wait(timeOut);
                    }
                    // A positive timeout waits only once. The result can be FAILED after a
                    // spurious or unrelated wakeup even though time remains.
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
        return this.state;
    }

    /** Set the state of the crawler session
     *
     * @param state The state to set
     */
    public void setState(SubscriberState state) {
        // Once a stop or disconnect has begun, a late RECONNECTION_WAIT from a transport callback
        // is ignored so that it cannot revive the subscriber.
        if (state == SubscriberState.RECONNECTION_WAIT && (getState() == SubscriberState.STOPPED || getState() == SubscriberState.DISCONNECTING)) {
            return;
        }
        this.state = state;

        switch (this.state) {
            case CONNECTED: {
                // Wakes threads blocked in waitConnection. STOPPED wakes them too, so they can
                // return FAILED instead of waiting forever.
                synchronized (waitConnection) {
                    waitConnection.notifyAll();
                }
                eventBus.post(new ConnectedEvent(this));
                break;
            }
            case STOPPED: {
                synchronized (waitConnection) {
                    waitConnection.notifyAll();
                }
                eventBus.post(new StoppedEvent(this));
                break;
            }
            case DISCONNECTING: {
                eventBus.post(new DisconnectingEvent(this));
                break;
            }
            case CONNECTING: {
                eventBus.post(new ConnectingEvent(this));
                break;
            }
            case RECONNECTION_WAIT: {
                eventBus.post(new ReconnectionWaitEvent(this));
                break;
            }
            case RESTARTING: {
                eventBus.post(new RestartingEvent(this));
                break;
            }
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
            // A processor that is replaced is not terminated.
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

    /** Consume the channel specified by the channel name
     *
     * @param name The channel name
     */
    @Override
    public SubscriberActionResult consumeChannel(String name) {
        try {
            // Each channel gets its own non-transacted, auto-acknowledged session. Without a
            // connection this returns FAILED.
            Session session = mqConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Destination dest = session.createTopic(name);
            MessageConsumer mc = session.createConsumer(dest);
            mc.setMessageListener(handler);
            consumers.add(mc);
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

    @Override
    public void setAutoReconnect(boolean auto) {
        // A reconnector is started only while a connection is active or under way. When auto
        // reconnect is enabled while disconnected, it takes effect on the next connect.
        if (auto && (reconnector == null || !reconnector.isRunning())
                && (isConnected() || getState() == SubscriberState.CONNECTING)) {
            reconnector = new GenericReconnector(this);
            reconnector.start();
        } else if (!auto && isStopped()) {
            log.error("Trying to set auto reconnect while the crawler session is stopped! "
                    + "The crawler session will not be started as a result of this action!");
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
        return getState() != SubscriberState.INITIALIZED && getState() != SubscriberState.STOPPED;
    }

    @Override
    public void restart() {
        // Only a connected subscriber restarts. Without auto reconnect, the connect call that
        // follows re-consumes the channels, as a reconnect from RECONNECTION_WAIT does.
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

}
