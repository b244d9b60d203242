package com.dorlatro.ipc.broker.kafka;

import com.dorlatro.ipc.IpcMessage;

import java.io.IOException;
import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;

/**
 * An Kafka IPC message deserializer where the data to be deserialized is the
 * results of a {@link KafkaIpcMessage} being serialized to a byte array. This
 * class should be used when creating a Kafka consumer.
 * <p>
 * <code>
 * KafkaConsumer<String, IpcMessage> consumer = new KafkaConsumer<String, IpcMessage>(props, new StringDeserializer(), new KafkaIpcMessageDeserializer());
 * </code>
 */
public class KafkaIpcMessageDeserializer implements Deserializer<IpcMessage> {
    /* (non-Javadoc)
     * @see org.apache.kafka.common.serialization.Deserializer#configure(java.util.Map, boolean)
     */
    public void configure(Map<String, ?> configs, boolean isKey) {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see org.apache.kafka.common.serialization.Deserializer#close()
     */
    public void close() {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see org.apache.kafka.common.serialization.Deserializer#deserialize(java.lang.String, byte[])
     */
    @Override
    public IpcMessage deserialize(String topic, byte[] data) {
        // Null is returned both for empty records and for undecodable ones, so consumers get null
        // values instead of an exception that would stop the poll.
        if (data == null || data.length <= 0) {
            return null;
        }

        KafkaIpcMessage kafkaMsg = new KafkaIpcMessage();
        try {
            kafkaMsg.fromByteArray(data);
        }
        catch (IOException e) {
            return null;
        }

        // An UNKNOWN type also produces null here.
        return kafkaMsg.getIpcMessage();
    }
}
