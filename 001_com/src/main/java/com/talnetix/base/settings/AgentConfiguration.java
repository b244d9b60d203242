package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * The record-on-demand agents known to the recorder.
 */
public class AgentConfiguration implements Serializable {
	private static final long serialVersionUID = -2397321549299511066L;

	private AgentSettings[] agents;

	/**
	 * Starts with no agents.
	 */
	public AgentConfiguration() {
		agents = new AgentSettings[0];
	}

	public AgentSettings[] getAgents() {
		return agents;
	}

	public void setAgents(AgentSettings[] agents) {
		// Kept non-null so callers can always read the length.
		this.agents = (agents == null) ? new AgentSettings[0] : agents;
	}

	/**
	 * @return true if an agent with exactly this name and password is configured
	 */
	public boolean isValidAgent(String agentName, String password) {
		if (agentName == null || password == null) return false;
		for (int i = 0; i < agents.length; i++) {
			if (agents[i] != null
					&& agentName.equals(agents[i].getAgentName())
					&& password.equals(agents[i].getAgentPassword())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nAgentConfiguration");
		sb.append("\nagents = [");
		for (int i = 0; i < agents.length; i++) {
			if (i > 0) sb.append(", ");
			sb.append(agents[i]);
		}
		sb.append("]\n");
		return sb.toString();
	}
}
