/*
 * An HdapException subtype for malformed HSTRP packets and options, so a handler catching
 * HdapException also receives these failures; message and cause pass straight to the parent.
 */
package com.dorlatro.protocol.hdap.hstrp;

import com.dorlatro.protocol.hdap.HdapException;

public class HstrpException extends HdapException {

  private static final long serialVersionUID = 4947704844000511393L;
  
  // =============================================
  // Constructors
  public HstrpException(String errorMessage) {
    
    super(errorMessage);
   
  }

  public HstrpException(String errorMessage, Throwable cause) {
    
    super(errorMessage, cause);
   
  }
  
  public HstrpException(Throwable cause) {
    
    super(cause);
   
  }

}
