package com.dorlatro.protocol.hdap.rcp;

import com.dorlatro.protocol.hdap.HdapException;

/**
 * Thrown when an RCP payload cannot be parsed. Being a subclass of HdapException, it is caught by
 * any handler written for HDAP errors.
 */
public class RcpException extends HdapException {

  private static final long serialVersionUID = 6460235372216804715L;

  public RcpException(String errorMessage) {
    super(errorMessage);
  }

}
