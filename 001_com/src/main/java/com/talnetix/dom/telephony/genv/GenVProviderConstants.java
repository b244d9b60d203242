/*
 * Holds the IPC topic name for session messages as a shared constant.
 */
package com.talnetix.dom.telephony.genv;

public class GenVProviderConstants
{

    public static final String IPC_SESSION_TOPIC = "applianceSessionTopic";
}
