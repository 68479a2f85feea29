/*
 * Lifecycle states a subscriber reports through getState and its events.
 */
package almerix.lib.datafetcher.core;

public enum SubscriberState {
	INITIALIZED, CONNECTING, CONNECTED, RECONNECTION_WAIT, DISCONNECTING, DISCONNECTED, STOPPED, RESTARTING
}
