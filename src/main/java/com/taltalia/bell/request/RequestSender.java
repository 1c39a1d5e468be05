/*
 * Forwards a protocol request for a DeviceModel, with its stream mode and status callback, to the
 * DeviceController for the given context.
 */
package com.taltalia.bell.request;

import android.content.Context;

import com.taltalia.bell.device2.DeviceController;
import com.taltalia.bell.device2.StatusCallback;
import com.taltalia.bell.entity.DeviceModel;

public class RequestSender {

    public void send(Context context, int streamMode, DeviceModel model, StatusCallback callback) {
        DeviceController.getInstance(context).sendProtocolData(streamMode, model, callback);
    }
}
