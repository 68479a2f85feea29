/*
 * Launcher of the real ActiveMQ broker (activemq-broker from Maven Central) on localhost, for the
 * tests and for trying the library: the record and name feeds are published on its topics.
 */
package almerix.stubs;

import org.apache.activemq.broker.BrokerService;

public class BrokerLauncher {

	/**
	 * Starts a non-persistent broker listening on tcp://localhost:port; port 0 takes a free one.
	 */
	public static BrokerService start(int port) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setUseShutdownHook(false);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
		broker.waitUntilStarted();
		return broker;
	}

	public static int port(BrokerService broker) throws Exception {
		return broker.getTransportConnectors().get(0).getConnectUri().getPort();
	}

	public static void main(String[] args) throws Exception {
		BrokerService broker = start(args.length > 0 ? Integer.parseInt(args[0]) : 61616);
		System.out.println("ActiveMQ broker on tcp://localhost:" + port(broker) + "; Ctrl-C stops it.");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				broker.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}));
		broker.waitUntilStopped();
	}
}
