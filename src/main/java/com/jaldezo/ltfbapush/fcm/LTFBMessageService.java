/*
 * Base FirebaseMessagingService that logs each incoming message and hands its data payload to a
 * subclass hook. A message reaches onLTFcmMessageReceived only when three conditions hold: its
 * sender equals LTFBAConfigure's project number (ignoring case), its data map is non-empty, and
 * OPEN_FCM_PUSH_CHANNEL is still true. Anything else is only logged.
 */
package com.jaldezo.ltfbapush.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;

import java.util.Map;

import static com.jaldezo.ltfbapush.main.LTFBAConfigure.sendDebugInfo;

/**
 * FirebaseMessagingService 抽象类
 */

public abstract class LTFBMessageService extends FirebaseMessagingService {

    private static final String TAG = "LTFBMessageService";

    @Override
    public void onMessageReceived(RemoteMessage message) {


        sendDebugInfo("Message From: " + message.getFrom());
        sendDebugInfo("Message data payload: " + message.getData());

        if (message.getNotification() != null) {
            sendDebugInfo("Message Notification Title: " + message.getNotification().getTitle());
            sendDebugInfo("Message Notification Body: " + message.getNotification().getBody());
        }

        String from = message.getFrom();
        Map<String, String> map = message.getData();

        // 只处理来自已配置 FCM 项目且带数据的消息
        if (LTFBAConfigure.getFcmProjectNum().equalsIgnoreCase(from) && map != null && map.size() > 0) {

            // Checked after the sender and data filter, so a switched-off channel drops even
            // matching messages; FcmPushService clears this flag when Play services are
            // unavailable.
            if (!LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
                return;
            }
            // LTMessageID is read only for this log line; if the key is absent the text shows
            // null.
            sendDebugInfo("过滤" + map.get("LTMessageID") + " 收到来自Fcm " + from + " 的payload：" + map);

            onLTFcmMessageReceived(this, map);
        }

    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Subclasses get the service itself as the context and a data map known to be non-empty.
     */
    protected abstract void onLTFcmMessageReceived(Context context, Map<String, String> data);
}
