/*
 * Checks that boot starts log collection into one timestamp-named ".log" file under a "log"
 * directory, that logcat lines reach that file, and that a collect broadcast opens a new file and
 * prunes the directory to seven files. The directory may sit under the external or the internal
 * files root, so the first await polls both and passes the directory it finds out of the lambda
 * through a one-element array. Later steps use that directory and the file found in it. The
 * service is destroyed in finally so it does not outlive a failed run.
 */
package com.taltalia.bell.push;

import com.taltalia.bell.TestState;
import static com.taltalia.bell.TestState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.sydefen.LTBrocastRecieve;
import com.sydefen.service.LogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** J29: after boot the log service collects the log into dated files and keeps the newest seven. */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    /**
     * Lists only names ending in ".log" and sorts them by path. With fixed-width timestamp names
     * this puts them in time order, so index 0 is the oldest. listFiles returns null for a path
     * that is not a directory, so callers check isDirectory first.
     */
    private static File[] logFiles(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".log"));
        Arrays.sort(files);
        return files;
    }

    @Test
    public void bootStartsCollectionThatWritesAndPrunesLogFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new LTBrocastRecieve().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The controller runs onCreate and then onStartCommand with flags 0 and start id 1, the
        // order Android uses for a started service.
        ServiceController<LogService> service = Robolectric.buildService(LogService.class, TestState.startedService(LogService.class)).create().startCommand(0, 1);
        try {
            File[] dir = new File[1];
            // If both roots held a qualifying directory, the internal root is checked last and so
            // wins.
            File[] roots = {app.getExternalFilesDir(null), app.getFilesDir()};
            await("a log file", () -> {
                for (File root : roots) {
                    File log = new File(root, "log");
                    // Exactly one file is required, so the file taken below is the one this start
                    // created.
                    if (log.isDirectory() && logFiles(log).length == 1) dir[0] = log;
                }
                return dir[0] != null;
            });
            File current = logFiles(dir[0])[0];
            Log.i("LogServiceTest", "line for the log file");
            // This is polled because the file is written asynchronously. read returns an empty
            // array on IOException, so a file not yet readable only fails that round.
            await("the log written", () -> new String(read(current)).contains("line for the log file"));

            // Eight older names plus the current file make nine files, and the collect below adds
            // a tenth.
            for (int day = 1; day <= 8; day++) {
                assertTrue(new File(dir[0], "2020-01-0" + day + "_08-00-00.log").createNewFile());
            }
            // The new file name has a one-second resolution, so the pause keeps it from equalling
            // the current file's name.
            Thread.sleep(1000); // the next file gets the next second's name
            // setPackage makes the broadcast explicit, so only this app's receivers get it.
            app.sendBroadcast(new Intent("com.sydefen.service.LOG_COLLECT").setPackage(app.getPackageName()));
            // the new file and the six newest others
            await("pruned to seven", () -> logFiles(dir[0]).length == 7);
            // Of ten files, the three oldest (days 01 to 03) are dropped. Sorted, the kept files
            // are days 04 to 08, then current at index 5, then the new file at index 6.
            File[] kept = logFiles(dir[0]);
            assertEquals("2020-01-04_08-00-00.log", kept[0].getName());
            assertEquals(current, kept[5]);
            assertTrue(kept[6].getName().compareTo(current.getName()) > 0);
        } finally {
            service.destroy();
        }
    }

    /**
     * Returns an empty array on any read failure, so callers that poll just retry.
     */
    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
