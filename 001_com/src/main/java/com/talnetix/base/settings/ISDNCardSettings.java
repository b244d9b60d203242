package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of one ISDN card: its card and span type as detected, and the settings of each span
 * row. A null entry in the span array is a row the card does not have.
 */
public class ISDNCardSettings implements Serializable {
	private static final long serialVersionUID = 7110139218638787677L;

	private int cardType;

	private int spanType;

	private ISDNSpanSettings[] spanSettings;

	public ISDNCardSettings() {
		cardType = 0;
		spanType = 0;
		spanSettings = new ISDNSpanSettings[0];
	}

	/**
	 * Copies the span settings objects too.
	 */
	public ISDNCardSettings(ISDNCardSettings other) {
		cardType = other.cardType;
		spanType = other.spanType;
		spanSettings = new ISDNSpanSettings[other.spanSettings.length];
		for (int i = 0; i < spanSettings.length; i++) {
			if (other.spanSettings[i] != null) {
				spanSettings[i] = new ISDNSpanSettings(other.spanSettings[i]);
			}
		}
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public int getSpanType() {
		return spanType;
	}

	public void setSpanType(int spanType) {
		this.spanType = spanType;
	}

	public ISDNSpanSettings[] getSpanSettings() {
		return spanSettings;
	}

	public void setSpanSettings(ISDNSpanSettings[] spanSettings) {
		this.spanSettings = (spanSettings == null) ? new ISDNSpanSettings[0] : spanSettings;
	}

	/**
	 * @param spanNumber the span, counted from 1
	 * @return the settings of that span, or null if the card has no such span
	 */
	public ISDNSpanSettings getSpanSettings(int spanNumber) {
		if (spanNumber < 1 || spanNumber > spanSettings.length) {
			return null;
		}
		return spanSettings[spanNumber - 1];
	}

	/**
	 * @return the number of spans configured on the card (non-null entries)
	 */
	public int getSpanCount() {
		int cnt = 0;
		for (int i = 0; i < spanSettings.length; i++) {
			if (spanSettings[i] != null) cnt++;
		}
		return cnt;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nISDNCardSettings");
		sb.append("\ncardType = "); sb.append(cardType);
		sb.append("\nspanType = "); sb.append(spanType);
		for (int i = 0; i < spanSettings.length; i++) {
			sb.append("\nspan "); sb.append(i + 1); sb.append(" = "); sb.append(spanSettings[i]);
		}
		sb.append("\n");
		return sb.toString();
	}
}
