// Stand-in for IBM's old MQTT persistence type (com.ibm.mqtt.MqttPersistence). The app passes
// none; messages in flight are then kept in memory.
package com.ibm.mqtt;

public interface MqttPersistence {
}
