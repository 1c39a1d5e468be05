// Stand-in for the camera scanner screen (com.google.zxing.client.android.CaptureActivity). No
// camera: it lays out the subclass's views; the decoded text is what a run hands to handleDecode,
// which beeps/vibrates as ScannerConfig says and passes the text to the subclass's onDecode.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;

public abstract class CaptureActivity extends Activity {
    private int beepRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
    }

    protected abstract int getContentViewId();

    protected abstract int getPreviewViewId();

    protected abstract int getViewfinderViewId();

    protected abstract void onDecode(String result);

    protected void setBeepManageRes(int beepRes) {
        this.beepRes = beepRes;
    }

    public void handleDecode(String result) {
        if (ScannerConfig.IS_PLAY_BEEP && beepRes != 0) {
            MediaPlayer beep = MediaPlayer.create(this, beepRes);
            if (beep != null) {
                beep.setOnCompletionListener(MediaPlayer::release);
                beep.start();
            }
        }
        if (ScannerConfig.IS_VIBRATE) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
        onDecode(result);
    }
}
