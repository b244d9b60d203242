/*
 * Reduces a trigger setting and a record-on-demand mode to three flags that answer whether a
 * channel may record and whether its audio may be written. isOkToRecord depends only on the
 * trigger. isOkToWrite adds the channel's ROD flag as a further condition only in partial-calls
 * mode.
 */
package com.talnetix.dom.recorder;

import com.talnetix.base.settings.RODModeType;
import com.talnetix.base.settings.TriggerType;

public class RecordPolicy {

	private boolean channelTriggerFlag;
	private boolean ignoreRodFlag;
	private boolean partialRodFlag;
							
	public RecordPolicy(TriggerType trigger, RODModeType rodMode) {
		setTrigger(trigger);
		setRodMode(rodMode);
	}
	
	/**
	 * Copies the three flags directly, so the copy answers exactly like the original without
	 * rereading any settings.
	 */
	public RecordPolicy(RecordPolicy otherPolicy) {
		channelTriggerFlag = otherPolicy.channelTriggerFlag;
		ignoreRodFlag = otherPolicy.ignoreRodFlag;
		partialRodFlag = otherPolicy.partialRodFlag;
	}
	
	public boolean isOkToRecord() {
		return channelTriggerFlag;		
	}
	
	/**
	 * For example, with trigger on and partial mode, rodFlag FALSE gives false and TRUE gives
	 * true. A null rodFlag, or DISALLOW mode, or any other mode gives the trigger result alone.
	 */
	public boolean isOkToWrite(Boolean rodFlag) {
		if (!ignoreRodFlag && (rodFlag!=null)) {
			if (partialRodFlag) {
				return isOkToRecord() && rodFlag;
			} else {
				return isOkToRecord();
			}
		} else {
			return isOkToRecord();
		}
	}
	
	public void setTrigger(TriggerType trigger) {
		channelTriggerFlag = false;
		// Only a trigger whose type equals OFF disables recording; a null trigger counts as
		// enabled.
		if (trigger == null) {
			channelTriggerFlag = true;			
		} else {
			if (trigger.getType() != TriggerType.OFF.getType()) {
				channelTriggerFlag = true;	
			}
		}
	}
	
	public void setRodMode(RODModeType rodMode) {
		// Both flags are cleared first, so switching modes leaves no stale flag. rodMode must not
		// be null, since getType is called on it.
		ignoreRodFlag = false;
		partialRodFlag = false;
		if (rodMode.getType() == RODModeType.DISALLOW.getType()) {
			ignoreRodFlag = true;
		} else if (rodMode.getType() == RODModeType.RECORD_PARTIAL_CALLS.getType()) {
			partialRodFlag = true;
		}		
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nRecord Policy");
		sb.append("\nchannelTriggerFlag = ");
		sb.append(channelTriggerFlag);
		sb.append("\nignoreRodFlag = ");
		sb.append(ignoreRodFlag);
		sb.append("\npartialRodFlag = ");
		sb.append(partialRodFlag);		
		return sb.toString();
	}
}
