/*
 * Receives events from the MQTT client for one MqttAlarmClient. A lost connection clears the
 * owner's client and, while the listener reports online, starts a reconnect. Each message that
 * arrives goes to the owner's listener as a String.
 */
package com.sydefen.service;

import com.sydefen.net.NetLog;
import com.ibm.mqtt.MqttSimpleCallback;

final class MqttCallbackHandler
  implements MqttSimpleCallback
{
  
  private MqttAlarmClient owner;
  
  MqttCallbackHandler(MqttAlarmClient owner)
  {
    this.owner = owner;
  }
  
  public final void connectionLost()
  {

      NetLog.logInfo(this.owner.pushServices, "MqttAlarmClient", "▲" + this.owner.host + ":" + this.owner.port + "连接丢失.");
    // Cleared first, so sendKeepAlive and subscribe treat the session as down even when no
    // reconnect follows.
    owner.client = null;
    // When the listener reports offline, nothing reconnects here; the next sendKeepAlive starts a
    // reconnect.
    if (this.owner.listener.isOnline())
    {
        NetLog.logInfo(this.owner.pushServices, "MqttAlarmClient", "进行重连...");
      owner.reconnect();
    }
  }
  
  public final void publishArrived(String topic, byte[] payload,
		int qos, boolean retained) {
	  // Only the payload is passed on, decoded with the platform default charset; topic, qos and
	  // retained are dropped.
	  owner.listener.onMessage(new String(payload));
  }
}
