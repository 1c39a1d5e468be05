// Stand-in for the camera scanner screen (com.google.zxing.client.android.CaptureActivity). No
// camera: it lays out the subclass's views, and the camera pictures are what a run hands to
// decodeFrame (decoded with zxing core) or the decoded text what it hands to handleDecode; either
// beeps/vibrates as ScannerConfig says and passes the text to the subclass's onDecode.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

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

    /** Decodes one camera picture; a found code goes on to handleDecode. Returns its text or null. */
    public String decodeFrame(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            handleDecode(text);
            return text;
        } catch (NotFoundException e) {
            return null;
        }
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
