/*
 * Read-only view of a license's validity, trial and expiry state, dates and session allowance,
 * returned for both license formats.
 */
package com.dorlatro.license;

import java.util.Date;

public interface License
{
	public abstract boolean isValid();

	public abstract boolean isTrial();

	public abstract boolean isExpired();

	public abstract Date getExpiryDate();

	public abstract Date getIssueDate();

	public abstract int getSessions();

	public abstract int getSessions(String scfSessions);
}
