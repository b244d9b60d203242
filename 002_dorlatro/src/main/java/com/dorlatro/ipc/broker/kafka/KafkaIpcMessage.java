/*
 * Wraps any of five IPC message kinds with a type tag so a receiver can rebuild the right concrete
 * class from bytes. The wire form is one type byte, a four-byte big-endian payload length, then
 * the inner message's own bytes. toByteArray writes that form and fromByteArray reads it back,
 * checks the length, creates the matching message class and lets it parse the payload. The Kafka
 * serializer and deserializer convert messages through this class.
 */
package com.dorlatro.ipc.broker.kafka;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.topic.audit.AuditIpcMessage;
import com.dorlatro.ipc.topic.metadata.MetaDataIpcMessage;
import com.dorlatro.ipc.topic.resource.ResourceIpcMessage;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;
import com.dorlatro.ipc.topic.session.SessionIpcMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A class to handle conversion of IPC messages to/from byte arrays. It is used
 * for deserializing the data sent by Kafka.
 */
public class KafkaIpcMessage implements IpcMessage {
    /**
     * Default constructor.
     */
    public KafkaIpcMessage() {
        // Used before fromByteArray; until then getIpcMessage returns null.
        this.ipcMessageType = KafkaIpcMessageType.UNKNOWN;
        this.ipcMessage = null;
    }

    /**
     * Constructor that saves an IPC message.
     */
    public KafkaIpcMessage(IpcMessage ipcMsg) {
        if (ipcMsg instanceof SessionIpcMessage) {
            this.ipcMessageType = KafkaIpcMessageType.SESSION;
        }
        else if (ipcMsg instanceof MediaIpcMessage) {
            this.ipcMessageType = KafkaIpcMessageType.MEDIA;
        }
        else if (ipcMsg instanceof ResourceIpcMessage) {
            this.ipcMessageType = KafkaIpcMessageType.RESOURCE;
        }
        else if (ipcMsg instanceof MetaDataIpcMessage) {
            this.ipcMessageType = KafkaIpcMessageType.METADATA;
        }
        else if (ipcMsg instanceof AuditIpcMessage) {
            this.ipcMessageType = KafkaIpcMessageType.AUDIT;
        }
        else {
            // Any other message class is rejected, so only these five kinds can be wrapped.
            throw new IllegalArgumentException("Unknown IPC message type");
        }
        this.ipcMessage = ipcMsg;
    }

    /**
     * Accessor for saved IPC message.
     */
    public IpcMessage getIpcMessage() {
        return this.ipcMessage;
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessage#toByteArray()
     */
    @Override
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Masking keeps the tag in 0 to 255, one byte on the wire.
            dos.write(this.ipcMessageType.value() & 0xff);

            byte[] messagePayload = this.ipcMessage.toByteArray();
            // Example: a 3-byte payload gives 1 + 4 + 3 = 8 bytes in total.
            dos.writeInt(messagePayload.length);
            dos.write(messagePayload);
        }
        finally {
            // Close errors are ignored; the bytes already sit in the array stream.
            try {dos.close();} catch (IOException e) {}
        }
        return baos.toByteArray();
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessage#fromByteArray(byte[])
     */
    @Override
    public void fromByteArray(byte[] data) throws IOException {
        // Null or empty input leaves this object unchanged and raises no error.
        if (data == null || data.length <= 0) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            this.ipcMessageType = KafkaIpcMessageType.valueOf(dis.read() & 0xff);
            int payloadLen = dis.readInt();
            // Rejects the length before allocating. Example: 8 input bytes leave 3 after the
            // header, so a length of 4 fails here; fewer than 4 header bytes make readInt throw
            // instead.
            if (payloadLen < 0 || payloadLen > dis.available()) {
                this.ipcMessageType = KafkaIpcMessageType.UNKNOWN;
                throw new IOException("Invalid payload length " + payloadLen + ", " + dis.available() + " payload bytes available");
            }
            byte[] messagePayload = new byte[payloadLen]; 
            // A short read is treated like a bad length, marking the type unknown.
            int dataRead = dis.read(messagePayload);
            if (dataRead != payloadLen) {
                this.ipcMessageType = KafkaIpcMessageType.UNKNOWN;
                throw new IOException("Expected " + payloadLen + " but read " + dataRead + " payload bytes");
            }

            // An UNKNOWN tag leaves no message and throws nothing, so the deserializer returns
            // null for it.
            switch (this.ipcMessageType) {
                case UNKNOWN:
                    this.ipcMessage = null;
                    break;

                case SESSION:
                    this.ipcMessage = new SessionIpcMessage();
                    break;

                case MEDIA:
                    this.ipcMessage = new MediaIpcMessage();
                    break;

                case RESOURCE:
                    this.ipcMessage = new ResourceIpcMessage();
                    break;

                case METADATA:
                    this.ipcMessage = new MetaDataIpcMessage();
                    break;

                case AUDIT:
                    this.ipcMessage = new AuditIpcMessage();
                    break;
            }
            if (this.ipcMessage != null) {
                try {
                    this.ipcMessage.fromByteArray(messagePayload);
                }
                catch (IOException e) {
                    // Clearing the message on a failed parse keeps getIpcMessage from returning a
                    // half-filled object.
                    this.ipcMessage = null;
                    throw e;
                }
            }
        }
        finally {
            try {dis.close();} catch (IOException e) {}
        }
    }
    
    private KafkaIpcMessageType ipcMessageType;
    private IpcMessage ipcMessage;
}
