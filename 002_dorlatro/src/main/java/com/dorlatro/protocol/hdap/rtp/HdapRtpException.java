package com.dorlatro.protocol.hdap.rtp;

import com.dorlatro.protocol.hdap.HdapException;

/**
 * Thrown when a buffer is not a valid Hytera HDAP RTP extension. Being a subclass of
 * HdapException, it is caught by any handler written for HDAP errors.
 */
public class HdapRtpException extends HdapException {

  private static final long serialVersionUID = -3104963290385521470L;

  public HdapRtpException(String errorMessage) {
    super(errorMessage);
  }

}
