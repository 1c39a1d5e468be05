/*
 * Writes image and video files into the application's directories, registers a MIME mapping and
 * made-up viewer activities so share and view intents can resolve, then drives the files tab,
 * ImagePagerActivity and PlayVideoActvity. The listing, paging, sharing, saving and deleting steps
 * run on one set of files, so each step sees what earlier ones left. A second test checks that
 * BitmapCache keeps no disk entry for a picture that failed to load.
 */
package com.taltalia.bell.files;

import com.taltalia.bell.TestState;

import static com.taltalia.bell.TestState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.ImagePagerActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PlayVideoActvity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.ImageEntity;
import com.taltalia.bell.utils.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J14: the files tab lists snapshots and recordings and opens the image pager or the video player. */
@RunWith(RobolectricTestRunner.class)
public class FileTabTest {

    /**
     * Writes a real 8x8 red JPEG so decoding succeeds, and sets the modified time, which the
     * listing order follows: the file with 2,000,000 ms comes before the one with 1,000,000 ms.
     * The setLastModified result is asserted because the call can fail and would then leave the
     * order untested.
     */
    private static File write(String dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /**
     * Registers a viewer component named from the action's hash, so SEND and VIEW get separate
     * components. ACTION_VIEW intents carry a file URI as data, so their filter also needs the
     * file scheme to match; SEND intents carry the stream in an extra.
     */
    private static void handles(String action, String type) {
        BellApplication app = (BellApplication) RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer." + action.hashCode());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = IntentFilter.create(action, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (Intent.ACTION_VIEW.equals(action)) filter.addDataScheme("file");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void listsFilesOpensPagerAndPlayer() throws Exception {
        BellApplication app = (BellApplication) RuntimeEnvironment.getApplication();
        File older = write(app.getImageDir(), "20261216100000000.jpeg", 1_000_000L);
        File newer = write(app.getImageDir(), "20261216110000000.jpeg", 2_000_000L);
        // notes.txt holds JPEG bytes too, so it is left out by its name, not its content.
        write(app.getImageDir(), "notes.txt", 3_000_000L); // no image: not listed
        File video = new File(app.getVideoDir(), "20261216120000000.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Without this mapping the share intent could not be given the image/jpeg type asserted
        // below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpeg", "image/jpeg");
        handles(Intent.ACTION_SEND, "image/jpeg");
        handles(Intent.ACTION_VIEW, "video/mp4");

        TestState.clearFileProviderCache();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.iv_file).performClick();
        idle();
        GridView grid = (GridView) main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        // 3 items: the two images and the video; the text file is excluded.
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<ImageEntity> images = (List<ImageEntity>) open.getSerializableExtra("image_urls");
        assertEquals(newer.getPath(), images.get(0).getPath());
        assertEquals(older.getPath(), images.get(1).getPath());
        assertEquals(0, open.getIntExtra("image_index", -1));

        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        TextView indicator = pager.findViewById(R.id.indicator);
        // The indicator shows page + 1 over the image count.
        assertEquals("1/2", indicator.getText().toString());
        ((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        assertEquals("2/2", indicator.getText().toString());

        pager.findViewById(R.id.iv_file_share).performClick();
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing acts on the current page, now the older image. Its content URI uses the
        // file_provider authority and the files/image/ path followed by the file name.
        assertEquals("content://com.extel.extelconnect.file_provider/files/image/" + older.getName(), uri.toString());

        pager.findViewById(R.id.iv_file_save).performClick(); // into the gallery
        assertEquals(app.getString(R.string.DM_Device_Save), ShadowToast.getTextOfLatestToast());

        // Deleting goes through a permission check, so CAMERA is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        pager.findViewById(R.id.iv_file_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestState.await(() -> !older.exists()); // AndPermission checks on an AsyncTask
        assertTrue(newer.exists());
        // Once the older file is gone the pager sets result 200 and finishes; the newer file is
        // untouched.
        assertEquals(200, shadowOf(pager).getResultCode());
        assertTrue(pager.isFinishing());

        // Position 2 is the video: the images come before it although its name carries a later
        // time.
        grid.performItemClick(null, 2, 2);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActvity.class.getName(), play.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(PlayVideoActvity.class, play).setup().get();
        assertEquals(video.getName(), ((TextView) player.findViewById(R.id.tv_video_play)).getText().toString());
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(Uri.fromFile(video).toString(), videoView.getVideoURIString());
        // A playback error makes the player hand the file to an external ACTION_VIEW video/mp4
        // viewer and finish.
        videoView.getOnErrorListener().onError(null, 1, 0);
        Intent external = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("video/mp4", external.getType());
        assertTrue(player.isFinishing());
    }

    @Test
    public void pictureThatFailsToLoadIsNotCachedUnderItsUrl() throws Exception {
        BitmapCache cache = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
        String url = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpeg").toURI().toString();
        // Callbacks arrive off the test thread, hence the thread-safe list and the polling await.
        List<String> loaded = new CopyOnWriteArrayList<>();
        cache.loadBitmap(1, url, null, (bitmap, from) -> loaded.add(from));
        TestState.await(() -> loaded.size() == 1); // the "no picture" drawable
        // a later request runs once the first has been stored
        cache.loadBitmap(0, url + ".none", null, (bitmap, from) -> loaded.add(from));
        TestState.await(() -> loaded.size() == 2);
        // The failed URL has no disk entry.
        assertNull(cache.readDisk(url));
    }
}
