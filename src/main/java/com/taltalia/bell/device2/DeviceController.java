/*
 * A process-wide controller that builds device request packets, sends them, and turns the replies
 * into status codes or data for the caller. Requests are built with PacketTypes and sent through
 * DeviceClient, except unlock, which writes straight to the data source's glnk channel. Replies
 * are decoded with PacketParsers and delivered through a StatusCallback, a ResultCallback or a
 * ViewCallback. Unlock is guarded by an 8-second timeout that reports status 4 unless
 * setResponded(true) is called first, and fetchVersionInfo runs through RxJava, with its
 * subscriptions held until clearDisposables.
 */
package com.taltalia.bell.device2;

import android.content.Context;
import android.text.format.DateFormat;

import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.bell.entity.DeviceModel;
import com.taltalia.bell.packet.PacketFactory;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.RxEmitterUtils;
import com.taltalia.core.util.TimeUtils;

import glnk.media.GlnkDataSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Date;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceController {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile DeviceController instance;
    /**
     * Replaced on every getInstance call, so syncTime reads the 12/24-hour setting from whichever
     * context was passed last.
     */
    private Context context;

    /**
     * Return value of the most recent unlock send, as logged by unlock.
     */
    private int lastResult = -1;
    /**
     * Cleared by unlock just before sending and set from outside through setResponded; the timeout
     * task reads it to decide whether to report status 4.
     */
    private boolean responded = false;

    /**
     * Timer of the latest unlock attempt; unlock cancels it before each new attempt so an earlier
     * timeout cannot report against the new one.
     */
    private Timer timeoutTimer = null;
    //Disposable列表
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Setting this to true before the 8-second timeout fires stops that timeout from reporting
     * status 4.
     */
    public void setResponded(boolean responded) {
        this.responded = responded;
    }

    /**
     * The context argument overwrites the stored one on every call, even when the instance already
     * exists.
     */
    public static DeviceController getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceController.class) {
                if (instance == null) {
                    instance = new DeviceController();
                }
            }
        }
        instance.context = context;
        return instance;
    }

    /**
     * The task runs once after 8000 ms, reports status 4 if no response was flagged by then, and
     * then cancels the timer that was passed in, ending its thread.
     */
    private void scheduleTimeout(Timer timeoutTimer, final StatusCallback callback) {
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!responded) {
                    callback.notifyStatus(4);
                }
                timeoutTimer.cancel();
            }
        }, 8000);
    }

    /**
     * When the data source has no glnk channel, the old timer is still cancelled, but nothing is
     * sent and no timeout is started, so the callback is never called.
     */
    public void unlock(GlnkDataSource dataSource, String password, int channel, boolean isGlnk, final StatusCallback callback) {
        byte[] passwordByte = new byte[32];
        byte[] passwordData = password.getBytes();
        // The password is cut or zero-padded to 32 bytes: a 40-byte password keeps its first 32
        // bytes, and a 5-byte one is followed by 27 zero bytes.
        System.arraycopy(passwordData, 0, passwordByte, 0, passwordData.length > passwordByte.length ? passwordByte.length : passwordData.length);
        PacketTypes.UnlockPacket packet = new PacketTypes.UnlockPacket();
        packet.sequence = 0;
        packet.mode = 0x0001;
        packet.reserved = 0;
        packet.channel = (byte)channel;
        packet.password = passwordByte;
        packet.extra = new byte[2];
        byte[] bytes = packet.toBytes();

        // Reset before sending so that a response flagged for an earlier attempt cannot suppress
        // this attempt's timeout.
        responded = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        if (dataSource.getGlnkChannel() != null ){
            timeoutTimer = new Timer();
            if (isGlnk) {
                // The glnk path passes the password string and an empty 2-byte extra directly, so
                // the packed bytes built above are used only by the sendData branch.
                lastResult = dataSource.getGlnkChannel().optLockReq(0, password, channel, 1, new byte[2]);
            }else {
                lastResult = dataSource.getGlnkChannel().sendData(0x1a9, bytes);
            }
            Logger.info("unlock result : " + lastResult);
            scheduleTimeout(timeoutTimer, callback);
        }
    }

    /**
     * The name and password are each cut or zero-padded to 32 bytes and sent as a 66-byte
     * CredentialPacket. A result of 1 goes to notifyData and any other result goes to
     * notifyStatus. A connection failure always reports status 0 instead of the error code.
     */
    public void sendCredentials(final DeviceModel device, String deviceName, String password, final StatusCallback callback) {
        byte[] nameBytes = new byte[32];
        byte[] deviceNameData = deviceName.getBytes();
        System.arraycopy(deviceNameData, 0, nameBytes, 0, deviceNameData.length > nameBytes.length ? nameBytes.length : deviceNameData.length);
        byte[] pwdBytes = new byte[32];
        byte[] passwordData = password.getBytes();
        System.arraycopy(passwordData, 0, pwdBytes, 0, passwordData.length > pwdBytes.length ? pwdBytes.length : passwordData.length);
        PacketTypes.CredentialPacket packet = new PacketTypes.CredentialPacket();
        packet.password = pwdBytes;
        packet.deviceName = nameBytes;
        packet.reserved = new byte[2];

        DeviceClient.connect(
                device, 0x01dd, packet.toBytes(),
                new ResultCallback() {

                    @Override
                    public void onFail(int errorCode) {
                        callback.notifyStatus(0);
                    }

                    @Override
                    public void onSuccess(int code, Object object) {
                        // For gid type "0" the reply object is an Integer status; for any other
                        // type it is raw bytes holding a CredentialResponse.
                        if (device.getGidType().equals("0")) {
                            int status = (Integer) object;
                            if (status == 1) {
                                callback.notifyData(null);
                            } else {
                                callback.notifyStatus(status);
                            }
                        } else {
                            byte[] data = (byte[]) object;
                            // Reads two little-endian shorts, result and then value; a reply
                            // shorter than 4 bytes throws inside this callback.
                            PacketParsers.CredentialResponse dataResponse = new PacketParsers.CredentialResponse(data);
                            if (dataResponse.result == 1) {
                                callback.notifyData(dataResponse);
                            } else {
                                callback.notifyStatus(dataResponse.result);
                            }
                        }
                    }
                });
    }

    public void syncTime(final DeviceModel device, final StatusCallback callback) {
        PacketTypes.TimePacket packet = new PacketTypes.TimePacket();
        // hourFormat is 0 for a 24-hour clock and 1 for a 12-hour clock.
        if (DateFormat.is24HourFormat(context)) {
            packet.hourFormat = 0;
        } else {
            packet.hourFormat = 1;
        }

        packet.locale = TimeUtils.getTimeZoneOffsetSeconds();
        TimeZone tz = TimeZone.getDefault();
        // dstOffset stays at its default of 0 unless daylight time is in effect now.
        if (tz.inDaylightTime(new Date(System.currentTimeMillis()))) {
            // getDSTSavings is in milliseconds, so 3600000 becomes 3600 seconds.
            packet.dstOffset = tz.getDSTSavings() / 1000;
        }

        // The time is split into whole seconds and leftover milliseconds: 5123 ms gives
        // unixSeconds 5 and milliseconds 123. Integer.parseInt throws NumberFormatException
        // instead of wrapping if the second count exceeds Integer.MAX_VALUE.
        packet.unixSeconds = Integer.parseInt("" + System.currentTimeMillis() / 1000);
        packet.milliseconds = Integer.parseInt("" + System.currentTimeMillis() % 1000);

        DeviceClient.connect(device, 0x03ef, packet.toBytes(), new ResultCallback() {
            @Override
            public void onFail(int errorCode) {
                callback.notifyStatus(errorCode);
            }

            @Override
            public void onSuccess(int code, Object object) {
                callback.notifyData(null);
            }
        });
    }

    /**
     * If PacketFactory throws IOException, the error is logged and the method returns without
     * calling the callback. This uses the DeviceClient.connect overload that takes no command
     * code.
     */
    public void sendProtocolData(int streamMode, final DeviceModel device, final StatusCallback callback) {
        byte[] protocolSendData;
        try {
            protocolSendData = PacketFactory.buildDevicePacket(streamMode);
        } catch (IOException e) {
            Logger.logThrowable(e);
            return;
        }
        Logger.info("ProtocolSendData" + Arrays.toString(protocolSendData));
        DeviceClient.connect(device, protocolSendData, new ResultCallback() {
            @Override
            public void onFail(int errorCode) {
                callback.notifyStatus(errorCode);
            }

            @Override
            public void onSuccess(int code, Object object) {
                callback.notifyData(null);
            }
        });
    }

    /**
     * A single DeviceClient, allowed 3 retries, carries the whole exchange. prepare registers the
     * connection callback, then the upgrade request (kind 1) and the state query (kind 2) are
     * queued in that order, and connectDevice starts the exchange. Success codes passed to the
     * caller are 10, 13, 17 and 18; failures pass the device error code or -11 to -16, or -100 for
     * an unknown result.
     */
    public void upgradeFirmware(DeviceModel device, ResultCallback callback) {
        DeviceClient client = new DeviceClient();
        client.setMaxRetry(3);

        client.prepare(device, 0, false, new ResultCallback() {
            @Override
            public void onFail(int errorCode) {
                // A connection failure forwards the error code and then drops every queued
                // request.
                callback.onFail(errorCode);
                client.stopAllTasks();
                Logger.debug("connect fail " + errorCode);
            }

            @Override
            public void onSuccess(int code, Object object) {
                Logger.debug("connect success");
            }
        });

        PacketTypes.VersionRequestPacket upgradeRequest = new PacketTypes.VersionRequestPacket();
        upgradeRequest.kind = 1;
        client.enqueue(upgradeRequest.toBytes(), false, new ResultCallback() {
            @Override
            public void onFail(int errorCode) {
                callback.onFail(errorCode);
                Logger.debug("send upgrade data fail");
            }

            @Override
            public void onSuccess(int code, Object object) {
                PacketParsers.UpgradeResponse response = new PacketParsers.UpgradeResponse((byte[]) object);
                Logger.debug("send upgrade data res : " + response.result);
                // Only result 0 continues the exchange, reporting code 10 with the raw reply;
                // results 1 and 2 map to -11 and -12, anything else maps to -100, and each of
                // these stops the client.
                switch (response.result) {
                case 0:
                    callback.onSuccess(10, object);
                    break;
                case 1:
                    client.stopAllTasks();
                    callback.onFail(-11);
                    break;
                case 2:
                    client.stopAllTasks();
                    callback.onFail(-12);
                    break;
                default:
                    client.stopAllTasks();
                    callback.onFail(-100);
                    break;
                }
            }
        });

        PacketTypes.VersionRequestPacket queryRequest = new PacketTypes.VersionRequestPacket();
        queryRequest.kind = 2;
        client.enqueue(queryRequest.toBytes(), true, new ResultCallback() {
            @Override
            public void onFail(int errorCode) {
                Logger.debug("send query data fail : " + errorCode);
                callback.onFail(errorCode);
            }

            @Override
            public void onSuccess(int code, Object object) {
                PacketParsers.UpgradeResponse response = new PacketParsers.UpgradeResponse((byte[]) object);
                Logger.info("query device upgrade : " + response.toString());
                // Any non-zero result stops the client before the mapping below, including results
                // 4 and 5, which still report success.
                if (response.result != 0) {
                    client.stopAllTasks();
                }
                switch (response.result){
                    case 0:
                        // Passes the byte at reply offset 5, the first byte after the five header
                        // bytes.
                        callback.onSuccess(13, response.data[0]);
                        break;
                    case 1:
                        callback.onFail(-14);
                        break;
                    case 2:
                        callback.onFail(-15);
                        break;
                    case 3:
                        callback.onFail(-16);
                        break;
                    case 4:
                        callback.onSuccess(17, null);
                        break;
                    case 5:
                        // Decodes reply bytes 5 to 13 with the default charset; zero bytes used to
                        // pad a short reply stay inside the string.
                        String version = new String(response.data);
                        Logger.info("device state: normal , version :" + version);
                        callback.onSuccess(18,version);
                        break;
                    default:
                        callback.onFail(-100);
                        break;
                }
            }
        });

        // Called last so that the connection callback and both queued requests are in place before
        // the client starts.
        client.connectDevice();
    }

    /**
     * Shows progress, then sends command 0x01d5 with four zero bytes. A send failure emits an
     * error, which leads to hideProgress, and a reply is parsed as VersionInfo and emitted to
     * callback.onSuccess.
     */
    public void fetchVersionInfo(final DeviceModel device, final ViewCallback callback) {
        callback.showProgress();
        Observable<Object> observable = Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(@NonNull final ObservableEmitter<Object> emitter) {
                byte[] data = new byte[4];
                DeviceClient.connect(device, 0x01d5, data, new ResultCallback() {

                    @Override
                    public void onFail(int errorCode) {
                        RxEmitterUtils.emitError(emitter, "");
                        Logger.info("失败");
                    }

                    @Override
                    public void onSuccess(int code, Object object) {
                        byte[] data = (byte[]) object;
                        PacketParsers.VersionInfo versionInfo = null;
                        try {
                            versionInfo = new PacketParsers.VersionInfo(data);
                        } catch (Exception e) {
                            Logger.logThrowable(e);
                        }
                        Logger.info("成功 : " + ((null == versionInfo) ? null : versionInfo.toString()));
                        // If parsing failed, versionInfo is null, and the RxJava 2 emitter turns a
                        // null onNext into an error, so the observer's onError runs instead of
                        // onNext.
                        emitter.onNext(versionInfo);
                    }
                });
            }
        });

        // Both the subscription, which starts the DeviceClient call, and the delivery of results
        // run on the Android main thread.
        observable.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Each subscription is held here so that clearDisposables can cancel a
                        // request that is still pending.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Object it) {
                        callback.onSuccess(it);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.hideProgress();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * clear disposes every held subscription but leaves the container usable for later requests,
     * unlike dispose.
     */
    public void clearDisposables() {
        disposables.clear();
    }
}
