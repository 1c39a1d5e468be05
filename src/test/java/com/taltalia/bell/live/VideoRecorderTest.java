/*
 * Robolectric test that runs VideoRecorder directly, at 64x48, with the test frames from
 * LiveViewTest.frame. It covers two recordings, both stopped right after their frames.
 */
package com.taltalia.bell.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltalia.qvltrecord.VideoRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** VideoRecorder drops a recording under one second (-2), and one that never got a key frame. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {

    @Test
    public void tooShortRecordingsAreDropped() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.mp4");
        VideoRecorder recorder = new VideoRecorder();
        assertTrue(recorder.start(file.getAbsolutePath(), file.getName()));
        // A key frame and a non-key frame are both accepted. Even so, stopping well within one
        // second returns -2, leaves recording off and removes the file.
        assertTrue(recorder.writeVideo(LiveViewTest.frame(true), 64, 48, true));
        assertTrue(recorder.writeVideo(LiveViewTest.frame(false), 64, 48, false));
        assertEquals(-2, recorder.stopRecording());
        assertFalse(recorder.isRecording());
        assertFalse(file.exists());

        // The same recorder starts again. With only a non-key frame written, stopping also returns
        // -2 and no file exists.
        assertTrue(recorder.start(file.getAbsolutePath(), file.getName()));
        assertTrue(recorder.writeVideo(LiveViewTest.frame(false), 64, 48, false));
        assertEquals(-2, recorder.stopRecording());
        assertFalse(file.exists());
    }
}
