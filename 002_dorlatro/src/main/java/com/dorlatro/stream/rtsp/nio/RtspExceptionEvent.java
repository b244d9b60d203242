package com.dorlatro.stream.rtsp.nio;

/**
 * Event wrapping an exception raised during RTSP processing.
 */
public class RtspExceptionEvent {

    /**
     * May be null; the constructor accepts anything.
     */
    private Throwable cause;

    public RtspExceptionEvent(Throwable cause) {
        this.cause = cause;
    }

    /**
     * Get the cause for the exception.
     *
     * @return Underlying exception
     */
    public Throwable getCause() {
        return cause;
    }

}
