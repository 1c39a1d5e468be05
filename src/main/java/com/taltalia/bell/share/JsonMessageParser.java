/*
 * Decodes a UTF-8 JSON reply, reads its type, and for types 1, 3 and 4 reports a normalized result
 * of 0 or 1 through ResultCallback. Other types, text that cannot be decoded and JSON errors
 * produce no callback, only logs.
 */
package com.taltalia.bell.share;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltalia.core.util.Logger;

public class JsonMessageParser {

    public static void parseResponse(byte[] data, ResultCallback callback) {
        Logger.info("json parseJsonData = " + data);
        int ret = 0;
        int type = 0;
        String text = null;
        try {
            // Every Java platform supports UTF-8, so in practice text is not null after this.
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logThrowable(e);
        }
        if (text != null) {
            try {
                JSONObject json = new JSONObject(text);
                type = json.optInt("type");
                // callback is used only in the cases below, so it must be non-null when type is 1,
                // 3 or 4.
                switch (type) {
                    case 1:
                        // result 1:true 0:false
                        ret = json.optInt("result");
                        // Only a result of exactly 1 counts as success; a result of 2, or a
                        // missing key (which optInt reads as 0), reports 0.
                        boolean result = ret == 1;
                        Logger.info("start stream " + result);
                        callback.onResult(type, result ? 1: 0);
                        break;
                    case 4:
                        //result 1:true
                        ret = json.optInt("result");
                        boolean unlockResult = ret == 1;
                        Logger.info("开锁响应: " + ret);
                        callback.onResult(type, unlockResult ? 1: 0);
                        break;
                    case 3:
                        // devType 0: old device without encryption, otherwise encrypted
                        int deviceType = json.optInt("devType");
                        // A missing devType also reads as 0, and any other value, such as 2,
                        // reports 1.
                        if (deviceType == 0) {
                            Logger.info("老设备,不加密");
                            callback.onResult(type, 0);
                        } else {
                            Logger.info("新设备,加密");
                            callback.onResult(type, 1);
                        }
                        break;
                }
            } catch (JSONException e) {
                Logger.logThrowable(e);
            }
        }

        // Logs the decoded text whether or not any case matched.
        Logger.info("json srt2 = " + text);
    }

    public interface ResultCallback {
        void onResult(int type, int result);
    }
}
