package com.talnetix.dom.telephony.dsp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the error packets reported by the DSP.
 * 
 */
public class DspErrorHandler
{  
  // -----------------------------------------------------------------------------
  // CLASS ATTRIBUTES
  // -----------------------------------------------------------------------------
  
  /**
   * A reference to a singleton instance of the error handler.
   */
  private static DspErrorHandler sInstance = null;
  
  /** logging */
  private static Logger logger = LoggerFactory.getLogger(
    "com.talnetix.dom.telephony.dsp");
  
  // -----------------------------------------------------------------------------
  // PUBLIC CLASS METHODS
  // -----------------------------------------------------------------------------
  
  /**
   * This method returns a reference to an instance of the error handler.
   * 
   * @return a reference to the singleton DspErrorHandler instance
   */
  public static DspErrorHandler getInstance()
  {
    // The handler is created lazily with no locking.
    if (sInstance == null)
      sInstance = new DspErrorHandler();

    return sInstance;
  }

  // -----------------------------------------------------------------------------
  // PRIVATE CONSTRUCTOR
  // -----------------------------------------------------------------------------
  
  private DspErrorHandler()
  {
    logger.info("DSP Error Handler is ready.");   
  }
  
  // -----------------------------------------------------------------------------
  // PUBLIC METHODS
  // -----------------------------------------------------------------------------
  
  /**
   * Handle a ErrorPacket.
   */
  public void handleErrorPacket(ErrorPacket packet)
  {
    if (logger.isDebugEnabled())
      logger.debug("ErrorPacket: \n" + packet.toString());
    
    String errorMsg = "DSP code: " + packet.getErrorCode() + ", DSP board: " +
    packet.getBoardIdx() + ", " + packet.getDescription();
    
    // Codes 1 and 2 are logged as warnings, and codes 3 to 5 as errors. Any other code is not
    // logged at all.
    switch(packet.getErrorCode())
    {
    case 1:
    case 2:
    	logger.warn(errorMsg);
    	break;

    case 3:
    case 4:
    	logger.error(errorMsg);
    	break;  	
    case 5:
    	logger.error(errorMsg);
    	break;
    }
  } 
}
