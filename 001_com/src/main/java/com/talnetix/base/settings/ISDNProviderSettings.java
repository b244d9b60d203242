package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of the ISDN provider: the settings of each card slot, in slot order, and whether cards
 * of different types were found. A null entry is a slot without a configured card.
 */
public class ISDNProviderSettings implements Serializable {
	private static final long serialVersionUID = 4711638102200862211L;

	// Span rows of the largest supported card
	private static final int SPAN_ROWS = 4;

	private ISDNCardSettings[] cardSettings;

	// True if cards of different types were detected, which is not supported
	private boolean differentCards;

	public ISDNProviderSettings() {
		cardSettings = new ISDNCardSettings[0];
		differentCards = false;
	}

	/**
	 * Copies the card and span settings objects too.
	 */
	public ISDNProviderSettings(ISDNProviderSettings other) {
		cardSettings = new ISDNCardSettings[other.cardSettings.length];
		for (int i = 0; i < cardSettings.length; i++) {
			if (other.cardSettings[i] != null) {
				cardSettings[i] = new ISDNCardSettings(other.cardSettings[i]);
			}
		}
		differentCards = other.differentCards;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public ISDNCardSettings[] getCardSettings() {
		return cardSettings;
	}

	public void setCardSettings(ISDNCardSettings[] cardSettings) {
		this.cardSettings = (cardSettings == null) ? new ISDNCardSettings[0] : cardSettings;
	}

	/**
	 * @return the settings of the card in this slot, or null past the last slot
	 */
	public ISDNCardSettings getCardSettings(int cardIdx) {
		if (cardIdx < 0 || cardIdx >= cardSettings.length) {
			return null;
		}
		return cardSettings[cardIdx];
	}

	/**
	 * Sets the settings of one slot; null removes the card. The slot array grows as needed.
	 */
	public void setCardSettings(int cardIdx, ISDNCardSettings settings) {
		if (cardIdx >= cardSettings.length) {
			ISDNCardSettings[] newSettings = new ISDNCardSettings[cardIdx + 1];
			System.arraycopy(cardSettings, 0, newSettings, 0, cardSettings.length);
			cardSettings = newSettings;
		}
		cardSettings[cardIdx] = settings;
	}

	/**
	 * @return the number of card slots held, empty slots included
	 */
	public int getCardCount() {
		return cardSettings.length;
	}

	public boolean hasCardSettings() {
		for (int i = 0; i < cardSettings.length; i++) {
			if (cardSettings[i] != null) return true;
		}
		return false;
	}

	public void clearCardSettings() {
		cardSettings = new ISDNCardSettings[0];
	}

	public boolean isDifferentCards() {
		return differentCards;
	}

	public void setDifferentCards(boolean differentCards) {
		this.differentCards = differentCards;
	}

	//==============================================================================
	// Span rows
	//==============================================================================

	private int getSpanRowCount() {
		int rows = SPAN_ROWS;
		for (int i = 0; i < cardSettings.length; i++) {
			if (cardSettings[i] != null && cardSettings[i].getSpanSettings().length > rows) {
				rows = cardSettings[i].getSpanSettings().length;
			}
		}
		return rows;
	}

	/**
	 * For each span row, the settings of that row on the first card that has it; null for a row
	 * no card has. There are always at least four rows. The row settings are shared with the
	 * cards.
	 */
	public ISDNSpanSettings[] getSpanRowSettings() {
		ISDNSpanSettings[] rows = new ISDNSpanSettings[getSpanRowCount()];
		for (int i = 0; i < cardSettings.length; i++) {
			if (cardSettings[i] == null) continue;
			ISDNSpanSettings[] spans = cardSettings[i].getSpanSettings();
			for (int row = 0; row < spans.length; row++) {
				if (rows[row] == null) rows[row] = spans[row];
			}
		}
		return rows;
	}

	/**
	 * The driver takes the E1/T1 choice per span row, not per card, so all cards must use the same
	 * line interface in a row.
	 *
	 * @return true if no row mixes E1 and T1 spans
	 */
	public boolean isCompatibleSpanRowSettings() {
		ISDNSpanSettings[] rows = getSpanRowSettings();
		for (int i = 0; i < cardSettings.length; i++) {
			if (cardSettings[i] == null) continue;
			ISDNSpanSettings[] spans = cardSettings[i].getSpanSettings();
			for (int row = 0; row < spans.length; row++) {
				if (spans[row] != null
						&& spans[row].getLineInterface() != rows[row].getLineInterface()) {
					return false;
				}
			}
		}
		return true;
	}


	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nISDNProviderSettings");
		sb.append("\ndifferentCards = "); sb.append(differentCards);
		for (int i = 0; i < cardSettings.length; i++) {
			sb.append("\ncard "); sb.append(i); sb.append(" = "); sb.append(cardSettings[i]);
		}
		sb.append("\n");
		return sb.toString();
	}
}
