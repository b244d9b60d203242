/*
 * Keeps VrpCall objects in a Hashtable keyed by each call's UUID, so every access is synchronized
 * per method. Calls are added under their own id, looked up or removed by id, and walked through
 * the enumeration from keys().
 */
package com.talnetix.dom.telephony.voip.active;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * A Map to contain VRP call information objects, keyed by call id.
 * 
 * @see VrpCall
 *
 */
class VrpCallMap
{
   public VrpCallMap()
   {
      callTable = new Hashtable();
   }
   
   public boolean isCallInMap(UUID callId)
   {
      // On an empty table this returns false before containsKey runs, so a null id gives false
      // instead of the NullPointerException Hashtable throws.
      if (callTable.isEmpty())
         return false;
      return callTable.containsKey(callId);
   }
   
   public VrpCall getCall(UUID callId)
   {
      return (VrpCall)callTable.get(callId);
   }
   
   public void addCall(VrpCall call)
   {
      // A call whose id is already present replaces the earlier entry.
      callTable.put(call.getCallId(), call);
      if (logger.isDebugEnabled())
         logger.debug("Added (callId=" + call.getCallId() + ") to callMap");
   }
   
   public void removeCall(UUID callId)
   {
      Object result = callTable.remove(callId);
      if (logger.isDebugEnabled())
      {
         if (result != null)
            logger.debug("Removed (callId=" + callId + ") from callMap, remain " + callTable.size() + " calls");
         else
            logger.debug("Could not remove (callId= " + callId + ") from callMap, remain " + callTable.size() + " calls");
      }
   }
   
   public Enumeration keys()
   {
      // Hashtable key enumerations are not fail-fast, so removing calls while walking them does
      // not throw.
      return callTable.keys();
   }
   
   public void clear()
   {
      callTable.clear();
   }

   private Hashtable callTable;
   private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.active");
}
