package com.talnetix.app.bom;

import java.io.Serializable;
import java.util.Date;

/**
 * One parsed SMDR (call detail) record. A field counts as available once a value has been set for
 * it; the date and the time answered share one Date, so setting it makes both available.
 */
public class Smdr implements Serializable {

	private static final long serialVersionUID = 1L;

	private String callingNumber;
	private String calledNumber;
	private SmdrCallType callType;
	private Date dateTimeAnswered;
	// seconds
	private int durationAnswered;
	private String agentName;
	private boolean lastSmdr = true;

	// indexed by SmdrAttributeType.getType()
	private boolean[] available = new boolean[SmdrAttributeType.types.length];

	public Smdr() {
		super();
	}

	/**
	 * @return true if the record has a value for the field
	 */
	public boolean isAvailable(SmdrAttributeType type) {
		return type != null && available[type.getType()];
	}

	private void setAvailable(SmdrAttributeType type, Object value) {
		available[type.getType()] = (value != null);
	}

	public String getCallingNumber() {
		return callingNumber;
	}

	public void setCallingNumber(String callingNumber) {
		this.callingNumber = callingNumber;
		setAvailable(SmdrAttributeType.CALLING_NUMBER, callingNumber);
	}

	public String getCalledNumber() {
		return calledNumber;
	}

	public void setCalledNumber(String calledNumber) {
		this.calledNumber = calledNumber;
		setAvailable(SmdrAttributeType.CALLED_NUMBER, calledNumber);
	}

	public SmdrCallType getCallType() {
		return callType;
	}

	public void setCallType(SmdrCallType callType) {
		this.callType = callType;
		setAvailable(SmdrAttributeType.CALL_TYPE, callType);
	}

	public Date getDateTimeAnswered() {
		return dateTimeAnswered;
	}

	public void setDateTimeAnswered(Date dateTimeAnswered) {
		this.dateTimeAnswered = dateTimeAnswered;
		setAvailable(SmdrAttributeType.DATE_ANSWERED, dateTimeAnswered);
		setAvailable(SmdrAttributeType.TIME_ANSWERED, dateTimeAnswered);
	}

	/**
	 * @return the answered duration in seconds
	 */
	public int getDurationAnswered() {
		return durationAnswered;
	}

	public void setDurationAnswered(int durationAnswered) {
		this.durationAnswered = durationAnswered;
		available[SmdrAttributeType.DURATION_ANSWERED.getType()] = true;
	}

	public String getAgentName() {
		return agentName;
	}

	/**
	 * @return true if no further record for the same call is to be expected
	 */
	public boolean isLastSmdr() {
		return lastSmdr;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Smdr [callType=").append(callType); //$NON-NLS-1$
		sb.append(", callingNumber=").append(callingNumber); //$NON-NLS-1$
		sb.append(", calledNumber=").append(calledNumber); //$NON-NLS-1$
		sb.append(", dateTimeAnswered=").append(dateTimeAnswered); //$NON-NLS-1$
		sb.append(", durationAnswered=").append(durationAnswered); //$NON-NLS-1$
		sb.append(", agentName=").append(agentName); //$NON-NLS-1$
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}
}
