// Stand-in for IBM's old MQTT callback (com.ibm.mqtt.MqttSimpleCallback): lost connections and
// arriving messages.
package com.ibm.mqtt;

public interface MqttSimpleCallback {
    void connectionLost();

    void publishArrived(String topic, byte[] payload, int qos, boolean retained);
}
