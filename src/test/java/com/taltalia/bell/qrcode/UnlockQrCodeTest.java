/*
 * Drives the unlock-QR-code screens against the static GlnkChannel record. Requests the app sends
 * land in GlnkChannel.SENT. awaitRequest finds them by JSON command and checks their header, json
 * reads the payload, and answer feeds a reply frame to the request's listener. Every packet is a
 * 24-byte little-endian header followed by UTF-8 JSON. Helpers move from ConfigActivity to the
 * list, then to the detail or create screen, by taking each queued intent from Robolectric and
 * building the next activity from it. Each test therefore runs screens in sequence against the
 * shared QrCodeStore, which setUp clears together with the sent packets.
 */
package com.taltalia.bell.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.extel.extelconnect.R;
import com.taltalia.bell.TestState;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DeviceAddUnlockQrCodeActivity;
import com.taltalia.bell.activity.DeviceUnlockQrCodeActivity;
import com.taltalia.bell.activity.DeviceUnlockQrCodeDetailActivity;
import com.taltalia.bell.entity.qrCodeUnlock.QrCodeStore;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceCreateUnlockQrCodeInfo;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceUnlockQrCodeInfo;
import com.taltalia.bell.entity.qrCodeUnlock.UnlockChannelBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import glnk.client.GlnkChannel;

/** J22: unlock QR codes from ConfigActivity: list, detail, share, save, create, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class UnlockQrCodeTest {
    public static final String GID = "QRGID0001";

    /** The device of these runs, stored as the device list stores it. */
    @Before
    public void setUp() {
        // GlnkChannel and QrCodeStore hold static state, so leftovers from a previous test would
        // otherwise be matched by awaitRequest or findQrCode.
        GlnkChannel.SENT.clear();
        GlnkChannel.authResult = 1;
        QrCodeStore.qrCodes.clear();
        TestState.saveDevice("Gate", GID, "admin", "pw1234", d -> {
            d.setDescrip("G0059");
            d.setType(1);
            d.setValidation(true);
        });
    }

    /** The JSON request sent for the given command; its packet header is checked on the way. */
    static GlnkChannel.Sent awaitRequest(String command) throws InterruptedException {
        // Polls up to 200 rounds with a 10 ms sleep each. Every round idles the main looper so
        // that posted work can send. The loop locks SENT while scanning, because other threads
        // append to it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (GlnkChannel.SENT) {
                for (GlnkChannel.Sent sent : GlnkChannel.SENT) {
                    // Only sendManuData packets can match. Other packets get the empty command
                    // from json's fallback.
                    if (sent.kind.equals("sendManuData") && command.equals(json(sent).getAsJsonObject("body").get("command").getAsString())) {
                        // RequestPacket's header: type 2, no response flag, lengths, version 1, status 0
                        ByteBuffer head = ByteBuffer.wrap((byte[]) sent.args[0]).order(ByteOrder.LITTLE_ENDIAN);
                        assertEquals(2, head.get(0));
                        assertEquals(0, head.get(1));
                        assertEquals(head.capacity(), head.getInt(4));
                        assertEquals(1, head.getInt(12));
                        assertEquals(0, head.getInt(16));
                        assertEquals(head.capacity() - 24, head.getInt(20));
                        return sent;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not sent: " + command);
    }

    /** The JSON payload of a sent request packet, or {"body":{"command":""}} for other packets. */
    static JsonObject json(GlnkChannel.Sent sent) {
        byte[] data = (byte[]) sent.args[0];
        // Packets shorter than a header or not of type 2 get an empty command, so they never equal
        // a real command. The lenient parser accepts unquoted keys and single quotes.
        if (data.length < 24 || data[0] != 2) return JsonParser.parseString("{body:{command:''}}").getAsJsonObject();
        return JsonParser.parseString(new String(data, 24, data.length - 24, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static int sequence(GlnkChannel.Sent sent) {
        // Reads the int at offset 8. Rename then delete expects consecutive values.
        return ByteBuffer.wrap((byte[]) sent.args[0]).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
    }

    /** The device answers the request with one frame holding the JSON. */
    static void answer(GlnkChannel.Sent request, String json) throws Exception {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        // The reply mirrors the request header. It is always sent with sequence 1, version 1 and
        // status 0, whatever the request's sequence was.
        frame.put((byte) 2).put((byte) 0).put(new byte[2]).putInt(24 + payload.length).putInt(1)
                .putInt(1).putInt(0).putInt(payload.length).put(payload);
        // The frame is delivered only once the listener is waiting for an answer. Idling
        // afterwards lets the main-thread reaction run before the caller asserts.
        TestState.awaitPendingAnswer(request.listener);
        request.listener.onIOCtrlByManu(frame.array());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String utc(long millis) {
        // The start time is formatted in UTC, the zone the device reports start times in.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * The built reply holds one code with one channel and one lock. minutes goes into "times" and
     * uses into "usenum". The tests pass -1 for both to mean forever and unlimited.
     */
    static String listAnswer(String name, String start, int minutes, int uses) {
        return "{body:{error:0,content:{url:'https://qrcode.example/u',qrcodes:[{name:'" + name + "',starttime:'" + start
                + "',times:" + minutes + ",qrcodeinfo:'QR-INFO-7',channels:[{number:1,name:'cam1',locks:[{number:1,name:'lock1',usenum:"
                + uses + "}]}]}]}}}";
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the intent removes it from the queue. If nothing was started, intent is null and
        // the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ActivityController<DeviceUnlockQrCodeActivity> openList() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class).putExtra("dev_info_gid", GID);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, config.findViewById(R.id.ll_unlock_qrcode).getVisibility());
        config.findViewById(R.id.ll_unlock_qrcode).performClick();
        Intent intent = shadowOf(config).getNextStartedActivity();
        assertEquals(DeviceUnlockQrCodeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceUnlockQrCodeActivity.class, intent).setup();
    }

    /** A click as a person makes it: ButterKnife takes one click per turn of the main looper. */
    public static void click(Activity activity, int id) {
        // Idling before the click clears the previous click's turn, so this click is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String decode(ImageView view) throws Exception {
        return decode(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    public static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies ARGB pixels with a stride equal to the width. ZXing binarizes them and decodes a
        // QR code, throwing if none is found.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void listShowsCodesAndDetailSharesAndSaves() throws Exception {
        DeviceUnlockQrCodeActivity list = openList().get();
        // The start time is now and validity is 90 minutes, so the code is current when listed.
        answer(awaitRequest("get.qrcode.info"), listAnswer("Guest", utc(System.currentTimeMillis()), 90, 3));
        assertEquals(list.getString(R.string.key_exist_qr_unlock), ((TextView) list.findViewById(R.id.tv_exist_qr_code)).getText().toString());
        // The detail is opened before the rows are read, because openFirst lays out the
        // RecyclerView and so creates its child views.
        DeviceUnlockQrCodeDetailActivity detail = openFirst(list);
        RecyclerView rv = list.findViewById(R.id.rv_exist_qr_code);
        // For the single code in the answer, the adapter reports two items.
        assertEquals(2, rv.getAdapter().getItemCount());
        TextView name = rv.getChildAt(0).findViewById(R.id.tv_qr_code_name);
        assertEquals("Guest", name.getText().toString());
        assertEquals("QR-INFO-7", decode(detail.findViewById(R.id.iv_qr_code)));
        // 90 minutes is shown as 1 hour and 30 minutes: 90 / 60 = 1 with 30 left over.
        assertEquals("1 " + detail.getString(R.string.key_hour_h) + " 30 " + detail.getString(R.string.key_minute),
                ((TextView) detail.findViewById(R.id.tv_time)).getText().toString().trim());
        assertEquals("3 " + detail.getString(R.string.key_times), ((TextView) detail.findViewById(R.id.tv_times)).getText().toString());

        click(detail, R.id.cl_share_link);
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).endsWith("?code=QR-INFO-7"));

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        ShadowPackageManager pm = shadowOf(detail.getPackageManager());
        // Registers an activity that accepts image sends, so sharing the picture finds a target
        // and queues its intent.
        pm.addActivityIfNotPresent(mail);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addDataType("image/*");
        pm.addIntentFilterForActivity(mail, images);
        TestState.clearFileProviderCache();
        click(detail, R.id.iv_share);
        Uri shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.extel.extelconnect.file_provider", shared.getAuthority());
        // The shared Uri is read back through the content resolver and decoded, which shows that
        // the shared file holds the same code.
        try (InputStream in = detail.getContentResolver().openInputStream(shared)) {
            assertEquals("QR-INFO-7", decode(BitmapFactory.decodeStream(in)));
        }

        click(detail, R.id.iv_save);
        assertEquals(detail.getString(R.string.DM_Device_Save), ShadowToast.getTextOfLatestToast());
        // Saving is expected to insert one MediaStore row whose display name ends in ".jpeg".
        ContentValues saved = shadowOf(detail.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpeg"));
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        // A depth-first walk that includes the root itself and appends every view of the given
        // type to found, in tree order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    static void laidOut(RecyclerView rv) {
        // A zero spec means unspecified in both directions. The layout bounds are large enough for
        // the RecyclerView to create the child rows that getChildAt returns.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
    }

    /** Taps the list's first code and opens its detail. */
    static DeviceUnlockQrCodeDetailActivity openFirst(DeviceUnlockQrCodeActivity list) {
        RecyclerView rv = list.findViewById(R.id.rv_exist_qr_code);
        laidOut(rv);
        rv.getChildAt(0).findViewById(R.id.cl_background).performClick();
        return next(list, DeviceUnlockQrCodeDetailActivity.class);
    }

    /** Opens the create screen from the list, names the code and picks the first lock. */
    static DeviceAddUnlockQrCodeActivity newCode(DeviceUnlockQrCodeActivity list, String name) {
        click(list, R.id.tv_add);
        DeviceAddUnlockQrCodeActivity add = next(list, DeviceAddUnlockQrCodeActivity.class);
        ((EditText) add.findViewById(R.id.et_qr_code_name)).setText(name);
        RecyclerView rv = add.findViewById(R.id.rv_channel_list);
        laidOut(rv);
        // Ticks the first lock of the first channel row. Creating a code needs a lock; here the
        // code needs only one.
        rv.getChildAt(0).findViewById(R.id.cb_lock1).performClick();
        return add;
    }

    @Test
    public void createPicksLockValidityAndUses() throws Exception {
        DeviceUnlockQrCodeActivity list = openList().get();
        answer(awaitRequest("get.qrcode.info"), "{body:{error:0,content:{url:'u',qrcodes:[]}}}");
        assertEquals(list.getString(R.string.key_no_qr_unlock), ((TextView) list.findViewById(R.id.tv_exist_qr_code)).getText().toString());
        DeviceAddUnlockQrCodeActivity add = newCode(list, "Visitor");
        ((EditText) add.findViewById(R.id.et_qr_code_limited)).setText("4");
        click(add, R.id.cl_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        // The wheels are day, hour and minute in tree order. 1 day, 2 hours and 5 minutes make
        // 1440 + 120 + 5 = 1565 minutes in "times".
        wheels.get(0).setValue(1);
        wheels.get(1).setValue(2);
        wheels.get(2).setValue(5);
        // The first Button found in the dialog confirms the choice and closes it.
        views(picker.getWindow().getDecorView(), Button.class, new ArrayList<>()).get(0).performClick();
        assertFalse(picker.isShowing());
        assertEquals("2", ((TextView) add.findViewById(R.id.tv_qr_code_validity_hour)).getText().toString());
        click(add, R.id.bt_ok);

        GlnkChannel.Sent create = awaitRequest("set.qrcode.create");
        JsonObject content = json(create).getAsJsonObject("body").getAsJsonObject("content");
        assertEquals("Visitor", content.get("name").getAsString());
        assertEquals(1440 + 120 + 5, content.get("times").getAsInt());
        assertEquals(4, content.get("numbers").getAsInt());
        assertEquals(1, content.getAsJsonArray("channels").get(0).getAsJsonObject().getAsJsonArray("locks").get(0).getAsJsonObject().get("number").getAsInt());
        answer(create, "{body:{error:0,content:{newqrcode:'NEW-QR-1',url:'https://qrcode.example/n'}}}");
        assertTrue(add.isFinishing());
        assertEquals(add.getString(R.string.key_create_success), ShadowToast.getTextOfLatestToast());
        // The result intent carries the new code, whose info is the newqrcode from the reply.
        QvDeviceUnlockQrCodeInfo.QrCode made = shadowOf(add).getResultIntent().getParcelableExtra("intent_share_unlock_qr_code_info_qr_code");
        assertEquals("NEW-QR-1", made.getQrCodeInfo());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void aRecycledChannelRowShowsOnlyItsOwnLocks() {
        DeviceAddUnlockQrCodeActivity add = Robolectric.buildActivity(DeviceAddUnlockQrCodeActivity.class).setup().get();
        RecyclerView rv = add.findViewById(R.id.rv_channel_list);
        UnlockChannelBean channel = new UnlockChannelBean();
        for (int n = 1; n <= 2; n++) {
            UnlockChannelBean.UnlockLockBean lock = new UnlockChannelBean.UnlockLockBean();
            lock.setLockNum(n);
            channel.getLocks().add(lock);
        }
        // With two locks the row shows ll_lock2. After the second lock is removed, the same
        // recycled row must hide it again.
        add.setChannels(Collections.singletonList(channel));
        laidOut(rv);
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.ll_lock2).getVisibility());
        channel.getLocks().remove(1);
        add.setChannels(Collections.singletonList(channel));
        laidOut(rv);
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.ll_lock2).getVisibility());
    }

    @Test
    public void parcelsKeepStartTimeAndValidTime() {
        QvDeviceCreateUnlockQrCodeInfo request = new QvDeviceCreateUnlockQrCodeInfo();
        request.setStartTime("2026-01-02 03:04:05");
        QvDeviceUnlockQrCodeInfo.QrCode code = new QvDeviceUnlockQrCodeInfo.QrCode();
        code.setValidTime(90);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(request, 0);
        parcel.writeParcelable(code, 0);
        // Both parcelables are read back in the order they were written, after rewinding to
        // position 0.
        parcel.setDataPosition(0);
        ClassLoader loader = getClass().getClassLoader();
        assertEquals("2026-01-02 03:04:05", ((QvDeviceCreateUnlockQrCodeInfo) parcel.readParcelable(loader)).getStartTime());
        assertEquals(90, ((QvDeviceUnlockQrCodeInfo.QrCode) parcel.readParcelable(loader)).getValidTime());
        parcel.recycle();
    }

    @Test
    public void renameThenDelete() throws Exception {
        ActivityController<DeviceUnlockQrCodeActivity> shown = openList();
        DeviceUnlockQrCodeActivity list = shown.get();
        answer(awaitRequest("get.qrcode.info"), listAnswer("Guest", utc(System.currentTimeMillis()), 90, 3));
        DeviceUnlockQrCodeDetailActivity detail = openFirst(list);
        RecyclerView rv = list.findViewById(R.id.rv_exist_qr_code);
        click(detail, R.id.iv_edit);
        Intent edit = shadowOf(detail).getNextStartedActivity();

        TimeZone zone = TimeZone.getDefault();
        // The zone is changed only while the rename screen is created. The validity shown must
        // come from the UTC start time whatever the phone's zone is. finally restores the zone
        // even if setup throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // the device's start time is UTC
        DeviceAddUnlockQrCodeActivity rename;
        try {
            rename = Robolectric.buildActivity(DeviceAddUnlockQrCodeActivity.class, edit).setup().get();
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("3", ((EditText) rename.findViewById(R.id.et_qr_code_limited)).getText().toString());
        // The 90-minute validity appears split as 1 hour and 30 minutes on the edit screen.
        assertEquals("1", ((TextView) rename.findViewById(R.id.tv_qr_code_validity_hour)).getText().toString());
        assertEquals("30", ((TextView) rename.findViewById(R.id.tv_qr_code_validity_minute)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_qr_code_name)).setText("Courier");
        click(rename, R.id.bt_ok);
        GlnkChannel.Sent modify = awaitRequest("set.qrcode.name");
        JsonObject content = json(modify).getAsJsonObject("body").getAsJsonObject("content");
        assertEquals("QR-INFO-7", content.get("qrcode").getAsString());
        assertEquals("Courier", content.get("name").getAsString());
        answer(modify, "{body:{error:0}}");
        assertTrue(rename.isFinishing());
        assertEquals("Courier", QrCodeStore.findQrCode("QR-INFO-7").getName());

        // The same edit intent opens a second screen instance, this time used to delete.
        DeviceAddUnlockQrCodeActivity delete = Robolectric.buildActivity(DeviceAddUnlockQrCodeActivity.class, edit).setup().get();
        click(delete, R.id.bt_delete);
        GlnkChannel.Sent remove = awaitRequest("get.qrcode.delete");
        // The delete request carries the next sequence number after the rename.
        assertEquals(sequence(modify) + 1, sequence(remove));
        assertEquals("QR-INFO-7", json(remove).getAsJsonObject("body").getAsJsonObject("content").getAsJsonArray("qrcodes")
                .get(0).getAsJsonObject().get("newqrcode").getAsString());
        answer(remove, "{body:{error:0}}");
        Intent back = shadowOf(delete).getNextStartedActivity();
        assertEquals(DeviceUnlockQrCodeActivity.class.getName(), back.getComponent().getClassName());
        // the list lies under the detail: singleTask brings it back with the intent
        ActivityInfo info = list.getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // newIntent delivers the intent to the list that already exists instead of a new one. The
        // list drops the deleted code, and the adapter count falls from 2 to 1.
        shown.newIntent(back);
        assertEquals(null, QrCodeStore.findQrCode("QR-INFO-7"));
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void editOnTheDetailOfARemovedCodeDoesNothing() {
        // The code is not in QrCodeStore, which setUp cleared, so the edit click has nothing to
        // open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceUnlockQrCodeDetailActivity.class)
                .putExtra("intent_unlock_qr_code_info", "QR-GONE");
        DeviceUnlockQrCodeDetailActivity detail = Robolectric.buildActivity(DeviceUnlockQrCodeDetailActivity.class, intent).setup().get();
        click(detail, R.id.iv_edit);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aCodeValidForNearlyThirtyDaysIsNotExpired() throws Exception {
        DeviceUnlockQrCodeActivity list = openList().get();
        // 43199 minutes = 29 × 1440 + 23 × 60 + 59, which is one minute short of 30 days. The code
        // starts now, so it must still count as valid.
        answer(awaitRequest("get.qrcode.info"), listAnswer("Tenant", utc(System.currentTimeMillis()), 43199, 3));
        RecyclerView codes = list.findViewById(R.id.rv_exist_qr_code);
        laidOut(codes);
        assertEquals("29 " + list.getString(R.string.key_day) + " 23 " + list.getString(R.string.key_hour_h) + " 59 "
                + list.getString(R.string.key_minute), ((TextView) codes.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        // The list answer stored QR-INFO-7, so the edit screen finds it by that info string.
        Intent edit = new Intent(list, DeviceAddUnlockQrCodeActivity.class).putExtra("intent_unlock_qr_code_info", "QR-INFO-7");
        DeviceAddUnlockQrCodeActivity modify = Robolectric.buildActivity(DeviceAddUnlockQrCodeActivity.class, edit).setup().get();
        assertEquals("29", ((TextView) modify.findViewById(R.id.tv_qr_code_validity_day)).getText().toString());
    }

    @Test
    public void deviceErrorsAreShown() throws Exception {
        DeviceUnlockQrCodeActivity list = openList().get();
        answer(awaitRequest("get.qrcode.info"), "{body:{error:5}}");
        // The device's error code is appended to the failure text, and the pull-to-refresh spinner
        // must stop.
        assertEquals(list.getString(R.string.key_operation_failed) + ":5", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.srl_main)).isRefreshing());

        DeviceAddUnlockQrCodeActivity add = newCode(list, "Visitor");
        click(add, R.id.bt_ok);
        // Error -2 shows the too-many-codes message, and the create screen stays open.
        answer(awaitRequest("set.qrcode.create"), "{body:{error:-2}}");
        assertEquals(add.getString(R.string.key_create_unlock_code_error_max), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void unlimitedUsesAndForeverValidity() throws Exception {
        DeviceUnlockQrCodeActivity list = openList().get();
        // A start time long past with -1 validity still shows "forever" rather than expired.
        answer(awaitRequest("get.qrcode.info"), listAnswer("Always", "2020-01-01 00:00:00", -1, -1));
        RecyclerView codes = list.findViewById(R.id.rv_exist_qr_code);
        laidOut(codes);
        View row = codes.getChildAt(0);
        assertEquals(list.getString(R.string.key_forever), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(list.getString(R.string.key_unlimited), ((TextView) row.findViewById(R.id.tv_times)).getText().toString());

        DeviceAddUnlockQrCodeActivity add = newCode(list, "Family");
        // Both switches turn off their inputs, and the create request sends -1 for both numbers
        // and times.
        click(add, R.id.iv_unlimited);
        click(add, R.id.iv_forever);
        assertFalse(add.findViewById(R.id.et_qr_code_limited).isEnabled());
        assertFalse(add.findViewById(R.id.cl_time).isEnabled());
        click(add, R.id.bt_ok);
        JsonObject content = json(awaitRequest("set.qrcode.create")).getAsJsonObject("body").getAsJsonObject("content");
        assertEquals(-1, content.get("numbers").getAsInt());
        assertEquals(-1, content.get("times").getAsInt());

        // an existing unlimited, forever code opens with both switches on
        Intent edit = new Intent(list, DeviceAddUnlockQrCodeActivity.class).putExtra("intent_unlock_qr_code_info", "QR-INFO-7")
                .putExtra("dev_info", (Parcelable) list.getIntent().getParcelableExtra("dev_info"));
        DeviceAddUnlockQrCodeActivity modify = Robolectric.buildActivity(DeviceAddUnlockQrCodeActivity.class, edit).setup().get();
        ImageView unlimited = modify.findViewById(R.id.iv_unlimited);
        ImageView forever = modify.findViewById(R.id.iv_forever);
        // Each switch is checked by the drawable resource its current image was created from.
        assertEquals(R.drawable.btn_switch_on, shadowOf(unlimited.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_switch_on, shadowOf(forever.getDrawable()).getCreatedFromResId());
    }
}
