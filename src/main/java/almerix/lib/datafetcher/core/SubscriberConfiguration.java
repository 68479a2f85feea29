/*
 * Mutable bean of subscriber connection settings, with reconnection defaults of automatic
 * reconnect on, 5000 between attempts and no attempt limit. The channel list behaves as an ordered
 * set, because addDataChannel skips a name already present.
 */
package almerix.lib.datafetcher.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection settings of a subscriber, loaded from JSON by Jackson. The data channels are the
 * names consumed again after a reconnection; each name is held once.
 */
public class SubscriberConfiguration {
	private String				username;
	private String				password;
	private String				connectionString;
	private boolean				autoReconnect			= true;
	private long				reconnectionInterval	= 5000;
	/** 0 means no limit. */
	private int					maxReconnectionCount	= 0;
	private ArrayList<String>	dataChannels			= new ArrayList<String>();

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	public long getReconnectionInterval() {
		return reconnectionInterval;
	}

	public void setReconnectionInterval(long reconnectionInterval) {
		this.reconnectionInterval = reconnectionInterval;
	}

	public int getMaxReconnectionCount() {
		return maxReconnectionCount;
	}

	public void setMaxReconnectionCount(int maxReconnectionCount) {
		this.maxReconnectionCount = maxReconnectionCount;
	}

	/**
	 * This returns the stored list itself, not a copy, so adding to it directly bypasses the
	 * duplicate check in addDataChannel.
	 */
	public List<String> getDataChannels() {
		return dataChannels;
	}

	public void addDataChannel(String name) {
		// contains scans the list linearly; adding "a", "b", "a" leaves [a, b] in that order.
		if (!dataChannels.contains(name)) {
			dataChannels.add(name);
		}
	}

	public void removeDataChannel(String name) {
		// Only the first match is removed, and a name not present leaves the list unchanged.
		dataChannels.remove(name);
	}
}
