// Stand-in for IBM's old MQTT client (com.ibm.mqtt.MqttClient): hands every call on to an Eclipse
// Paho client. IBM's server address "tcp://host@port" becomes Paho's "tcp://host:port"; the Paho
// client is made at connect, where IBM's API names the client id.
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient {
    private final String serverURI;
    private org.eclipse.paho.client.mqttv3.MqttClient paho;
    private volatile MqttSimpleCallback callback;

    private MqttClient(String serverURI) {
        this.serverURI = serverURI;
    }

    /**
     * The persistence argument is never read: Paho always keeps messages in flight in memory here,
     * whereas IBM's client stores them through a persistence object when one is passed.
     */
    public static IMqttClient createMqttClient(String serverURI, MqttPersistence persistence) throws MqttException {
        int at = serverURI.lastIndexOf('@');
        return new MqttClient(at < 0 ? serverURI : serverURI.substring(0, at) + ":" + serverURI.substring(at + 1));
    }

    @Override
    public void connect(String clientId, boolean cleanSession, short keepAlive) throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(cleanSession);
        options.setKeepAliveInterval(keepAlive);
        try {
            paho = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, new MemoryPersistence());
            paho.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    if (callback != null) {
                        callback.connectionLost();
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    if (callback != null) {
                        callback.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            paho.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        try {
            paho.subscribe(topics, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public int publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        try {
            MqttDeliveryToken token = paho.getTopic(topic).publish(payload, qos, retained);
            token.waitForCompletion();
            return token.getMessageId();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public boolean isConnected() {
        return paho != null && paho.isConnected();
    }

    @Override
    public void disconnect() throws MqttPersistenceException {
        try {
            if (paho != null) {
                if (paho.isConnected()) {
                    paho.disconnect();
                }
                paho.close();
            }
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttPersistenceException(e);
        }
    }
}
