package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.AppFlags;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.bell.utils.DataMigrator;
import com.taltalia.core.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J30: old preferences and plain rows are brought to the current, encrypted form at start. */
@RunWith(RobolectricTestRunner.class)
public class DataMigrationTest {

    @Test
    public void oldPreferencesAndRowsAreMigratedAndEncrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppFlags.isEncryptionEnabled = false; // rows of an old install are plain, no version stamped
        ConfigPreferences.getInstance(context).setVersion(-1);
        ConfigPreferences.getInstance(context).setEncryptionVersion(-1);
        BellDatabase db = new BellDatabase(context);
        DeviceBean old = new DeviceBean();
        old.setDeviceName("Front door");
        old.setGid("GID1234");
        old.setUserName("admin");
        old.setPassword("secret");
        db.insertDevice(old);
        db.close();
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        sp.edit().putBoolean("ringGID1234", true).putBoolean("moveGID1234", false)
                .putInt("lock_numberGID1234", 2).putString("GID1234_version", "V1,H2")
                .putInt("GID1234_sss", 0).putString("cg_token", "x").putString("LAK", "cg-kept")
                .putString("other", "has cg inside").commit();
        File thumbs = new File(((BellApplication) BellApplication.getInstance()).getThumbnailDir(), "GID1234");
        assertTrue(thumbs.mkdirs() && new File(thumbs, "snap.jpg").createNewFile());
        AppFlags.isEncryptionEnabled = true;

        boolean[] done = new boolean[1];
        DataMigrator.getInstance().migrate(context, new ProgressDialogCallback() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }
        });
        TestState.await(() -> done[0]);

        db = new BellDatabase(context);
        Cursor c = db.rawQuery("select _name,_gid,_passwd,_alarmSW,_reserve3,_version,_reserve1,_alarmCount from tb_device", null);
        assertTrue(c.moveToFirst());
        assertEquals(StringUtils.encrypt("Front door"), c.getString(0));
        assertEquals(StringUtils.encrypt("GID1234"), c.getString(1));
        assertEquals(StringUtils.encrypt("secret"), c.getString(2));
        assertEquals(1, c.getInt(3)); // ring on, motion off
        assertEquals(2, c.getInt(4));
        assertEquals("V1,H2", c.getString(5));
        assertEquals(0, c.getInt(6));
        assertEquals(-1, c.getInt(7));
        c.close();
        DeviceBean read = DeviceManager.getInstance().loadDevices(db).get(0);
        assertEquals("Front door", read.getDeviceName());
        assertEquals("GID1234", read.getGid());
        db.close();

        assertFalse(sp.contains("cg_token"));
        assertFalse(sp.contains("other"));
        assertTrue(sp.contains("LAK"));
        assertEquals(2, ConfigPreferences.getInstance(context).getVersion());
        assertEquals(1, ConfigPreferences.getInstance(context).getEncryptionVersion());
        File moved = new File(((BellApplication) BellApplication.getInstance()).getThumbnailDir(), StringUtils.encrypt("GID1234"));
        assertTrue(new File(moved, "0").exists());
    }
}
