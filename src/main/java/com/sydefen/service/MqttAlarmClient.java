/*
 * Keeps one MQTT session open to a single host and port for one device, and hands every message
 * that arrives to a PushListener. The constructor starts the first connect, which runs on the
 * shared executor. connect, reconnect, stop and the MqttCallbackHandler all share the client field
 * and the ready and stopped flags. ready is false while an attempt runs, so reconnect does nothing
 * until that attempt ends. stopped ends all further attempts. sendKeepAlive publishes a heartbeat
 * when the session is up and starts a reconnect when it is not.
 */
package com.sydefen.service;

import com.sydefen.PushLog;
import com.sydefen.net.NetLog;
import com.sydefen.utils.ExecutorHolder;
import com.sydefen.utils.TokenDigest;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;

public final class MqttAlarmClient {
	
	    /**
	     * Null while no session exists; reconnect, stop and connectionLost set it to null, and
	     * only connect sets a new instance.
	     */
	    IMqttClient client = null;
	    private MqttPersistence persistence = null;
	    /* 心跳间隔*/
	    short keepAlive = 120;
	    /* 重连间隔*/
	    long reconnectDelay = 500L;
	    /**
	     * One element left at 0, so subscribe asks for QoS 0 on its single topic.
	     */
	    private int[] qos = new int[1];
	    /**
	     * Not read or written anywhere else in this class; callers use it through getLastTime and
	     * setLastTime.
	     */
	    private long lastTime = 0L;
	    
	    /**
	     * Set to false by a running connect task and back to true in its finally block, so
	     * reconnect can tell when an attempt is still under way.
	     */
	    boolean ready = true;
	    /**
	     * Once true it is never reset, so this instance never connects again; it is volatile
	     * because the executor threads read it.
	     */
	    volatile boolean stopped = false;
	    String host;
	    int port;
	    private String productKey;
	    private String deviceName;
	    PushListener listener;
	    PushServices pushServices;
	    MqttCallbackHandler callback;
	    
	    /**
	     * productKey and deviceName joined with "/"; used as the username and topic in plain mode
	     * and as the digest input in encrypt mode.
	     */
	    private String token;


	    /**
	     * Returns at once; the connection is made later on an executor thread, so the client may
	     * still be null right after construction.
	     */
	    public MqttAlarmClient(String ip, int port, String productKey, String deviceName,PushServices pushServices, PushListener listener) {
	        this.host = ip;
	        this.port = port;
	        this.productKey = productKey;
	        this.deviceName = deviceName;
	        this.listener = listener;
	        this.pushServices = pushServices;
	        this.callback = new MqttCallbackHandler(this);
	        this.token=productKey+"/"+this.deviceName;
	        connect();
	    }

	   
	    /**
	     * Subscribes only on a live session; otherwise it logs an error and returns without
	     * throwing.
	     */
	    void subscribe(String topic) throws MqttException {
	        if ((this.client != null) && (this.client.isConnected())) {
	            String[] topics = {topic};
	            this.client.subscribe(topics, this.qos);
	        } else {
	            PushLog.logError("MqttAlarmClient", "Connection error ：No connection");
	        }
	    }

	    /**
	     * Only MqttPersistenceException is caught here; any other MqttException from disconnect
	     * reaches the caller.
	     */
	    private void disconnect() {
            NetLog.logInfo(this.pushServices, "MqttAlarmClient", "断开MQTT的连接:" + this.host + ":" + this.port);
	        try {
	            if (this.client != null) {
	                client.disconnect();
	            }
	        } catch (MqttPersistenceException e) {
	        	PushLog.logError("MqttAlarmClient", "MqttException" + (e.getMessage() != null ? e.getMessage() : " NULL"));
	        }
	    }
	    
	    final synchronized void reconnect(){
	    	PushLog.logInfo("MqttAlarmClient", "on reconnect...");
	    	
	        // While a connect task is still running, this call only logs, so two attempts never
	        // overlap.
	        if (this.ready) {
	            disconnect();
	            client = null;
	            // Waits reconnectDelay (500 ms) on a pool thread, so the synchronized method
	            // returns without blocking.
	            ExecutorHolder.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
                        try {
                            Thread.sleep(reconnectDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // connect queues yet another task, so a reconnect takes two pool
                        // hand-offs.
                        if (!stopped) MqttAlarmClient.this.connect();
					}
				});
	        }else{
	        	PushLog.logInfo("MqttAlarmClient", "waiting last connect finish...");
	        }
	    }
	    
	    
	    final void connect(){
            NetLog.logInfo(this.pushServices, "MqttAlarmClient", "开始MQTT的连接:" + this.host + ":" + this.port);
	         ExecutorHolder.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					 // Cleared before the stopped check, so even an early return passes through
					 // finally and sets ready back to true.
					 MqttAlarmClient.this.ready = false;
					 IMqttClient created = null;
					 try {
	                        if (stopped) return;
                         NetLog.logInfo(pushServices, "MqttAlarmClient", "开始创建MQTT对象:" + host + ":" + port);
	                        String serverURI = "tcp://" + host + "@" + port;
	                        // The instance is stored in the field before connect, so stop() called
	                        // during the handshake can disconnect it; created keeps the reference
	                        // for the finally block.
	                        client = created = MqttClient.createMqttClient(serverURI, null);
	                        String username, topic;
							if(PushLog.encryptMode){
	                            String digest = TokenDigest.digest(token);
	                            if (digest != null) {
	                                // The username is the first 22 characters of the digest, while
	                                // the topic is the whole digest.
	                                username = String.copyValueOf(digest.toCharArray(), 0, 22);
	                                topic = digest;

	                                MqttAlarmClient.this.client.connect(username, true, keepAlive);
	                                MqttAlarmClient.this.client.registerSimpleHandler(callback);
	                            }else{
	                            	// No digest means no connection and no subscription, and
	                            	// nothing here schedules a retry.
	                            	return;
	                            }
	                        }else{
	                            username = token;
	                            MqttAlarmClient.this.client.connect(username, true, keepAlive);
	                            MqttAlarmClient.this.client.registerSimpleHandler(callback);
	                            topic = token;
	                        }
	                        // Runs after registerSimpleHandler, so messages on this topic reach
	                        // the callback.
	                        MqttAlarmClient.this.subscribe(topic);
	                        if (MqttAlarmClient.this.client.isConnected()) {
                                NetLog.logInfo(pushServices, "MqttAlarmClient", "已经与MQTT对象:" + host + ":" + port + " 建立连接,token:" + token);
	                        }

	                    } catch (MqttException e) {
                            NetLog.logInfo(pushServices, "MqttAlarmClient", "▲与:" + host + ":" + port + " 连接失败,请检查网络或服务端是否开启.err = " + e.getMessage());
	                        e.printStackTrace();
	                    } catch (Exception e2) {
	                        e2.printStackTrace();
	                    }finally{
	                    	MqttAlarmClient.this.ready = true;
	                    	// stopped while connecting: the connection made here goes too
	                    	if (stopped && created != null) {
	                    		// stop() or connectionLost may have already cleared the field, so
	                    		// it is set again to make stop() disconnect this session.
	                    		client = created;
	                    		stop();
	                    	}
	                    }
				}
	         });
	    }


	    public final long getLastTime() {
	        return this.lastTime;
	    }

	    public final void setLastTime(long lastTime) {
	        this.lastTime = lastTime;
	    }

	    /**
	     * ip must not be null.
	     */
	    public final boolean matches(String ip, int port) {
	        return (ip.equals(this.host)) && (port == this.port);


	    }

	    public final IMqttClient getClient() {
	        return this.client;
	    }


	    /**
	     * Synchronized with reconnect, so a stop cannot run in the middle of reconnect's
	     * disconnect and reschedule.
	     */
	    public final synchronized void stop() {
	        this.stopped = true;
	        disconnect();
	        this.client = null;

	    }

	    public final void sendKeepAlive() {
            NetLog.logInfo(this.pushServices, "MqttAlarmClient", "进入 MqttClient sendKeepAlive 方法");
	        try {
	        	// The heartbeat goes to a topic shared by every device of the product, for example
	        	// "pk1/keepalive".
	        	String topic = productKey + "/keepalive";
	            if ((this.client != null) && (this.client.isConnected())) {
			    	PushLog.logInfo("MqttAlarmClient", "start publish...");
                    // Publishes the text "message" at QoS 0 with the retained flag set.
                    PushLog.logInfo("MqttAlarmClient", "publish ret = "+this.client.publish(topic, "message".getBytes(), 0, true));
	            } else {
                    NetLog.logInfo(this.pushServices, "MqttAlarmClient", "MQTT对象 " + this.host + ":" + this.port + " 没有连接...");
                    NetLog.logInfo(this.pushServices, "MqttAlarmClient", "开始重连...");
	                reconnect();
	            }
	        } catch (Exception e) {
                NetLog.logInfo(this.pushServices, "MqttAlarmClient", "▲ MQTT心跳失败...");
	        	PushLog.logError("MqttAlarmClient", "on keep alive err \\n" + (e.getMessage() != null ? e.getMessage() : "NULL"));
	            // After a failure it returns early, so the "keeping connection" log is written
	            // only after a publish that did not throw, or after a reconnect started from the
	            // else branch.
	            reconnect();
	            return;
	        }
            NetLog.logInfo(this.pushServices, "MqttAlarmClient", "MQTT对象 " + this.host + ":" + this.port + " 保持连接中...");
	    }
	    
	    
	    
}
