/*
 * A screen that shows one unlock QR code, found in QrCodeStore by the info string passed in the
 * intent. It draws a 140 dp QR bitmap and shows the time and lock text built by QrCodeAdapter's
 * helpers. The back, home, edit, share-link, share-image and save actions all go through
 * onViewClicked. Share-image and save first write the bitmap as a JPEG named by the current time
 * into the application's QR code directory.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.QrCodeAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.qrCodeUnlock.QrCodeStore;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceUnlockQrCodeInfo;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.utils.BitmapUtils;
import com.taltalia.bell.utils.FileShareUtil;
import com.taltalia.bell.widget.FontTextView;
import com.taltalia.core.util.FileUtil;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.ScreenUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUnlockQrCodeDetailActivity extends BaseActivity {

    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.tv_times)
    TextView tvTimes;

    @BindView(R.id.tv_title_edit)
    FontTextView tvTitleCenterText;

    /**
     * Stays null when the store no longer holds the requested code; onResume and the edit action
     * check for that.
     */
    private QvDeviceUnlockQrCodeInfo.QrCode qrCode;
    private DeviceBean device;
    /**
     * Built once in showQrCode and reused by share and save, so both write the same image that is
     * on screen.
     */
    private Bitmap qrCodeBitmap;
    /**
     * The code's info string, appended to the shared link text.
     */
    private String qrCodeText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_unlock_qr_code_detail;
    }

    @Override
    protected void initListeners() {
        device = getIntent().getParcelableExtra("dev_info");
        // Looks the code up by key instead of taking it from the intent. This gives the same
        // object the list screen holds, so changes to it show here too.
        qrCode = QrCodeStore.findQrCode(getIntent().getStringExtra("intent_unlock_qr_code_info"));

        // If the store no longer holds the code, the screen stays empty and qrCode, qrCodeText and
        // qrCodeBitmap remain null; edit then does nothing.
        if (qrCode == null) {
            return;
        }

        showQrCode(qrCode);
        this.qrCodeText = qrCode.getQrCodeInfo();
        tvTitleCenterText.setText(qrCode.getName());
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.iv_left, R.id.iv_right, R.id.iv_edit, R.id.cl_share_link, R.id.iv_share, R.id.iv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                gotoMainTab();
                break;
            case R.id.iv_edit: {
                // Nothing to edit on the empty screen of a code the store no longer holds.
                if (qrCode == null) {
                    break;
                }
                Intent intent = new Intent(this, DeviceAddUnlockQrCodeActivity.class);
                intent.putExtra("intent_unlock_qr_code_info", qrCode.getQrCodeInfo());
                intent.putExtra("dev_info", device);
                startActivity(intent);
                break;
            }
            case R.id.cl_share_link: {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://qrcode.example/QRcode/qrcode.html?code=" + qrCodeText);
                startActivity(sendIntent);
                break;
            }
            case R.id.iv_share:
                shareBitmap(qrCodeBitmap);
                break;
            case R.id.iv_save:
                saveBitmapToFile(qrCodeBitmap);
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the name on each resume, so a change made to this same QrCode object while another
     * screen was on top shows in the title.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (qrCode != null) {
            tvTitleCenterText.setText(qrCode.getName());
        }
    }

    public void showQrCode(QvDeviceUnlockQrCodeInfo.QrCode qrCode) {
        // The QR image encodes the info string, at 140 dp square converted to pixels for this
        // screen.
        qrCodeBitmap = BitmapUtils.createQrCodeBitmap(qrCode.getQrCodeInfo(), ScreenUtils.dpToPx(140.0F), ScreenUtils.dpToPx(140.0F));
        ivQrCode.setImageBitmap(qrCodeBitmap);
        tvTime.setText(QrCodeAdapter.describeTime(this, qrCode));
        tvTimes.setText(QrCodeAdapter.describeLocks(this, qrCode));
    }

    /**
     * The name is the current time to the second plus ".jpeg". It returns just that file name and
     * not the path, or null when saveBitmap reports failure. Callers join it to getQrcodeDir()
     * themselves.
     */
    private String writeBitmapFile(Bitmap bitmap) {
        long dateTaken = System.currentTimeMillis();
        String title = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(dateTaken)) + ".jpeg";

        boolean ret = BitmapUtils.saveBitmap(bitmap, ((BellApplication) BellApplication.getInstance()).getQrcodeDir(), title);
        if (ret) {
            return title;
        } else {
            return null;
        }
    }

    public void shareBitmap(Bitmap bitmap) {
        String imagePath = writeBitmapFile(bitmap);
        if (imagePath != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The full path is the directory string joined directly to the file name, with no
            // separator added here. The same joined path is then attached to the intent.
            String mimeType = AppUtils.getMimeType(new File(((BellApplication) BellApplication.getInstance()).getQrcodeDir() + imagePath).getAbsolutePath());
            intent.setType(mimeType);
            FileShareUtil.attachFileUri(this, intent, ((BellApplication) BellApplication.getInstance()).getQrcodeDir() + imagePath);
            // The share is started only if some installed app can handle it; otherwise nothing
            // happens and no message is shown.
            if (AppUtils.isIntentResolvable(getApplicationContext(), intent)) {
                startActivity(intent);
            }
        } else {
            showError(R.string.key_fail);
        }

    }

    public void saveBitmapToFile(Bitmap bitmap) {
        String imagePath = writeBitmapFile(bitmap);
        String filePath = ((BellApplication) BellApplication.getInstance()).getQrcodeDir() + imagePath;
        File fileNew = new File(filePath);
        // FileUtil.saveImage gets the file just written; its result alone picks between the
        // "saved" and "failed" messages.
        boolean result = FileUtil.saveImage(currentActivity, fileNew);
        Logger.info("save ret " + result);
        if (result) {
            showError(R.string.DM_Device_Save);
        } else {
            showError(R.string.DM_Operation_Fail);
        }
    }
}
