// Stand-in for IBM's old MQTT exception (com.ibm.mqtt.MqttException); carries Paho's cause.
package com.ibm.mqtt;

public class MqttException extends Exception {
    public MqttException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
