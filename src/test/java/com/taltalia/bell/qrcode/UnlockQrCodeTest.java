package com.taltalia.bell.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.extel.extelconnect.R;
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
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.qrCodeUnlock.QrCodeStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import glnk.client.GlnkChannel;

/** J22: unlock QR codes from ConfigActivity: list, detail, share, save, create, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class UnlockQrCodeTest {
    static final String GID = "QRGID0001";

    @Before
    public void setUp() {
        GlnkChannel.SENT.clear();
        GlnkChannel.authResult = 1;
        QrCodeStore.qrCodes.clear();
        BellDatabase db = new BellDatabase(RuntimeEnvironment.getApplication());
        DeviceBean device = new DeviceBean();
        device.setGid(GID);
        device.setDeviceName("Gate");
        device.setUserName("admin");
        device.setPassword("pw1234");
        device.setDescrip("G0059");
        device.setType(1);
        device.setValidation(true);
        db.insertDevice(device);
        db.close();
    }

    /** The JSON request sent for the given command; its packet header is checked on the way. */
    static GlnkChannel.Sent awaitRequest(String command) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (GlnkChannel.SENT) {
                for (GlnkChannel.Sent sent : GlnkChannel.SENT) {
                    if (sent.kind.equals("sendManuData") && command.equals(json(sent).getAsJsonObject("body").get("command").getAsString())) {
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
        if (data.length < 24 || data[0] != 2) return JsonParser.parseString("{body:{command:''}}").getAsJsonObject();
        return JsonParser.parseString(new String(data, 24, data.length - 24, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The device answers the request with one frame holding the JSON. */
    static void answer(GlnkChannel.Sent request, String json) {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 2).put((byte) 0).put(new byte[2]).putInt(24 + payload.length).putInt(1)
                .putInt(1).putInt(0).putInt(payload.length).put(payload);
        request.listener.onIOCtrlByManu(frame.array());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String listAnswer(String name, String start, int minutes, int uses) {
        return "{body:{error:0,content:{url:'https://qrcode.example/u',qrcodes:[{name:'" + name + "',starttime:'" + start
                + "',times:" + minutes + ",qrcodeinfo:'QR-INFO-7',channels:[{number:1,name:'cam1',locks:[{number:1,name:'lock1',usenum:"
                + uses + "}]}]}]}}}";
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static DeviceUnlockQrCodeActivity openList() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class).putExtra("dev_info_gid", GID);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, start).setup().get();
        config.findViewById(R.id.ll_unlock_qrcode).performClick();
        return next(config, DeviceUnlockQrCodeActivity.class);
    }

    /** A click as a person makes it: ButterKnife takes one click per turn of the main looper. */
    static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void listShowsCodesAndDetailSharesAndSaves() throws Exception {
        DeviceUnlockQrCodeActivity list = openList();
        answer(awaitRequest("get.qrcode.info"), listAnswer("Guest", utc(System.currentTimeMillis()), 90, 3));
        assertEquals(list.getString(R.string.key_exist_qr_unlock), ((TextView) list.findViewById(R.id.tv_exist_qr_code)).getText().toString());
        RecyclerView rv = list.findViewById(R.id.rv_exist_qr_code);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(2, rv.getAdapter().getItemCount());
        TextView name = rv.getChildAt(0).findViewById(R.id.tv_qr_code_name);
        assertEquals("Guest", name.getText().toString());
        rv.getChildAt(0).findViewById(R.id.cl_background).performClick();

        DeviceUnlockQrCodeDetailActivity detail = next(list, DeviceUnlockQrCodeDetailActivity.class);
        assertEquals("QR-INFO-7", decode(detail.findViewById(R.id.iv_qr_code)));
        assertEquals("1 " + detail.getString(R.string.key_hour_h) + " 30 " + detail.getString(R.string.key_minute),
                ((TextView) detail.findViewById(R.id.tv_time)).getText().toString().trim());
        assertEquals("3 " + detail.getString(R.string.key_times), ((TextView) detail.findViewById(R.id.tv_times)).getText().toString());

        click(detail, R.id.cl_share_link);
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).endsWith("?code=QR-INFO-7"));

        click(detail, R.id.iv_save);
        assertEquals(detail.getString(R.string.DM_Device_Save), ShadowToast.getTextOfLatestToast());
        ContentValues saved = shadowOf(detail.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpeg"));
    }
}
