package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Ordered list of SignallingIDMappingRule objects that rewrite the numbers seen in call
 * signalling. The first rule whose expression matches the whole ID is applied.
 */
public class SignallingIDMap implements Serializable {
	private static final long serialVersionUID = 7713284990150071820L;

	// SignallingIDMappingRule objects, in the order they are tried
	private List rules;

	public SignallingIDMap() {
		rules = new ArrayList();
	}

	/**
	 * Copies the rules too.
	 */
	public SignallingIDMap(SignallingIDMap other) {
		rules = new ArrayList();
		Iterator itr = other.rules.iterator();
		while (itr.hasNext()) {
			SignallingIDMappingRule rule = (SignallingIDMappingRule)itr.next();
			rules.add(new SignallingIDMappingRule(rule.getExpression(), rule.getReplacement()));
		}
	}

	public List getRules() {
		return rules;
	}

	public void setRules(List rules) {
		this.rules = (rules == null) ? new ArrayList() : new ArrayList(rules);
	}

	/**
	 * @throws IllegalArgumentException if the expression is empty or not a valid regular expression
	 */
	public void addRule(String expression, String replacement) {
		rules.add(new SignallingIDMappingRule(expression, replacement));
	}

	/**
	 * Replaces the rule at this position.
	 *
	 * @throws IllegalArgumentException if the expression is empty or not a valid regular expression
	 */
	public void setRule(int index, String expression, String replacement) {
		rules.set(index, new SignallingIDMappingRule(expression, replacement));
	}

	public SignallingIDMappingRule getRule(int index) {
		return (SignallingIDMappingRule)rules.get(index);
	}

	public void removeRule(int index) {
		rules.remove(index);
	}

	public void clearRules() {
		rules.clear();
	}

	/**
	 * @return the ID rewritten by the first rule that matches it, or the ID unchanged when no rule
	 * matches
	 */
	public String getMappedSignallingID(String id) {
		if (id == null) return null;
		Iterator itr = rules.iterator();
		while (itr.hasNext()) {
			SignallingIDMappingRule rule = (SignallingIDMappingRule)itr.next();
			if (rule.getExpression() != null && Pattern.matches(rule.getExpression(), id)) {
				return rule.applyRule(id);
			}
		}
		return id;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SignallingIDMap[");
		Iterator itr = rules.iterator();
		while (itr.hasNext()) {
			SignallingIDMappingRule rule = (SignallingIDMappingRule)itr.next();
			sb.append(rule.getExpression()).append(" -> ").append(rule.getReplacement());
			if (itr.hasNext()) sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}
}
