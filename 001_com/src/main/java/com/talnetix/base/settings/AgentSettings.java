package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * A record-on-demand agent: name, password and preferred language.
 */
public class AgentSettings implements Serializable {
	private static final long serialVersionUID = -5348925301476036082L;

	private String agentName;

	private String agentPassword;

	// The language, a LanguageType code (also the index into LanguageType.types)
	private int language;

	public AgentSettings() {
		agentName = "";
		agentPassword = "";
		language = LanguageType.ENGLISH.getType();
	}

	/**
	 * @param agentName
	 * @param agentPassword
	 * @param language the agent's language; stored as its code
	 */
	public AgentSettings(String agentName, String agentPassword, LanguageType language) {
		this.agentName = agentName;
		this.agentPassword = agentPassword;
		this.language = language.getType();
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentPassword() {
		return agentPassword;
	}

	public void setAgentPassword(String agentPassword) {
		this.agentPassword = agentPassword;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	/**
	 * The agent name, so lists and combo boxes holding agents show the name.
	 */
	@Override
	public String toString() {
		return agentName;
	}
}
