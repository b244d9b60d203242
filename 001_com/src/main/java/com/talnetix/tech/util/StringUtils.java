/*
 * Offers simple text helpers: right-padding with spaces, and printf overloads that fill "%s" and
 * "%d" placeholders by plain substitution instead of java.util.Formatter. Each argument replaces
 * the first remaining placeholder of its kind, left to right, so placeholders of the other kind
 * and surplus ones stay in the text. Width and flag forms such as "%5d" are not matched.
 */
package com.talnetix.tech.util;

import java.util.regex.Matcher;

public class StringUtils {

	/**
	 * pad can add at most PADDING.length() spaces; a larger shortfall makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private static final String PADDING = "                                                  ";

	/**
	 * pad("Hi", 5) returns "Hi" plus 3 spaces. A string already at least length long is returned
	 * unchanged, never truncated.
	 */
	public static String pad(String str, int length) {
		if (str.length() >= length) {
			return str;
		}
		return str + PADDING.substring(0, length - str.length());
	}

	public static String printf(String str, String str1) {
		// The value is quoted, so a "$" or "\" in str1 is copied literally.
		return str.replaceFirst("%s", Matcher.quoteReplacement(str1));
	}

	public static String printf(String first, String str1, String str2) {
		return first.replaceFirst("%s", Matcher.quoteReplacement(str1)).replaceFirst("%s", Matcher.quoteReplacement(str2));
	}

	/**
	 * Decimal integer text contains no "$" or "\", so no quoting is needed; "%d" and "%s" have no
	 * special meaning as regex patterns.
	 */
	public static String printf(String str, int value) {
		return str.replaceFirst("%d", Integer.toString(value));
	}

	public static String printf(String str, int value1, int value2) {
		// Each replaceFirst acts on the previous result, so "%d of %d" with 3 and 7 gives "3 of
		// 7".
		return str.replaceFirst("%d", Integer.toString(value1)).replaceFirst("%d", Integer.toString(value2));
	}

	public static String printf(String str, String str1, int value2) {
		return str.replaceFirst("%s", Matcher.quoteReplacement(str1)).replaceFirst("%d", Integer.toString(value2));
	}

	public static String printf(String first, String str1, String str2, String str3) {
		return first.replaceFirst("%s", Matcher.quoteReplacement(str1)).replaceFirst("%s", Matcher.quoteReplacement(str2)).replaceFirst("%s", Matcher.quoteReplacement(str3));
	}

	/**
	 * The int fills the first "%d" before any string is placed, so "%s: %d %s" with 5, "a", "b"
	 * gives "a: 5 b".
	 */
	public static String printf(String first, int value1, String str2, String str3) {
		return first.replaceFirst("%d", Integer.toString(value1)).replaceFirst("%s", Matcher.quoteReplacement(str2)).replaceFirst("%s", Matcher.quoteReplacement(str3));
	}


	public static String printf(String first, String str1, String str2, String str3, String str4) {
		return first.replaceFirst("%s", Matcher.quoteReplacement(str1)).replaceFirst("%s", Matcher.quoteReplacement(str2)).replaceFirst("%s", Matcher.quoteReplacement(str3)).replaceFirst("%s", Matcher.quoteReplacement(str4));
	}

	public static String printf(String str, long value1, long value2) {
		return str.replaceFirst("%d", Long.toString(value1)).replaceFirst("%d", Long.toString(value2));
	}

	public static String printf(String str, int value1, int value2, long value3) {
		// Reuses the two-int overload, then fills the third "%d".
		return printf(str, value1, value2).replaceFirst("%d", Long.toString(value3));
	}

	public static String printf(String str, int value1, int value2, long value3, long value4) {
		return printf(str, value1, value2).replaceFirst("%d", Long.toString(value3)).replaceFirst("%d", Long.toString(value4));
	}

	/**
	 * Fills the placeholders left to right: a Number takes the next "%d", anything else the next
	 * "%s"; when that kind is not left, the other kind is used. Values are copied literally.
	 */
	public static String printf(String str, Object[] values) {
		String result = str;
		for (int i = 0; i < values.length; i++) {
			// For "%s has %d" with {"x", 2}, "x" takes "%s" and 2 takes "%d". A null value counts
			// as a non-Number and becomes "null" through String.valueOf.
			String first = (values[i] instanceof Number) ? "%d" : "%s";
			String other = (values[i] instanceof Number) ? "%s" : "%d";
			String placeholder = (result.indexOf(first) >= 0) ? first : other;
			// If neither placeholder is left, replaceFirst changes nothing and the value is
			// dropped.
			result = result.replaceFirst(placeholder, Matcher.quoteReplacement(String.valueOf(values[i])));
		}
		return result;
	}

	public static void main(String[] args) {
		// Prints 'Hi', because pad never truncates.
		System.out.println("'" + StringUtils.pad("Hi", 1) + "'");
		System.out.println(StringUtils.printf("Hello %s world", "one"));
		System.out.println(StringUtils.printf("Hello %d world", 1));
		System.out.println(StringUtils.printf("Hello %s %s world", "one", "two"));
	}
}
