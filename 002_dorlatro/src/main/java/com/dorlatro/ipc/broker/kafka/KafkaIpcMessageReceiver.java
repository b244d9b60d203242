package com.dorlatro.ipc.broker.kafka;

import com.dorlatro.ipc.IpcException;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * A Kafka IPC message receiver that listens for IPC messages of the specified
 * type to a topic. A topic is a Kafka concept that identifies what "kind" of
 * message is sent between a producer and consumer.
 */
public class KafkaIpcMessageReceiver implements IpcMessageReceiver {
    /**
     * Constructor that takes most of the parameters that can be configured.
     * Kafka contains many more parameters, but these cover the most common.
     * @param kafkaIp The Kafka IP to connect to.
     * @param kafkaPort The Kafka port to connect to.
     * @param clientId The Kafka client ID to use.
     * @param groupId The Kafka group ID to use.
     * @param topic The topic to receive.
     */
    public KafkaIpcMessageReceiver(String kafkaIp, int kafkaPort, String clientId, String groupId, String topic) {
        // The defaults enable auto commit, so offsets are committed on a timer rather than after
        // messages are processed.
        Properties p = getDefaultProperties(kafkaIp, kafkaPort, clientId, groupId);
        init(p, topic);
    }

    /**
     * Constructor that takes the configured Kafka properties configuration.
     * @param kafkaProperties The Kafka properties to use for configuration.
     * @param topic The topic to receive.
     */
    public KafkaIpcMessageReceiver(Properties kafkaProperties, String topic) {
        init(kafkaProperties, topic);
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageReceiver#getTopic()
     */
    @Override
    public String getTopic() {
        return this.topic;
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageReceiver#open()
     */
    @Override
    public void open() throws IpcException {
        // open() is idempotent; a second call keeps the existing consumer.
        synchronized(this.requestLock) {
            if (this.kafkaConsumer != null) {
                return;
            }

            try {
                this.kafkaConsumer = new KafkaConsumer<String, IpcMessage>(this.kafkaProperties, new StringDeserializer(), new KafkaIpcMessageDeserializer());
            }
            catch (Exception e) {
                throw new IpcException("Cannot create a Kafka consumer", e);
            }
            // Subscribing here means a receiver only gets messages after open().
            this.kafkaConsumer.subscribe(Arrays.asList(this.topic));
        }
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageReceiver#close()
     */
    @Override
    public void close() {
        synchronized(this.requestLock) {
            if (this.kafkaConsumer == null) {
                return;
            }

            // Clearing the field lets a later open() build a fresh consumer.
            this.kafkaConsumer.unsubscribe();
            this.kafkaConsumer.close();
            this.kafkaConsumer = null;
        }
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageReceiver#poll(long)
     */
    @Override
    public List<IpcMessage> poll(long timeoutMs) {
        // KafkaConsumer is not thread safe, so every poll is serialized on the lock used by open
        // and close.
        synchronized(this.requestLock) {
            List<IpcMessage> ipcMsgList = new ArrayList<IpcMessage>();
            // A closed receiver returns an empty list instead of throwing.
            if (this.kafkaConsumer == null) {
                return ipcMsgList;
            }

            ConsumerRecords<String, IpcMessage> consumerRecords = this.kafkaConsumer.poll(Duration.ofMillis(timeoutMs));
            if (!consumerRecords.isEmpty()) {
                // Received message(s)
                for (Iterator<ConsumerRecord<String, IpcMessage>> itr = consumerRecords.iterator(); itr.hasNext(); ) {
                    ConsumerRecord<String, IpcMessage> cr = itr.next();
                    // Values can be null when the deserializer rejected a record.
                    ipcMsgList.add(cr.value());
                }
            }
            return ipcMsgList;
        }
    }

    private Properties getDefaultProperties(String kafkaIp, int kafkaPort, String clientId, String groupId) {
        Properties p = new Properties();
        p.put("bootstrap.servers", kafkaIp + ":" + kafkaPort);
        p.put("client.id", clientId);
        p.put("group.id", groupId);
        p.put("enable.auto.commit", "true");
        // Offsets are committed every second whether or not the returned messages have been
        // handled.
        p.put("auto.commit.interval.ms", "1000");
        p.put("session.timeout.ms", "30000");
        return p;
    }

    /**
     * Constructors only store configuration; nothing connects until open().
     */
    private void init(Properties kafkaProperties, String topic) {
        this.kafkaProperties = kafkaProperties;
        this.kafkaConsumer = null;
        this.topic = topic;
        this.requestLock = new Object();
    }

    private Properties kafkaProperties;
    private KafkaConsumer kafkaConsumer;
    private String topic;
    private Object requestLock;
}
