package com.talnetix.dom.oam;

/**
 * Handles the notifications broadcast to an OAM provider.
 */
public interface NotificationProcessor {

  void process(Notification n);
}
