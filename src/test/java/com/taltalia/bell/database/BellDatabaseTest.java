/*
 * Tests BellDatabase's device and call-log storage with AppFlags.isEncryptionEnabled on and off.
 * Each pass opens the same database, empties the table, and then writes and reads through the
 * public methods. findDevice takes a selector: 1 looks up by device id, 2 by gid, 3 by name, and 4
 * finds nothing here. The raw query shows whether the gid column holds plain text.
 */
package com.taltalia.bell.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.taltalia.bell.TestState;
import com.taltalia.bell.common.AppFlags;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.entity.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BellDatabase's device lookups by id / gid / name, stored plain and encrypted. */
@RunWith(RobolectricTestRunner.class)
public class BellDatabaseTest {

    @After
    public void restore() {
        // The flag is static, so it is put back to true for later tests after each pass changes
        // it.
        AppFlags.isEncryptionEnabled = true;
    }

    private static DeviceBean device(String name, String gid) {
        // Channel bits start at 1101 so the value written by an update can be told apart.
        return TestState.device(name, gid, "admin", "pw", d -> d.setChannelBits(1101));
    }

    @Test
    public void devicesFoundByIdGidAndNameInBothStorageModes() {
        for (boolean encrypted : new boolean[]{true, false}) {
            AppFlags.isEncryptionEnabled = encrypted;
            BellDatabase db = new BellDatabase(RuntimeEnvironment.getApplication());
            // Both modes share one database file, so the table is emptied before each pass.
            db.execSql("delete from tb_device");
            db.insertDevice(device("Gate", "GIDA"));
            db.insertDevice(device("Garage", "GIDB"));
            assertEquals(2, db.loadDevices(null).size());

            DeviceBean gate = db.findDevice(db, "GIDA", 2);
            assertEquals("Gate", gate.getDeviceName());
            assertEquals("pw", gate.getPassword());
            assertEquals("GIDA", db.findDevice(db, gate.getDeviceId(), 1).getGid());
            assertEquals("GIDB", db.findDevice(db, "Garage", 3).getGid());
            assertNull(db.findDevice(db, "GIDC", 2));
            // Selector 4 finds nothing, even for a name that exists.
            assertNull(db.findDevice(db, "Gate", 4));
            Cursor stored = db.rawQuery("select _gid from tb_device where _id=?", new String[]{gate.getDeviceId()});
            stored.moveToNext();
            // Stored plain, the column equals "GIDA"; encrypted, it must differ from it.
            assertEquals(!encrypted, "GIDA".equals(stored.getString(0)));
            stored.close();

            // an update writes the same channel column the insert wrote
            gate.setChannelCount(2);
            gate.setDeviceName("Gate 2");
            // With channel count 2, the updated row reads back as 1102 instead of the inserted
            // 1101.
            db.updateDevice(gate);
            DeviceBean updated = db.findDevice(db, "Gate 2", 3);
            assertEquals(1102, updated.getChannelBits());
            db.close();
        }
    }

    @Test
    public void callLogKeepsAllItsColumnsInBothStorageModes() {
        for (boolean encrypted : new boolean[]{true, false}) {
            AppFlags.isEncryptionEnabled = encrypted;
            BellDatabase db = new BellDatabase(RuntimeEnvironment.getApplication());
            // The call-log table is emptied so get(0) is the only row just written.
            db.execSql("delete from tb_call_log");
            AlarmBean call = new AlarmBean();
            call.setGid("GIDA");
            call.setAlarmType("2");
            call.setReserve2("r2");
            call.setReserve3("r3");
            // The reserve columns are set so a round trip shows they are written and read in both
            // modes.
            db.insertCallLog(call);
            AlarmBean stored = db.loadCallLogs().get(0);
            assertEquals("GIDA", stored.getGid());
            assertEquals("2", stored.getAlarmType());
            assertEquals("r2", stored.getReserve2());
            assertEquals("r3", stored.getReserve3());
            db.close();
        }
    }
}
