/*
 * Receives pushes from the MQTT client and tells it whether to reconnect after the connection is
 * lost.
 */
package com.sydefen.service;

public interface PushListener
{
  boolean isOnline();
  
  void onMessage(String message);
}
