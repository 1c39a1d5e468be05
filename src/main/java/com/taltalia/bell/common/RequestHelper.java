/*
 * Sends a JSON request to a device and reports the reply through ViewCallback. The request object
 * is serialised, wrapped in a RequestPacket with an incrementing sequence number and sent with
 * DeviceClient.connect, and the reply bytes are parsed into clazz. createCallback and
 * handleResponse reduce a CommonJsonResponse to one int for ResultCallback: the body's error code,
 * 0 on success, or -3 when the request failed.
 */
package com.taltalia.bell.common;

import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.device2.DeviceClient;
import com.taltalia.bell.device2.PacketTypes.RequestPacket;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.gson.JsonHelper;
import com.taltalia.bell.entity.gson.response.CommonJsonResponse;
import com.taltalia.core.util.Logger;

public class RequestHelper {
    /**
     * Shared by all requests; the first request is sent with sequence 1.
     */
    private static int requestSeq = 0;

    public static <T> void sendRequest(DeviceBean deviceBean, Object request, Class<T> clazz, ViewCallback callback){
        String jsonStr = JsonHelper.getInstance().toJsonString(request);
        Logger.info("request body:\n" + jsonStr);
        requestSeq++;

        RequestPacket packet = new RequestPacket(jsonStr.getBytes(), false, requestSeq);
        DeviceClient.connect(deviceBean.toDeviceModel(), packet.toBytes(), new com.taltalia.bell.device2.ResultCallback() {
            @Override
            public void onSuccess(int type, Object data) {
                byte[] bytes = (byte[]) data;
                Logger.info("received data success:" +new String(bytes));
                // The reply bytes are decoded as text and parsed into an instance of clazz before
                // they reach the callback.
                Object result = JsonHelper.getInstance().readJsonData(clazz, new String(bytes));
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int error) {
                Logger.info("send request failed : "+error);
                callback.onFailure(Integer.valueOf(error));
            }
        });
    }

    public static ProgressDialogCallback createCallback(ResultCallback callback) {
        return new ProgressDialogCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                handleResponse(o, callback);
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                // Every failure is reported as -3, whatever the underlying error was.
                callback.onResult(-3);
            }
        };
    }

    public static void handleResponse(Object o, ResultCallback callback) {
        CommonJsonResponse response = (CommonJsonResponse) o;
        // A non-zero body error is forwarded as-is, e.g. 5 gives onResult(5).
        if (response.getBody().getError() != 0) {
            callback.onResult(response.getBody().getError());
            return;
        }
        callback.onResult(0);
    }

}
