package com.dorlatro.ipc.broker.kafka;

import com.dorlatro.ipc.IpcException;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageMetadata;
import com.dorlatro.ipc.IpcMessageSender;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.errors.InterruptException;
import org.apache.kafka.common.errors.TimeoutException;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * A Kafka IPC message sender that sends IPC messages of the specified type to a
 * topic. A topic is a Kafka concept that identifies what "kind" of message is
 * sent between a producer and consumer.
 */
public class KafkaIpcMessageSender implements IpcMessageSender {
    /**
     * Constructor that takes the configured Kafka properties configuration.
     * @param kafkaProperties The Kafka properties to use for configuration.
     * @param topic The topic to send on.
     */
    public KafkaIpcMessageSender(Properties kafkaProperties, String topic) {
        init(kafkaProperties, topic, null);
    }

    /**
     * Constructor that takes the configured Kafka properties configuration.
     * @param kafkaProperties The Kafka properties to use for configuration.
     * @param topic The topic to send on.
     * @param msgSourceTag The tag to use when doing routing.
     */
    public KafkaIpcMessageSender(Properties kafkaProperties, String topic, String msgSourceTag) {
        init(kafkaProperties, topic, msgSourceTag);
    }

    /**
     * Constructor that takes the most common IPC sender parameters.
     * @param kafkaIp The Kafka IP to connect to.
     * @param kafkaPort The Kafka port to connect to.
     * @param clientId The Kafka client ID to use.
     * @param topic The topic to send on.
     */
    public KafkaIpcMessageSender(String kafkaIp, int kafkaPort, String clientId, String topic) {
        Properties p = getDefaultProperties(kafkaIp, kafkaPort, clientId);
        init(p, topic, null);
    }

    /**
     * Constructor that takes the most common IPC sender parameters. 
     * @param kafkaIp The Kafka IP to connect to.
     * @param kafkaPort The Kafka port to connect to.
     * @param clientId The Kafka client ID to use.
     * @param topic The topic to send on.
     * @param msgSourceTag The tag to use when doing routing.
     */
    public KafkaIpcMessageSender(String kafkaIp, int kafkaPort, String clientId, String topic, String msgSourceTag) {
        Properties p = getDefaultProperties(kafkaIp, kafkaPort, clientId);
        init(p, topic, msgSourceTag);
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#getTopic()
     */
    @Override
    public String getTopic() {
        return this.topic;
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#open()
     */
    @Override
    public void open() throws IpcException {
        // open() is idempotent while a producer exists.
        synchronized(this.requestLock) {
            if (this.kafkaProducer != null) {
                return;
            }

            try {
                this.kafkaProducer = new KafkaProducer<String, IpcMessage>(this.kafkaProperties, new StringSerializer(), new KafkaIpcMessageSerializer());
            } catch (Exception e) {
                throw new IpcException("Cannot create a Kafka producer for topic: " + this.topic, e);
            }

            try {
                // Partitions are fetched once, at open time, and reused for every route;
                // partitions added to the topic later are not seen until the sender is reopened.
                // partitionsFor can block for up to max.block.ms.
                List<PartitionInfo> piList = this.kafkaProducer.partitionsFor(this.topic);
                if (piList != null && piList.size() > 0) {
                    this.kafkaPartitions = piList.toArray(new PartitionInfo[0]);
                }
                else {
                    throw new IpcException("Cannot determine Kafka partitions for topic: " + this.topic);
                }
            } catch (TimeoutException | InterruptException e) {
                throw new IpcException("Cannot determine Kafka partitions for topic: " + this.topic, e);
            } finally {
                if (this.kafkaPartitions == null) {
                    this.kafkaProducer.close();
                    this.kafkaProducer = null;
                }
            }
            this.nextKafkaPartitionIdx = 0;
            // Routes never outlive a producer; reopening restarts the round-robin at the first
            // partition.
            this.routingMap.clear();
        }
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#close()
     */
    @Override
    public void close() {
        synchronized(this.requestLock) {
            if (this.kafkaProducer == null) {
                return;
            }

            // Flushing before close pushes out pending records, so the futures already returned
            // can complete.
            this.kafkaProducer.flush();
            this.kafkaProducer.close();
            this.kafkaProducer = null;
            this.kafkaPartitions = null;
            this.nextKafkaPartitionIdx = 0;
            this.routingMap.clear();
        }
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#flush()
     */
    @Override
    public void flush() {
        synchronized(this.requestLock) {
            if (this.kafkaProducer == null) {
                throw new IllegalStateException("IPC sender closed");
            }

            this.kafkaProducer.flush();
        }
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#openRoute(java.lang.String)
     */
    @Override
    public void openRoute(String msgRoutingTag) {
        synchronized(this.requestLock) {
            if (this.kafkaProducer == null) {
                throw new IllegalStateException("IPC sender closed");
            }

            // An empty or null tag means the default route, so there is nothing to open.
            if (msgRoutingTag == null || "".compareTo(msgRoutingTag) == 0) {
                return;
            }

            PartitionInfo pi = this.routingMap.get(msgRoutingTag);
            // A tag that is already open keeps its partition, so every message for that tag stays
            // on one partition and keeps its order.
            if (pi == null) {
                // Need to open up a new "route"
                pi = this.kafkaPartitions[this.nextKafkaPartitionIdx];
                this.nextKafkaPartitionIdx++;
                if (this.nextKafkaPartitionIdx >= this.kafkaPartitions.length) {
                    this.nextKafkaPartitionIdx = 0;
                }
                this.routingMap.put(msgRoutingTag, pi);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#closeRoute(java.lang.String)
     */
    @Override
    public void closeRoute(String msgRoutingTag) {
        synchronized(this.requestLock) {
            if (this.kafkaProducer == null) {
                throw new IllegalStateException("IPC sender closed");
            }
    
            if (msgRoutingTag == null || "".compareTo(msgRoutingTag) == 0) {
                return;
            }

            // Once removed, a later openRoute may give the tag a different partition, so ordering
            // is kept only while a route stays open.
            this.routingMap.remove(msgRoutingTag);
        }
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#route(com.dorlatro.ipc.IpcMessage, java.lang.String, java.lang.String)
     */
    @Override
    public Future<IpcMessageMetadata> route(IpcMessage msg, String msgSourceTag, String msgRoutingTag) {
        // Sends are serialized under the same lock as open and close, so a producer cannot be
        // closed halfway through a send.
        synchronized(this.requestLock) {
            if (this.kafkaProducer == null) {
                throw new IllegalStateException("IPC sender closed");
            }

            PartitionInfo pi = null;
            if (msgRoutingTag == null || "".compareTo(msgRoutingTag) == 0) {
                // Use the first partition
                pi = this.kafkaPartitions[0];
            }
            else {
                pi = this.routingMap.get(msgRoutingTag);
                if (pi == null) {
                    // Should already have had openRoute() called on this
                    throw new IllegalStateException("Route closed: " + msgRoutingTag);
                }
            }

            // The source tag becomes the record key. The partition is set explicitly, so the key
            // does not affect where the record lands.
            ProducerRecord<String, IpcMessage> kafkaRecord = new ProducerRecord<String, IpcMessage>(
                    this.topic,
                    pi.partition(),
                    msgSourceTag,
                    msg);
            Future<RecordMetadata> kafkaFuture = this.kafkaProducer.send(kafkaRecord);
            return new KafkaIpcMessageMetadataFuture(kafkaFuture);
        }
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#route(com.dorlatro.ipc.IpcMessage, java.lang.String)
     */
    @Override
    public Future<IpcMessageMetadata> route(IpcMessage msg, String msgRoutingTag) {
        synchronized(this.requestLock) {
            // The lock is re-entrant, so calling route() while holding it does not deadlock.
            return route(msg, this.msgSourceTag, msgRoutingTag);
        }
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#send(com.dorlatro.ipc.IpcMessage, java.lang.String)
     */
    @Override
    public Future<IpcMessageMetadata> send(IpcMessage msg, String msgSourceTag) {
        synchronized(this.requestLock) {
            return route(msg, msgSourceTag, null);
        }
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#send(com.dorlatro.ipc.IpcMessage)
     */
    @Override
    public Future<IpcMessageMetadata> send(IpcMessage msg) {
        synchronized(this.requestLock) {
            return route(msg, this.msgSourceTag, null);
        }
    }
    
    private Properties getDefaultProperties(String kafkaIp, int kafkaPort, String clientId) {
        Properties p = new Properties();
        p.put("bootstrap.servers", kafkaIp + ":" + kafkaPort);
        p.put("client.id", clientId);
        // Full acknowledgement with no retries means a failed send surfaces through the future
        // instead of being retried.
        p.put("acks", "all");
        p.put("retries", 0);
        p.put("batch.size", 16384);
        p.put("linger.ms", 1);
        // Caps how long send and partitionsFor block, for example when the 64 KiB buffer is full
        // or metadata is unavailable.
        p.put("max.block.ms", 10000);
        p.put("buffer.memory", 64*1024);
        return p;
    }
    
    /**
     * A null source tag produces records with a null key.
     */
    private void init(Properties kafkaProperties, String topic, String msgSourceTag) {
        this.kafkaProperties = kafkaProperties;
        this.topic = topic;
        this.msgSourceTag = msgSourceTag;
        this.kafkaProducer = null;
        this.kafkaPartitions = null;
        this.nextKafkaPartitionIdx = 0;
        this.routingMap = new Hashtable<String, PartitionInfo>();
        this.requestLock = new Object();
    }
    
    private Properties kafkaProperties;
    private String topic;
    private String msgSourceTag;
    private KafkaProducer<String, IpcMessage> kafkaProducer;
    private PartitionInfo[] kafkaPartitions;
    private int nextKafkaPartitionIdx;
    private Map<String, PartitionInfo> routingMap;
    private Object requestLock;
}
