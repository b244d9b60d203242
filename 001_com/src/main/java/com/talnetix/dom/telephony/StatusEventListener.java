package com.talnetix.dom.telephony;

/**
 * Callback for the health of a provider and its channels.
 */
public interface StatusEventListener
{
    void handleChannelFailure(int channelID);
    void handleChannelRecovery(int channelID);
    void handleProviderFailure(TelephonyProvider provider, String description);
    void handleProviderRecovery(TelephonyProvider provider);
}
