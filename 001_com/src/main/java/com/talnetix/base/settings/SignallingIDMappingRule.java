package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Rule that maps a signalling ID matching a regular expression to a replacement
 * string, where $n in the replacement is substituted with matched group n.
 */
public class SignallingIDMappingRule implements Serializable {
	private static final long serialVersionUID = -9221261068167944003L;

	private Pattern pattern;

	private String expression;

	private String replacement;


	/**
	 * The no-argument form leaves pattern null, so applyRule returns every input unchanged until
	 * an expression is set.
	 */
	public SignallingIDMappingRule() {}

	/**
	 * @param expression - regular expression to match in 'from' string
	 * @param replacement - replacement for matched regular expression
	 */
	public SignallingIDMappingRule(String expression, String replacement) {
		setExpression(expression);
		setReplacement(replacement);
	}


	/**
	 * Apply defined rule to the specified original string
	 * @param originalID
	 * @return new modified String or passed in string on error
	 */
	public String applyRule(String originalID) {
		// A null input, or a rule with no expression yet, passes the input through unchanged
		// rather than failing.
		if(originalID == null || pattern == null) return originalID;
		Matcher m = pattern.matcher(originalID);
		// matches() requires the whole ID to match, not just a substring. For example, "12"
		// against "\d" is left unchanged.
		if(m.matches() == false) return originalID;

		// Update each replacement group specifier in the replacement string with appropriate matched substrings
		String updatedReplacement = new String(this.replacement);
		// Groups are numbered from 1, so the loop runs up to groupCount inclusive. For example,
		// expression "(\d+)-(\d+)" with replacement "$2$1" turns "12-34" into "3412".
		for(int i = 1; i < m.groupCount() + 1 ; i++) {
			String replacementPattern = "\\$"+ i;
			updatedReplacement = updatedReplacement.replaceAll(replacementPattern,  Matcher.quoteReplacement(m.group(i) == null ? "" : m.group(i)));
		}

		return updatedReplacement;
	}


	/**
	 * @return regular expression to match text being operated on
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * @param expression - regular expression to match with operated string
	 */
	public void setExpression(String expression) {
		// Rejects null or empty expressions. The expression text is stored before compiling, so if
		// the compile fails, expression and pattern no longer agree.
		if(expression == null || "".compareTo(expression) == 0) throw new IllegalArgumentException("Request does not specify expression");

		try {
			this.expression = expression;
			pattern = Pattern.compile(expression);
		}
		catch(PatternSyntaxException e) {
			throw new IllegalArgumentException("Bad expression: " + expression, e);
		}
	}

	/**
	 * @return replacement string
	 */
	public String getReplacement() {
		return replacement;
	}

	/**
	 * @param replacement
	 */
	public void setReplacement(String replacement) {
		// A null replacement is stored as empty, so applyRule never calls new String on null; a
		// matching ID then maps to "".
		if(replacement == null) {
			this.replacement = "";
		}
		else {
			this.replacement = replacement;
		}
	}
}
