/*
 * Supplies default settings for the RabbitMQ crawler session: a subscriber configuration with a
 * preset SSL connection string and store formats, used as-is when no config file is found.
 */
package almerix.lib.recordfetcher;

import com.fasterxml.jackson.annotation.JsonProperty;

import almerix.lib.datafetcher.rabbitmq.RabbitMQSubscriberConfiguration;

public class RabbitMQCrawlerSessionConfig extends DeltaCrawlerSessionConfig
{
	public RabbitMQCrawlerSessionConfig()
	{
		RabbitMQSubscriberConfiguration subscriber = new RabbitMQSubscriberConfiguration();
		// Key stores use PKCS12 and trust stores JKS, with SUNX509 for both manager factories and
		// TLS as the protocol.
		subscriber.setConnectionString("ssl://datafeed.example:61617?connectionTimeout=10000");
		subscriber.setKeyStoreType("PKCS12");
		subscriber.setSSLVersion("TLS");
		subscriber.setTrustStoreType("JKS");
		subscriber.setKeyManagerFactAlgorithm("SUNX509");
		subscriber.setTrustManagerFactAlgorithm("SUNX509");
		setSubscriber(subscriber);
	}

	/**
	 * Binding the "subscriber" JSON key to these accessors makes Jackson read it as a
	 * RabbitMQSubscriberConfiguration instead of the base type.
	 */
	@JsonProperty(value="subscriber")
	public RabbitMQSubscriberConfiguration getRabbitMQSubscriber()
	{
		return (RabbitMQSubscriberConfiguration)super.getSubscriber();
	}

	@JsonProperty(value="subscriber")
	public void setRabbitMQSubscriber(RabbitMQSubscriberConfiguration subscriber)
	{
		super.setSubscriber(subscriber);
	}
}
