/*
 * Contract for a message source that connects, consumes named channels, hands each message to the
 * MessageProcessor set for its channel, and reports state changes to listeners, optionally
 * reconnecting on its own.
 */
package almerix.lib.datafetcher.core;

public interface Subscriber {
	public SubscriberActionResult connect();

	public SubscriberActionResult connect( final String username, final String password, final String connectionString );

	public SubscriberActionResult disconnect();

	public SubscriberActionResult waitConnection();

	public SubscriberActionResult waitConnection( final long timeOut );

	public boolean isConnected();

	public boolean isStopped();

	public boolean isStarted();

	public boolean isAutoReconnect();

	public SubscriberState getState();

	public SubscriberConfiguration getConfiguration();

	public void setConfiguration( SubscriberConfiguration conf );

	/**
	 * In RabbitMQSubscriber, consume false only records the channel, and consumeChannel starts
	 * delivery later.
	 */
	public void addChannel( final String name, final MessageProcessor rcvr, final boolean consume );

	public void removeChannel( final String name );

	public SubscriberActionResult consumeChannel( final String name );

	public void setMessageProcessor( final String channelName, final MessageProcessor rcvr );

	public MessageProcessor getMessageProcessor( final String channel );

	public void setAutoReconnect( final boolean b );

	/**
	 * Listeners are objects whose event methods receive SubscriberEvent subtypes, as
	 * GenericReconnector's does.
	 */
	public void addListener( final Object listener );

	public void removeListener( final Object listener );

	public void restart();
}
