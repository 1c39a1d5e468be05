/*
 * Shows a device-sharing link as a QR code and as text, with an optional expiry hint, and lets the
 * user send it through the system share sheet or copy it. initListeners picks the source: a stored
 * device found by gid gets share info built from fixed values plus the "intent_url" extra, and
 * otherwise a ready DeviceShareInfo from the intent is shown. showShareInfo turns either one into
 * a URL through DeviceShareUtil and fills the views. setShareUrl stores the URL that the click
 * handler checks before it acts. Views and clicks are bound through ButterKnife's @BindView and
 * @OnClick.
 */
package com.taltalia.bell.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.DeviceShareInfo;
import com.taltalia.bell.utils.BitmapUtils;
import com.taltalia.bell.utils.DeviceShareUtil;
import com.taltalia.core.util.DigestUtils;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.NetworkUtils;
import com.taltalia.core.util.ScreenUtils;
import com.taltalia.core.util.TimeUtils;
import com.taltalia.core.util.ToastUtil;

public class ShareDeviceActivity extends BaseActivity {
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;
    @BindView(R.id.tv_url)
    TextView tvUrl;
    @BindView(R.id.tv_share_hint)
    TextView tvShareHint;
    @BindView(R.id.tv_time_hint)
    TextView tvTimeHint;

    /**
     * Null when the gid extra is absent or matches no device; in this class it is only read in
     * initListeners.
     */
    protected DeviceBean device;
    /**
     * Set only by setShareUrl; while it is empty, onViewClicked ignores the share and copy
     * buttons.
     */
    private String shareUrl;

    @Override
    protected void initViews() {
        tvShareHint.setText(getString(R.string.key_share_scan_qr_code));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Builds fresh share info when the gid matches a device, otherwise shows a prebuilt
        // DeviceShareInfo. If neither is present, shareUrl stays unset and every button but
        // back is ignored.
        String deviceGid = getIntent().getStringExtra("dev_info_gid");
        // Without a gid there is nothing to look up (the query takes no null).
        device = deviceGid == null ? null : DeviceManager.getInstance().findDevice(this, deviceGid, 2);
        if (device != null) {
            String url = getIntent().getStringExtra("intent_url");
            buildShareInfo(device, url);
        } else {
            DeviceShareInfo deviceShareInfo = getIntent().getParcelableExtra("device_share_info");
            if (deviceShareInfo != null) {
                showShareInfo(deviceShareInfo);
            }
        }
    }

    @OnClick({R.id.iv_logo, R.id.bt_copy, R.id.iv_back})
    public void onViewClicked(View view) {
        // Copy and send do nothing until a share URL has been set; back always works.
        if (TextUtils.isEmpty(shareUrl) && view.getId() != R.id.iv_back)
            return;
        switch (view.getId()) {
            case R.id.iv_logo:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(Intent.createChooser(intent, getString(R.string.key_share_device)));
                break;
            case R.id.bt_copy:
                if (copyToClipboard(shareUrl))
                    ToastUtil.show(getString(R.string.key_copied));
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    //set share url QR code
    public void showQrCode(String shareUrl) {
        // Both sides are 140 dp converted to pixels, so the QR bitmap is square and scaled to the
        // screen density.
        int width = ScreenUtils.dpToPx(140.0F);
        int height = ScreenUtils.dpToPx(140.0F);
        ivQrCode.setImageBitmap(BitmapUtils.createQrCode(shareUrl, width, height));
    }

    //set share url text
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        tvUrl.setText(shareUrl);
    }

    //set available time hint
    public void setTimeHint(boolean isShow, String hint) {
        // GONE rather than INVISIBLE, so the hint takes no layout space when there is no expiry.
        tvTimeHint.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tvTimeHint.setText(hint);
    }

    public void buildShareInfo(DeviceBean deviceBean, String url) {
        DeviceShareInfo deviceShareInfo = new DeviceShareInfo();
        // The device gid becomes the share uid, while the source tag, OEM id and app version are
        // fixed strings.
        deviceShareInfo.setUid(deviceBean.getGid());
        deviceShareInfo.setFrom("MsgInvite");
        deviceShareInfo.setOemId("G0059");
        deviceShareInfo.setAppVersion("5.3.59.17");
        // The owner id is a digest of this phone's device id, not the raw id.
        deviceShareInfo.setOwnerId(DigestUtils.digestToken(NetworkUtils.getDeviceId(this)));
        // The invite page the share link is built on; no expire time is set here.
        deviceShareInfo.setUrl(url);
        deviceShareInfo.setName(deviceBean.getDeviceName());
        showShareInfo(deviceShareInfo);
    }

    /**
     * generateShareUrl is called twice with identical arguments, once for the QR code and once for
     * the text and the stored shareUrl.
     */
    public void showShareInfo(DeviceShareInfo deviceShareInfo) {
        //show QR code
        showQrCode(DeviceShareUtil.getInstance().generateShareUrl(deviceShareInfo, "QrInvite"));
        //show url
        setShareUrl(DeviceShareUtil.getInstance().generateShareUrl(deviceShareInfo, "QrInvite"));
        //show time
        if (!TextUtils.isEmpty(deviceShareInfo.getExpireTime())) {
            // The expiry string is parsed as a UTC date-time and reformatted for display after the
            // "available before" label.
            String time = TimeUtils.formatTimestamp(TimeUtils.parseUtcDateTime(deviceShareInfo.getExpireTime()));
            setTimeHint(true, getString(R.string.key_available_before) + " " + time);
        }else{
            setTimeHint(false, "");
        }
    }

    /**
     * Returns false and copies nothing when the clipboard service is unavailable; the caller shows
     * the "copied" toast only on true.
     */
    public boolean copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if (clipboard == null) {
            Logger.error("clipboard manager is null!");
            return false;
        }
        // The clip has no label, only the plain text.
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clipData);
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_device;
    }
}
