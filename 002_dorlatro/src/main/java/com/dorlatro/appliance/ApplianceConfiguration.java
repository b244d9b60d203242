package com.dorlatro.appliance;

import com.dorlatro.config.ApplicationConfiguration;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.ipc.IpcBrokerType;
import com.dorlatro.ipc.IpcMessageReceiver;
import com.dorlatro.ipc.IpcMessageSender;
import com.dorlatro.ipc.broker.embedded.EmbeddedIpcMessageReceiver;
import com.dorlatro.ipc.broker.embedded.EmbeddedIpcMessageSender;
import com.dorlatro.ipc.broker.kafka.KafkaIpcMessageReceiver;
import com.dorlatro.ipc.broker.kafka.KafkaIpcMessageSender;

/**
 * Configuration shared by all appliances: the IPC broker the appliance talks through. The
 * embedded broker needs nothing else; a Kafka broker is found through the ipc.kafka.* keys of
 * the properties file.
 */
public class ApplianceConfiguration extends ApplicationConfiguration {

	public static final String IPC_TYPE = "ipc.type";
	public static final String IPC_KAFKA_IP = "ipc.kafka.ip";
	public static final String IPC_KAFKA_PORT = "ipc.kafka.port";
	public static final String IPC_CLIENT_ID = "ipc.client.id";

	public ApplianceConfiguration(ApplicationProperties appProperties) {
		super(appProperties);
	}

	/**
	 * A missing type means the embedded broker.
	 */
	public IpcBrokerType getIpcType() {
		String ipcType = getAsString(IPC_TYPE, true);
		return (ipcType == null) ? IpcBrokerType.EMBEDDED : IpcBrokerType.valueOf(ipcType);
	}

	/**
	 * @param ipcType name of an {@link IpcBrokerType}
	 */
	public void setIpcType(String ipcType) {
		try {
			IpcBrokerType.valueOf(ipcType);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Invalid IPC type " + ipcType, e);
		}
		setProperty(IPC_TYPE, ipcType);
	}

	/**
	 * Creates a sender on the configured broker for the given topic.
	 */
	public IpcMessageSender createIpcMessageSender(String topic) {
		if (getIpcType() == IpcBrokerType.KAFKA) {
			return new KafkaIpcMessageSender(getAsString(IPC_KAFKA_IP),
					getAsUnsignedInt(IPC_KAFKA_PORT), getAsString(IPC_CLIENT_ID), topic);
		}
		return new EmbeddedIpcMessageSender(topic);
	}

	/**
	 * Creates a receiver on the configured broker for the given topic. A Kafka receiver joins the
	 * consumer group named by its client id.
	 */
	public IpcMessageReceiver createIpcMessageReceiver(String topic) {
		if (getIpcType() == IpcBrokerType.KAFKA) {
			return new KafkaIpcMessageReceiver(getAsString(IPC_KAFKA_IP),
					getAsUnsignedInt(IPC_KAFKA_PORT), getAsString(IPC_CLIENT_ID),
					getAsString(IPC_CLIENT_ID), topic);
		}
		return new EmbeddedIpcMessageReceiver(topic);
	}
}
