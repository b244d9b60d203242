/*
 * Sits ahead of the RTSP decoder and splits a TCP byte stream that mixes RTSP text with '$'-framed
 * interleaved packets. Incoming buffers are appended to one composite buffer that is kept across
 * reads. channelRead alternates between extracting complete interleaved packets, passed on as
 * RtspInterleavedPacket objects, and runs of text up to the next '$', passed on as plain buffers.
 * Incomplete frames stay buffered until more bytes arrive. Read components are dropped when a read
 * completes, and the buffer is released when the handler is removed.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.CompositeByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.DecoderResult;
import io.netty.util.ByteProcessor;

import java.net.InetSocketAddress;

/**
 * Intercept RTP interleaved packets.
 */
class RtspInterceptor extends ChannelInboundHandlerAdapter {

    /**
     * Accumulates unconsumed bytes across reads; it is created on the first buffer and owned by
     * this handler.
     */
    private CompositeByteBuf cbb;

    private RtspInterleavedPacket getInterleavedPacket(
            ChannelHandlerContext ctx) {
        // '$', channel, 2-byte length
        int headerSize = 4;

        // The time is taken when the frame is parsed, not when its bytes reached the socket.
        long timeStamp = System.currentTimeMillis();

        if (cbb.readableBytes() < headerSize) {
            return null;
        }

        if ('$' != cbb.getUnsignedByte(cbb.readerIndex())) {
            return null;
        }

        // Reads the 16-bit length without moving the reader index, so an incomplete frame leaves
        // the buffer untouched; for example, a length of 100 needs 104 readable bytes.
        int byteCnt = cbb.getUnsignedShort(cbb.readerIndex()
                + 2);
        byteCnt += headerSize;
        if (cbb.readableBytes() < byteCnt) {
            return null;
        }

        // Do this last after discovering the buffer looks good
        cbb.readByte(); // $
        // readByte is signed, so channel ids above 127 become negative here; the cast back to byte
        // restores the same bits.
        int chId = cbb.readByte();
        byteCnt = cbb.readUnsignedShort();

        byte[] packetBytes = new byte[byteCnt];
        cbb.readBytes(packetBytes);

        RtspInterleavedPacketHeader packetHeader = new RtspInterleavedPacketHeader();
        packetHeader.setChannel((byte) chId);
        packetHeader.setFromSocketAddress((InetSocketAddress) ctx.channel()
                .remoteAddress());
        packetHeader.setToSocketAddress((InetSocketAddress) ctx.channel()
                .localAddress());
        packetHeader.setTimeStamp(timeStamp);
        RtspInterleavedPacket rip = new RtspInterleavedPacket(packetHeader,
                packetBytes);
        rip.setDecoderResult(DecoderResult.SUCCESS);
        return rip;
    }

    private ByteBuf getRtsp(ChannelHandlerContext ctx) {
        // Scans the readable bytes and returns the absolute index of the first '$', or -1 if there
        // is none.
        int rtpIdx = cbb.forEachByte(new ByteProcessor() {
            public boolean process(byte value) throws Exception {
                return '$' != value;
            }
        });

        int byteCnt = 0;
        if (rtpIdx < 0) {
            // No RTP interleaved bytes
            byteCnt = cbb.readableBytes();
        } else {
            // For example, with the reader at 10 and '$' at 25, 15 bytes of text are taken and the
            // reader stops on the '$'.
            byteCnt = rtpIdx - cbb.readerIndex();
        }

        if (byteCnt <= 0) {
            return null;
        }

        // The text is copied into a new buffer that the next handler receives and must release.
        ByteBuf bb = ctx.alloc().buffer(byteCnt);
        cbb.readBytes(bb);
        return bb;
    }

    public RtspInterceptor() {
        cbb = null;
    }

    /**
     * Release the accumulated buffer.
     */
    @Override
    public final void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        if (cbb != null) {
            cbb.release();
            cbb = null;
        }
    }

    /**
     * Split incoming bytes into interleaved RTP packets and RTSP text.
     * <p>
     * Interleaved packets are passed on as {@link RtspInterleavedPacket} instances,
     * all other bytes are passed on as buffers for RTSP decoding.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
            throws Exception {
        if (msg instanceof ByteBuf) {
            // Fall through
        } else {
            ctx.fireChannelRead(msg);
            return;
        }

        if (cbb == null) {
            // With Integer.MAX_VALUE as the component limit, the composite never consolidates its
            // components as new ones are added.
            cbb = ctx.alloc().compositeBuffer(Integer.MAX_VALUE);
        }
        // Passing true advances the writer index so the new bytes become readable; the composite
        // takes over the reference to msg.
        cbb.addComponent(true, (ByteBuf) msg);

        // Repeats while either pass made progress and stops when neither did, for example when a
        // '$' frame has only 2 of its 4 header bytes.
        while (cbb.isReadable()) {
            boolean ripRead = false;
            boolean rtspRead = false;

            // Read any interleaved packets
            while (cbb.isReadable()
                    && '$' == cbb.getUnsignedByte(cbb
                            .readerIndex())) {
                RtspInterleavedPacket rip = getInterleavedPacket(ctx);
                if (rip == null) {
                    // The frame is still incomplete, so it is left for a later read.
                    break;
                }

                ripRead = true;
                ctx.fireChannelRead(rip);
            }

            // Read any RTSP packets without running into interleaved data
            while (cbb.isReadable()
                    && '$' != cbb.getUnsignedByte(cbb
                            .readerIndex())) {
                ByteBuf bb = getRtsp(ctx);
                if (bb == null) {
                    break;
                }

                rtspRead = true;
                ctx.fireChannelRead(bb);
            }

            if (ripRead || rtspRead) {
                continue;
            }

            break;
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        if (cbb != null) {
            // Frees components that are fully read so the composite does not keep growing across
            // reads.
            cbb.discardReadComponents();
        }
        ctx.fireChannelReadComplete();
    }

}
