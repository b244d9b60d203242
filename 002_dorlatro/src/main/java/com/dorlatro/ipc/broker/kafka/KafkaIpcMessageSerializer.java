package com.dorlatro.ipc.broker.kafka;

import com.dorlatro.ipc.IpcMessage;

import java.io.IOException;
import java.util.Map;

import org.apache.kafka.common.serialization.Serializer;

/**
 * An Kafka IPC message sender/serializer sender where IPC messages are sent
 * between Kafka endpoints. It is built on top of the {@link KafkaIpcMessage}
 * class. This class should be used when creating a Kafka producer:
 * <p>
 * <code>
 * KafkaProducer<String, IpcMessage> producer = new KafkaProducer<String, IpcMessage>(props, new StringSerializer(), new KafkaIpcMessageSerializer());
 * </code>
 */
class KafkaIpcMessageSerializer implements Serializer<IpcMessage> {
    /* (non-Javadoc)
     * @see org.apache.kafka.common.serialization.Serializer#configure(java.util.Map, boolean)
     */
    public void configure(Map<String, ?> configs, boolean isKey) {
        // Nothing to do
    }
    
    /* (non-Javadoc)
     * @see org.apache.kafka.common.serialization.Serializer#close()
     */
    public void close() {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see org.apache.kafka.common.serialization.Serializer#serialize(java.lang.String, java.lang.Object)
     */
    @Override
    public byte[] serialize(String topic, IpcMessage ipcMsg) {
        // A null message becomes a null record value.
        if (ipcMsg == null) {
            return null;
        }
        // Throws IllegalArgumentException for message types the wrapper cannot tag, and that
        // exception reaches the caller of send.
        KafkaIpcMessage kafkaMsg = new KafkaIpcMessage(ipcMsg);
        try {
            return kafkaMsg.toByteArray();
        }
        catch (IOException e) {
            // An encoding failure sends a null value, which the deserializer then reads as null.
            return null;
        }
    }
}
