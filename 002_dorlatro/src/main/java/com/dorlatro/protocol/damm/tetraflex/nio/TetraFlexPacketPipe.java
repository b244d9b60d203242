/*
 * Owns a non-blocking UDP DatagramChannel bound to a local address. Each read() drains every
 * queued datagram, wraps it in TetraFlexPacket, picks the typed parser from the packet type and
 * passes the result to the listener. The expected order is to construct, optionally
 * setPacketListener, call open, poll read repeatedly, then call close. The channel field doubles
 * as the open/closed state, and a single 2048-byte receive buffer is reused for every datagram.
 */
package com.dorlatro.protocol.damm.tetraflex.nio;

import com.dorlatro.protocol.damm.tetraflex.TetraFlexDuplexCallPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexDuplexCallReleasePacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexException;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexGroupCallPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexGroupCallPttIdlePacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexGroupCallPttPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexGroupCallReleasePacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSdsStatusPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSdsTextPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSimplexCallPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSimplexCallPttPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSimplexCallReleasePacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexSystemStatusPacket;
import com.dorlatro.protocol.damm.tetraflex.TetraFlexVoiceDataPacket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;

public class TetraFlexPacketPipe {

  /**
   * This is the local address that open binds to; it is kept after close, so reopening binds the
   * same address again.
   */
  private InetSocketAddress tfSocketAddress;
  /**
   * This field is null exactly when the pipe is closed, and isOpen depends on that.
   */
  private DatagramChannel tfChannel;
  /**
   * DatagramChannel.receive silently drops any bytes beyond the buffer's remaining space, so
   * datagrams longer than 2048 bytes are truncated.
   */
  private ByteBuffer tfRcvBuffer;
  private TetraFlexPacketListener tfPacketListener;

  private void openTf() throws IOException {
    try {
      this.tfChannel = DatagramChannel.open();
      // Because the channel is non-blocking, receive returns null when no datagram is waiting,
      // which ends the loop in readTf instead of stalling it.
      this.tfChannel.configureBlocking(false);

      // Bind TetraFlex socket
      this.tfChannel.bind(this.tfSocketAddress);
    } catch (IOException ioEx1) {
      // If configure or bind fails, the channel is closed and the field is cleared before the
      // error is rethrown, so the pipe still reports itself as closed.
      closeTf();
      throw ioEx1;
    }
  }

  private void closeTf() throws IOException {
    try {
      this.tfChannel.close();
    } finally {
      // Clearing the field in finally makes isOpen return false even when close throws.
      this.tfChannel = null;
    }
  }

  private int readTf() throws IOException {
    InetSocketAddress sender;
    int packetCnt = 0;
    while (true) {
      // clear sets position to 0 and limit to capacity, so each receive writes from the start of
      // the buffer.
      this.tfRcvBuffer.clear();
      sender = (InetSocketAddress) this.tfChannel.receive(this.tfRcvBuffer);
      if (sender == null) break;
      // Without a listener, datagrams are still received so the queue is drained, but they are
      // neither parsed nor counted.
      if (this.tfPacketListener == null) continue;

      // capacity minus remaining is the number of bytes receive wrote: a 120-byte datagram leaves
      // 1928 remaining, so 120 bytes are copied. The copy gives each packet its own array, since
      // the buffer is reused.
      byte[] tfPayload = Arrays.copyOf(this.tfRcvBuffer.array(), this.tfRcvBuffer.capacity() - this.tfRcvBuffer.remaining());

      TetraFlexPacket tfPacket;
      try {
        tfPacket = new TetraFlexPacket(tfPayload);
        // A packet is counted as soon as its outer frame parses, before it is dispatched.
        packetCnt++;
      } catch (TetraFlexException tfEx) {
        // A malformed frame ends the loop with an IOException; packets counted so far are not
        // reported, and later datagrams stay queued.
        throw new IOException("Cannot create TetraFlex packets", tfEx);
      }

      try {
        switch (tfPacket.getPacketType()) {
        case VOICE_DATA: {
          TetraFlexVoiceDataPacket tfVoiceDataPacket = new TetraFlexVoiceDataPacket(tfPacket.getPayloadBytes());
          // Voice data passes its inner sequence number, unlike every other branch.
          this.tfPacketListener.processVoiceDataPacket(tfVoiceDataPacket.getSeqNo(), tfVoiceDataPacket);
        }
          break;
        case SYSTEM_STATUS: {
          TetraFlexSystemStatusPacket tfSystemStatusPacket = new TetraFlexSystemStatusPacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processSystemStatusPacket(tfPacket.getSeqNo(), tfSystemStatusPacket);
        }
          break;
        case SIMPLEX_CALL: {
          TetraFlexSimplexCallPacket tfSimplexCallPacket = new TetraFlexSimplexCallPacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processSimplexCallPacket(tfPacket.getSeqNo(), tfSimplexCallPacket);
        }
          break;
        case SIMPLEX_CALL_PTT: {
          TetraFlexSimplexCallPttPacket tfSimplexPttPacket = new TetraFlexSimplexCallPttPacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processSimplexCallPttPacket(tfPacket.getSeqNo(), tfSimplexPttPacket);
        }
          break;
        case SIMPLEX_CALL_RELEASE: {
          TetraFlexSimplexCallReleasePacket tfSimplexReleasePacket = new TetraFlexSimplexCallReleasePacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processSimplexCallReleasePacket(tfPacket.getSeqNo(), tfSimplexReleasePacket);
        }
          break;
        case DUPLEX_CALL: {
          TetraFlexDuplexCallPacket tfDuplexCallPacket = new TetraFlexDuplexCallPacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processDuplexCallPacket(tfPacket.getSeqNo(), tfDuplexCallPacket);
        }
          break;
        case DUPLEX_CALL_RELEASE: {
          TetraFlexDuplexCallReleasePacket tfDuplexCallReleasePacket = new TetraFlexDuplexCallReleasePacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processDuplexCallReleasePacket(tfPacket.getSeqNo(), tfDuplexCallReleasePacket);
        }
          break;
        case GROUP_CALL: {
          TetraFlexGroupCallPacket tfGroupCallPacket = new TetraFlexGroupCallPacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processGroupCallPacket(tfPacket.getSeqNo(), tfGroupCallPacket);
        }
          break;
        case GROUP_CALL_PTT_ACTIVE: {
          TetraFlexGroupCallPttPacket tfGroupCallPttPacket = new TetraFlexGroupCallPttPacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processGroupCallPttPacket(tfPacket.getSeqNo(), tfGroupCallPttPacket);
        }
          break;
        case GROUP_CALL_PTT_IDLE: {
          TetraFlexGroupCallPttIdlePacket tfGroupCallPttIdlePacket = new TetraFlexGroupCallPttIdlePacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processGroupCallPttIdlePacket(tfPacket.getSeqNo(), tfGroupCallPttIdlePacket);
        }
          break;
        case GROUP_CALL_RELEASE: {
          TetraFlexGroupCallReleasePacket tfGroupCallReleasePacket = new TetraFlexGroupCallReleasePacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processGroupCallReleasePacket(tfPacket.getSeqNo(), tfGroupCallReleasePacket);
        }
          break;
        case SDS_STATUS: {
          TetraFlexSdsStatusPacket tfSdsStatusPacket = new TetraFlexSdsStatusPacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processSdsStatusPacket(tfPacket.getSeqNo(), tfSdsStatusPacket);
        }
          break;
        case SDS_TEXT: {
          TetraFlexSdsTextPacket tfSdsTextPacket = new TetraFlexSdsTextPacket(tfPacket.getPayloadBytes());
          this.tfPacketListener.processSdsTextPacket(tfPacket.getSeqNo(), tfSdsTextPacket);
        }
          break;
        default:
          // This exception is thrown inside the try, so the catch below wraps it a second time as
          // the cause of "Unexpected".
          throw new IOException("Unsupported TetraFlex packet: " + tfPacket.getPacketType());
        }
      } catch (Throwable tfEx) {
        // Catching Throwable folds parser TetraFlexExceptions, listener runtime exceptions and
        // errors into a single IOException.
        throw new IOException("Unexpected", tfEx);
      }
    }
    return packetCnt;
  }

  public TetraFlexPacketPipe(InetSocketAddress tfSocketAddress) {
    if (tfSocketAddress == null) throw new IllegalArgumentException("Bad socket address");

    this.tfSocketAddress = tfSocketAddress;

    this.tfChannel = null;

    // One buffer sized 2048 is allocated here and reused for the life of the pipe.
    this.tfRcvBuffer = ByteBuffer.allocate(2048);

    this.tfPacketListener = null;
  }

  public InetSocketAddress getSocketAddress() {
    return this.tfSocketAddress;
  }

  public void setPacketListener(TetraFlexPacketListener packetListener) {
    this.tfPacketListener = packetListener;
  }

  public void open() throws IOException {
    // Calling open on an open pipe does nothing, so it is never bound twice.
    if (isOpen()) return;

    openTf();
  }

  public void close() throws IOException {
    // Calling close on a closed pipe does nothing, so it is safe to call more than once.
    if (!isOpen()) return;
   
    closeTf();
  }

  public boolean isOpen() {
    return this.tfChannel != null;
  }

  /**
   * Reads incoming packets and feeds the packet listener.
   * 
   * Returns the number of messages processed.
   * 
   * If the listener is null, received packets are discarded.
   * 
   * @return the number of processed packets
   * @throws IOException if receiving or handling a packet fails
   */
  public int read() throws IOException {
    // A closed pipe returns 0 without touching the channel.
    if (!isOpen()) return 0;

    return readTf();
  }
}
