/*
 * Management interface exposing the application version and activation key as read-only
 * attributes.
 */
package com.dorlatro.config;

public interface ApplicationConfigurationMXBean {

  public String getVersion();
  
  public String getActivationKey();
}
