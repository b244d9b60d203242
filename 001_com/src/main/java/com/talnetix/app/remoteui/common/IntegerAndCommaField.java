package com.talnetix.app.remoteui.common;

/**
 * Text field for a number to dial: digits, and commas for the modem's dial pauses, at most as many
 * characters as the field has columns.
 */
public class IntegerAndCommaField extends LimitedField {

	public IntegerAndCommaField(int columns) {
		super(columns, "[0-9,]");
	}
}
