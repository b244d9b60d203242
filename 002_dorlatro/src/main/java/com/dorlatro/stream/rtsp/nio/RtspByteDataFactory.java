/*
 * Turns inbound Netty reads into RtspByteData items on a blocking queue. Stream reads arrive as
 * plain ByteBufs and UDP reads as datagrams. In both cases the bytes are copied and the original
 * is released, so the queue's consumer owns only the copy and must release it. addToQueue uses
 * put, which may block the event loop if the queue is bounded and full.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;

public class RtspByteDataFactory extends RtspDataFactory<RtspByteData> {

    public RtspByteDataFactory(BlockingQueue<RtspByteData> imq) {
        super(imq);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof ByteBuf) {
            ByteBuf bb = (ByteBuf) msg;
            // Copies the bytes so the queued data outlives the buffer Netty passed in; the
            // original msg is released here, so the caller of the queue owns only the copy.
            bb = Unpooled.copiedBuffer(bb);
            ((ByteBuf) msg).release();
            InetSocketAddress localIsa = (InetSocketAddress) ctx.channel().localAddress();
            InetSocketAddress remoteIsa = (InetSocketAddress) ctx.channel().remoteAddress();
            RtspByteData d = new RtspByteData(bb, localIsa, remoteIsa);
            addToQueue(d);

        } else if (msg instanceof DatagramPacket) {
            DatagramPacket dp = (DatagramPacket) msg;
            ByteBuf bb = Unpooled.copiedBuffer(dp.content());
            dp.release();
            // The addresses come from the packet itself because an unconnected datagram channel
            // has no fixed remote address to ask for.
            InetSocketAddress localIsa = dp.recipient();
            InetSocketAddress remoteIsa = dp.sender();
            RtspByteData d = new RtspByteData(bb, localIsa, remoteIsa);
            addToQueue(d);

        } else {
            // Any other message type goes to the base handler, which only releases it and queues
            // nothing.
            super.channelRead(ctx, msg);
        }
    }

}
