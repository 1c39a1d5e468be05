/*
 * Robolectric tests that drive the device screens through real activities: a saved device shows in
 * MainTabActivity's list with its thumbnail and online state, adding by hand in DeviceAddActivity
 * rejects empty fields and duplicate GIDs, LAN search results are listed with long GIDs masked,
 * and DeviceManager.checkDeviceState turns a stored version pair into one of three callbacks. The
 * helpers clicked and type act on views by id. clicked drains the main looper before it reads the
 * next started activity, so work the click posts has already run. Devices and search results live
 * in static state reached through getInstance or LanSearchIndep.FOUND, so each test sets up or
 * clears what it reads.
 */
package com.taltalia.bell.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.bell.activity.DeviceAddActivity;
import com.taltalia.bell.activity.LanSearchActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.OnlineDeviceActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.core.util.StringUtils;

import glnk.client.GlnkClient;
import glnk.client.indep.LanSearchIndep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** J2 device list, J3 add by hand, J4 add from a LAN search. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The Robolectric application, used for DeviceManager calls and string lookups; the first test
     * casts it to BellApplication, so the test application must be that class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the view, idles the main looper so handlers posted by the click run, then pops the
     * next activity the given activity started. The result is null when nothing was started, which
     * the invalid-input case relies on.
     */
    private static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Casts the view to EditText, so the id must name an EditText or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void listShowsSavedDevicesOnlineStateAndOpensPreview() throws Exception {
        // A device with GID0001 and password pw is stored through DeviceManager with SdkManager
        // initialised first; the status listener fetched from GlnkClient later in the test is
        // expected to be set by then.
        DeviceBean bean = new DeviceBean();
        bean.setDeviceName("Gate");
        bean.setGid("GID0001");
        bean.setPassword("pw");
        SdkManager.getInstance().init(app);
        DeviceManager.getInstance().addDevice(app, bean, new com.taltalia.bell.callback.progress.ProgressDialogCallback());
        // a thumbnail saved by the live view
        File dir = new File(((BellApplication) app).getThumbnailDir() + StringUtils.toDirName("GID0001"));
        // The thumbnail directory is the application's thumbnail dir joined with
        // StringUtils.toDirName of the GID, so the file name is the only free choice here.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "thumb.png"))) {
            // A 4x4 PNG is enough for the row to load a real BitmapDrawable rather than falling
            // back to ico_no_preview.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Drains posted work after setup so the adapter has loaded the saved device before row 0
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lanListview);
        // getView with a null convertView builds a fresh row, so the row is built again after the
        // status change instead of reusing this one.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Gate", ((TextView) row.findViewById(R.id.camera_name_text)).getText().toString());
        // Before any status report the device shows the offline icon.
        assertEquals(R.drawable.icotip_offline, shadowOf(row.findViewById(R.id.state_image).getBackground()).getCreatedFromResId());
        assertTrue(((ImageView) row.findViewById(R.id.camera_thumbnail_image)).getDrawable() instanceof BitmapDrawable);
        assertNotEquals(R.drawable.ico_no_preview, shadowOf(((ImageView) row.findViewById(R.id.camera_thumbnail_image)).getDrawable()).getCreatedFromResId());

        // the P2P server reports the device online: SdkManager posts DeviceStatusEvent to the list
        GlnkClient.getInstance().getOnDeviceStatusListener().onDeviceStatus("GID0001", 1);
        // Status code 1 for GID0001 is expected to switch the row to icotip_online once the posted
        // event has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.icotip_online, shadowOf(row.findViewById(R.id.state_image).getBackground()).getCreatedFromResId());

        // Tapping the thumbnail starts PreviewActivity with the GID in the lower-case "gid" extra;
        // the LAN search path below uses "GID" instead.
        row.findViewById(R.id.camera_thumbnail_image).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("GID0001", preview.getStringExtra("gid"));
        assertEquals(AddListActivity.class.getName(), clicked(main, R.id.iv_add_dev).getComponent().getClassName());
    }

    @Test
    public void addByHandRefusesEmptyFieldsThenSaves() {
        // The intent started by the online-device button is passed straight into buildActivity, so
        // DeviceAddActivity sees the same extras the app would give it.
        AddListActivity list = Robolectric.buildActivity(AddListActivity.class).setup().get();
        DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class, clicked(list, R.id.btn_online_device)).setup().get();
        // The checks run in order: an empty name is reported first, and only once name and
        // password are filled does the missing GID give DM_add_uid_error.
        add.findViewById(R.id.btn_confirm).performClick();
        assertEquals(app.getString(R.string.key_no_name_hint), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_dev_name, "Front door");
        type(add, R.id.et_dev_userpwd, "secret");
        add.findViewById(R.id.btn_confirm).performClick();
        assertEquals(app.getString(R.string.DM_add_uid_error), ShadowToast.getTextOfLatestToast());
        // While any field is invalid nothing is started.
        assertNull(shadowOf(add).getNextStartedActivity());

        type(add, R.id.et_GID, "GID0002");
        Intent next = clicked(add, R.id.btn_confirm);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The saved record holds the typed name and password plus defaults the form never asks
        // for: user name admin and a channel count of 1.
        DeviceBean saved = DeviceManager.getInstance().findDevice(app, "GID0002", 2);
        assertEquals("Front door", saved.getDeviceName());
        assertEquals("secret", saved.getPassword());
        assertEquals("admin", saved.getUserName());
        assertEquals(1, saved.getChannelCount());

        // the same GID again is refused
        add.findViewById(R.id.btn_confirm).performClick();
        assertEquals(app.getString(R.string.key_device_exist), ShadowToast.getTextOfLatestToast());
        // A count of 1 shows the repeated confirm stored nothing; it depends on the device store
        // starting empty in this test.
        assertEquals(1, DeviceManager.getInstance().loadDevices(app).size());
    }

    @Test
    public void lanSearchListsMaskedGidsAndOpensAdd() {
        // FOUND is filled before the search screen opens: one 7-character GID and one 10-character
        // GID.
        LanSearchIndep.FOUND.clear();
        LanSearchIndep.FOUND.put("ABC1234", "127.0.0.2");
        LanSearchIndep.FOUND.put("ABC1234XYZ", "127.0.0.3");
        OnlineDeviceActivity online = Robolectric.buildActivity(OnlineDeviceActivity.class).setup().get();
        LanSearchActivity search = Robolectric.buildActivity(LanSearchActivity.class, clicked(online, R.id.btn_online_device)).setup().get();
        // Advancing the looper by SEARCH_MILLIS lets the search run its full length; FOUND is
        // cleared afterwards so the static map does not carry over into other tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LanSearchIndep.SEARCH_MILLIS));
        LanSearchIndep.FOUND.clear();
        ListView list = search.findViewById(R.id.lanListview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ABC1234", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_dev_name)).getText().toString());
        // The 10-character GID is shown with characters four to seven replaced by stars,
        // ABC1234XYZ becoming ABC****XYZ, while the 7-character one is shown whole.
        assertEquals("ABC****XYZ", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_dev_name)).getText().toString());

        list.performItemClick(null, 0, 0);
        // A short GID goes straight on, carried in the "GID" extra.
        assertEquals("ABC1234", shadowOf(search).getNextStartedActivity().getStringExtra("GID"));

        // a long GID must be completed in CustomUidDialog first
        list.performItemClick(null, 1, 1);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_uid_second)).setText("0000");
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(app.getString(R.string.DM_add_uid_error), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_uid_second)).setText("1234");
        // "1234" restores the hidden part, and the full GID goes to DeviceAddActivity.
        dialog.findViewById(R.id.yes).performClick();
        Intent add = shadowOf(search).getNextStartedActivity();
        assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("ABC1234XYZ", add.getStringExtra("GID"));
    }

    @Test
    public void upgradeCheckFollowsStoredVersions() {
        // Comma-separated pairs with the expected callback at the same index: a pair that cannot
        // be parsed and an equal pair both give onNoUpgrade; a pair differing only in the last
        // digit gives onUpgradeAvailable; a pair differing at the fourth digit gives
        // onUpgradeRequired.
        String[] stored = {"a,b", "100200300,100200300", "100200300,100200301", "100200300,100300300"};
        String[] outcome = {"failed", "failed", "passed", "required"};
        for (int i = 0; i < stored.length; i++) {
            DeviceBean device = new DeviceBean();
            device.setVersion(stored[i]);
            // A one-element array lets the anonymous callback write a result that the effectively
            // final local can still hold; seen[0] is read right after the call, so the callback
            // must fire before checkDeviceState returns.
            String[] seen = new String[1];
            DeviceManager.getInstance().checkDeviceState(app, device, new DeviceManager.ActionCallback() {
                public void onUpgradeAvailable() { seen[0] = "passed"; }
                public void onNoUpgrade() { seen[0] = "failed"; }
                public void onUpgradeRequired() { seen[0] = "required"; }
            });
            // The stored string is the assertion message, so a failure names its case; a null
            // seen[0] means no callback fired.
            assertEquals(stored[i], outcome[i], seen[0]);
        }
    }
}
