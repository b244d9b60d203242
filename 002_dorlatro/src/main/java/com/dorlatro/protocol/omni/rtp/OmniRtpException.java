package com.dorlatro.protocol.omni.rtp;

import com.dorlatro.protocol.omni.OmniException;

/**
 * OmniRtpException - this class is used to report runtime errors
 * detected when handling Omnitronics' RTP formatted buffers.
 * 
 *
 */
public class OmniRtpException extends OmniException {

	/**
	 * Fixed serial ID keeps serialized instances compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 5567723820885908486L;

	/**
	 * Default constructor - requires a message parameter
	 * 
	 * @param message
	 */
    public OmniRtpException(String message) {
		// Subclass of OmniException, so callers catching OmniException also receive RTP parsing
		// errors.
		super(message);
	}

    /**
     * Constructor chaining this exception to its underlying cause.
     * 
     * @param message
     * @param cause
     */
    public OmniRtpException(String message, Throwable cause) {
		super(message, cause);
	}

    /**
     * Constructor chaining this exception to its underlying cause without specifying a message.
     * 
     * @param cause
     */
    public OmniRtpException(Throwable cause) {
		super(cause);
	}

}
