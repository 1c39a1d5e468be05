// Stand-in for IBM's old MQTT persistence exception (com.ibm.mqtt.MqttPersistenceException),
// thrown by disconnect.
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException(Throwable cause) {
        super(cause);
    }
}
