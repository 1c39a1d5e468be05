/*
 * Robolectric tests for the call-log tab. Before each test, three call logs are written through
 * PushManager, MainTabActivity is opened, the call-log icon is clicked, and the list is found by
 * walking the tab's view tree. The list is child 0 of the first child fragment's view, and the
 * selection bar is child 1 of the list's parent. The tests depend on that layout and on the list
 * showing the newest entry first.
 */
package com.taltalia.bell.calllog;

import static com.taltalia.bell.TestState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.common.AppFlags;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.PushManager;
import com.taltalia.bell.entity.AlarmBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13: the call-log tab lists BellDatabase's call log, selects and deletes entries, deletes all. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    private MainTabActivity main;
    private View dialView;
    private ListView list;

    @Before
    public void openCallLogTab() {
        AppFlags.isEncryptionEnabled = true;
        BellDatabase db = new BellDatabase(RuntimeEnvironment.getApplication());
        // oldest first, as they were written: answered ring, motion alarm, refused ring
        PushManager.getInstance().saveCallLog(db, log("20261216100000", "14", 0));
        PushManager.getInstance().saveCallLog(db, log("20261216110000", "2", 1));
        PushManager.getInstance().saveCallLog(db, log("20261216120000", "14", 1));
        db.close();
        // The database is closed before the activity starts, so the tab reads only what was
        // committed.
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.iv_callLog).performClick();
        idle();
        Fragment dial = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        dialView = dial.getView();
        View page = dial.getChildFragmentManager().getFragments().get(0).getView();
        // If the fragment layout changes, this cast fails before any test runs.
        list = (ListView) ((ViewGroup) page).getChildAt(0);
    }

    private static AlarmBean log(String date, String type, int refused) {
        // The name comes from the hour digits: "20261216100000".substring(8, 10) is "10", giving
        // "Door 10". The fifth argument is 1 only for type "14".
        return new AlarmBean(0, "Door " + date.substring(8, 10), "GID1", date, "14".equals(type) ? 1 : 0,
                refused, null, 0, 0, "admin", "pw", type, null, null);
    }

    private String rowText(int row) {
        // ListView creates row views only after measure and layout; the 1080×1920 size is large
        // enough for all three rows, and getChildAt counts visible rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_call_time_call_log_list)).getText().toString();
    }

    private static void confirm() {
        // Deletions are applied only after the alert's positive button, and idle() lets the list
        // refresh.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsNewestFirstDeletesSelectedThenAll() {
        assertEquals(3, list.getAdapter().getCount());
        // The row shows time, three spaces, then date: "20261216120000" becomes "12:00:00
        // 2026-12-16".
        assertEquals("12:00:00   2026-12-16", rowText(0));
        assertEquals("10:00:00   2026-12-16", rowText(2));

        // The long click enters selection mode, which shows the checkbox on each row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cb_diainfo).getVisibility());
        // This selects row 0, the newest 12:00 entry, which enables the delete button in the bar.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        View bar = ((ViewGroup) list.getParent()).getChildAt(1);
        View delete = ((ViewGroup) bar).getChildAt(0);
        assertTrue(delete.isEnabled());
        delete.performClick();
        confirm();

        BellDatabase db = new BellDatabase(main);
        // The database still lists oldest first, so after deleting the 12:00 entry the 10:00 and
        // 11:00 entries remain in that order.
        assertEquals(2, db.loadCallLogs().size());
        assertEquals("20261216100000", db.loadCallLogs().get(0).getDate());
        assertEquals("20261216110000", db.loadCallLogs().get(1).getDate());
        assertEquals(2, list.getAdapter().getCount());
        // After the deletion, the bar hides and selection mode ends.
        assertEquals(View.GONE, bar.getVisibility());

        assertTrue(dialView.findViewById(R.id.iv_del_all).isShown());
        // Delete-all needs the same confirmation and leaves both the table and the adapter empty.
        dialView.findViewById(R.id.iv_del_all).performClick();
        confirm();
        assertEquals(0, db.loadCallLogs().size());
        assertEquals(0, list.getAdapter().getCount());
        db.close();
    }

    @Test
    public void tabsFilterByAlarmType() {
        // The motion tab keeps only the type "2" entry, the one at 11:00.
        dialView.findViewById(R.id.tv_motion).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("11:00:00   2026-12-16", rowText(0));
        // The rings tab keeps the two type "14" entries, newest first.
        dialView.findViewById(R.id.tv_rings).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("12:00:00   2026-12-16", rowText(0));
        dialView.findViewById(R.id.tv_all_activity).performClick();
        idle();
        assertEquals(3, list.getAdapter().getCount());
    }
}
