/*
 * Decides whether a finished recording is kept, from its duration, the channel's ROD flag and the
 * mode stored as an int type code. isOkToKeep first derives a keep flag from the mode, then also
 * requires the duration to reach minDuration.
 */
package com.talnetix.dom.recorder;

import com.talnetix.base.settings.RODModeType;

public class RetentionPolicy {

	private int rodModeType;
	private long minDuration;
		
	public RetentionPolicy(long minDuration, RODModeType rodMode) {
		setMinDuration(minDuration);
		setRodMode(rodMode);
	}
	
	public RetentionPolicy(RetentionPolicy otherPolicy) {
		minDuration = otherPolicy.minDuration;
		rodModeType = otherPolicy.rodModeType;;
	}
	
	/**
	 * Example with minDuration 5: DO_NOT_RECORD_BY_DEFAULT and a null flag gives false;
	 * RECORD_BY_DEFAULT and a null flag with duration 7 gives true; the same with duration 3 gives
	 * false.
	 */
	public boolean isOkToKeep(long duration, Boolean rodFlag) {
		
		boolean rodKeepFlag = true;		
				
		if (rodModeType == RODModeType.DO_NOT_RECORD_BY_DEFAULT.getType()) {
			if (rodFlag != null && rodFlag.booleanValue() == true) {
				rodKeepFlag = true;
			} else {
				rodKeepFlag = false;
			}			
		} else if (rodModeType == RODModeType.RECORD_BY_DEFAULT.getType()) {
			if (rodFlag != null && rodFlag.booleanValue() == false) {
				rodKeepFlag = false;
			} else {
				rodKeepFlag = true;
			}
		} else if (rodModeType == RODModeType.RECORD_PARTIAL_CALLS.getType()) {
			// In partial-calls mode the ROD flag is ignored, and a zero-length recording is always
			// dropped; other modes keep the default true.
			if (duration==0) {
				rodKeepFlag = false;				
			}
		}
				
		if (rodKeepFlag) {
			return duration >= minDuration;
		} else {
			return false;
		}
	}
	
	public void setMinDuration(long duration) {
		minDuration = duration;
	}
	
	public long getMinDuration() {
		return minDuration;
	}
	
	public void setRodMode(RODModeType rodMode) {
		rodModeType = rodMode.getType();
	}
	
	public int getRodModeType() {
		return rodModeType;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nRetention Policy");
		sb.append("\nrodModeType = ");
		sb.append(rodModeType);
		sb.append("\nminDuration = ");
		sb.append(minDuration);
		return sb.toString();
	}
}
