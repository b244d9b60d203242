package com.dorlatro.ipc.broker.kafka;

import com.dorlatro.ipc.IpcMessageMetadata;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.kafka.clients.producer.RecordMetadata;

/**
 * A subclass of {@link Future} that is used by {@link KafkaIpcMessageSender}
 * for being able to return metadata information from previously sent messages.
 */
public class KafkaIpcMessageMetadataFuture implements Future<IpcMessageMetadata> {
    /**
     * Constructor. 
     * @param kafkaFuture Original Kafka Future object.
     */
    public KafkaIpcMessageMetadataFuture(Future<RecordMetadata> kafkaFuture) {
        // Wraps the producer's future so callers see only IpcMessageMetadata. Cancel and the
        // status calls pass straight through.
        this.kafkaFuture = kafkaFuture;
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Future#cancel(boolean)
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.kafkaFuture.cancel(mayInterruptIfRunning);
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Future#isCancelled()
     */
    @Override
    public boolean isCancelled() {
        return this.kafkaFuture.isCancelled();
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Future#isDone()
     */
    @Override
    public boolean isDone() {
        return this.kafkaFuture.isDone();
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Future#get()
     */
    @Override
    public IpcMessageMetadata get() throws InterruptedException, ExecutionException {
        // Blocks until Kafka acknowledges the record. Failures arrive as the ExecutionException
        // from Kafka's future.
        RecordMetadata kafkaMetadata = this.kafkaFuture.get();
        // The timestamp is the one Kafka assigns to the record, not the local clock used by the
        // embedded broker.
        return new IpcMessageMetadata(kafkaMetadata.topic(), kafkaMetadata.timestamp());
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
     */
    @Override
    public IpcMessageMetadata get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        RecordMetadata kafkaMetadata = this.kafkaFuture.get(timeout, unit);
        return new IpcMessageMetadata(kafkaMetadata.topic(), kafkaMetadata.timestamp());
    }

    private Future<RecordMetadata> kafkaFuture;
}
