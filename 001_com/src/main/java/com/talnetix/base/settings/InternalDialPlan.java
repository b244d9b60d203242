package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The internal dial plan: a list of rules, each a regular expression, that tell which numbers are
 * internal extensions. A number is internal when it matches a rule as a whole.
 */
public class InternalDialPlan implements Serializable {
	private static final long serialVersionUID = -4678838012927588804L;

	// Rule strings, in the order they were added
	private List rules;

	public InternalDialPlan() {
		rules = new ArrayList();
	}

	/**
	 * @param rules rule strings; the list is copied
	 */
	public InternalDialPlan(List rules) {
		this.rules = (rules == null) ? new ArrayList() : new ArrayList(rules);
	}

	public List getRules() {
		return rules;
	}

	public void setRules(List rules) {
		this.rules = (rules == null) ? new ArrayList() : new ArrayList(rules);
	}

	public void addRule(String rule) {
		rules.add(rule);
	}

	public void removeRule(int index) {
		rules.remove(index);
	}

	public String getRuleString(int index) {
		return (String)rules.get(index);
	}

	public int size() {
		return rules.size();
	}

	public void clear() {
		rules.clear();
	}

	/**
	 * @return true if the number matches one of the rules. A rule that is not a valid regular
	 * expression matches nothing.
	 */
	public boolean isInternal(String number) {
		if (number == null) return false;
		Iterator itr = rules.iterator();
		while (itr.hasNext()) {
			String rule = (String)itr.next();
			if (rule == null) continue;
			try {
				if (Pattern.matches(rule, number)) return true;
			}
			catch (PatternSyntaxException e) {
				// not a usable rule
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "InternalDialPlan" + rules.toString();
	}
}
