/*
 * Runs a command session against one device over a GlnkChannel. The static connect builds a
 * client, prepare stores the device and callbacks, enqueue fills a FIFO of CommandTask, and
 * connectDevice opens the channel. SDK callbacks are posted as coded Messages to MessageHandler,
 * which drives retries, failures and the queue. processQueue sends the head task and arms a
 * 10-second reply timer. A reply advances the queue, and an empty queue ends the session through
 * stopAllTasks; sendLargeFrames splits big raw payloads and handleResponse joins replies that come
 * in several frames.
 */
package com.taltalia.bell.device2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.common.AppFlags;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.entity.DeviceModel;
import com.taltalia.bell.share.JsonMessageParser;
import com.taltalia.core.util.DigestUtils;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.RxEmitterUtils;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * 设备客户端
 */
public class DeviceClient extends DataSourceListener2 {
    /**
     * Created lazily in openChannel and set back to null by closeChannel; processQueue treats null
     * as a finished session and stops.
     */
    private GlnkChannel channel = null;
    /**
     * Holds the open-channel subscription and both 10-second timers, so closeChannel disposes all
     * of them with one clear() before a reopen or shutdown.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Disposable timeoutDisposable;//连接超时
    private Disposable ackTimeoutDisposable;//应答超时
    private DeviceModel deviceInfo;
    private MessageHandler handler = new MessageHandler(this);
    /**
     * FIFO of pending commands; the head is peeked, not removed, while it is sent, and is only
     * taken off after a reply.
     */
    private Queue<CommandTask> commandQueue = new LinkedList<>();
    /**
     * Callback of the task now in flight; processQueue replaces it with each head task's callback,
     * so failures reach whichever command was being sent.
     */
    private ResultCallback pendingCallback;
    /**
     * Callback given to prepare, kept apart from pendingCallback so the custom-code query can
     * report its failure to the original caller.
     */
    private ResultCallback rootCallback;
    private int maxRetry = 1;
    /**
     * Starts at 1, so with the default maxRetry of 1 a timeout fails at once; each increase of
     * maxRetry allows exactly one more reopen.
     */
    private int retryCount = 1;
    /**
     * Makes sure maxRetry is raised at most once, whether the trigger is a -10 disconnect or an
     * authorization result of 2.
     */
    private boolean retried = false;//重试标记
    /**
     * Set by stopAllTasks; once true, messages handled later no longer call pendingCallback.
     */
    private boolean stopped = false;//停止标记
    /**
     * Replies equal to this four-byte frame are dropped by the data callbacks and never reach the
     * handler.
     */
    private static final byte[] EMPTY_FRAME = {0x00, 0x00, 0x00, 0x00};
    /**
     * Last value from onPermision; onAuthorized compares it with 4096 to choose error -10005.
     */
    private int permission;
    /**
     * Set from onJsonDataRsp when a type 3 result is 1; chooses the send path in processQueue and
     * drives the gid type switch on authorization failure. Stays false until such a reply arrives.
     */
    private boolean newDevice;
    private boolean encryptPwd;
    private int connectMode;
    private CustomCodeListener customCodeListener;

    /**
     * 逻辑处理中包含大数据报的组包
     */
    private boolean multiPacket;
    /**
     * Payload bytes joined so far for a reply sent in several frames; null when nothing is being
     * assembled.
     */
    private byte[] reassemblyBuf;
    /**
     * Index of the last frame seen by handleResponse; -1 means none, and any frame other than
     * index 0 must follow it by exactly one.
     */
    private int lastSeq = -1;

    /**
     * Sets only the starting limit; the retried flag may raise it by one later, and connectDevice
     * resets retryCount but not maxRetry.
     */
    public void setMaxRetry(int maxRetry){
        this.maxRetry = maxRetry;
    }

    /**
     * 连接设备并发送数据
     *
     * @param data     待发数据
     * @param callback 回调
     */
    public static void connect(DeviceModel deviceInfo, byte[] data, ResultCallback callback) {
        // Uses mode 0, a plain password and the raw command value -987, which processQueue sends
        // with sendManuData instead of sendData.
        connect(deviceInfo, 0, false, data, callback);
    }

    public static void connect(DeviceModel deviceInfo, int cmdType, byte[] data, ResultCallback callback) {
        connect(deviceInfo, 0, false, cmdType, data, callback);
    }

    public static void connect(DeviceModel deviceInfo, int mode, boolean encryptPwd, byte[] data, ResultCallback callback) {
        connect(deviceInfo, mode, encryptPwd, -987, data, callback);
    }

    /**
     * Order matters: prepare may queue the custom-code query first, enqueue puts the caller's data
     * behind it, and the channel opens only once the queue is filled, since authorization triggers
     * processQueue.
     */
    public static void connect(DeviceModel deviceInfo, int mode, boolean encryptPwd, int cmdType, byte[] data, ResultCallback callback) {
        DeviceClient client = new DeviceClient();
        client.prepare(deviceInfo, mode, encryptPwd, callback);
        client.enqueue(cmdType, data, false, callback);
        client.connectDevice();
    }

    /**
     * Both callbacks start as the caller's. With the logging flag on and no stored custom code, a
     * -100 query task is queued ahead of everything else; its reply updates the device, the
     * database and the listener.
     */
    public void prepare(DeviceModel deviceInfo, int mode, boolean encryptPwd, ResultCallback callback) {
        this.deviceInfo = deviceInfo;
        this.connectMode = mode;
        this.encryptPwd = encryptPwd;
        this.pendingCallback = callback;
        this.rootCallback = callback;

        if (AppFlags.isLogEnabled && TextUtils.isEmpty(deviceInfo.getExtraInfo())) {
            Logger.info("开始查询客户定制号");
            this.enqueue(-100, new PacketTypes.HeaderPacket().toBytes(), false, new ResultCallback() {
                @Override
                public void onSuccess(int cmdtype, Object res) {
                    String res2 = new PacketParsers.StringResponse((byte[]) res).getText();
                    if (TextUtils.isEmpty(res2)) {
                        Logger.info("查询到客户定制号为空! 使用默认中性定制号");
                        // An empty reply falls back to the default code, which is also the only
                        // value that lets later tasks pass the check in processQueue.
                        res2 = "G0059";
                    }
                    Logger.info("客户定制号: " + res2);
                    deviceInfo.setExtraInfo(res2);

                    BellDatabase db = new BellDatabase(BellApplication.getInstance());
                    db.updateDescription(deviceInfo.getDevno(), res2);
                    db.close();

                    if (customCodeListener != null) {
                        customCodeListener.onCustomCode(res2);
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    // pendingCallback points at this very callback while the query is in flight,
                    // so the failure goes to the caller's callback instead.
                    rootCallback.onFail(errorCode);
                }
            });
        }
    }

    public void setCustomCodeListener(CustomCodeListener listener) {
        customCodeListener = listener;
    }

    public interface CustomCodeListener {
        void onCustomCode(String customCode);
    }

    /**
     * Resets retryCount for a fresh attempt. With the flag on, a stored code other than the
     * default fails at once with -10003 without opening the channel; an empty code goes ahead so
     * the queued query can fetch it.
     */
    public void connectDevice() {
        retryCount = 1;
        String e = deviceInfo.getExtraInfo();
        if (AppFlags.isLogEnabled && !(TextUtils.isEmpty(e) || e.equals("G0059"))) {
            Logger.info("current : " + e);
            handler.sendEmptyMessage(-10003);
            return;
        }
        openChannel(deviceInfo, connectMode, encryptPwd);
    }

    /**
     * 分配glkn私有协议命令
     *
     * @param data     数据
     * @param callback 回调
     */
    public void enqueue(byte[] data, boolean waitResponse, ResultCallback callback) {
        CommandTask commandTask = new CommandTask(data, waitResponse, callback);
        this.commandQueue.offer(commandTask);
    }

    /**
     * 分配私有透明传输命令
     *
     * @param cmdType  透传上的lanch指针
     * @param data     待发数据
     * @param callback 回调
     */
    public void enqueue(int cmdType, byte[] data, boolean waitResponse, ResultCallback callback) {
        CommandTask commandTask = new CommandTask(cmdType, waitResponse, data, callback);
        this.commandQueue.offer(commandTask);
    }


    /**
     * One queued command: cmd picks the send path in processQueue, the first byte of data decides
     * fragmenting, and waitResponse keeps the task at the head after a reply.
     */
    private class CommandTask {
        private int cmd;
        private byte[] data;
        private ResultCallback callback;
        private boolean waitResponse;

        private CommandTask(byte[] data, boolean waitResponse, ResultCallback callback) {
            this.callback = callback;
            this.data = data;
            // -987 is the raw marker shared with the static connect overload; tasks carrying it or
            // -100 skip sendData.
            this.cmd = -987;
            this.waitResponse = waitResponse;
        }

        private CommandTask(int cmd, boolean waitResponse, byte[] data, ResultCallback callback) {
            this.callback = callback;
            this.data = data;
            this.cmd = cmd;
            this.waitResponse = waitResponse;
        }
    }


    /**
     * glknsdk 异步消息的主线程入口函数，防止内存泄漏
     */
    private static class MessageHandler extends Handler {
        /**
         * Weak reference, so pending messages do not keep the client alive; messages arriving
         * after it is collected are ignored.
         */
        private final WeakReference<DeviceClient> ownerRef;

        /**
         * Uses the no-argument Handler constructor, so the client must be created on a thread with
         * a Looper, and every message is handled on that thread.
         */
        private MessageHandler(DeviceClient owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceClient owner = ownerRef.get();
            if (null == owner) return;
            switch (msg.what) {
                // 0 comes from the connection timer or the authorization retry, 1 from the reply
                // timer. Both close the channel and reopen while retryCount is below maxRetry;
                // e.g. with maxRetry raised to 2, the first failure reopens with retryCount 2 and
                // the next one is reported.
                case 0:
                case 1:
                    Logger.debug("task fail : " + msg.what);
                    owner.closeChannel();
                    if (owner.retryCount < owner.maxRetry) {
                        owner.retryCount++;
                        owner.openChannel(owner.deviceInfo, owner.connectMode, owner.encryptPwd);
                    } else {
                        if (!owner.stopped) {
                            owner.pendingCallback.onFail(msg.what);
                        }
                    }
                    break;
                // 2 means the channel could not start or a frame arrived out of order; both timers
                // are disposed before the final callback so no timeout message follows.
                case 2: //连接或组包失败
                    Logger.debug("task fail");
                    if (null != owner.timeoutDisposable && !owner.timeoutDisposable.isDisposed()) {
                        owner.timeoutDisposable.dispose();
                    }
                    if (null != owner.ackTimeoutDisposable && !owner.ackTimeoutDisposable.isDisposed()) {
                        owner.ackTimeoutDisposable.dispose();
                    }
                    if (!owner.stopped) {
                        owner.pendingCallback.onFail(2);
                    }
                    owner.stopAllTasks();
                    break;
                case -2:
                case -10004:
                    Logger.debug("authorize fail");
                    // When the stored gid type disagrees with newDevice (new with "1", old with
                    // "0"), it is flipped, saved and the channel reopened. After the flip the test
                    // no longer holds for the same newDevice, so a second failure is reported and
                    // the session stopped.
                    if ((owner.newDevice && owner.deviceInfo.getGidType().equals("1"))
                            || (!owner.newDevice && owner.deviceInfo.getGidType().equals("0"))) {
                        Logger.info("device type change : " + (owner.newDevice ? "new " : "old"));

                        owner.deviceInfo.setGidType(owner.newDevice ? "0" : "1");
                        BellDatabase db = new BellDatabase(BellApplication.getInstance().getApplicationContext());
                        db.updateType(owner.deviceInfo.getDid(), owner.newDevice ? 0 : 1);
                        db.close();

                        owner.closeChannel();
                        owner.openChannel(owner.deviceInfo, owner.connectMode, owner.encryptPwd);
                    } else {
                        if (!owner.stopped) {
                            owner.pendingCallback.onFail(msg.what);
                        }
                        owner.stopAllTasks();
                    }
                    break;
                case -10005:
                    Logger.info("authorize fail: permission " + owner.permission);
                    if (!owner.stopped) {
                        owner.pendingCallback.onFail(msg.what);
                    }
                    owner.stopAllTasks();
                    break;
                case -10003: //隔离信任校验失败
                    Logger.error("客户隔离鉴权失败");
                    if (!owner.stopped) {
                        owner.pendingCallback.onFail(msg.what);
                    }
                    owner.stopAllTasks();
                    break;
                // 3 carries a reply in obj and a command value in arg1. The reply timer is
                // cancelled first; a multi-frame command goes to handleResponse, which advances
                // the queue itself, hence the return.
                case 3:
                    Logger.debug("send data success");
                    owner.ackTimeoutDisposable.dispose();
                    if (!owner.stopped) {
                        if (owner.multiPacket) {
                            owner.handleResponse(owner, msg);
                            return;
                        }
                        owner.pendingCallback.onSuccess(msg.arg1, msg.obj);
                    }
                    // Only a task that does not wait for a response is removed here; a waiting
                    // task stays at the head for processQueue.
                    if (!owner.commandQueue.isEmpty() && !owner.commandQueue.element().waitResponse) {
                        owner.commandQueue.poll();
                    }
                    owner.processQueue();
                    break;
            }
        }
    }

    /**
     * 处理分包应答，按序号组包后回调
     */
    private void handleResponse(DeviceClient owner, Message msg) {
        // ConfigResponse yields index, total count and payload. Index 0 starts the buffer; each
        // later index must equal lastSeq plus one, and the last (index + 1 == total) delivers the
        // joined payload. E.g. total 3, frames 0, 1, 2 give one callback with three payloads
        // joined; a jump from 0 to 2 posts message 2 instead.
        byte[] data = (byte[]) msg.obj;
        PacketParsers.ConfigResponse frameParser = new PacketParsers.ConfigResponse(data);
        //大报文
        if (frameParser.getTotalCount() > 1) {
            if (frameParser.getIndex() == 0) {
                owner.reassemblyBuf = frameParser.getPayload();
            } else if (frameParser.getIndex() != (owner.lastSeq + 1) || owner.reassemblyBuf == null) {
                handler.sendEmptyMessage(2);
                owner.lastSeq = -1;
                owner.reassemblyBuf = null;
            } else {
                // Copies only getPayloadLength bytes of the new payload after the bytes already
                // joined.
                byte[] temp = new byte[owner.reassemblyBuf.length + frameParser.getPayloadLength()];
                System.arraycopy(owner.reassemblyBuf, 0, temp, 0, owner.reassemblyBuf.length);
                System.arraycopy(frameParser.getPayload(), 0, temp, owner.reassemblyBuf.length, frameParser.getPayloadLength());
                owner.reassemblyBuf = temp;
                if (frameParser.getIndex() + 1 == frameParser.getTotalCount()) {
                    owner.pendingCallback.onSuccess(msg.arg1, owner.reassemblyBuf);
                    owner.lastSeq = -1;
                    owner.reassemblyBuf = null;
                    if (!owner.commandQueue.isEmpty() && !owner.commandQueue.element().waitResponse) {
                        owner.commandQueue.poll();
                    }
                    owner.processQueue();
                }
            }
            // Recorded after every multi-frame branch, so the next frame is checked against this
            // index.
            owner.lastSeq = frameParser.getIndex();
        } else {
            //单包直接回调
            owner.pendingCallback.onSuccess(msg.arg1, frameParser.getPayload());
            if (!owner.commandQueue.isEmpty() && !owner.commandQueue.element().waitResponse) {
                owner.commandQueue.poll();
            }
            owner.processQueue();
        }
    }

    @Override
    public void onConnecting() {
        super.onConnecting();
        Logger.info("onConnecting");
    }

    @Override
    public void onPermision(int permission) {
        Logger.debug("onPermission : " + permission);
        // Only stored here; the decision on it happens later in onAuthorized.
        this.permission = permission;
    }

    @Override
    public void onAuthorized(int check) {
        super.onAuthorized(check);
        Logger.debug("onAuthorized : " + check);
        // Authorization ended the wait, so the 10-second connection timer must not post message 0.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
        // 1 sends the head task, 2 waits 500 ms before choosing an error or a retry, and any other
        // value fails as -2.
        switch (check) {
            case 1:
                processQueue();
                break;
            case 2:
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Long aLong) {
                                // Runs on an io thread, so the outcome is posted to the handler.
                                // With gid type "1" and no earlier retry, maxRetry is raised so
                                // message 0 can reopen the channel; otherwise -10004 goes through
                                // the gid type check in the handler.
                                if (permission == 4096) {
                                    handler.sendEmptyMessage(-10005);
                                } else {
                                    if (deviceInfo.getGidType().equals("1") && !retried) {
                                        Logger.info("retry...");
                                        retried = true;
                                        maxRetry++;
                                        handler.sendEmptyMessage(0);
                                    } else {
                                        handler.sendEmptyMessage(-10004);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            default:
                handler.sendEmptyMessage(-2);
                break;
        }
    }

    @Override
    public void onConnected(int sid, String sessionIp, int connectionMode) {
        Logger.debug("onConnected " + sid + " " + sessionIp + " " + connectionMode);
    }


    @Override
    public void onModeChanged(int id, String sessionIp, int mode) {
        super.onModeChanged(id, sessionIp, mode);
        Logger.debug("onModeChanged " + id + " " + sessionIp + " " + mode);
    }

    @Override
    public void onDisconnected(int reason) {
        Logger.debug("onDisConnected " + reason);
        switch (reason) {
            // -10 raises maxRetry once without reopening; the reopen happens when a later message
            // 0 or 1 reaches the handler.
            case -10:
                if (!retried) {
                    retried = true;
                    Logger.info("retry...");
                    maxRetry++;
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onIOCtrlByManu(byte[] data) {
        super.onIOCtrlByManu(data);
        if (Arrays.equals(data, EMPTY_FRAME)) {
            Logger.info("useless value");
            return;
        }
        Logger.info("onIOCtrlByManu : " + Arrays.toString(data));
        Message message = Message.obtain();
        message.obj = data;
        // arg1 0 marks a raw reply; onIOCtrl passes its lanch argument in this place instead.
        message.arg1 = 0;
        message.what = 3;
        handler.sendMessage(message);
    }

    @Override
    protected void onPrivateProtocolRsep(byte[] data, int via) {
        super.onPrivateProtocolRsep(data, via);
        if (Arrays.equals(data, EMPTY_FRAME)) {
            Logger.info("useless value");
            return;
        }
        Logger.info("onPrivateProtocolRsep : " + Arrays.toString(data));
        Message message = Message.obtain();
        message.obj = data;
        message.arg1 = 0;
        message.what = 3;
        handler.sendMessage(message);
    }

    @Override
    public void onIOCtrl(int lanch, byte[] res) {
        super.onIOCtrl(lanch, res);
        // Logs before the empty-frame check, unlike the other two data callbacks.
        Logger.info("onIOCtrl :  " + Arrays.toString(res));
        if (Arrays.equals(res, EMPTY_FRAME)) {
            Logger.info("useless value");
            return;
        }
        Message message = Message.obtain();
        message.obj = res;
        message.arg1 = lanch;
        message.what = 3;
        handler.sendMessage(message);
    }

    @Override
    protected void onChaneDevPasswd(int pwdId, int res) {
        super.onChaneDevPasswd(pwdId, res);
        Logger.info("modify password result = " + pwdId + ",reverse = " + res);
        Message message = Message.obtain();
        // obj holds the boxed pwdId rather than bytes, and arg1 477 matches the password-change
        // command value used in processQueue.
        message.obj = pwdId;
        message.arg1 = 477;
        message.what = 3;
        handler.sendMessage(message);
    }

    @Override
    public void onJsonDataRsp(byte[] jsonData) {
        super.onJsonDataRsp(jsonData);
        JsonMessageParser.parseResponse(jsonData, new JsonMessageParser.ResultCallback() {
            @Override
            public void onResult(int type, int result) {
                // Only type 3 is kept: a result of 1 marks a new device, any other value an old
                // one.
                if (type == 3) {
                    newDevice = result == 1;
                }
                Logger.debug("type = " + type + " result = " + result);
            }
        });
    }

    /**
     * 连接等待10s后未成功则释放glkn连接通道
     *
     * @param deviceModel 设备
     * @param connectMode 连接模式
     * @param encryptPwd  密码是否加密
     */
    private void openChannel(DeviceModel deviceModel, int connectMode, boolean encryptPwd) {
        // Runs on an io thread: reuses or creates the channel, prepares the password, sets
        // metadata and starts; a nonzero start code or an exception becomes message 2.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            if (channel == null) {
                channel = new GlnkChannel(DeviceClient.this);
            }
            String devpwd = deviceModel.getDevpwd();
            // Gid type "0" digests the password; any other type sends it cut to 15 characters,
            // e.g. a 20-character password keeps its first 15.
            if (deviceModel.getGidType().equals("0")) {
                devpwd = DigestUtils.digestToken(devpwd);
            } else {
                if (devpwd.length() > 15) {
                    devpwd = devpwd.substring(0, 15);
                }
            }
            Logger.info("connect pwd : ******");
            try {
                // With encryptPwd the prepared password is XOR-encrypted by DigestUtils and sent
                // as the key bytes.
                if (encryptPwd) {
                    byte[] key = DigestUtils.xorEncrypt(devpwd);
                    channel.setMetaData(deviceModel.getDevno().getBytes(), deviceModel.getDevuser().getBytes(), key, connectMode, 3, 0);
                } else {
                    channel.setMetaData(deviceModel.getDevno().getBytes(), deviceModel.getDevuser().getBytes(), devpwd.getBytes(), connectMode, 3, 0);
                }
                Logger.debug("start to connect device");
                channel.setModeChangeable(false);
                int code = channel.start();
                Logger.info("connect device ret:" + code);
                if (code != 0) {
                    RxEmitterUtils.emitError(emitter, code);
                } else {
                    emitter.onComplete();
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logThrowable(e);
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Connection timer: unless onAuthorized disposes it within 10 seconds, message 0 closes
        // the channel and may retry.
        Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timeoutDisposable = d;
                        disposables.add(timeoutDisposable);
                    }

                    @Override
                    public void onNext(Long aLong) {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * 按976字节分片发送透传数据
     */
    private void sendLargeFrames(CommandTask commandTask) {
        byte[] lenBuf = new byte[4];
        // Reads the payload size as a little-endian int at offset 20 of the 24-byte header; the
        // bytes after the header are split into 976-byte pieces. E.g. size 2000 gives count 3: two
        // 1000-byte frames with indexes 0 and 1, then a 72-byte frame carrying the last 48 bytes
        // with index 2; size 1952 gives exactly two frames.
        System.arraycopy(commandTask.data, 20, lenBuf, 0, 4);
        ByteBuffer byteBuffer = ByteBuffer.wrap(lenBuf);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int totalSize = byteBuffer.getInt();
        // Sizes up to 976 go out as one unchanged frame.
        if (totalSize > 976) {
            int complete = (totalSize / 976);
            int count = (totalSize % 976) == 0 ? complete : (complete + 1);
            int seq;
            for (seq = 0; seq < complete; seq++) {
                byteBuffer = ByteBuffer.allocate(1000);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // Each header copies bytes 0-3 and 8-11 from the original, then writes the frame
                // length at 4, count at 12, index at 16 and payload length at 20.
                byteBuffer = byteBuffer
                        .put(Arrays.copyOfRange(commandTask.data, 0, 4))
                        .putInt(1000)
                        .put(Arrays.copyOfRange(commandTask.data, 8, 12))
                        .putInt(count)
                        .putInt(seq)
                        .putInt(976)
                        .put(Arrays.copyOfRange(commandTask.data, 24 + (seq * 976), 24 + (seq * 976) + 976));
                channel.sendManuData(byteBuffer.array());
            }
            if (count > seq) {
                byteBuffer = ByteBuffer.allocate(24 + (totalSize - (seq * 976)));
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer = byteBuffer
                        .put(Arrays.copyOfRange(commandTask.data, 0, 4))
                        .putInt(24 + (totalSize - (seq * 976)))
                        .put(Arrays.copyOfRange(commandTask.data, 8, 12))
                        .putInt(count)
                        .putInt(count - 1)
                        .putInt(totalSize - (seq * 976))
                        .put(Arrays.copyOfRange(commandTask.data, 24 + (seq * 976), 24 + (seq * 976) + (totalSize - (seq * 976))));
                channel.sendManuData(byteBuffer.array());
            }
        } else {
            channel.sendManuData(commandTask.data);
        }
    }

    /**
     * 处理指定命令，本质是在处理commandQueue中的内容
     */
    private void processQueue() {
        // An empty queue or a closed channel ends the session, so finishing the last task also
        // closes the channel.
        if (commandQueue.isEmpty() || null == channel) {
            stopAllTasks();
            return;
        }
        CommandTask commandTask = commandQueue.element();
        pendingCallback = commandTask.callback;

        // With the flag on, every task except the -100 query needs extraInfo equal to the default
        // code; otherwise -10003 stops the session before anything is sent.
        if (AppFlags.isLogEnabled && commandTask.cmd != -100 && (null == deviceInfo.getExtraInfo() || !deviceInfo.getExtraInfo().equals("G0059"))) {
            handler.sendEmptyMessage(-10003);
            return;
        }
        //监测是否使用了协议透传，已分包
        Logger.debug("send data start" + Arrays.toString(commandTask.data));
        // Decided per task from its first byte, so data must be non-empty; case 3 reads it to
        // route replies to handleResponse.
        multiPacket = commandTask.data[0] == 0x02;
        //对下同时兼容旧版非透传分包和新版私有协议透传
        if (newDevice) {
            if (commandTask.cmd != -987 && commandTask.cmd != -100) {
                if (commandTask.cmd == 477) {
                    Logger.info("modify login password");
                    // Command 477 hashes both old and new passwords before changing the login
                    // password; the packet's name field carries the old one.
                    PacketTypes.CredentialPacket packet = new PacketTypes.CredentialPacket(commandTask.data);
                    String devpwd = DigestUtils.digestToken(packet.getDeviceName());
                    String newpwd = DigestUtils.digestToken(packet.getPassword());
                    Logger.info(deviceInfo.getDevuser() + " " + Arrays.toString(packet.reserved));
                    channel.changeLoginPasswd(deviceInfo.getDevuser(), devpwd, newpwd, packet.reserved);
                } else {
                    channel.sendData(commandTask.cmd, commandTask.data);
                }
            } else {
                if (multiPacket) {
                    sendLargeFrames(commandTask);
                } else {
                    channel.sendManuData(commandTask.data);
                }
            }
        } else {
            if (commandTask.cmd != -987 && commandTask.cmd != -100) {
                if (commandTask.cmd == 477) {
                    PacketTypes.CredentialPacket packet = new PacketTypes.CredentialPacket(commandTask.data);
                    channel.sendData(commandTask.cmd, packet.toFixedLayout());
                } else {
                    channel.sendData(commandTask.cmd, commandTask.data);
                }
            } else {
                channel.sendManuData(commandTask.data);
            }
        }

        //10s内未收到发送应答则主动关闭链接
        Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ackTimeoutDisposable = d;
                        disposables.add(ackTimeoutDisposable);
                    }

                    @Override
                    public void onNext(Long aLong) {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * 停止GLINK多路交互
     */
    public synchronized void stopAllTasks() {
        Logger.info("stopAllTask");
        // Clearing the queue first means no later processQueue sends anything; stopped then
        // silences further callbacks.
        commandQueue.clear();
        closeChannel();
        stopped = true;
    }


    private synchronized void closeChannel() {
        // Disposing first cancels both timers so they cannot post 0 or 1 for a channel that is
        // gone; the channel is then stopped, released and dropped, so openChannel builds a new
        // one.
        disposables.clear();
        if (null != channel) {
            Logger.debug("close connected");
            channel.stop();
            channel.release();
            channel = null;
        }
    }

}
