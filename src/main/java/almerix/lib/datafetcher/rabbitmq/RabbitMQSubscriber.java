/*
 * Reads messages from a RabbitMQ broker over TLS, using one connection and one channel. Each data
 * channel name is an exchange; consumeChannel binds a fresh server-named queue to it and consumes
 * it through the shared MessageHandler, which finds the processor in mps by exchange name. Every
 * state change goes through setState, which posts an event on the EventBus, where
 * GenericReconnector listens, and wakes threads blocked in waitConnection. With auto reconnect on,
 * failures lead to RECONNECTION_WAIT and a later connect; otherwise they end in disconnect and
 * STOPPED.
 */
package almerix.lib.datafetcher.rabbitmq;

import com.google.common.eventbus.EventBus;
import com.rabbitmq.client.AuthenticationFailureException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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

public class RabbitMQSubscriber implements Subscriber {
    private RabbitMQSubscriberConfiguration     config;
    /**
     * At most one runs at a time: connect and setAutoReconnect create a new one only when none is
     * running.
     */
    private GenericReconnector                  reconnector;
    private static final Logger                 log = LoggerFactory.getLogger( RabbitMQSubscriber.class.getName() );

    /**
     * Null before the first connect and after terminateConnection closes an open connection.
     */
    private Connection mqConnection;
    private Channel mqChannel;

    private MessageHandler handler;
    private ArrayList<String> consumers;
    /**
     * Maps a channel (exchange) name to its processor; MessageHandler reads it for each delivery.
     */
    private HashMap<String, MessageProcessor> mps;
    /**
     * Monitor for waitConnection; setState notifies it on CONNECTED and STOPPED only.
     */
    private Object                              waitConnection;
    /**
     * Guava runs listeners on the thread that posts, so they run inside setState.
     */
    private EventBus eventBus;

    /**
     * Volatile because the caller, the reconnector and the delivery thread read and set it without
     * a lock.
     */
    private volatile SubscriberState            state = SubscriberState.INITIALIZED;

    /**
     * Registered for each instance at construction; at JVM exit it disconnects unless the
     * subscriber is already STOPPED.
     */
    private static class ShutDownHook extends Thread {
        private RabbitMQSubscriber sub;

        public ShutDownHook( RabbitMQSubscriber subscriber ) {
            sub = subscriber;
        }

        public void run() {
            if (sub.getState() != SubscriberState.STOPPED) {
                sub.disconnect();
            }
        }
    }

    public RabbitMQSubscriber ( RabbitMQSubscriberConfiguration config ) {
        setConfiguration( config );
        handler = new MessageHandler( this );
        mps = new HashMap<String, MessageProcessor>();
        consumers = new ArrayList<String>();
        waitConnection = new Object();
        eventBus = new EventBus();
        // Add shutdown hook to free resources before exiting
        Runtime.getRuntime().addShutdownHook( new ShutDownHook( this ) );
    }

    @Override
    public SubscriberActionResult connect() {
        // Passes the stored credentials, so the reconnector reuses the last ones given to connect.
        return connect( config.getUsername() , config.getPassword() , config.getConnectionString() );
    }

    @Override
    public SubscriberActionResult connect( final String username, final String password, final String connectionString) {

        // The state is captured before the change to CONNECTING, so channels are consumed again
        // only when this is a reconnection or a restart.
        SubscriberState oldState = getState();
        // A repeated call while connecting or connected returns NO_CHANGE; from any other state,
        // STOPPED included, a new connection is attempted.
        if (getState() == SubscriberState.CONNECTING || getState() == SubscriberState.CONNECTED) {
            return SubscriberActionResult.NO_CHANGE;
        }

        setState( SubscriberState.CONNECTING );

        // cache the parameters
        config.setUsername( username );
        config.setPassword( password );
        config.setConnectionString( connectionString );

        // if enabled we start the reconnector
        if ( isAutoReconnect() && ( reconnector == null || !reconnector.isRunning() ) ) {
            // Started before the attempt, so a failure that sets RECONNECTION_WAIT has a thread to
            // retry it; when the reconnector itself calls connect, it is still running and no
            // second one starts.
            reconnector = new GenericReconnector( this );
            reconnector.start();
        }

        // Any exception from opening the stores through creating the channel, such as a wrong
        // password or an unreachable host, lands in the catch below.
        try {
            // First we load our private key:
            char[] keyPassphrase = config.getKeyStorePassword().toCharArray();
            KeyStore ks = KeyStore.getInstance( config.getKeyStoreType() );
            ks.load( new FileInputStream( config.getKeyStoreLocation() ), keyPassphrase );

            KeyManagerFactory kmf = KeyManagerFactory.getInstance( config.getKeyManagerFactAlgorithm() );
            // The key store password also unlocks the private keys, so both must match.
            kmf.init( ks, keyPassphrase );

            // Now we also load the servers "trusted" certificates.
            char[] trustPassphrase = config.getTrustStorePassword().toCharArray();
            KeyStore tks = KeyStore.getInstance( config.getTrustStoreType() );
            tks.load( new FileInputStream( config.getTrustStoreLocation() ), trustPassphrase );

            TrustManagerFactory tmf = TrustManagerFactory.getInstance( config.getTrustManagerFactAlgorithm() );
            tmf.init( tks );

            SSLContext sslContext = SSLContext.getInstance( config.getSSLVersion() );
            sslContext.init( kmf.getKeyManagers(), tmf.getTrustManagers(), null );

            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost( config.getHost() );
            factory.setPort( config.getPort() );

            factory.setUsername( config.getUsername() );
            factory.setPassword( config.getPassword() );
            factory.useSslProtocol( sslContext );

            mqConnection = factory.newConnection();
            mqChannel = mqConnection.createChannel();
        } catch ( Exception ex ) {
            if ( !isAutoReconnect() ) {
                // No reconnection allowed
                log.error( "Cannot create the connection to the feed.", ex );
                // disconnect sets STOPPED, which wakes waitConnection callers with FAILED.
                disconnect();
            } else {
                if ( ex instanceof AuthenticationFailureException )
                    log.error( " Authentication failed. Username and password are not set correctly.", ex );
                // Reconnection allowed add the client to reconnection wait.
                log.error( "Cannot create the connection the data server. Reconnecting because auto reconnection is enabled.", ex );
                // Retried by the reconnector after its interval; the state was CONNECTING, so
                // setState accepts the change.
                setState( SubscriberState.RECONNECTION_WAIT );
            }
            return SubscriberActionResult.FAILED;
        }

        // Re-consume the data channels after a reconnection or a restart
        if (oldState == SubscriberState.RECONNECTION_WAIT || oldState == SubscriberState.RESTARTING) {
            // A first connect, or one after disconnect, skips this loop. After a broker shutdown
            // the state is RECONNECTION_WAIT, and every name kept in the configuration is consumed
            // again.
            for (String channel : config.getDataChannels()) {
                // The first channel that fails aborts the connect; queues already consumed go away
                // with the closed connection.
                if (consumeChannel( channel ) != SubscriberActionResult.SUCCESSUL) {
                    if (!isAutoReconnect()) {
                        log.error( "Disconnecting because cannot consume channel {}", channel );
                        disconnect();
                    } else {
                        log.error( "Subscriber is reconnecting because it cannot consume channel {}", channel );
                        terminateConnection();
                        setState( SubscriberState.RECONNECTION_WAIT );
                    }
                    return SubscriberActionResult.FAILED;
                }
            }
        }
        // Set only after all channels are consumed again, so waiters and ConnectedEvent listeners
        // find delivery running.
        setState( SubscriberState.CONNECTED );

        return SubscriberActionResult.SUCCESSUL;
    }

    /**
     * Package-private so that MessageHandler can drop the connection without stopping the
     * subscriber. An open connection is closed even when the broker has already closed the
     * channel.
     */
    void terminateConnection() {
        log.info( "Subscriber is terminating its connection" );
        // queueDeclare() with no arguments makes exclusive, auto-delete queues, so the recorded
        // names mean nothing once the connection closes.
        consumers.clear();
        if ( mqConnection != null && mqConnection.isOpen() ) {
            try {
                System.out.println("Closing the connection.");
                if ( mqChannel != null && mqChannel.isOpen() )
                    mqChannel.close();
                System.out.println("Closing the connection.");
                mqConnection.close();
            } catch ( Exception ex ) {
                log.error( "Cannot stop or close the activemq connection. Discard it anyway!", ex );
            } finally {
                // Cleared even when closing throws, so getChannel returns null until the next
                // connect.
                mqConnection = null;
                mqChannel = null;
            }
        }
    }

    @Override
    public SubscriberActionResult disconnect() {

        // Only a disconnect already in progress returns NO_CHANGE; a call after STOPPED runs again
        // and posts another StoppedEvent.
        if ( getState() == SubscriberState.DISCONNECTING ) {
            return SubscriberActionResult.NO_CHANGE;
        }

        // Set before closing, so setState drops any RECONNECTION_WAIT requested meanwhile and the
        // reconnector finds no state to act on.
        setState( SubscriberState.DISCONNECTING );
        log.info( "Crawler Session disconnecting" );

        // Kill the connection
        terminateConnection();

        // Shut down the reconnector
        if ( reconnector != null && reconnector.isRunning() ) {
            // A sleeping reconnector is woken and leaves its loop at the next test.
            reconnector.terminate();
        }

        // Processors are terminated and removed, so a later connect finds none until new ones are
        // set with addChannel or setMessageProcessor.
        for ( Map.Entry<String, MessageProcessor> ent : mps.entrySet() ) {
            MessageProcessor mp = ent.getValue();
            mp.terminate();
        }

        mps.clear();

        setState( SubscriberState.STOPPED );
        return SubscriberActionResult.SUCCESSUL;
    }

    @Override
    public SubscriberActionResult waitConnection() {
        return waitConnection( 0 );
    }

    @Override
    public SubscriberActionResult waitConnection( final long timeOut ) {
        if (isConnected()) {
            return SubscriberActionResult.SUCCESSUL;
        }
        long timeOutMs = timeOut;
        // Without auto reconnect an unlimited wait is capped: waitConnection(0) waits at most
        // 30000 ms.
        if ( timeOutMs == 0 && !isAutoReconnect() ) {
            timeOutMs = 30000;
            log.error( "You are trying to wait indefinitely with autoReconnect disabled! This might cause infinite waiting! Change waiting time to maximum {}ms", timeOutMs );
        }
        // With a positive timeout the loop waits once and breaks, returning after the timeout or
        // on the first wakeup; with 0 it waits again until connected or stopped.
        while ( !isStopped() && !isConnected() ) {
            try {
                synchronized ( waitConnection ) {
                    // Checked again under the lock that setState notifies on, so a change made
                    // since the loop's check is not missed.
                    if ( !isStopped() && !isConnected() ) {
                        waitConnection.wait( timeOutMs );
                    }
                    // No timeout
                    if ( timeOutMs <= 0 ) {
                        // just wait again, interrupts are here to let the client move on and check off
                        continue;
                    }
                }
                break;
            } catch ( InterruptedException e ) {
                // An interrupt restarts the full wait: with a timeout of 5000 ms, an interrupt
                // after 4000 ms allows up to 9000 ms in all.
                log.trace( "Interrupted while waiting for connection! Trying to wait again!" );
            }
        }

        // FAILED covers both a timeout and a subscriber that stopped.
        if ( isConnected() )
            return SubscriberActionResult.SUCCESSUL;
        else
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

    public void setState ( SubscriberState state ) {
        // A late broker signal or failed connect during or after disconnect therefore cannot start
        // the reconnect cycle again.
        if ( state == SubscriberState.RECONNECTION_WAIT && ( getState() == SubscriberState.STOPPED || getState() == SubscriberState.DISCONNECTING ) ) {
            return;
        }
        // Written before notifying and posting, so woken waiters and listeners read the new state.
        this.state = state;
        switch ( this.state ) {
        case CONNECTED:
            // Done under the same lock that waitConnection checks state under, so a wakeup is not
            // lost between check and wait.
            synchronized ( waitConnection ) {
                waitConnection.notifyAll();
            }
            eventBus.post( new ConnectedEvent( this ) );
            break;
        case STOPPED:
            synchronized ( waitConnection ) {
                waitConnection.notifyAll();
            }
            eventBus.post( new StoppedEvent( this ) );
            break;
        case DISCONNECTING:
            eventBus.post( new DisconnectingEvent( this ) );
            break;
        case CONNECTING:
            eventBus.post( new ConnectingEvent( this ) );
            break;
        case RECONNECTION_WAIT:
            // Wakes a sleeping reconnector, so it tries at once instead of after its interval.
            eventBus.post( new ReconnectionWaitEvent( this ) );
            break;
        case RESTARTING:
            eventBus.post( new RestartingEvent( this ) );
            break;
        default:
            break;
        }
        log.trace( "Fetcher state {}", this.state );
    }

    @Override
    public RabbitMQSubscriberConfiguration getConfiguration() {
        return config;
    }

    public void setConfiguration( RabbitMQSubscriberConfiguration conf ) {
        config = conf;
    }

    @Override
    public void addChannel( final String name, final MessageProcessor processor, final boolean consume ) {
        // The name is recorded first, so it is consumed again after a reconnection or restart even
        // when consume is false or consuming fails.
        config.addDataChannel( name );

        if ( processor != null ) {
            // A new processor replaces an old one with a logged error; a null processor keeps the
            // old one.
            if ( mps.get( name ) != null ) {
                log.error( "Overriding an existing record converter!" );
            }
            mps.put( name, processor );
        }

        if ( consume ) {
            consumeChannel( name );
        }
    }

    @Override
    public void removeChannel( final String name ) {
        // The queue stays consumed on this connection, but its deliveries now find no processor
        // and are dropped.
        MessageProcessor mp = mps.remove( name );
        if ( mp != null ) {
            mp.terminate();
        }
        config.removeDataChannel( name );
    }

    @Override
    public SubscriberActionResult consumeChannel( final String name ) {
        try {
            // Each call declares a new queue and binds it to the exchange named by the channel;
            // with automatic acknowledgement a message counts as delivered once sent, even if its
            // processor fails.
            String queueName = mqChannel.queueDeclare().getQueue();
            mqChannel.queueBind( queueName, name, "" );
            mqChannel.basicConsume( queueName, true, handler );
            consumers.add( queueName );
            log.info( "Consuming {}", name );
        } catch ( Exception e ) {
            // Also a channel that is not there yet or was closed by the broker.
            log.error( "Exception occurred while consuming channel {}", name, e );
            return SubscriberActionResult.FAILED;
        }
        return SubscriberActionResult.SUCCESSUL;
    }

    public Channel getChannel() {
        return mqChannel;
    }

    @Override
    public void setMessageProcessor( final String channel, final MessageProcessor mp ) {
        // Replaces any existing processor without a log and leaves the configured channel list
        // unchanged.
        mps.put( channel, mp );
    }

    @Override
    public MessageProcessor getMessageProcessor( final String channel ) {
        return mps.get( channel );
    }

    @Override
    public void setAutoReconnect( final boolean auto ) {
        // The reconnector starts here only while connected or connecting; in other states connect
        // starts it later.
        if ( auto &&
            ( reconnector == null || !reconnector.isRunning() ) && ( isConnected() || getState() == SubscriberState.CONNECTING ) ) {
            reconnector = new GenericReconnector( this );
            reconnector.start();
        } else if ( !auto) {
            if ( isStopped() ) {
                log.error( "Trying to set auto reconnect while the crawler session is stopped! The crawler session will not be started as a result of this action!" );
            }
        }
        config.setAutoReconnect( auto );
    }

    @Override
    public void addListener( final Object listener ) {
        eventBus.register( listener );
    }

    @Override
    public void removeListener( final Object listener ) {
        eventBus.unregister( listener );
    }

    @Override
    public boolean isStarted() {
        // True in every state but INITIALIZED and STOPPED, DISCONNECTED and RECONNECTION_WAIT
        // included.
        return getState() != SubscriberState.INITIALIZED && getState() != SubscriberState.STOPPED;
    }

    @Override
    public void restart() {
        // Only a connected subscriber restarts; other states return without a change.
        if ( !isConnected() )
            return;
        setState( SubscriberState.RESTARTING );
        // The close is application-initiated, so MessageHandler's shutdown handler ignores it.
        terminateConnection();

        // With auto reconnect on, the reconnector reconnects after its interval and channels are
        // consumed again. Otherwise connect runs from RESTARTING and consumes them again at once.
        if ( isAutoReconnect() ) {
            setState( SubscriberState.RECONNECTION_WAIT );
        } else {
            connect();
        }
    }

    @Override
    public void setConfiguration ( SubscriberConfiguration conf ) { }
}
