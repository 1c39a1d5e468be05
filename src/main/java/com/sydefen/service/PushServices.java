/*
 * Keeps one MqttAlarmClient per server "host:port". The platform server and the saved "url_list"
 * are added on start; more are added or removed by the ACTION_ADD and ACTION_DEL broadcasts. A
 * wakeup alarm restarts the service every 120 s with ACTION_KEEPALIVE, which has each client send
 * its keep-alive on the shared executor. add, remove and destroy change clients under this
 * object's lock, and each client hands arriving messages to the shared listener.
 */
package com.sydefen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;

import com.sydefen.PushLog;
import com.sydefen.net.NetLog;
import com.sydefen.utils.ExecutorHolder;
import com.sydefen.utils.PreferencesUtils;
import com.sydefen.utils.Rc4Cipher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The MQTT push service: one MqttAlarmClient per push server (the platform's server and those
 * added by LTPushSevices.AddNewConnection), keep-alive by alarm, and every arrived message sent on
 * as the broadcast ACTION_PUSH with the raw data in extra "Ori_Data".
 */
public class PushServices extends Service {
    private static final String TAG = "PushServices";
    public static final String ACTION_PUSH = "com.sydefen.service.GPushServices";
    public static final String ACTION_STATUS = "com.sydefen.service.PushStatus";
    private static final String ACTION_START = "GoLk_START";
    private static final String ACTION_KEEPALIVE = "GoLk_KEEPALIVE";
    private static final String ACTION_ADD = "pushservice.brocast.addnewpush";
    private static final String ACTION_DEL = "pushservice.brocast.delpush";
    /**
     * Two minutes, the interval of the wakeup keep-alive alarm.
     */
    private static final long KEEP_ALIVE_MS = 120 * 1000L;

    // status broadcasts (extra LOG_STATUS) are sent only while a listener is set
    private static ServiceMarker statusListener;
    /**
     * Guarded by synchronized (this) in addClient, removeClient and onDestroy.
     */
    private final List<MqttAlarmClient> clients = new ArrayList<>();

    private final BroadcastReceiver serverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter has only the add and delete actions, so anything that is not an add is a
            // delete.
            if (ACTION_ADD.equals(intent.getAction())) {
                addClient(intent.getStringExtra("addpushkey"));
            } else {
                removeClient(intent.getStringExtra("delpushkey"));
            }
        }
    };

    private final PushListener listener = new PushListener() {
        @Override
        public boolean isOnline() {
            // The same null-or-connected test as in HeartbeatFixerUtils: no active network counts
            // as offline.
            NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        @Override
        public void onMessage(String message) {
            NetLog.logInfo(PushServices.this, TAG, "push message arrived");
            // Sends the raw message text on unchanged; parseOriData splits it later.
            sendBroadcast(new Intent(ACTION_PUSH).putExtra(AlarmMessage.ALARM_ORI_KEY, message));
        }
    };

    public static void setStatusListener(ServiceMarker marker) {
        statusListener = marker;
    }

    public static void actionStart(Context context) {
        // The ACTION_START action makes onStartCommand start all clients; a repeated start adds no
        // second client for the same server.
        context.startService(new Intent(context, PushServices.class).setAction(ACTION_START));
    }

    public static void actionStop(Context context) {
        context.stopService(new Intent(context, PushServices.class));
    }

    /**
     * Decrypted alarm text "companyId|gid|channel|typeCode|alarmTime", the fields of the FCM
     * message_content; null when it has fewer fields.
     */
    public static AlarmMessage parseOriData(String data) {
        // split drops trailing empty fields, so "a|b|c|d|" gives 4 fields and null, while
        // "a|b|c|d|e" fills all five fields.
        String[] fields = data.split("\\|");
        if (fields.length < 5) return null;
        AlarmMessage message = new AlarmMessage();
        // The full text is kept as well, so fields beyond the fifth are kept there but not parsed.
        message.setOrgAlarmInfo(data);
        message.setCompanyID(fields[0]);
        message.setGid(fields[1]);
        message.setChannelId(fields[2]);
        message.setTypeCode(fields[3]);
        message.setAlarmTime(fields[4]);
        return message;
    }

    public void sendLog(String msg) {
        // The listener is only tested for null; it is never called.
        if (statusListener != null) {
            sendBroadcast(new Intent(ACTION_STATUS).putExtra("LOG_STATUS", msg));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_ADD);
        filter.addAction(ACTION_DEL);
        registerReceiver(serverReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a null intent is the system's restart of this sticky service
        if (intent == null || ACTION_START.equals(intent.getAction())) {
            // Started by actionStart or by a restart, both of which (re)build the clients and
            // re-arm the alarm.
            startClients();
        } else if (ACTION_KEEPALIVE.equals(intent.getAction())) {
            for (final MqttAlarmClient client : clients) {
                // Each keep-alive runs on the executor, so no network work is done on the main
                // thread.
                ExecutorHolder.getExecutor().execute(client::sendKeepAlive);
            }
        }
        return START_STICKY;
    }

    private void startClients() {
        addClient(PushLog.getServerAddress());
        for (String url : PreferencesUtils.getStringSet(this, "url_list", new HashSet<String>())) {
            // Saved entries are Rc4Cipher-encrypted when PreferencesUtils.encrypted is set.
            addClient(PreferencesUtils.encrypted ? Rc4Cipher.decrypt(url, Rc4Cipher.secretKey) : url);
        }
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + KEEP_ALIVE_MS, KEEP_ALIVE_MS, keepAliveIntent());
    }

    private PendingIntent keepAliveIntent() {
        return PendingIntent.getService(this, 0, new Intent(this, PushServices.class).setAction(ACTION_KEEPALIVE),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** hostPort: "ip:port" */
    private synchronized void addClient(String hostPort) {
        // lastIndexOf splits at the last colon, so "srv:1883" gives host "srv" and port 1883. A
        // value without a colon makes substring throw, and a non-numeric port makes parseInt
        // throw.
        int i = hostPort.lastIndexOf(':');
        String host = hostPort.substring(0, i);
        int port = Integer.parseInt(hostPort.substring(i + 1));
        for (MqttAlarmClient client : clients) {
            // A server already present is skipped, so the same server cannot end up with two
            // clients.
            if (client.matches(host, port)) return;
        }
        // the token "app_name/phone_imei" saved by LTPushSevices.PushInit
        String productKey = PreferencesUtils.getString(this, "app_name", null);
        String deviceName = PreferencesUtils.getString(this, "phone_imei", null);
        if (productKey == null || deviceName == null) {
            PushLog.logError(TAG, "no push token, PushInit first");
            return;
        }
        NetLog.logInfo(this, TAG, "add push server " + hostPort);
        clients.add(new MqttAlarmClient(host, port, productKey, deviceName, this, listener));
    }

    private synchronized void removeClient(String hostPort) {
        int i = hostPort.lastIndexOf(':');
        for (MqttAlarmClient client : clients) {
            if (client.matches(hostPort.substring(0, i), Integer.parseInt(hostPort.substring(i + 1)))) {
                NetLog.logInfo(this, TAG, "delete push server " + hostPort);
                // stop runs on the executor because the client closes its connection there, off
                // the main thread.
                ExecutorHolder.getExecutor().execute(client::stop);
                // Removing inside the for-each is followed at once by return, so the iterator is
                // not used again after the change.
                clients.remove(client);
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(serverReceiver);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(keepAliveIntent());
        synchronized (this) {
            for (MqttAlarmClient client : clients) {
                // Stops are queued before the list is cleared, so each client still gets its stop
                // call.
                ExecutorHolder.getExecutor().execute(client::stop);
            }
            clients.clear();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
