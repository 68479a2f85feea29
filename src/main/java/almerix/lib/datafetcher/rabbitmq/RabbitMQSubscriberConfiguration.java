/*
 * Adds key store and trust store settings (location, password, type, factory algorithm) and a
 * protocol version to the subscriber settings, all plain strings for Jackson to fill. Host and
 * port are not stored. Each call parses them from the inherited connection string with
 * java.net.URI. They are hidden from JSON, so they are neither written out nor expected on input.
 */
package almerix.lib.datafetcher.rabbitmq;

import java.net.URI;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import almerix.lib.datafetcher.core.SubscriberConfiguration;

/**
 * TLS settings of the RabbitMQ subscriber. The host and port hold no value of their own: they are
 * read from the connection string (ssl://host:port?...).
 */
public class RabbitMQSubscriberConfiguration extends SubscriberConfiguration {
	private String	keyStoreLocation;
	private String	keyStorePassword;
	private String	keyStoreType;
	private String	keyManagerFactAlgorithm;
	private String	trustStoreLocation;
	private String	trustStorePassword;
	private String	trustStoreType;
	private String	trustManagerFactAlgorithm;
	private String	sslVersion;

	public String getKeyStoreLocation() {
		return keyStoreLocation;
	}

	public void setKeyStoreLocation(String keyStoreLocation) {
		this.keyStoreLocation = keyStoreLocation;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public String getKeyStoreType() {
		return keyStoreType;
	}

	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}

	public String getKeyManagerFactAlgorithm() {
		return keyManagerFactAlgorithm;
	}

	public void setKeyManagerFactAlgorithm(String keyManagerFactAlgorithm) {
		this.keyManagerFactAlgorithm = keyManagerFactAlgorithm;
	}

	public String getTrustStoreLocation() {
		return trustStoreLocation;
	}

	public void setTrustStoreLocation(String trustStoreLocation) {
		this.trustStoreLocation = trustStoreLocation;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	public void setTrustStorePassword(String trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

	public String getTrustStoreType() {
		return trustStoreType;
	}

	public void setTrustStoreType(String trustStoreType) {
		this.trustStoreType = trustStoreType;
	}

	public String getTrustManagerFactAlgorithm() {
		return trustManagerFactAlgorithm;
	}

	public void setTrustManagerFactAlgorithm(String trustManagerFactAlgorithm) {
		this.trustManagerFactAlgorithm = trustManagerFactAlgorithm;
	}

	/**
	 * Both the getter and the setter fix the JSON key to "SSLVersion", instead of the name Jackson
	 * would derive from the accessor, so reading and writing use the same key.
	 */
	@JsonProperty("SSLVersion")
	public String getSSLVersion() {
		return sslVersion;
	}

	@JsonProperty("SSLVersion")
	public void setSSLVersion(String sslVersion) {
		this.sslVersion = sslVersion;
	}

	@JsonIgnore
	public String getHost() {
		return URI.create(getConnectionString()).getHost();
	}

	@JsonIgnore
	public int getPort() {
		return URI.create(getConnectionString()).getPort();
	}
}
