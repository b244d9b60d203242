package com.talnetix.dom.telephony;

/**
 * A source of recorded channels (DSP boards, ISDN cards, VoIP). Call events go to
 * CallEventListeners, provider and channel health to StatusEventListeners and the
 * audio of a channel to the MediaSinks that are recording it.
 */
public interface TelephonyProvider
{
    void initialise() throws TelephonyProviderException;
    void shutdown();

    CallEventListener addCallEventListener(CallEventListener monitor, int channel);
    CallEventListener removeCallEventListener(CallEventListener monitor, int channel);
    CallEventListener addCallEventListener(CallEventListener monitor);
    CallEventListener removeCallEventListener(CallEventListener monitor);

    StatusEventListener addStatusEventListener(StatusEventListener monitor);
    StatusEventListener removeStatusEventListener(StatusEventListener monitor);

    boolean isProviderOk();
    boolean isChannelOk(int channel);
    int getChannelCount();
    boolean hasChannel(int channel);
    String getChannelDescription();

    void startRecording(MediaSink sink, int channel) throws TelephonyProviderException;
    void startRecording(MediaSink sink) throws TelephonyProviderException;
    void stopRecording(MediaSink sink, int channel) throws TelephonyProviderException;
    void stopRecording(MediaSink sink) throws TelephonyProviderException;

    void startMonitoring(int channel) throws TelephonyProviderException;
    void stopMonitoring(int channel) throws TelephonyProviderException;

    void startCall(int channel) throws TelephonyProviderException;
    void terminateCall(int channel) throws TelephonyProviderException;
}
