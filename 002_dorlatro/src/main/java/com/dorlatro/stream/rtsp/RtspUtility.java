package com.dorlatro.stream.rtsp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.rtsp.RtspHeaderNames;
import io.netty.handler.codec.rtsp.RtspVersions;

import java.util.Arrays;

/**
 * Utilities making up the RTSP stack.
 *
 */
public class RtspUtility {
	/** Server header for all responses. */
	public static final String SERVER = "Total Recall VR";


	/**
	 * Crafts a minumum response.
	 * The base headers are initialised with correct values:
	 * <pre>
	 * CSeq: <xx> - CSeq header from the request.
	 * Session: <xx> - Session header from the request (if possible).
	 * Server: <xx> - proprietory name.
	 * </pre>
	 * @param httpRequest Original RTSP request to derive the response from.
	 * @param status RTSP response status.
	 * @return Non-null base RTSP response.
	 */
	public static FullHttpResponse getBaseResponse(FullHttpRequest httpRequest,
		HttpResponseStatus status) {

		HttpHeaders httpHeaders = httpRequest.headers();
		// The session header is copied only when the request carries one.
		String sid = httpHeaders.get(RtspHeaderNames.SESSION);

		FullHttpResponse httpResponse = new DefaultFullHttpResponse(
			RtspVersions.RTSP_1_0, status);

		// CSeq is echoed from the request so the client can match the response.
		httpResponse.headers().add("CSeq",
			httpHeaders.get(RtspHeaderNames.CSEQ));
		if(sid != null)
			httpResponse.headers().add("Session", sid);
		httpResponse.headers().add("Server", SERVER);
		return httpResponse;
	}

	/**
	 * Append no content headers.
	 * @param httpResponse Partial response.
	 * @return Partial response with no content headers.
	 */
	public static FullHttpResponse addNoContent(FullHttpResponse httpResponse) {
		httpResponse.headers().add("Content-Length", "0");
		return httpResponse;
	}

	/**
	 * Crafts a minumum response.
	 * The following headers are initialised:
	 * <pre>
	 * CSeq: <xx> - CSeq header from the request.
	 * Session: <xx> - Session header from the request (if possible).
	 * Server: <xx> - proprietory name.
	 * Content-Length: 0
	 * </pre>
	 * @param httpRequest Original RTSP request to derive the response from.
	 * @param status RTSP response status.
	 * @return Non-null base RTSP response.
	 */
	public static FullHttpResponse getResponse(FullHttpRequest httpRequest,
		HttpResponseStatus status) {

		FullHttpResponse httpResponse = getBaseResponse(httpRequest, status);
		httpResponse = addNoContent(httpResponse);
		return httpResponse;
	}

	/**
	 * Crafts a minumum response.
	 * The following headers are initialised:
	 * <pre>
	 * CSeq: <xx> - CSeq header from the request.
	 * Session: <xx> - Session header from the request (if possible).
	 * Server: <xx> - proprietory name.
	 * Content-Type: <xx>
	 * Content-Length: <xx>
	 * </pre>
	 * @param httpRequest Original RTSP request to derive the response from.
	 * @param status RTSP response status.
	 * @return Non-null base RTSP response.
	 */
	public static FullHttpResponse getResponse(FullHttpRequest httpRequest,
		HttpResponseStatus status, String contentType, ByteBuf content) {

		HttpHeaders httpHeaders = httpRequest.headers();
		String sid = httpHeaders.get(RtspHeaderNames.SESSION);

		FullHttpResponse httpResponse = new DefaultFullHttpResponse(
			RtspVersions.RTSP_1_0, status, content);

		httpResponse.headers().add("CSeq",
			httpHeaders.get(RtspHeaderNames.CSEQ));
		if(sid != null)
			httpResponse.headers().add("Session", sid);
		httpResponse.headers().add("Server", SERVER);
		httpResponse.headers().add("Content-Type", contentType);
		// Content-Length counts only the readable bytes of the content buffer.
		httpResponse.headers().add("Content-Length",
			content.readableBytes());

		return httpResponse;
	}

	/**
	 * Build interleaved packet as per RFC2326.
	 * @param chId Must not be negative.
	 * @param content Any non-null content.
	 * @return Buffer containing the interleaved packet.
	 */
	public static ByteBuf getInterleaved(byte chId, byte[] content) {
		if(content == null)
			throw new IllegalArgumentException("Specify content to send");
		if(chId < 0)
			throw new IllegalArgumentException("Invalid channel ID. Must be >= 0.");

		// Four header bytes precede the payload: '$', the channel ID and a 16 bit length.
		ByteBuf bb = Unpooled.buffer(4 + content.length);
		bb.writeByte('$');
		bb.writeByte(chId & 0xff);
		// The length is masked to 16 bits, so content over 65535 bytes gets a wrapped length.
		bb.writeShort(content.length & 0xffff);
		bb.writeBytes(content);

		return bb;
	}

	public static ByteBuf getInterleaved(byte chId, ByteBuf content) {
		// Only the readable part of the buffer is content
		byte[] ba = content.hasArray()
			? Arrays.copyOfRange(content.array(),
				content.arrayOffset() + content.readerIndex(),
				content.arrayOffset() + content.writerIndex())
			: ByteBufUtil.getBytes(content);
		return getInterleaved(chId, ba);
	}
}
