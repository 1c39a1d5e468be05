/*
 * Reports changes to the music stream volume to a single listener. The constructor gets the
 * AudioManager from the application context. register() hooks a broadcast receiver on the given
 * context for the volume-change action. On each music-stream event, that receiver reads the
 * current level and hands it to the listener. unregister() undoes register() and also clears the
 * listener, so the listener has to be set again before the next register().
 */
package com.taltalia.bell.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

public class VolumeObserver {
    private AudioManager audioManager;
    private Context context;
    private VolumeReceiver receiver;
    private boolean registered = false;
    private VolumeListener listener;

    public interface VolumeListener {
        void onVolumeChanged(int volume);
    }

    public VolumeObserver(Context context) {
        this.context = context;
        this.audioManager = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns -1 when there is no audio service. The receiver drops negative values, so the
     * listener never sees it.
     */
    public int getCurrentVolume() {
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;
    }

    public int getMaxVolume() {
        return audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 15;
    }

    public VolumeListener getListener() {
        return listener;
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    public void register() {
        receiver = new VolumeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        try {
            context.registerReceiver(receiver, filter);
            // Set only when registration succeeds, so unregister() does nothing after a failed
            // register().
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
                listener = null;
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the observer only weakly, so the registered receiver does not keep it alive. Once the
     * observer is collected, events are ignored.
     */
    private static class VolumeReceiver extends BroadcastReceiver {

        private WeakReference<VolumeObserver> observerRef;

        public VolumeReceiver(VolumeObserver observer) {
            observerRef = new WeakReference<>(observer);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())){
                // Events for other streams, and broadcasts with no stream extra (which give -1),
                // do not match STREAM_MUSIC and are skipped.
                int type = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (type == AudioManager.STREAM_MUSIC) {
                    VolumeObserver observer = observerRef.get();
                    if (observer != null) {
                        VolumeListener listener = observer.getListener();
                        if (listener != null) {
                            int currentVolume = observer.getCurrentVolume();
                            if (currentVolume >= 0) {
                                listener.onVolumeChanged(currentVolume);
                            }
                        }
                    }
                }
            }
        }
    }
}
