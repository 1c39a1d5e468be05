// Stand-in for IBM's old MQTT client interface (com.ibm.mqtt.IMqttClient); MqttClient hands each
// call on to Eclipse Paho.
package com.ibm.mqtt;

public interface IMqttClient {
    void connect(String clientId, boolean cleanSession, short keepAlive) throws MqttException;

    void registerSimpleHandler(MqttSimpleCallback callback);

    void subscribe(String[] topics, int[] qos) throws MqttException;

    int publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

    boolean isConnected();

    void disconnect() throws MqttPersistenceException;
}
