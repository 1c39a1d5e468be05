/*
 * Robolectric test of playing a recording from the device's card. The activity is started with a
 * RecordInfo and a RecordFileInfo as extras. The test checks the connect and file requests in
 * GlnkChannel.SENT, then feeds the file response and the end of file through the activity's
 * callbacks.
 */
package com.taltalia.bell.live;

import static com.taltalia.bell.live.LiveViewTest.idle;
import static com.taltalia.bell.TestState.lastSent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.PlayVideoRemoteActivity;
import com.taltalia.bell.entity.RecordFileInfo;
import com.taltalia.bell.entity.RecordInfo;

import glnk.client.GlnkChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J12: playback of a recording on the device's card. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackTest {

    @Test
    public void remotePlaybackRequestsTheFileAndShowsItsLength() {
        // SENT is cleared so lastSent sees only this activity's calls.
        GlnkChannel.SENT.clear();
        RecordFileInfo file = new RecordFileInfo();
        file.setFileName("20261216_0300.mp4");
        file.setIntervalTimeRecord(100);
        file.setIntervalTimeFile(110);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoRemoteActivity.class)
                .putExtra("recordInfo", new RecordInfo("GIDPLAY1", "Front door", "admin", "pw123456"))
                .putExtra("fileInfo", file);
        ActivityController<PlayVideoRemoteActivity> controller =
                Robolectric.buildActivity(PlayVideoRemoteActivity.class, intent).setup();
        PlayVideoRemoteActivity activity = controller.get();
        idle(500);
        GlnkChannel.Sent start = lastSent("start");
        assertEquals("GIDPLAY1", start.gid);
        // The start call carries the record's user and password followed by 0. The file request
        // names the file given in the extras.
        assertArrayEquals(new Object[]{"admin", "pw123456", 0}, start.args);
        assertEquals("20261216_0300.mp4", lastSent("remoteFileRequest").args[0]);
        assertEquals("Front door", ((TextView) activity.findViewById(R.id.tv_video_play)).getText().toString());

        // The response has to show as a ten-second length in the total-time label and give the
        // seek bar a maximum of 10000. It gets 100 ms of looper time to do so.
        activity.onRemoteFileResp(1, 0, 110);
        idle(100);
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.remote_play_total_time)).getText().toString());
        assertEquals(10000, ((SeekBar) activity.findViewById(R.id.remote_seekBar)).getMax());

        // End of file alone must finish the activity. The controller then destroys it.
        activity.onRemoteFileEOF();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
