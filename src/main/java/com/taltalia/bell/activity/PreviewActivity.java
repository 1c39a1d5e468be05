package com.taltalia.bell.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.AppConstants;
import com.taltalia.bell.common.AppFlags;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.bell.device2.DeviceClient;
import com.taltalia.bell.device2.DeviceController;
import com.taltalia.bell.device2.PacketParsers;
import com.taltalia.bell.device2.ResultCallback;
import com.taltalia.bell.device2.StatusCallback;
import com.taltalia.bell.device2.PacketTypes.QueryPacket;
import com.taltalia.bell.device2.PacketTypes.ResetPacket;
import com.taltalia.bell.device2.PacketTypes.UpgradePacket;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.entity.BooleanFlag;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.packet.PacketFactory;
import com.taltalia.bell.request.RequestSender;
import com.taltalia.bell.share.JsonMessageParser;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.utils.ContextHolder;
import com.taltalia.bell.utils.DensityUtils;
import com.taltalia.bell.utils.DeviceIdHelper;
import com.taltalia.bell.utils.SnackbarHelper;
import com.taltalia.bell.view.CustomDialog;
import com.taltalia.bell.view.UpgradeDialogHelper;
import com.taltalia.bell.widget.CustomLayout;
import com.taltalia.bell.widget.PreviewModePopup;
import com.taltalia.core.util.BiometricAuthHelper;
import com.taltalia.core.util.DigestUtils;
import com.taltalia.core.util.FileUtils;
import com.taltalia.core.util.LogSender;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.ScreenUtils;
import com.taltalia.core.util.StringUtils;
import com.taltalia.core.util.ThrottleFilter;
import com.taltalia.core.util.ToastUtil;
import com.taltalia.qvltrecord.VideoRecorder;

import countdown.CountdownThread;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        PreviewModePopup.OnModeSelectListener, GlnkDataSourceListener, VideoRenderer.OnVideoSizeChangedListener {

    /**
     * Static, so shared by every instance of this activity; the zero-length array serves only as a
     * monitor for playVideo, stopVideo, mute, unmute and the permission request in takeScreenshot.
     * The same thread can enter it twice, as when playVideo's error path calls showStatusText and
     * so stopVideo, which Java monitors allow because they are reentrant.
     */
    public static byte[] syncLock = new byte[0];

    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView backImage, settingImage;
    CustomLayout customLayout;
    private RelativeLayout horizontalOperateLayout;
    private ImageButton backButton;

    private ImageView key1Image, key1FullImage;
    private ImageView key2Image, key2FullImage;
    private ImageView key3Image, key3FullImage;
    private ImageView key4Image, key4FullImage;
    private ImageView key5Image, key5FullImage;
    private ImageView key6Image, key6FullImage;
    private ImageView key7Image, key7FullImage;
    private ImageView key8Image, key8FullImage;
    private ImageView key9Image, key9FullImage;
    private ImageView key0Image, key0FullImage;

    private ImageView goOneImage, goOneFullImage;
    private ImageView goTwoImage, goTwoFullImage;
    private ImageView goThreeImage;
    private ImageView scrollToRightImage, clearPwdImage;
    private ImageView clearFullPwdImage;
    private ImageView showPwdImage, showPwdFullImage;

    private EditText unlockEdit1, unlockEdit2, unlockEdit3;
    private ImageView lock1Image, lock2Image;
    private ImageView fullLock1Image, fullLock2Image;
    private LinearLayout noKeyboardPanel, fullNoKeyboardPanel;
    private LinearLayout keyboardPanel, fullKeyboardPanel;//最底下键盘界面
    private LinearLayout keyboardFullScreenLayout;
    private TextView pwdShowText, fullPwdShowText;
    private TextView inputPwdText;
    private ConstraintLayout keyboardLayout;


    // 声明格式化对象
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINESE);
    /**
     * Target area for the video. Left and top stay 0, so right and bottom serve as width and
     * height; updateDisplayMetrics fills it from the screen and scaleVideoMatrix then shrinks
     * bottom to the video's aspect in portrait.
     */
    private Rect displayRect = new Rect();
    /**
     * Frame size from the last onVideoSizeChanged, 0 before that. scaleVideoMatrix reads these
     * fields for the portrait height and onVideoData passes them to the recorder instead of the
     * callback's own width.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int screenWidth;
    private int screenHeight;
    private int videoRotation = 0;
    /**
     * Assigned only in onVideoSizeChanged, so updateVideoMatrix skips the matrix work for every
     * layout pass that runs before the first size report.
     */
    private VideoRenderer renderer;
    /**
     * Loaded in handleIntent and reloaded by gid in onResume; most methods dereference it without
     * a null check.
     */
    private DeviceBean device;
    private String cctvDeviceVersion, cctvDeviceSerial;//设备版本信息
    /**
     * Set from a JSON reply of type 3, where code 1 means true. It is passed to every unlock
     * request and, after a channel-occupied disconnect, decides which device type playback is
     * retried with.
     */
    private boolean pwdHighSecurity;//密码模式
    /**
     * Raw bit mask from the last onPermision call; onDisconnected compares it for equality with
     * 0x1000 to show the device-locked text.
     */
    private int permission;// 权限
    /**
     * Set by onAuthorized result 5; onDisconnected codes 2, -9 or -20 consume and reset it to show
     * the playback-limit text.
     */
    private boolean authorizedFlag;
    /**
     * Set by onAuthorized result 2; onDisconnected codes 2, -9 or -20 consume and reset it to
     * retry playback with another device type.
     */
    private boolean channelOccupiedFlag;
    /**
     * Nothing in this class sets it back to false, so the -10 retry and the type-1 retry in
     * onDisconnected share a single attempt per activity instance.
     */
    private boolean retryFlag;//已重试标志

    //头部、底部按钮
    private RelativeLayout videoContainer;
    private RelativeLayout realPlayLayout;//播放视频的RelativeLayout父容器
    private AView aView;
    private LinearLayout horizontalToolbar;
    private ImageView videoBgWhenStop;

    private Button stopButton, soundButton, unlockButton;
    private Button playButton, muteButton, recordButton;
    private Button screenshotButton, previewModeButton;
    private Button channel1Button, channel2Button;

    /**
     * Portrait push-to-talk button; it and talkButton send touches through onTouch to
     * LPermissionTask, and stopTalk and onTalkingResp swap both icons together.
     */
    ImageView realPlayTalkImage;
    ImageView talkButton;    //全屏后按住说话的按钮
    private ImageView stopImage, fullscreenImage;
    private ImageView playImage, soundImage;
    private ImageView muteImage, screenshotImage;
    private ImageView recordImage, channel1Image;
    private ImageView channel2Image, previewModeImage, unlockImage;
    private ImageView cutlineSwitchImage, channelLineImage;

    private TextView statusText;//显示文字
    private TextView speedText;
    private LinearLayout talkingTimeLayout;
    private LinearLayout recordingTimeLayout;
    private TextView pressTalkText;
    private Chronometer talkChronometer;
    Chronometer recordChronometer;

    /**
     * Created on the first recording start and reused after; released in onDestroy. While it is
     * null, onVideoData and onAudioData turn the live stream switch off and drop the data.
     */
    VideoRecorder recorder;
    /**
     * Non-null from startPlayer until stopPlayer nulls it. Many actions need both this and a
     * decoded frame, the test that isPlayerReady makes.
     */
    GlnkPlayer player = null;
    /**
     * Created in startPlayer and replaced by mute and unmute with the player's current data
     * source. stopPlayer does not clear it, so stopTalk and the recording methods still reach the
     * last one after a stop.
     */
    GlnkDataSource dataSource;


    //数据
    private boolean talkingFlag;//是否正在对讲
    /**
     * Set once startTalk passes its checks and cleared by stopTalk, it blocks a second start;
     * talkingFlag, by contrast, is set only after the data source accepted the talk request.
     */
    private boolean talkOpened;//讲话开启标志
    /**
     * Number of unlock buttons to lay out; onResume sets it to 2 right before reading it, which
     * selects the two-door layout.
     */
    private int viewMode = 1;//显示模式, 门铃数
    /**
     * Whether the full-screen keypad reappears with the controls. fullUnlockActive also keeps
     * message 8 from hiding the controls; the unlock button sets and clears both together, while
     * playVideo clears only this one.
     */
    private boolean fullUnlockShown;// 全屏开锁显示标志
    private BooleanFlag configHolder;
    private boolean fullUnlockActive;// 全屏开锁激活标志

    /**
     * Whether the typed digits are shown unmasked in the portrait text; refreshPassword applies it
     * after each digit key, and fullPwdVisible does the same for full screen.
     */
    private boolean pwdVisible;
    private boolean fullPwdVisible;//全屏布局密码是否可见

    /**
     * Set by hideControls and cleared when a tap on the video brings the controls back, so that
     * tap toggles between the two states.
     */
    private boolean fullscreenControlsHidden;

    /**
     * Digits typed on the portrait keypad. The displayed text may hold a status message instead,
     * so unlock requests read the password from here, and sendUnlockCommand empties the buffer
     * after each request.
     */
    private StringBuilder pwdBuffer = new StringBuilder();
    private StringBuilder fullPwdBuffer = new StringBuilder();

    /**
     * Channel to preview, 1 or 2. switchToChannel1 and switchToChannel2 set it and startPlayer
     * sends it as channelNo + 15, so channel 1 becomes 16 and channel 2 becomes 17.
     */
    private int channelNo = 1;
    /**
     * Channel count from the intent or the device; a count of 1 hides the channel buttons in
     * refreshChannelUi and stops startPlayer from posting message 13.
     */
    private int channelCount;//通道数
    /**
     * Records that mute turned tracking on; stopTalk restarts tracking while it is set, and unmute
     * and stopVideo clear it.
     */
    private boolean trackingFlag = false;

    /**
     * Passed to the data source's setSysnEnable in startPlayer and logged with the value the data
     * source reports back.
     */
    private boolean audioSyncEnabled = true;

    /**
     * Started on each connection; when it finishes while a player exists it posts message 5 with
     * arg1 1, which stops the preview and shows the timeout text.
     */
    private CountdownThread countdownThread;//倒计时

    /**
     * Holds the one-second first-frame poll started in onAuthorized; cancelPreviewWait clears it,
     * which disposes the poll and leaves the container usable for the next one.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Display caps for the password texts: 32 characters while digits are typed, matching the
     * 32-character cut in sendUnlockCommand, and 100 while a status text is shown after an unlock.
     * TextView applies its filters to setText as well, so the cap also trims text set from a
     * buffer.
     */
    private InputFilter[] shortPwdFilter = new InputFilter[]{new InputFilter.LengthFilter(32)};
    private InputFilter[] longPwdFilter = new InputFilter[]{new InputFilter.LengthFilter(100)};

    /**
     * Device id from the "gid" extra or the alarm message; onResume reloads the device with it,
     * and playVideo and stopVideo report it to DeviceState.
     */
    private String deviceGid;
    /**
     * Index of the stream mode shown on the preview-mode buttons, 0, 1 or 2. onResume resets it to
     * -1 until a device query or a mode switch sets it, and push-to-talk is refused unless it is
     * 0.
     */
    private int previewMode;

    /**
     * True from the creation of a PreviewBaseTask until one of its outcomes; while set, onPause
     * returns early and new talk touches are dropped.
     */
    private boolean permissionPending = false;

    /**
     * Built with 500L; a true result from isRepeated makes onResume return before doing any work,
     * and pauseThrottle does the same for onPause. onResume also calls pauseThrottle.isRepeated on
     * the lock screen so the onPause that follows is skipped.
     */
    private ThrottleFilter resumeThrottle = new ThrottleFilter(500L);
    private ThrottleFilter pauseThrottle = new ThrottleFilter(500L);

    /**
     * Default-password warning created by checkDefaultPassword; onPause dismisses it.
     */
    CustomDialog passwordWarningDialog;
    /**
     * 1 for landscape and 2 for portrait, set by applyOrientation. It starts at 1 and onCreate
     * replaces it before the first layout pass.
     */
    private int orientationMode = 1;
    /**
     * Set when the activity is opened from an alarm message; onPermision skips one battery warning
     * and clears it.
     */
    private boolean alarmLaunch = false;

    /**
     * Created on first use by unlockWithPassword; resetAudioIcons cancels a running authentication
     * whenever message 5 stops the preview.
     */
    private BiometricAuthHelper biometricHelper;
    private ContextHolder fileHelper;//文件工具
    /**
     * Client for the device queries in queryDeviceInfo; each new query round stops and replaces
     * the previous client, and onPause stops its tasks.
     */
    DeviceClient deviceQueryClient;
    /**
     * Client that fetches the device's custom code when playVideo finds none; stopVideo and
     * onPause stop its tasks.
     */
    DeviceClient cctvQueryClient;
    /**
     * Sends stream-mode changes, both for a popup choice in switchStreamPosition and for the
     * automatic switch in message 18.
     */
    private RequestSender playModeSwitcher;

    private PreviewModePopup previewModePopup;
    private PreviewModePopup fullModePopup;

    /**
     * Time of the last stopTalk call. Touch releases within 500 ms of it are ignored.
     */
    long talkStopTime;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every case below runs there. Listener callbacks post here so view changes happen
     * on that thread, and these integer codes are the protocol between clicks, callbacks and
     * timers.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted on connecting, reconnecting and some network errors so an open recording
                // is closed before the stream breaks.
                case 0:// 保存录像
                    saveRecordIfActive();
                    break;
                case 1:// 更新屏幕尺寸
                    updateDisplayMetrics();
                    break;
                // Posted by playVideo, possibly 2000 ms late; stopVideo removes it so a stop
                // always wins over a queued start.
                case 2:
                    Logger.info("send play command ");
                    startPlayer();
                    speedText.setVisibility(View.VISIBLE);
                    break;
                // Logs the position once a second and re-posts itself for as long as a player
                // exists; onRemoteFileResp starts the loop.
                case 4:// 播放位置

                    if (player != null) {

                        System.out.println("VOD_GETPOSITIONG: " + player.getCurrentPosition());
                        sendEmptyMessageDelayed(4, 1000);
                    }

                    break;
                // arg1 is 1 only when the countdown posts it. Then showStatusText runs first, and
                // its stopVideo posts another message 5 with arg1 0; that second pass finds player
                // already null because stopPlayer below clears it.
                case 5:// 取消预览
                    resetAudioIcons();
                    if (msg.arg1 == 1) {
                        Logger.info("current preview over msg arg1 == " + msg.arg1);
                        showStatusText(getString(R.string.DM_Preview_Timeout));
                    }

                    stopPlayer();

                    speedText.setVisibility(View.GONE);

                    break;

                case 8:// 隐藏全屏控制栏
                    // Auto-hide is skipped while the full-screen keypad is active or a talk is
                    // running. Closing the keypad and stopTalk both post message 8 again.
                    if (!fullUnlockActive && !talkingFlag) {
                        hideControls();
                        hideFullUnlock();
                        dismissPopups();
                    }
                    break;

                // Disables every unlock button, portrait and full screen alike. onAuthorized
                // re-enables them with message 11 once the login succeeds, so unlocking needs an
                // authorized stream.
                case 9:// 开锁按钮不可点击
                    goOneImage.setClickable(false);
                    goTwoImage.setClickable(false);
                    goThreeImage.setClickable(false);
                    goOneFullImage.setClickable(false);
                    goTwoFullImage.setClickable(false);
                    lock1Image.setClickable(false);
                    lock2Image.setClickable(false);
                    fullLock1Image.setClickable(false);
                    fullLock2Image.setClickable(false);
                    break;
                case 11:
                    goOneImage.setClickable(true);
                    goTwoImage.setClickable(true);
                    goThreeImage.setClickable(true);
                    goOneFullImage.setClickable(true);
                    goTwoFullImage.setClickable(true);
                    lock1Image.setClickable(true);
                    lock2Image.setClickable(true);
                    fullLock1Image.setClickable(true);
                    fullLock2Image.setClickable(true);
                    break;
                // Posted by onResume to reset the channel buttons from the device's channel count.
                case 12:
                    refreshChannelUi();
                    break;
                // Shows the button for the channel being played; switchToChannel1 and
                // switchToChannel2, onResume and startPlayer post it.
                case 13://修改1、2通道
                    if (channelNo == 1) {
                        showChannel1Play();
                    } else {
                        hideChannel1Play();
                    }
                    break;
                // Posted by startTalk with an 8000 ms delay; onTalkingResp and stopTalk remove it,
                // so it fires only when the device never answered the talk request.
                case 14://对讲请求超时
                    dismissProgress();
                    stopTalk();
                    showToastById(R.string.DM_Open_the_intercom_failure);
                    break;
                // Any failure of the device query resets the mode index to 0, which also lets
                // push-to-talk pass its previewMode check.
                case 15:// 查询设备信息失败
                    previewMode = 0;
                    Toast.makeText(PreviewActivity.this, getResources().getString(R.string.DM_Preview_Get_Failed),
                            Toast.LENGTH_SHORT).show();
                    break;
                // obj is already the mode index, from the popup or from message 18's switch, so 0,
                // 1 and 2 map directly onto the normal, low and picture icons.
                case 16:
                    previewMode = (Integer) msg.obj;

                    if ((Integer) msg.obj == 0) {
                        previewModeImage.setImageResource(R.drawable.btn_preview_mode_normal_selecter);
                        previewModeButton.setBackgroundResource(R.drawable.btn_preview_mode_normal_big_selecter);
                    } else if ((Integer) msg.obj == 1) {
                        previewModeImage.setImageResource(R.drawable.btn_preview_mode_low_selecter);
                        previewModeButton.setBackgroundResource(R.drawable.btn_preview_mode_lowl_big_selecter);
                    } else if ((Integer) msg.obj == 2) {
                        previewModeImage.setImageResource(R.drawable.btn_preview_mode_pic_selecter);
                        previewModeButton.setBackgroundResource(R.drawable.btn_preview_mode_pic_big_selecter);
                    }
                    break;
                case 17:
                    Toast.makeText(PreviewActivity.this, getResources().getString(R.string.DM_EditPwd_Fail),
                            Toast.LENGTH_SHORT).show();
                    break;
                // obj is the stream byte from the device query, not the mode index, and maps
                // differently: 0 gives index 0, 2 gives index 1 and 1 gives index 2. Any value but
                // 0 also asks the device for stream 0; on success message 16 sets index 0 and a
                // running recording is stopped. Example: a reported 2 first shows the low icon and
                // index 1, then index 0 after the switch succeeds.
                case 18:// 获取当前码流
                    if ((Integer) msg.obj != 0) {
                        Logger.info("switch fps to normal");
                        playModeSwitcher.send(PreviewActivity.this, 0,
                                device.toDeviceModel(), new StatusCallback() {
                                    @Override
                                    public void notifyData(Object data) {
                                        Logger.info("切换成功");
                                        messageHandler.sendMessage(messageHandler.obtainMessage(16,
                                                Integer.valueOf(0)));
                                        if (player != null && recorder != null && recorder.isRecording()) {
                                            toggleRecord();
                                        }
                                    }

                                    @Override
                                    public void notifyStatus(int status) {
                                        Logger.info("切换失败: " + status);
                                    }
                                });
                    }
                    if ((Integer) msg.obj == 0) {
                        previewModeImage.setImageResource(R.drawable.btn_preview_mode_normal_selecter);
                        previewModeButton.setBackgroundResource(R.drawable.btn_preview_mode_normal_big_selecter);
                        previewMode = 0;
                    } else if ((Integer) msg.obj == 2) {
                        previewModeImage.setImageResource(R.drawable.btn_preview_mode_low_selecter);
                        previewModeButton.setBackgroundResource(R.drawable.btn_preview_mode_lowl_big_selecter);
                        previewMode = 1;
                    } else if ((Integer) msg.obj == 1) {
                        previewModeImage.setImageResource(R.drawable.btn_preview_mode_pic_selecter);
                        previewModeButton.setBackgroundResource(R.drawable.btn_preview_mode_pic_big_selecter);
                        previewMode = 2;
                    }
                    break;
                // Delayed push-to-talk start posted by LPermissionTask on ACTION_DOWN; a release
                // or cancel before it fires removes it.
                case 19:
                    startTalk();
                    break;
                // Posted by onIOCtrl for reply type 426; arg1 carries that type and obj the raw
                // reply bytes.
                case 100:// IOCTRL CALLBACK
                    handleUnlockResult(msg.arg1, msg.obj);
                    break;
                // The JSON bytes come from onJsonDataRsp in the Bundle under "data". Reply type 3
                // sets the password mode and type 4 is an unlock result, which also marks the
                // DeviceController as having received a reply.
                case 30:// Json调用

                    JsonMessageParser.parseResponse(msg.getData().getByteArray("data"),
                            new JsonMessageParser.ResultCallback() {
                                @Override
                                public void onResult(int type, int code) {
                                    switch (type) {
                                        case 3:// 密码模式
                                            pwdHighSecurity = code == 1;
                                            break;
                                        case 4:// 开锁结果
                                            DeviceController.getInstance(PreviewActivity.this).setResponded(true);
                                            checkUnlockState(code);
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Window flags and the no-title request come before setContentView, and initViews must run
     * before initData, which attaches listeners to the fields it assigns. handleIntent needs the
     * views for the title and unlock panels and may finish the activity when no device id arrives.
     * Message 1 then sizes the video area and message 9 keeps the unlock buttons disabled until
     * authorization.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersionEnabled(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setWindowFlags();
        setContentView(R.layout.activity_preview);
        initViews();
        initData();
        fileHelper = new ContextHolder(this);
        configHolder = new BooleanFlag();
        configHolder.setEnabled(false);
        playModeSwitcher = new RequestSender();

        Display display = getWindowManager().getDefaultDisplay();
        // Screen height in the orientation the activity starts in. The full-screen keypad gets a
        // third of it and the password text 22 percent: a 1920-pixel height gives 640 and 422
        // pixels, since 1920 * 22 / 100 = 422.4 is truncated.
        int heightPixels = display.getHeight(); //获取屏幕的高度
        display.getWidth();
        ViewGroup.LayoutParams params = keyboardFullScreenLayout.getLayoutParams();
        // 宽度为屏幕高度的 1/3
        params.width = heightPixels / 3;

        keyboardFullScreenLayout.setLayoutParams(params);
        ViewGroup.LayoutParams layoutParams = fullPwdShowText.getLayoutParams();
        layoutParams.width = heightPixels * 22 / 100;
        fullPwdShowText.setLayoutParams(layoutParams);

        // Sets orientationMode and the full-screen flags before message 1 computes the video
        // layout from them.
        applyOrientation(getResources().getConfiguration());

        // The AView fills videoContainer; startPlayer later wraps it in an AViewRenderer, and
        // layoutRenderer resizes it whenever the container is resized.
        aView = new AView(this);
        aView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.leftMargin = 0;
        videoParams.topMargin = 0;
        videoContainer.addView(aView, videoParams);
        AppUtils.showProgressBar(videoContainer, getApplicationContext());
        // Runs after the views exist because it writes the title and the unlock panels.
        handleIntent(getIntent());
        messageHandler.sendEmptyMessage(1);
        messageHandler.sendEmptyMessage(9);
    }

    /**
     * Only looks views up; onCreate calls initData straight after, and initData attaches listeners
     * to these fields, so each one it uses has to be assigned here.
     */
    @Override
    protected void initViews() {
        recordingTimeLayout = findViewById(R.id.recording_time_show);
        talkingTimeLayout = findViewById(R.id.talking_time_show);
        pressTalkText = findViewById(R.id.tv_press_talk);
        talkChronometer = findViewById(R.id.talk_chronometer);
        recordChronometer = findViewById(R.id.record_chronometer);


        keyboardFullScreenLayout = findViewById(R.id.keyboard_preview_full_screen);
        key1FullImage = findViewById(R.id.key1_full);
        key2FullImage = findViewById(R.id.key2_full);
        key3FullImage = findViewById(R.id.key3_full);
        key4FullImage = findViewById(R.id.key4_full);
        key5FullImage = findViewById(R.id.key5_full);
        key6FullImage = findViewById(R.id.key6_full);
        key7FullImage = findViewById(R.id.key7_full);
        key8FullImage = findViewById(R.id.key8_full);
        key9FullImage = findViewById(R.id.key9_full);
        key0FullImage = findViewById(R.id.key0_full);
        goOneFullImage = findViewById(R.id.bt_go_1_full);
        goTwoFullImage = findViewById(R.id.bt_go_2_full);
        clearFullPwdImage = findViewById(R.id.iv_clear_full);
        fullPwdShowText = findViewById(R.id.tv_show_pwd_full);

        horizontalOperateLayout = findViewById(R.id.horizontal_operate_layout);
        backButton = findViewById(R.id.btn_horizontal_back);
        horizontalToolbar = findViewById(R.id.horizontal_toolbar);

        stopButton = findViewById(R.id.horizontal_stop_btn);//停止播放
        playButton = findViewById(R.id.horizontal_play_btn);//开始播放
        soundButton = findViewById(R.id.horizontal_sound_btn);
        muteButton = findViewById(R.id.horizontal_mute_btn);
        screenshotButton = findViewById(R.id.horizontal_screenshot_btn);//截图
        channel1Button = findViewById(R.id.horizontal_channel1_btn);
        channel2Button = findViewById(R.id.horizontal_channel2_btn);
        previewModeButton = findViewById(R.id.horizontal_btn_switch_preview_mode);
        talkButton = findViewById(R.id.horizontal_talk_btn);
        recordButton = findViewById(R.id.horizontal_record_btn);
        unlockButton = findViewById(R.id.horizontal_unlock_btn);//开锁
        videoBgWhenStop = findViewById(R.id.horizontal_iv_video_bg_when_stop);


        customLayout = findViewById(R.id.custom_layout);

        titleLayout = findViewById(R.id.rl_layout);
        titleText = findViewById(R.id.tv_app_title_text);
        backImage = findViewById(R.id.iv_back);
        settingImage = findViewById(R.id.iv_device_setting);
        playImage = findViewById(R.id.imagebtn_Play);
        stopImage = findViewById(R.id.imagebtn_Stop);
        soundImage = findViewById(R.id.imagebtn_sound);
        muteImage = findViewById(R.id.imagebtn_mute);
        channel1Image = findViewById(R.id.imagebtn_channel1);
        channel2Image = findViewById(R.id.imagebtn_channel2);
        cutlineSwitchImage = findViewById(R.id.iv_cutline_switch_video_mode);
        previewModeImage = findViewById(R.id.ibt_switch_preview_mode);
        channelLineImage = findViewById(R.id.line_between_channel_and_fullscreen);

        screenshotImage = findViewById(R.id.imagebtn_screenshot);
        recordImage = findViewById(R.id.imagebtn_video_recording);
        realPlayTalkImage = findViewById(R.id.realplay_talk_btn);//对讲
        fullscreenImage = findViewById(R.id.fullscreen_btn);//全屏
        unlockImage = findViewById(R.id.iv_unlock);

        keyboardLayout = findViewById(R.id.keyboard_preview);
        realPlayLayout = findViewById(R.id.realPlay_layout);
        clearPwdImage = findViewById(R.id.iv_clear_pwd);
        unlockEdit1 = findViewById(R.id.et_unlock1);
        unlockEdit2 = findViewById(R.id.et_unlock2);
        unlockEdit3 = findViewById(R.id.et_unlock3);
        showPwdImage = findViewById(R.id.iv_show_pwd);
        showPwdFullImage = findViewById(R.id.iv_show_pwd_full);
        pwdShowText = findViewById(R.id.tv_show_pwd);

        key1Image = findViewById(R.id.iv_key1);
        key2Image = findViewById(R.id.iv_key2);
        key3Image = findViewById(R.id.iv_key3);
        key4Image = findViewById(R.id.iv_key4);
        key5Image = findViewById(R.id.iv_key5);
        key6Image = findViewById(R.id.iv_key6);
        key7Image = findViewById(R.id.iv_key7);
        key8Image = findViewById(R.id.iv_key8);
        key9Image = findViewById(R.id.iv_key9);
        key0Image = findViewById(R.id.iv_key0);
        scrollToRightImage = findViewById(R.id.iv_scroll_to_right);
        scrollToRightImage.setOnClickListener(this);
        goThreeImage = findViewById(R.id.bt_go_3);
        goOneImage = findViewById(R.id.bt_go_1);
        goTwoImage = findViewById(R.id.bt_go_2);

        videoContainer = findViewById(R.id.video_window0);

        speedText = findViewById(R.id.tvSpeed);
        statusText = findViewById(R.id.tv_statue);
        keyboardPanel = findViewById(R.id.ll_keyboard);
        noKeyboardPanel = findViewById(R.id.ll_no_keyboard);
        lock1Image = findViewById(R.id.iv_lock1);
        lock2Image = findViewById(R.id.iv_lock2);
        inputPwdText = findViewById(R.id.tv_input_pwd);
        fullKeyboardPanel = findViewById(R.id.ll_fullscreen_keyboard);
        fullNoKeyboardPanel = findViewById(R.id.ll_fullscreen_no_keyboard);
        fullLock1Image = findViewById(R.id.iv_full_no_pwd_lock1);
        fullLock2Image = findViewById(R.id.iv_full_no_pwd_lock2);
    }

    /**
     * Sends almost every button to onClick and the two talk buttons to onTouch, then adds the
     * long-press and touch-blocking listeners.
     */
    @Override
    protected void initData() {
        // 全屏开锁界面按钮点击事件初始化
        key1FullImage.setOnClickListener(this);
        key2FullImage.setOnClickListener(this);
        key3FullImage.setOnClickListener(this);
        key4FullImage.setOnClickListener(this);
        key5FullImage.setOnClickListener(this);
        key6FullImage.setOnClickListener(this);
        key7FullImage.setOnClickListener(this);
        key8FullImage.setOnClickListener(this);
        key9FullImage.setOnClickListener(this);
        key0FullImage.setOnClickListener(this);
        goOneFullImage.setOnClickListener(this);
        goTwoFullImage.setOnClickListener(this);
        clearFullPwdImage.setOnClickListener(this);
        videoBgWhenStop.setOnClickListener(this);
        //横屏界面点击事件初始化
        backButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        channel1Button.setOnClickListener(this);
        channel2Button.setOnClickListener(this);
        previewModeButton.setOnClickListener(this);
        talkButton.setOnTouchListener(this);//全屏按住说话
        recordButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);

        //密码界面按键初始化
        showPwdImage.setOnClickListener(this);//显示密码的图标，竖屏下的
        showPwdFullImage.setOnClickListener(this);//显示密码的图标，全屏下的
        clearPwdImage.setOnClickListener(this);

        backImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        stopImage.setOnClickListener(this);
        soundImage.setOnClickListener(this);
        muteImage.setOnClickListener(this);
        screenshotImage.setOnClickListener(this);
        recordImage.setOnClickListener(this);
        channel1Image.setOnClickListener(this);
        channel2Image.setOnClickListener(this);
        previewModeImage.setOnClickListener(this);
        fullscreenImage.setOnClickListener(this);
        unlockImage.setOnClickListener(this);

        key1Image.setOnClickListener(this);
        key2Image.setOnClickListener(this);
        key3Image.setOnClickListener(this);
        key4Image.setOnClickListener(this);
        key5Image.setOnClickListener(this);
        key6Image.setOnClickListener(this);
        key7Image.setOnClickListener(this);
        key8Image.setOnClickListener(this);
        key9Image.setOnClickListener(this);
        key0Image.setOnClickListener(this);
        goThreeImage.setOnClickListener(this);
        goOneImage.setOnClickListener(this);
        goTwoImage.setOnClickListener(this);

        videoContainer.setOnClickListener(this);
        lock1Image.setOnClickListener(this);
        lock2Image.setOnClickListener(this);
        inputPwdText.setOnClickListener(this);

        fullLock1Image.setOnClickListener(this);
        fullLock2Image.setOnClickListener(this);

        // Long press empties the full-screen buffer. Returning false lets the normal click follow
        // on release, which finds the buffer empty and so removes nothing more.
        clearFullPwdImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fullPwdBuffer.delete(0, fullPwdBuffer.length());
                fullPwdShowText.setText(fullPwdBuffer);
                return false;
            }
        });
        // A touch that reaches the landscape control area itself hides the keypad overlay;
        // returning false leaves the event unconsumed. fullUnlockShown stays set, so the next tap
        // that brings the controls back shows the keypad again.
        horizontalOperateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardFullScreenLayout.setVisibility(View.INVISIBLE); // 点击开锁区域外，关闭飘窗
                return false;
            }
        });

        // Consuming every touch stops touches on the keypad from reaching the control area behind
        // it, whose listener above would hide the keypad.
        keyboardFullScreenLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;//屏蔽手势
            }
        });
        // Same for the portrait keypad: touches on its background are consumed and go no further.
        keyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;//屏蔽手势
            }
        });

        clearPwdImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pwdBuffer.delete(0, pwdBuffer.length());
                pwdShowText.setText(pwdBuffer);
                return false;
            }
        });
        // A long press makes the field focusable in touch mode; onPause makes all three
        // unfocusable again.
        unlockEdit1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                unlockEdit1.setFocusableInTouchMode(true);
                return false;
            }
        });
        unlockEdit2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                unlockEdit2.setFocusableInTouchMode(true);
                return false;
            }
        });
        unlockEdit3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                unlockEdit3.setFocusableInTouchMode(true);
                return false;
            }
        });
        // talkButton was registered above; this adds the portrait talk button to the same onTouch
        // handler.
        realPlayTalkImage.setOnTouchListener(this);
    }


    /**
     * The device id comes from the "gid" extra or, when that is empty, from an AlarmMessageInfo
     * parcel, which also supplies a channel and marks the launch as an alarm launch. With neither,
     * the activity finishes and nothing else is set up.
     */
    private void handleIntent(Intent intent) {
        deviceGid = intent.getStringExtra("gid");
        // A notification tap also passes the stored row id, the name and the channel count.
        String deviceId = intent.getStringExtra("_id");
        String deviceName = intent.getStringExtra("device_name");
        String channels = intent.getStringExtra("device_channels");
        AlarmMessageInfo info = null;
        int channel = -1;
        if (TextUtils.isEmpty(deviceGid)) {
            info = intent.getParcelableExtra("intent_alarm_message_info");
            if (info != null) {
                deviceGid = info.getGid();
                channel = info.getChannel();
                alarmLaunch = true;
            }
        }
        if (TextUtils.isEmpty(deviceGid)) {
            finish();
            return;
        }

        // A non-empty "_id" extra is looked up with 1, otherwise the gid with 2.
        device = TextUtils.isEmpty(deviceId) ? DeviceManager.getInstance().findDevice(this, deviceGid, 2)
                : DeviceManager.getInstance().findDevice(this, deviceId, 1);
        // Extras from the launcher override the stored name and channel count; refreshChannelUi
        // later resets the title to the stored name.
        titleText.setText(TextUtils.isEmpty(deviceName) ? device.getDeviceName() : deviceName);
        // A non-numeric channels extra makes Integer.parseInt throw NumberFormatException here.
        channelCount = TextUtils.isEmpty(channels) ? device.getChannelCount() : Integer.parseInt(channels);
        // Read before an alarm channel is written below, so channelNo keeps the stored channel
        // until onResume reads the device again.
        channelNo = device.getCurrentChannel();

        // An alarm channel that differs from the current one is stored on the device object and in
        // the database; any exception is only logged.
        if (channel >= 0) {
            try {
                if (channelNo != channel) {
                    device.setCurrentChannel(channel);
                    BellDatabase database = new BellDatabase(this);
                    database.updateReserve1(deviceGid, channel);
                    database.close();
                }
            } catch (Exception e) {
                Logger.logThrowable(e);
            }
        }
        Logger.info("change to channel " + device.getCurrentChannel());

        // The keypad is used only when the first switch is off and the second on: switch on gives
        // false, off with the second on gives true, both off gives false.
        boolean isPassword = device.isSwitchOn() ? false : device.isSecondSwitchOn();
        updateUnlockLayout(isPassword);
    }


    /**
     * True shows the keypad panels and hides the one-tap lock panels, in portrait and full screen
     * alike; false does the reverse. The "input password" link appears only when both switches are
     * on, letting the user type instead of using the biometric unlock.
     */
    private void updateUnlockLayout(boolean isPassword) {

        customLayout.setNeedRefresh(true);
        noKeyboardPanel.setVisibility(isPassword ? View.GONE : View.VISIBLE);
        inputPwdText.setVisibility(device.isSecondSwitchOn() && device.isSwitchOn() ? View.VISIBLE : View.GONE);
        keyboardPanel.setVisibility(isPassword ? View.VISIBLE : View.GONE);

        fullKeyboardPanel.setVisibility(isPassword ? View.VISIBLE : View.GONE);
        fullNoKeyboardPanel.setVisibility(isPassword ? View.GONE : View.VISIBLE);
    }

    /**
     * Returning true consumes the whole gesture, so both talk buttons also receive the up or
     * cancel event that ends a talk.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.horizontal_talk_btn://对讲
            case R.id.realplay_talk_btn:
                startTalkTouch(event);
                break;
        }
        return true;
    }


    /**
     * Runs from message 19. It needs a player with a data source and a decoded frame, and
     * talkOpened blocks a second start. On success the speaker is on and the microphone stays
     * muted until onTalkingResp reports 1; message 14 ends the attempt after 8000 ms without a
     * reply.
     */
    private void startTalk() {
        if (player == null || player.getDataSource() == null) {
            Logger.error("info is null");
            return;
        }


        GlnkPlayer glnkPlayer = player;
        GlnkDataSource ds = (GlnkDataSource) glnkPlayer.getDataSource();
        if (!isPlayerReady()) {
            return;
        }
        if (talkOpened) {
            Logger.info("talking opened");
            return;
        }

        //对讲开启标志
        talkOpened = true;

        // Uses the dataSource field, which startPlayer or mute set; a non-zero result is shown
        // with its code and stopTalk resets talkOpened.
        int localOpenRet = dataSource.startTalking();
        Logger.info("open ret: " + localOpenRet);
        if (localOpenRet == 0) {
            // Tracking is stopped while talking. trackingFlag keeps its value, so stopTalk can
            // start tracking again afterwards.
            if (ds.isTracking()) {
                ds.stopTracking();
            }

            glnkPlayer.setSpeakerMute(false);
            glnkPlayer.setMicrophoneMute(true);

            //打开对讲超时,超过8秒未回调onTalkingResp() 停止对讲
            messageHandler.sendEmptyMessageDelayed(14, 8000);
            talkingFlag = true;
        } else {
            showToast(getString(R.string.DM_Open_the_intercom_failure) + " : " + localOpenRet);
            stopTalk();
        }
    }

    /**
     * Stamps talkStopTime and removes the queued start (19) and the timeout (14) before the
     * talkOpened check, so even a release before the talk opened cancels the start and is timed
     * for the 500 ms and 1000 ms rules in LPermissionTask.
     */
    final void stopTalk() {
        Logger.info("stopTalk");

        talkStopTime = System.currentTimeMillis();
        messageHandler.removeMessages(19);
        messageHandler.removeMessages(14);

        dismissProgress();

        if (!talkOpened) {
            Logger.info("talk closed");
            return;
        }


        talkOpened = false;

        realPlayTalkImage.setImageResource(R.drawable.btn_talk_normal);
        talkButton.setImageResource(R.drawable.btn_full_screen_talk);
        talkingFlag = false;
        // The auto-hide is restarted here because message 8 skipped hiding the controls while
        // talkingFlag was set.
        messageHandler.removeMessages(8);
        messageHandler.sendEmptyMessageDelayed(8, 5000);
        talkingTimeLayout.setVisibility(View.GONE);
        pressTalkText.setVisibility(View.VISIBLE);
        talkChronometer.stop();
        //set base to zero, so it will always be zero when start again
        talkChronometer.setBase(SystemClock.elapsedRealtime());
        // The microphone is muted again before the talk is stopped on the data source.
        if (player != null) {
            player.setSpeakerMute(false);
            player.setMicrophoneMute(true);

        }
        Logger.info("stopTalk() before, isTalking() == " + (dataSource == null ? "null" : dataSource.isTalking()));
        if (dataSource != null) {
            dataSource.stopTalking();
        }

        // trackingFlag keeps its value, so tracking that mute turned on resumes after each talk.
        if (dataSource != null && trackingFlag) {
            dataSource.startTracking();
            trackingFlag = true;
        }
        Logger.info("stopTalk() isTalking() == " + (dataSource == null ? "null" : dataSource.isTalking()));
    }

    /**
     * Each touch event goes through an audio permission request and is handled in
     * LPermissionTask.onGranted; while a PreviewBaseTask request is pending, touches are dropped.
     */
    private void startTalkTouch(MotionEvent event) {
        if (permissionPending) {
            return;
        }
        LogSender.requestAudio(this, new LPermissionTask(this, event));

    }

    /**
     * Hides only the back button and toolbar; hideFullUnlock closes the keypad overlay separately.
     */
    private void hideControls() {
        backButton.setVisibility(View.GONE);
        horizontalToolbar.setVisibility(View.GONE);
        fullscreenControlsHidden = true;
    }

    /**
     * Rewrites the text from the buffer after applying the masking, which also replaces a status
     * text left by the last unlock.
     */
    private void refreshFullPassword() {
        if (fullPwdVisible) {
            fullPwdShowText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            fullPwdShowText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        fullPwdShowText.setText(fullPwdBuffer);
    }

    private void refreshPassword() {
        if (pwdVisible) {
            pwdShowText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwdShowText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        pwdShowText.setText(pwdBuffer);
    }

    /**
     * Shown only once a frame has been decoded; previewMode is preselected, this activity is the
     * listener, and switchStreamPosition sends the chosen position as a stream mode.
     */
    private void showPreviewModePopup(View anchorView, int bitStream) {
        if (player != null && player.getFrame() != null) {
            previewModePopup = new PreviewModePopup(getApplicationContext(), "",
                    new int[]{R.drawable.btn_preview_mode_normal_selecter, R.drawable.btn_preview_mode_low_selecter,
                            R.drawable.btn_preview_mode_pic_selecter}, previewMode);
            previewModePopup.setListener(this);
            previewModePopup.showAt(anchorView);
        }
    }

    private void dismissPopups() {
        if (previewModePopup != null && previewModePopup.isShowing()) {
            previewModePopup.dismiss();
        }
        if (fullModePopup != null && fullModePopup.isShowing()) {
            fullModePopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Portrait and full-screen controls share this handler; most full-screen ids repeat a
        // portrait action.
        switch (v.getId()) {
            case R.id.fullscreen_btn://全屏
                // Full screen is entered only from a requested portrait orientation, with the
                // controls shown and their 5000 ms auto-hide started; the talk is stopped either
                // way.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    showToolbar();
                    messageHandler.removeMessages(8);
                    messageHandler.sendEmptyMessageDelayed(8, 5000);
                }
                stopTalk();
                break;

            case R.id.bt_go_1_full://解锁第一路门铃，全屏
                // The show-password toggle stays disabled until the next digit key re-enables it.
                showPwdFullImage.setClickable(false);
                // The 100-character filter lets the status texts shown after an unlock appear in
                // full, and the text is forced visible. The password is read from fullPwdBuffer,
                // not from the displayed text, which then holds those status texts.
                fullPwdShowText.setFilters(longPwdFilter);
                fullPwdShowText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                String pwd = fullPwdBuffer.toString();
                fullPwdShowText.setText(getString(R.string.DM_Unlocking));
                // Door 0 in full screen; sendUnlockCommand empties fullPwdBuffer once the request
                // is issued.
                sendUnlockCommand(true, pwd, 0);
                break;
            case R.id.bt_go_2_full://解锁第二路门铃，全屏
                showPwdFullImage.setClickable(false);
                fullPwdShowText.setFilters(longPwdFilter);
                fullPwdShowText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                String pwd2 = fullPwdBuffer.toString();
                fullPwdShowText.setText(getString(R.string.DM_Unlocking));
                sendUnlockCommand(true, pwd2, 1);
                break;

            // Each digit restores the 32-character cap and re-enables the show toggle. The buffer
            // itself has no cap: after 40 digits the text shows the first 32 and sendUnlockCommand
            // sends only those 32.
            case R.id.key0_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(0);
                refreshFullPassword();
                break;
            case R.id.key1_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(1);
                refreshFullPassword();
                break;
            case R.id.key2_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(2);
                refreshFullPassword();
                break;
            case R.id.key3_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(3);
                refreshFullPassword();
                break;
            case R.id.key4_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(4);
                refreshFullPassword();
                break;
            case R.id.key5_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(5);
                refreshFullPassword();
                break;
            case R.id.key6_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(6);
                refreshFullPassword();
                break;
            case R.id.key7_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(7);
                refreshFullPassword();
                break;
            case R.id.key8_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(8);
                refreshFullPassword();
                break;
            case R.id.key9_full:
                showPwdFullImage.setClickable(true);
                fullPwdShowText.setFilters(shortPwdFilter);
                fullPwdBuffer.append(9);
                refreshFullPassword();
                break;
            // Removes the last digit, so "1234" becomes "123"; the text is set straight from the
            // buffer and keeps the current masking.
            case R.id.iv_clear_full:
                if (fullPwdBuffer.length() > 0) {
                    fullPwdBuffer.delete(fullPwdBuffer.length() - 1, fullPwdBuffer.length());
                    fullPwdShowText.setText(fullPwdBuffer);
                }
                break;
            // Flips the masking and the toggle icon together; the next digit key keeps the choice
            // through refreshFullPassword.
            case R.id.iv_show_pwd_full:
                if (fullPwdVisible) {
                    fullPwdShowText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdFullImage.setImageResource(R.drawable.btn_show_password);
                    fullPwdVisible = false;
                } else {
                    fullPwdShowText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdFullImage.setImageResource(R.drawable.btn_show_password_pre);
                    fullPwdVisible = true;
                }
                break;
            // bt_go_3 is the single-door button, which the two-door layout chosen in onResume
            // keeps invisible; both ids send door 0.
            case R.id.bt_go_1://解锁第一路门铃
            case R.id.bt_go_3:
                pwdShowText.setFilters(longPwdFilter);
                showPwdImage.setClickable(false);
                String pwd2nd = pwdBuffer.toString();
                pwdShowText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdShowText.setText(getString(R.string.DM_Unlocking));
                sendUnlockCommand(false, pwd2nd, 0);
                break;
            case R.id.bt_go_2://解锁第二路门铃
                pwdShowText.setFilters(longPwdFilter);
                showPwdImage.setClickable(false);
                String pwdSecond = pwdBuffer.toString();
                pwdShowText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdShowText.setText(getString(R.string.DM_Unlocking));
                sendUnlockCommand(false, pwdSecond, 1);
                break;
            case R.id.iv_key0:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(0);
                refreshPassword();
                break;
            case R.id.iv_key1:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(1);
                refreshPassword();
                break;
            case R.id.iv_key2:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(2);
                refreshPassword();
                break;
            case R.id.iv_key3:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(3);
                refreshPassword();
                break;
            case R.id.iv_key4:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(4);
                refreshPassword();
                break;
            case R.id.iv_key5:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(5);
                refreshPassword();
                break;
            case R.id.iv_key6:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(6);
                refreshPassword();
                break;
            case R.id.iv_key7:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(7);
                refreshPassword();
                break;
            case R.id.iv_key8:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(8);
                refreshPassword();
                break;
            case R.id.iv_key9:
                pwdShowText.setFilters(shortPwdFilter);
                showPwdImage.setClickable(true);
                pwdBuffer.append(9);
                refreshPassword();
                break;
            case R.id.iv_clear_pwd:
                if (pwdBuffer.length() > 0) {
                    pwdBuffer.delete(pwdBuffer.length() - 1, pwdBuffer.length());
                    pwdShowText.setText(pwdBuffer);
                }
                break;
            case R.id.iv_show_pwd:
                if (pwdVisible) {
                    pwdShowText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdImage.setImageResource(R.drawable.btn_show_password);
                    pwdVisible = false;
                } else {
                    pwdShowText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdImage.setImageResource(R.drawable.btn_show_password_pre);
                    pwdVisible = true;
                }
                break;
            case R.id.iv_back:
                // When this is the task's root, the main tab screen is started before finishing,
                // so leaving does not close the task.
                if (isTaskRoot()) {
                    startActivity(new Intent(this, MainTabActivity.class));
                }
                finish();
                break;
            case R.id.iv_device_setting:
                // ConfigActivity receives the gid under "dev_info_gid".
                Intent intent = new Intent(this, ConfigActivity.class);
                intent.putExtra("dev_info_gid", device.getGid());
                startActivity(intent);

                break;
            case R.id.imagebtn_Play://开始播放
                playVideo();
                break;
            case R.id.imagebtn_Stop://停止预览
                stopVideo();
                break;
            // The channel-1 button is the one shown while channel 1 plays, and it switches to
            // channel 2; channel2Image does the reverse. stopVideo only posts message 5, so the
            // old player still exists when unmute runs and clears trackingFlag on its data source.
            case R.id.imagebtn_channel1:
                stopVideo();
                unmute();
                switchToChannel2();
                playVideo();
                break;
            case R.id.imagebtn_channel2:
                stopVideo();
                unmute();
                switchToChannel1();
                playVideo();
                break;
            case R.id.imagebtn_sound:
                unmute();
                break;
            case R.id.imagebtn_mute:
                mute();
                break;

            case R.id.imagebtn_screenshot:
                takeScreenshot();
                break;
            case R.id.imagebtn_video_recording:
                toggleRecord();
                break;

            // Slides the keypad away and drops any typed digits, re-enabling the show toggle.
            case R.id.iv_scroll_to_right://隐藏输入密码界面
                customLayout.hideUnlockPanel();
                pwdBuffer.delete(0, pwdBuffer.length());//清除缓存的密码
                pwdShowText.setText("");
                showPwdImage.setClickable(true);
                break;
            // Recomputes keypad or one-tap layout from the device switches each time the panel
            // opens.
            case R.id.iv_unlock://滑动到开锁界面
                boolean isPassword = device.isSwitchOn() ? false : device.isSecondSwitchOn();
                updateUnlockLayout(isPassword);
                customLayout.showUnlockPanel();
                break;
            // Lets a user with both switches on type the password instead of using the biometric
            // check.
            case R.id.tv_input_pwd:
                updateUnlockLayout(true);
                break;

            // A tap toggles the full-screen controls; showing them also restores the keypad
            // overlay if it was open and restarts the 5000 ms auto-hide.
            case R.id.video_window0://点击视频区域
                if (fullscreenControlsHidden) {
                    showToolbar();
                    if (fullUnlockShown) {
                        keyboardFullScreenLayout.setVisibility(View.VISIBLE);
                        unlockButton.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                    }
                    messageHandler.removeMessages(8);
                    messageHandler.sendEmptyMessageDelayed(8, 5000);
                    fullscreenControlsHidden = false;
                } else {
                    hideControls();
                }
                break;

            // In landscape onBackPressed requests portrait instead of finishing; the toolbar is
            // shown first and any talk is stopped.
            case R.id.btn_horizontal_back:// 返回小屏
                showToolbar();
                onBackPressed();
                stopTalk();
                break;
            case R.id.horizontal_stop_btn:// 全屏停止
                stopVideo();
                break;
            case R.id.horizontal_play_btn://全屏播放
                playVideo();
                break;
            case R.id.horizontal_sound_btn:
                unmute();
                break;
            case R.id.horizontal_mute_btn:
                mute();
                break;
            case R.id.horizontal_screenshot_btn:// 全屏截屏
                takeScreenshot();
                break;
            case R.id.horizontal_channel1_btn:// 全屏通道1
                stopVideo();
                unmute();
                switchToChannel2();//从1通道切换到2
                playVideo();
                break;
            case R.id.horizontal_channel2_btn:// 全屏通道2
                stopVideo();
                unmute();
                switchToChannel1();
                playVideo();
                break;
            case R.id.horizontal_btn_switch_preview_mode:
                showPreviewModePopup(previewModeButton, 1);
                break;
            case R.id.ibt_switch_preview_mode:
                showPreviewModePopup(previewModeImage, 1);
                break;
            case R.id.horizontal_iv_video_bg_when_stop:
                playVideo();
                break;
            case R.id.horizontal_record_btn:// 全屏录制
                toggleRecord();
                break;
            // Opening the keypad sets fullUnlockActive, which keeps message 8 from hiding the
            // controls; closing it clears both flags and restarts the auto-hide.
            case R.id.horizontal_unlock_btn://全屏开锁
                if (!fullUnlockShown) {
                    keyboardFullScreenLayout.setVisibility(View.VISIBLE);
                    unlockButton.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                    fullUnlockShown = true;
                    fullUnlockActive = true;
                } else {
                    hideFullUnlock();
                    fullUnlockShown = false;
                    fullUnlockActive = false;

                    messageHandler.removeMessages(8);
                    messageHandler.sendEmptyMessageDelayed(8, 5000);
                }
                break;
            // One-tap unlock without typed digits, for door 0 or 1, in full screen or portrait.
            case R.id.iv_full_no_pwd_lock1:
                unlockWithPassword(true, 0);
                break;
            case R.id.iv_full_no_pwd_lock2:
                unlockWithPassword(true, 1);
                break;
            case R.id.iv_lock1:
                unlockWithPassword(false, 0);
                break;
            case R.id.iv_lock2:
                unlockWithPassword(false, 1);
                break;
            default:
                break;
        }

    }

    /**
     * With the second switch off, the stored password goes straight to sendUnlockCommand. With
     * both switches on, a biometric check must pass first. With only the second switch on nothing
     * happens here, because that case shows the keypad and hides these lock buttons.
     */
    private void unlockWithPassword(boolean fullscreen, int channel) {
        if (!device.isSecondSwitchOn()) {
            sendUnlockCommand(fullscreen, device.getPassword(), channel);
            return;
        }
        if (biometricHelper == null) {
            biometricHelper = new BiometricAuthHelper(this);
        }

        if (device.isSwitchOn()) {
            DeviceIdHelper.verifyBiometric(biometricHelper, (success, message) -> {
                if (success) {
                    sendUnlockCommand(fullscreen, device.getPassword(), channel);
                } else {
                    // message is a string resource id. In portrait, a too-frequent result opens
                    // the keypad instead; any other failure, and every failure in full screen,
                    // shows a toast.
                    if (fullscreen || message != R.string.key_request_too_frequent) {
                        ToastUtil.show(message);
                    } else {
                        updateUnlockLayout(true);
                    }
                }
            });
        }
    }


    /**
     * Only in portrait and only at the task root does back open the main tab screen; otherwise
     * normal handling applies, which in landscape ends in onBackPressed requesting portrait.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info("-------------onKeyDown");

        if (keyCode == KeyEvent.KEYCODE_BACK && 2 == orientationMode && isTaskRoot()) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sets the channel and lets message 13 swap the channel buttons; the caller stops and restarts
     * playback around it.
     */
    private void switchToChannel1() {
        channelNo = 1;
        messageHandler.sendEmptyMessage(13);
        Logger.info("switchChannel1");
    }

    private void switchToChannel2() {
        channelNo = 2;
        messageHandler.sendEmptyMessage(13);
        Logger.info("switchChannel2");
    }

    private void hideChannel1Play() {
        Logger.info("hideChannel1Play()");

        channel1Image.setVisibility(View.GONE);
        channel2Image.setVisibility(View.VISIBLE);
        channel1Button.setVisibility(View.GONE);
        channel2Button.setVisibility(View.VISIBLE);
    }

    private void showChannel1Play() {
        channel1Image.setVisibility(View.VISIBLE);
        channel2Image.setVisibility(View.GONE);
        channel1Button.setVisibility(View.VISIBLE);
        channel2Button.setVisibility(View.GONE);
    }

    private void hideFullUnlock() {
        keyboardFullScreenLayout.setVisibility(View.INVISIBLE);
        unlockButton.setBackgroundResource(R.drawable.btn_full_screen_unlock);
    }

    private void showToolbar() {
        backButton.setVisibility(View.VISIBLE);
        horizontalToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the UI to connecting, closes the keypad overlay and restarts the 5000 ms auto-hide.
     * When AppFlags.isLogEnabled is set the device must carry a custom code: without one a
     * DeviceClient fetches it and calls playVideo again when it arrives. The actual start is
     * message 2.
     */
    private void playVideo() {
        synchronized (syncLock) {
            AppUtils.showProgressBar(videoContainer, getApplicationContext());
            videoBgWhenStop.setVisibility(View.GONE);
            horizontalToolbar.setVisibility(View.VISIBLE);
            messageHandler.removeMessages(8);
            messageHandler.sendEmptyMessageDelayed(8, 5000);
            Logger.info("into playVideo()");
            hideFullUnlock();
            fullUnlockShown = false;
            // Marks this gid and channel as playing in DeviceState; stopVideo marks it false.
            DeviceState.setCurrentDevice(deviceGid, channelNo, true);
            statusText.setText(R.string.DM_Connecting);

            if (AppFlags.isLogEnabled) {

                String customId = device.getDescrip();
                if (TextUtils.isEmpty(customId)) {
                    Logger.info("未有客户端隔离号, 等待");
                    // A previous code query is stopped before a new client replaces it.
                    if (cctvQueryClient != null) {
                        cctvQueryClient.stopAllTasks();
                    }
                    cctvQueryClient = new DeviceClient();
                    cctvQueryClient.prepare(device.toDeviceModel(), 0, false,
                            new ResultCallback() {
                                @Override
                                public void onSuccess(int cmdType, Object result) {

                                }

                                @Override
                                public void onFail(int errorCode) {
                                    // -10004 is shown as a password error and any other failure as
                                    // a server error; both stop the preview through
                                    // showStatusText.
                                    if (errorCode == -10004) {
                                        showStatusText(getString(R.string.DM_Pass_Error));
                                    } else {
                                        showStatusText(getString(R.string.DM_Login_ConnectServer_Error));
                                    }
                                }
                            });
                    // 获取定制号后重新播放
                    cctvQueryClient.setCustomCodeListener(
                            new DeviceClient.CustomCodeListener() {
                                @Override
                                public void onCustomCode(String customId) {
                                    device.setDescrip(customId);
                                    Logger.info("获取到定制号: " + customId);
                                    // device now carries the code, so this second call passes the
                                    // empty check and goes on to the comparison.
                                    playVideo();
                                }
                            });
                    cctvQueryClient.connectDevice();
                    return;
                }
                // A custom code that differs from this fixed string ends here with the server
                // error text, and no start is queued.
                if (!customId.equals("G0059")) {

                    Logger.info("客户隔离 设备: " + customId + " App: G0059Device: " + customId);
                    showStatusText(getString(R.string.DM_Login_ConnectServer_Error));
                    return;
                }
            }
            // stopPlayer stamps DeviceState.markTimestamp for this gid. When isWithinWindow
            // reports true the start waits 2000 ms, otherwise it runs on the next loop turn; any
            // start already queued is replaced.
            messageHandler.removeMessages(2);
            messageHandler.sendEmptyMessageDelayed(2, DeviceState.isWithinWindow(deviceGid) ? 2000 : 0);
        }
    }


    /**
     * Run by message 5: shows the mute-state icons and cancels a pending biometric check.
     */
    private void resetAudioIcons() {
        soundImage.setVisibility(View.GONE);
        muteImage.setVisibility(View.VISIBLE);
        soundButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.VISIBLE);
        if (biometricHelper != null) {
            biometricHelper.cancelAuthentication();
        }
    }

    /**
     * 取消预览
     */
    private void stopVideo() {
        // This goes first so that a start queued by playVideo with a delay cannot fire after this
        // stop.
        messageHandler.removeMessages(2);
        // stopTalk runs before the lock is taken; trackingFlag is still set at that point, so it
        // restarts tracking before the flag is cleared below.
        stopTalk();
        synchronized (syncLock) {
            Logger.info("changeChannel into stopVideo");
            // Stops the first-frame poll, so savePreviewFrame does not run for this connection.
            cancelPreviewWait();
            trackingFlag = false;
            statusText.setVisibility(View.GONE);
            videoBgWhenStop.setVisibility(View.VISIBLE);
            horizontalToolbar.setVisibility(View.GONE);

            // An open recording is closed while the data source still exists.
            saveRecordIfActive();

            // Message 9 disables unlocking and message 5 releases the player; both run after this
            // method returns, so player is still set for the rest of it and for the caller.
            messageHandler.sendEmptyMessage(9);
            messageHandler.sendEmptyMessageDelayed(5, 0);
            hideFullUnlock();
            AppUtils.hideProgressBar(videoContainer);
            DeviceState.setCurrentDevice(deviceGid, channelNo, false);
            if (cctvQueryClient != null) {
                cctvQueryClient.stopAllTasks();
            }
        }
    }

    /**
     * Hides the recording timer and resets its base so the next start counts from zero.
     */
    private void stopRecordTimer() {
        recordingTimeLayout.setVisibility(View.GONE);
        recordChronometer.stop();
        recordChronometer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Needs a data source and a recorder that is recording; otherwise it does nothing.
     */
    private void saveRecordIfActive() {
        if (dataSource != null && recorder != null && recorder.isRecording()) {
            finishRecording(dataSource);
        }
    }

    /**
     * Acts only with a decoded frame and only after the permission callback; that callback checks
     * the recorder's state at that moment, so it stops a running recording or starts one in a file
     * named from the gid.
     */
    private void toggleRecord() {
        if (player != null && player.getFrame() != null) {
            LogSender.requestPermission(this, new PreviewBaseTask() {
                @Override
                public void onGranted() {
                    super.onGranted();
                    if (recorder != null && recorder.isRecording()) {//录像中再次点击时，结束录像
                        finishRecording(dataSource);
                    } else {
                        File file = fileHelper.getVideoFile(StringUtils.toFileName(device.getGid()));
                        startRecording(file.getAbsolutePath(), file.getName());
                    }
                }
            });
        }
    }

    /**
     * The live stream switch set to 1 in startRecording goes back to 0 on the dataSource field
     * before the recorder stops; the icons and timer then return to idle.
     */
    private void finishRecording(GlnkDataSource ds) {
        dataSource.setLiveStreamSwith(0);
        int recordRet = recorder != null ? recorder.stopRecording() : 0;
        if (recordRet == -2) {
            Logger.error("recording time is too short");
        }
        // A result of -2, logged as too short, shows the save-failed hint; any other result shows
        // the end-of-recording text.
        SnackbarHelper.showSnackbar(customLayout, getString(recordRet == -2 ?
                R.string.key_record_save_failed_hint : R.string.DM_End_Record));
        recordImage.setImageResource(R.drawable.play_video_btn_dis);//录制图标变成正常
        recordButton.setBackgroundResource(R.drawable.btn_full_screen_record);
        stopRecordTimer();
    }

    /**
     * The recorder is reused across recordings. After a successful start the live stream switch is
     * set to 1 and the icons and timer switch to recording; a failed start only logs.
     */
    private void startRecording(String path, String fileName) {
        Logger.info("record path:" + path + " name:" + fileName);

        if (recorder == null) {
            recorder = new VideoRecorder();
        }

        if (recorder.start(path, fileName)) {
            dataSource.setLiveStreamSwith(1);
            // The bytes of an UpgradePacket go out on the data source's channel; the result is
            // only logged.
            int focusRet = dataSource.getGlnkChannel().sendManuData(new UpgradePacket().toBytes());
            Logger.info("focus i frame ret:" + focusRet);

            recordImage.setImageResource(R.drawable.play_video_btn_sel);//录制图标变成录制中
            recordButton.setBackgroundResource(R.drawable.btn_full_screen_record_select);
            recordingTimeLayout.setVisibility(View.VISIBLE);
            recordChronometer.setBase(SystemClock.elapsedRealtime());
            recordChronometer.start();

        } else {
            Logger.info("start record false");
        }
    }

    /**
     * syncLock is held only while the permission request is issued; onGranted runs later without
     * it.
     */
    private void takeScreenshot() {
        synchronized (syncLock) {// 截屏
            LogSender.requestPermission(this, new PreviewBaseTask() {
                @Override
                public void onGranted() {
                    super.onGranted();
                    // The current frame is written as a JPEG at quality 100; with no frame nothing
                    // is written, and the checks below decide what follows.
                    File file = fileHelper.getSnapshotFile(StringUtils.toFileName(device.getGid()));
                    // The current frame is written to the snapshot file first.
                    if (player != null && player.getFrame() != null) {
                        FileOutputStream fileOutputStream = null;
                        try {
                            // 创建文件输出流
                            fileOutputStream = new FileOutputStream(file);
                            // 将 Bitmap 压缩为 JPEG 格式并保存到文件
                            player.getFrame().compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        } catch (Exception e) {
                            // 捕获异常并打印
                            Logger.logThrowable(e);
                        } finally {
                            // 确保在退出前关闭文件输出流
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                    // A missing snapshot file ends the action with a toast; a file that cannot be
                    // decoded ends it silently.
                    boolean succeed = file.exists();
                    if (!succeed) {
                        ToastUtil.show(R.string.LOCALREPLAYPLAY_Get_Screen_Error);
                        return;
                    }
                    // The file is decoded back and handed to AppUtils.saveAlbum; a non-null result
                    // is a text shown as a toast.
                    String linkName = StringUtils.toFileName(file.getName());
                    Bitmap linkMap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (linkMap == null) {
                        Logger.info("livePlayScreenShot() linkMap is null");
                        return;
                    }
                    String msg = AppUtils.saveAlbum(PreviewActivity.this, linkMap, linkName);
                    if (msg != null) {
                        ToastUtil.show(msg);
                    }
                }
            });
        }
    }

    /**
     * Needs a decoded frame and refuses while a talk runs. It takes the data source from the
     * player and turns tracking on; only if the data source then reports tracking does it set
     * trackingFlag and swap the icons so the sound button shows. savePreviewFrame calls it when
     * the first frame arrives.
     */
    public void mute() {

        if (player != null && player.getFrame() != null) {

            synchronized (syncLock) {
                dataSource = (GlnkDataSource) player.getDataSource();
                if (dataSource == null) {
                    return;
                } else if (dataSource.isTalking()) {
                    return;
                }

                dataSource.startTracking();

                if (dataSource.isTracking()) {

                    trackingFlag = true;

                    soundImage.setVisibility(View.VISIBLE);
                    muteImage.setVisibility(View.GONE);
                    muteButton.setVisibility(View.GONE);
                    soundButton.setVisibility(View.VISIBLE);
                    soundButton.setBackgroundResource(R.drawable.play_full_sound_selector);
                }
            }
        }
    }

    /**
     * Needs a decoded frame and refuses while talking. It clears trackingFlag, turns tracking off
     * and shows the mute buttons; unlike mute it does not wait for the data source to confirm.
     */
    public void unmute() {

        if (player != null && player.getFrame() != null) {

            synchronized (syncLock) {
                if (player != null) {
                    dataSource = (GlnkDataSource) player.getDataSource();
                }

                if (dataSource != null && dataSource.isTalking()) {
                    return;
                }

                dataSource.isTracking();

                trackingFlag = false;

                dataSource.stopTracking();
                soundImage.setVisibility(View.GONE);
                muteImage.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.GONE);
                muteButton.setVisibility(View.VISIBLE);
                muteButton.setBackgroundResource(R.drawable.play_full_mute_selector);
            }
        }
    }

    /**
     * 发送开锁命令
     *
     * @param pwd        　密码
     * @param doorBellNo 门铃编号
     */
    private void sendUnlockCommand(boolean isFullScreen, String pwd, int doorBellNo) {

        // Progress and toasts are used when the stored password is sent, that is the first switch
        // on or the second off; in keypad mode the progress stays hidden and results go into the
        // password text. checkUnlockState uses the same split.
        boolean progressIsShowing = device.isSwitchOn() || !device.isSecondSwitchOn();
        if (progressIsShowing) {
            showProgress();
        }
        // Without network the error goes to a toast or the password text, the matching buffer is
        // cleared and the preview stops; nothing is sent.
        if (!AppUtils.isNetworkAvailable(this)) {

            dismissProgress();

            if (progressIsShowing) {
                ToastUtil.show(R.string.DM_Connection_Timeout);
            } else if (isFullScreen) {
                fullPwdShowText.setText(getString(R.string.DM_Connection_Timeout));
                fullPwdBuffer.delete(0, fullPwdBuffer.length());
            } else {
                pwdShowText.setText(getString(R.string.DM_Connection_Timeout));
                pwdBuffer.delete(0, pwdBuffer.length());
            }

            stopVideo();

            return;
        }

        // Passwords over 32 characters are cut, so 40 typed digits send the first 32.
        if (pwd.length() > 32) {
            pwd = pwd.substring(0, 32);
        }

        boolean finalProgressIsShowing = progressIsShowing;
        // The reply arrives through this callback; a JSON reply of type 4 or an IO reply of type
        // 426 can also report a result and write to the same texts.
        DeviceManager.getInstance().unlockDevice(this, device, dataSource, pwd, doorBellNo, pwdHighSecurity, new ProgressDialogCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (finalProgressIsShowing) {
                    ToastUtil.show(R.string.LV_Lock_Success);
                } else if (isFullScreen) {
                    fullPwdShowText.setText(getString(R.string.LV_Lock_Success));
                } else {
                    pwdShowText.setText(getString(R.string.LV_Lock_Success));
                }
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                dismissProgress();
                // The result is parsed from its string form, so it has to print as an integer.
                // -4110 is a timeout and also stops the preview, -1001 a wrong password, any other
                // code a plain failure.
                int failCode = Integer.valueOf(String.valueOf(result));
                int msgId;
                if (failCode == -4110) {
                    msgId = R.string.DM_Connection_Timeout;
                    stopVideo();
                } else if (failCode == -1001) {
                    msgId = R.string.LV_LockPwd_Error;
                } else {
                    msgId = R.string.LV_Lock_Fail;
                }
                if (finalProgressIsShowing) {
                    ToastUtil.show(msgId);
                } else if (isFullScreen) {
                    fullPwdShowText.setText(getString(msgId));
                } else {
                    pwdShowText.setText(getString(msgId));
                }
            }
        });

        // 清空密码缓存
        if (isFullScreen) {
            // The buffer is cleared as soon as the request is issued, not when it completes.
            fullPwdBuffer.delete(0, fullPwdBuffer.length());
        } else {
            pwdBuffer.delete(0, pwdBuffer.length());
        }
    }

    /**
     * 播放实时视频流
     *
     * @return true为开始播放
     */
    private boolean startPlayer() {
        // Without a device this does nothing and returns false; message 2 ignores the result. The
        // renderer built here is local, and onVideoSizeChanged stores it in the field.
        if (device != null) {

            VideoRenderer renderer = new AViewRenderer(this, aView);
            renderer.setOnVideoSizeChangedListener(this);

            dataSource = new GlnkDataSource(SdkManager.getInstance().getClient());
            Logger.info("play() ==> " + channelNo + "channel");

            String pass = device.getPassword();
            // Type 0 sends the password through DigestUtils.digestToken; other types send it as
            // is, cut to 15 characters. onDisconnected changes the type to retry the other form.
            if (device.getType() == 0) {
                pass = DigestUtils.digestToken(pass);
            } else {
                if (pass.length() > 15) {
                    pass = pass.substring(0, 15);
                }
            }
            Logger.error("password = ******");

            dataSource.setMetaData(device.getGid(), device.getUserName(), pass,
                    channelNo + 15,
                    1, 2);

            // Multi-channel devices get their channel buttons refreshed, undoing message 12 from
            // onResume when channel 2 is playing.
            if (channelCount != 1) {
                messageHandler.sendEmptyMessage(13);
            }

            // A channel changed through the buttons is stored on the device and in the database,
            // so onResume and the next launch reopen it.
            if (device.getCurrentChannel() != channelNo) {
                device.setCurrentChannel(channelNo);
                BellDatabase database = new BellDatabase(this);
                database.updateReserve1(deviceGid, channelNo);
                database.close();
            }

            dataSource.setGlnkDataSourceListener(this);
            dataSource.setSysnEnable(audioSyncEnabled);
            Logger.info(
                    "1. Audio-video synchronization is enabled to: " + audioSyncEnabled
                            + "\n2. Audio-video synchronization opened? The fact is:" +
                            dataSource.isSysnEnable());

            // player start
            player = new GlnkPlayer();
            // The player is prepared, given the data source and the renderer, then started, in
            // that order.
            player.prepare();
            player.setDataSource(dataSource);
            // player display
            player.setDisplay(renderer);
            player.start();
            return true;
        }
        return false;
    }


    /** 允许播放的倒计时线程 */
    private void startCountdown() {
        // Any running countdown is stopped first so only one stays live; onConnected calls this on
        // every connection.
        stopCountdown();
        countdownThread = new CountdownThread(0, 90, new CountdownThread.Listener() {
            @Override
            public void onFinished() {
                // Message 5 with arg1 1 adds the timeout text; it is posted only while a player
                // still exists.
                countdownThread.setRunning(false);
                if (player != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(5, 1, 0));
                }
            }
        });
        countdownThread.start();
    }

    /**
     * Asks the thread to stop only while it is alive; a finished or absent thread is left alone.
     */
    private void stopCountdown() {
        if (countdownThread != null && countdownThread.isAlive()) {
            countdownThread.setRunning(false);
        }
    }


    /**
     * The field is nulled at once so the UI sees no player, while the captured instance is stopped
     * and released on an io thread. The timestamp stored for this gid is what playVideo's 2000 ms
     * delay checks.
     */
    private void stopPlayer() {
        stopCountdown();
        if (player == null) {
            return;
        }


        GlnkPlayer stoppingPlayer = player;
        player = null;
        DeviceState.markTimestamp(deviceGid);
        Observable.just(0)
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Integer o) {
                        stopAndRelease();
                    }

                    private void stopAndRelease() {
                        Logger.info("start stop");
                        stoppingPlayer.stop();
                        stoppingPlayer.release();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 暂停视频播放、停止连接服务器
     */
    @Override
    protected void onPause() {
        // A call that pauseThrottle reports as repeated skips everything below, as does a pending
        // permission request, so a permission dialog opened by PreviewBaseTask leaves the preview
        // running. Otherwise the screen flags are dropped, the warning closed, the preview and
        // both query clients stopped and the unlock fields made unfocusable.
        super.onPause();
        Logger.info("onPause");
        if (pauseThrottle.isRepeated()) {
            return;
        }

        if (permissionPending) {
            return;
        }
        clearWindowFlags();

        if (passwordWarningDialog != null) {
            passwordWarningDialog.dismiss();
        }

        stopVideo();

        if (deviceQueryClient != null) {
            deviceQueryClient.stopAllTasks();
        }

        if (cctvQueryClient != null) {
            cctvQueryClient.stopAllTasks();
        }
        unlockEdit1.setFocusable(false);
        unlockEdit2.setFocusable(false);
        unlockEdit3.setFocusable(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch intent can switch the device and channel, and the screen flags dropped in
        // onPause are added again.
        handleIntent(intent);
        setWindowFlags();
    }

    /**
     * 开启屏幕常亮、锁屏时显示并点亮屏幕
     */
    private void setWindowFlags() {
        // Keeps the screen on, shows the activity over the lock screen and turns the screen on
        // when it starts.
        int flagsParam = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().addFlags(flagsParam);
    }

    /**
     * 清除屏幕常亮和点亮屏幕
     */
    private void clearWindowFlags() {
        // Drops keep-on and turn-on but leaves show-when-locked in place.
        int flagsParam = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        getWindow().clearFlags(flagsParam);
    }

    /**
     * 切换前后台显示界面时执行
     */
    @Override
    protected void onResume() {
        // Past the throttle, the device is reloaded by gid, the mode index cleared to -1 and the
        // channel buttons reset. Message 12 runs after 13 and, for a two-channel device, leaves
        // the channel-1 controls visible; startPlayer posts 13 again once playback starts.
        super.onResume();
        Logger.info("onResume");
        if (resumeThrottle.isRepeated()) {
            return;
        }

        previewMode = -1;

        device = DeviceManager.getInstance().findDevice(this, deviceGid, 2);
        channelCount = device.getChannelCount();
        channelNo = device.getCurrentChannel();
        messageHandler.sendEmptyMessage(13);


        settingImage.setImageResource(R.drawable.btn_set);
        pressTalkText.setVisibility(View.VISIBLE);
        messageHandler.sendEmptyMessage(12);

        Context context = this.getApplicationContext();
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = km.inKeyguardRestrictedInputMode();

        // On the lock screen the title bar is hidden and pauseThrottle is stamped, so the onPause
        // that follows at once does not stop the preview.
        if (locked) { //锁屏状态
            titleLayout.setVisibility(View.GONE);
            // 记录时间，紧接着的 onPause 不会停止预览
            pauseThrottle.isRepeated();
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            titleLayout.setVisibility(View.GONE);
            showToolbar();
            messageHandler.removeMessages(8);
            messageHandler.sendEmptyMessageDelayed(8, 5000);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            titleLayout.setVisibility(View.VISIBLE);
        }
        //显示模式  门铃数
        viewMode = 2;
        // viewMode was just set to 2, so the two-door branch runs: go buttons 1 and 2 shown, the
        // single go 3 hidden.
        if (viewMode == 1) {
            goOneImage.setVisibility(View.INVISIBLE);
            goTwoImage.setVisibility(View.INVISIBLE);
            goThreeImage.setVisibility(View.VISIBLE);
            goOneFullImage.setVisibility(View.VISIBLE);
            goTwoFullImage.setVisibility(View.INVISIBLE);
        } else if (viewMode == 2) {
            goOneImage.setVisibility(View.VISIBLE);
            goTwoImage.setVisibility(View.VISIBLE);
            goThreeImage.setVisibility(View.INVISIBLE);
            goOneFullImage.setVisibility(View.VISIBLE);
            goTwoFullImage.setVisibility(View.VISIBLE);
        }

        // When DeviceState reports playback already running, the rest is skipped, including
        // playVideo and the unlock layout refresh.
        if (DeviceState.curIsPlaying) {
            return;
        }
        playVideo();

        // Below Android N the base permission request runs on every resume and keeps
        // permissionPending set until it is answered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LogSender.requestPermission(this, new PreviewBaseTask());
        }
        // The device is read again and the unlock layout refreshed from its switches.
        if (!TextUtils.isEmpty(deviceGid)) {
            device = DeviceManager.getInstance().findDevice(this, deviceGid, 2);
            boolean isPassword = (device.isSwitchOn() ? false : device.isSecondSwitchOn());
            updateUnlockLayout(isPassword);
        }
    }


    @Override
    protected void onDestroy() {
        // Message 5 releases the player on a later loop turn; the first-frame poll is cleared now
        // and the recorder released.
        messageHandler.sendEmptyMessage(5);
        cancelPreviewWait();
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
        Logger.info("onDestroy()");
    }

    /**
     * Landscape uses the whole screen. Portrait uses the full width and (screen height - 50 dp) *
     * 23 / 50 for height: a 2000-pixel screen at 3 pixels per dp gives (2000 - 150) * 23 / 50 =
     * 851. The container, wrapper and AView are sized to that, then the video matrix is rescaled
     * once a renderer exists.
     */
    private void updateDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        Logger.info("屏幕width:" + screenWidth + "   height:" + screenHeight);

        displayRect.left = 0;
        displayRect.top = 0;
        displayRect.right = screenWidth;
        displayRect.bottom = screenHeight;
        if (orientationMode == 2) {
            displayRect.bottom = ScreenUtils.getScreenHeight(PreviewActivity.this) - DensityUtils.dpToPx(PreviewActivity.this, 50.0f);
            displayRect.bottom = displayRect.bottom * 23 / 50;
        }

        Logger.info("屏幕width:" + displayRect.right + "   height:" + displayRect.bottom);

        layoutVideoRect(displayRect);

        updateVideoMatrix();

    }


    /**
     * right and bottom are used directly as width and height, which holds because left and top are
     * 0. In landscape the wrapper fills its parent; in portrait it takes the container height.
     */
    private void layoutVideoRect(Rect rect) {

        RelativeLayout.LayoutParams vcRp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        vcRp.leftMargin = rect.left;
        vcRp.topMargin = rect.top;
        vcRp.width = rect.right;
        vcRp.height = rect.bottom;
        videoContainer.setLayoutParams(vcRp);

        RelativeLayout.LayoutParams rlRp = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
        rlRp.height = orientationMode == 1 ? RelativeLayout.LayoutParams.MATCH_PARENT : vcRp.height;
        realPlayLayout.setLayoutParams(rlRp);



        layoutRenderer(rect.right, rect.bottom);
    }

    private void layoutRenderer(int videoWidth, int videoHeight) {
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) aView.getLayoutParams();
        rp.leftMargin = 0;
        rp.topMargin = 0;
        rp.width = videoWidth;
        rp.height = videoHeight;
        aView.setLayoutParams(rp);
        Logger.info("屏幕width:" + rp.width + "   height:" + rp.height);
    }

    /**
     * Skipped until onVideoSizeChanged has supplied a renderer.
     */
    private void updateVideoMatrix() {
        if (renderer != null) {
            Matrix matrix = ((AViewRenderer) renderer).getMatrix();

            scaleVideoMatrix(matrix, videoWidth, videoHeight);
        }
    }

    /**
     * The height reads the size fields while the scale reads the arguments; both callers pass the
     * same numbers.
     */
    private void scaleVideoMatrix(Matrix matrix, int videoWidth, int videoHeight) {

        matrix.reset();

        //竖屏时等比例缩放
        int fitWidth = displayRect.right;
        int fitHeight;
        if (orientationMode == 2) {
            // Portrait keeps the video's aspect over the full width: a 1280 x 720 video on a
            // 1080-pixel width gives 720 / 1280 * 1080 = 607 pixels, and scales of 0.84375 and
            // about 0.843. Landscape stretches to the display rectangle.
            fitHeight = (int) ((1f * this.videoHeight / this.videoWidth) * fitWidth);
        } else {
            fitHeight = displayRect.bottom;
        }

        //调整videoContainer高度
        displayRect.bottom = fitHeight;
        // The new height is written back into displayRect and the layout redone, so the container
        // shrinks to the video.
        layoutVideoRect(displayRect);
        //调整视频窗口
        matrix.postScale(fitWidth / (videoWidth * 1.0f), fitHeight / (videoHeight * 1.0f));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes arrive here without recreating the activity, so the layout is
        // switched in place.
        applyOrientation(newConfig);//根据横竖屏切换布局
    }

    /**
     * Landscape sets mode 1 and full-screen window flags, hides the title and shows the landscape
     * controls; portrait sets mode 2 and does the reverse. Any other orientation value leaves the
     * mode unchanged. DeviceState.curDeviceType receives 1 or 0 to match.
     */
    private void applyOrientation(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 1;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            titleLayout.setVisibility(View.GONE);
            horizontalOperateLayout.setVisibility(View.VISIBLE);
            DeviceState.curDeviceType = 1;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationMode = 2;//竖屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleLayout.setVisibility(View.VISIBLE);
            horizontalOperateLayout.setVisibility(View.GONE);
            DeviceState.curDeviceType = 0;
        }

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The speed and status texts get a 30 dp side margin only in landscape; message 1 then
        // redoes the video layout for the new mode.
        rp.setMarginEnd(ScreenUtils.dpToPx(orientationMode == 1 ? 30f : 0f));
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        speedText.setLayoutParams(rp);

        rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        rp.setMarginStart(ScreenUtils.dpToPx(orientationMode != 1 ? 0f : 30f));
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        statusText.setLayoutParams(rp);

        messageHandler.sendEmptyMessage(1);
    }

    /**
     * From any non-portrait orientation back only requests portrait; the activity finishes only
     * from portrait.
     */
    @Override
    public void onBackPressed() {
        //如果全屏状态切换成半屏
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    private void handleUnlockResult(int ioType, Object ioData) {
        // Only the reply type that onIOCtrl forwards is handled. A first value of 1 means success
        // and any other value failure; the result is shown in both password texts.
        if (ioType == 426) {//开锁回复

            byte[] dataBytes = (byte[]) ioData;
            // Only the first value of the reply is read; 1 means the door opened.
            PacketParsers.ShortPairResponse unlockResponse = new PacketParsers.ShortPairResponse(dataBytes);
            Logger.info("result = " + unlockResponse.first);


            if (unlockResponse.first == 1) {
                pwdShowText.setText(getString(R.string.LV_Lock_Success));
                fullPwdShowText.setText(getString(R.string.LV_Lock_Success));
            } else {
                pwdShowText.setText(getString(R.string.LV_Lock_Fail));
                fullPwdShowText.setText(getString(R.string.LV_Lock_Fail));
            }
        }
    }

    /**
     * Maps a JSON unlock result: 0 wrong password, 1 success, 0x1000 device locked, anything else
     * failure. The text goes to a toast or to both password texts, with the same split as
     * sendUnlockCommand.
     */
    private void checkUnlockState(int state) {

        Logger.info("check unlock state " + state);
        dismissProgress();
        boolean showAsToast = device.isSwitchOn() || !device.isSecondSwitchOn();

        int msgId;
        switch (state) {
            case 0x00:// 密码错误
                msgId = R.string.LV_LockPwd_Error;
                break;
            case 0x01:// 解锁成功
                msgId = R.string.LV_Lock_Success;
                break;
            case 0x1000:// 设备已锁定
                msgId = R.string.K2698_device_locked;
                break;
            default:
                msgId = R.string.LV_Lock_Fail;
                break;
        }
        if (showAsToast) {
            ToastUtil.show(msgId);
        } else {
            pwdShowText.setText(getString(msgId));
            fullPwdShowText.setText(getString(msgId));
        }
    }


    /**
     * One channel hides both channel buttons and their divider; any other count shows the
     * channel-1 button, whatever channel is playing. The title is reset to the stored device name,
     * replacing a name from the intent.
     */
    private void refreshChannelUi() {//控制通道图标
        Logger.info("update_devName_toolsBar = " + device.getDeviceName());

        Logger.info("update_devName_toolsBar = " + device.getChannelCount());
        device.getChannelCount();
        channelCount = device.getChannelCount();

        if (channelCount == 1) {
            Logger.info("DBChannel = 1");
            channel1Button.setVisibility(View.GONE);
            channel2Button.setVisibility(View.GONE);
            channel1Image.setVisibility(View.GONE);
            channel2Image.setVisibility(View.GONE);
            channelLineImage.setVisibility(View.GONE);
        } else {
            channel1Button.setVisibility(View.VISIBLE);
            channel2Button.setVisibility(View.GONE);
            channel1Image.setVisibility(View.VISIBLE);
            channel2Image.setVisibility(View.GONE);
            channelLineImage.setVisibility(View.VISIBLE);//通道之间的分割线
        }

        titleText.setText(device.getDeviceName());

    }


    /**
     * Called from onVideoSizeChanged with now true. Four requests are queued on a fresh client
     * with one retry and only then connected: a stream query, a status query, a capability query
     * and command 469 for the version. A malformed reply to any of them stops the client and, when
     * now is true, reruns the whole round once with now false.
     */
    private void queryDeviceInfo(String pass, boolean now) {
        Logger.info("start query device info");
        DeviceBean mHostDeviceBean = device;
        // mHostDeviceBean is the same object as device, so the password is written onto device
        // itself.
        mHostDeviceBean.setPassword(pass);
        if (deviceQueryClient != null) {
            deviceQueryClient.stopAllTasks();
        }
        deviceQueryClient = new DeviceClient();
        deviceQueryClient.setMaxRetry(1);
        deviceQueryClient.prepare(mHostDeviceBean.toDeviceModel(), 0, false, new ResultCallback() {
            @Override
            public void onSuccess(int cmdType, Object result) {

            }

            @Override
            public void onFail(int errorCode) {
                messageHandler.sendEmptyMessage(15);
                refreshSettingsIcon();
            }
        });
        byte[] msg;
        try {
            msg = PacketFactory.buildDefaultPacket();
        } catch (IOException e) {
            Logger.logThrowable(e);
            return;
        }
        Logger.info("ProtocolSendData" + Arrays.toString(msg));
        deviceQueryClient.enqueue(msg, false, new ResultCallback() {
                    @Override
                    public void onSuccess(int resultCode, Object result) {
                        byte[] data = (byte[]) result;
                        Logger.info("onsuccess: " + Arrays.toString(data));
                        Logger.info("curBitStream:" + Arrays.toString(data));
                        // The reply must carry 3 at index 2; byte 3 is the stream value. Example:
                        // data[2] = 3 and data[3] = 2 post message 18 with 2, which shows index 1
                        // and asks for stream 0.
                        if (3 != data[2]) {
                            Logger.info("format error" + Arrays.toString(data) + "string:" + new String(data));
                            deviceQueryClient.stopAllTasks();
                            if (now) {
                                queryDeviceInfo(pass, false);
                            }
                            return;
                        }
                        byte curBitStream = data[3];


                        messageHandler.sendMessage(messageHandler.obtainMessage(18, Integer.valueOf(curBitStream)));
                    }

                    @Override
                    public void onFail(int errNo) {
                        messageHandler.sendEmptyMessage(15);
                        refreshSettingsIcon();
                    }
                }
        );
        QueryPacket query = new QueryPacket();
        deviceQueryClient.enqueue(query.toBytes(), false, new ResultCallback() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                byte[] statusReply = (byte[]) result;
                // A status reply carries 7 at index 2; its success flag is stored with setMidFlag.
                if (statusReply != null && statusReply[2] == 7) {
                    PacketParsers.StatusResponse doorbellStatusResponse = new PacketParsers.StatusResponse(statusReply);
                    Logger.info(doorbellStatusResponse.toString());

                    device.setMidFlag(doorbellStatusResponse.isSuccess());


                    Logger.info("CCTV在线状态: " + doorbellStatusResponse.isSuccess());
                } else {
                    Logger.info("format error" + Arrays.toString((byte[]) result) + "string:" + new String((byte[]) result));
                    deviceQueryClient.stopAllTasks();
                    if (now) {
                        queryDeviceInfo(pass, false);
                    }
                }

            }

            @Override
            public void onFail(int errNo) {
                Logger.info("查询CCTV在线状态失败: " + errNo);
            }
        });
        ResetPacket capabilityQuery = new ResetPacket();
        deviceQueryClient.enqueue(capabilityQuery.toBytes(), false, new ResultCallback() {
            @Override
            public void onSuccess(int resultCode, Object result) {
                byte[] capabilityReply = (byte[]) result;
                // A capability reply carries 2 at index 2; it sets the high flag and validation,
                // and the channel bits and validation are persisted by device id.
                if (capabilityReply != null && capabilityReply[2] == 2) {
                    PacketParsers.CapabilityResponse capabilityResponse = new PacketParsers.CapabilityResponse(capabilityReply);
                    Logger.info(capabilityResponse.toString());

                    Logger.info("是否支持CCTV: " + capabilityResponse.supportsCctv());
                    device.setHighFlag(capabilityResponse.supportsCctv());
                    Logger.info("channels = " + device.getChannelBits());
                    device.setValidation(capabilityResponse.supportsValidation());
                    BellDatabase dbHelper = new BellDatabase(PreviewActivity.this);
                    dbHelper.updateChannels(device.getDeviceId(), device.getChannelBits());
                    dbHelper.updateValidation(device.getDeviceId(), device.isValidation());
                    dbHelper.close();
                } else {
                    Logger.info("format error" + Arrays.toString((byte[]) result) + "string:" + new String((byte[]) result));
                    deviceQueryClient.stopAllTasks();
                    if (now) {
                        queryDeviceInfo(pass, false);
                    }
                }

            }

            @Override
            public void onFail(int errNo) {
                Logger.info("查询能力集失败: " + errNo);
            }
        });

        byte[] buf = new byte[4];
        deviceQueryClient.enqueue(469, buf, false, new ResultCallback() {
            @Override
            public void onSuccess(int resultCode, Object result) {

                byte[] datas = (byte[]) result;
                // Only a 256-byte reply is parsed. Its two version parts go to DeviceManager and
                // into the device as "serial,version"; a parse error is logged and the log line
                // below then shows null.
                if (datas != null && datas.length == 256) {
                    PacketParsers.VersionInfo bean = null;
                    try {

                        bean = new PacketParsers.VersionInfo(datas);
                        cctvDeviceVersion = bean.hdVersion;
                        cctvDeviceSerial = bean.appCom;

                        DeviceManager.getInstance().updateVersion(PreviewActivity.this, device, cctvDeviceSerial, cctvDeviceVersion);

                        device.setVersion(cctvDeviceSerial + "," + cctvDeviceVersion);
                        device.setPassword(mHostDeviceBean.getPassword());

                        refreshSettingsIcon();
                    } catch (Exception e) {
                        Logger.logThrowable(e);
                    }
                    Logger.info("版本查询成功 : " + (bean != null ? bean.toString() : null));
                } else {
                    Logger.info("format error" + Arrays.toString((byte[]) result) + "string:" + new String((byte[]) result));
                    deviceQueryClient.stopAllTasks();
                    if (now) {
                        queryDeviceInfo(pass, false);
                    }
                }

            }

            @Override
            public void onFail(int errNo) {
                refreshSettingsIcon();
            }
        });

        deviceQueryClient.connectDevice();
    }

    /**
     * An available upgrade swaps in the settings icon with a marker and none restores the plain
     * icon; a required upgrade stops the preview and shows the upgrade dialog.
     */
    private void refreshSettingsIcon() {

        DeviceManager.getInstance().checkDeviceState(this, device, new DeviceManager.ActionCallback() {
            @Override
            public void onUpgradeAvailable() {
                settingImage.setImageResource(R.drawable.main_btn_setting_new);
            }

            @Override
            public void onNoUpgrade() {
                settingImage.setImageResource(R.drawable.btn_set);
            }

            @Override
            public void onUpgradeRequired() {
                stopVideo();
                UpgradeDialogHelper.getInstance()
                        .showUpgradeRequired(PreviewActivity.this, device);
            }
        });
    }

    /**
     * Stores the size and renderer for later layout passes, fits the matrix, hides the progress
     * and status, and starts the device queries. Each size report starts a new query round, which
     * replaces the previous client.
     */
    @Override
    public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        this.renderer = renderer;

        Matrix matrix = ((AViewRenderer) renderer).getMatrix();

        scaleVideoMatrix(matrix, width, height);

        AppUtils.hideProgressBar(videoContainer);
        statusText.setVisibility(View.GONE);

        Logger.debug("onVideoSizeChanged(), width = " + width + ",height =" + height);

        queryDeviceInfo(device.getPassword(), true);
    }


    @Override
    public void onConnecting() {
        messageHandler.sendEmptyMessage(9);
        Logger.debug("GlnkDataSourceListener -->  onConnecting");

        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.DM_Connecting));
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    public void onConnected(int connectMode, String ip, int port) {

        Logger.error("----stop0");

        Logger.info("------onConnected--begin" + System.currentTimeMillis());
        Logger.debug(
                "GlnkDataSourceListener -->  onConnected, mode = " + connectMode + " , ip = " + ip + " , port = "
                        + port);

        // Each connection restarts the countdown, so the preview ends when it runs out.
        startCountdown();
    }

    @Override
    public void onAuthorized(int result) {

        Logger.debug("GlnkDataSourceListener -->  onAuthorized,result = " + result);
        switch (result) {
            case 0x01:// 授权成功
                statusText.setVisibility(View.GONE);
                messageHandler.sendEmptyMessage(11);

                Observable.interval(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(Long aLong) {
                                onTick(aLong);
                            }

                            public void onTick(Long aLong) {
                                Logger.debug("wait : " + aLong);
                                if (player == null) {
                                    cancelPreviewWait();
                                    return;
                                }

                                if (player.getFrame() != null) {
                                    savePreviewFrame();
                                    cancelPreviewWait();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.logThrowable(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                break;
            case 0x02:
                channelOccupiedFlag = true;
                break;
            case 0x05:
                authorizedFlag = true;
                break;
            case 0x1234:// 通道已被占用
                Logger.info("Channel Occupied");
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.DM_Switch_Channel_fail));
                break;
            default:
                break;
        }

    }

    /**
     * 权限
     */
    @Override
    public void onPermision(int permission) {
        // The bit checks apply only when bits 0 and 1 are both set. Bit 14 shows the
        // channel-switch failure, bit 15 the previewing text and bit 11 the battery text, each
        // through showStatusText, which stops the preview. Example: 0x8003 has bits 0, 1 and 15
        // set, so only the previewing text shows; 0x1000 fails the first test and is only stored.
        Logger.info("onPermision() permit == " + permission);
        if (((permission & 0x01) == 0x01) && (((permission >> 0x01) & 0x01) == 0x01)) {
            if (((permission >> 14) & 0x01) == 1) {
                showStatusText(getString(R.string.DM_Switch_Channel_fail));
            }
            if (((permission >> 15) & 0x01) == 1) {// 预览中
                showStatusText(getString(R.string.DM_Device_Previewing));
            }
            if (((permission >> 11) & 0x01) == 1) {
                // The first battery report after an alarm launch is skipped and the flag cleared,
                // so later reports show the text.
                if (alarmLaunch) {
                    alarmLaunch = false;
                } else {
                    showStatusText(getString(R.string.key_batter_not_allow_preview));
                }
            }
        }

        PreviewActivity.this.permission = permission;
    }

    @Override
    public void onDataRate(int dataRate) {

        // Integer division: 150000 bytes per second shows as 146KB/s.
        speedText.setText((dataRate / 1024) + "KB/s");
    }

    @Override
    public void onDisconnected(int errCode) {
        // The preview is stopped first and each code then picks a status text; the codes that use
        // showStatusText stop it a second time, which only posts message 5 again.
        stopVideo();
        Logger.info("-----------onDisconnected--end" + System.currentTimeMillis());
        statusText.setVisibility(View.VISIBLE);
        Logger.debug("GlnkDataSourceListener -->  onDisconnected,errcode = " + errCode);
        speedText.setText("0KB/s");
        switch (errCode) {

            case 8201:
            case 0://停止连接
                showStatusText(getString(R.string.DM_Device_Stop_Connection));
                break;
            case 8202:
                showStatusText(getString(R.string.DM_Preview_Timeout));
                break;
            case -5299:
            case -1:
            case -3:
                statusText.setText(getString(R.string.DM_Validation_Failed_On_GID));
                break;
            case 5530:
            case 5001:
            case 5002:
            case 5550:
            case -4000:
                statusText.setText(getString(R.string.DM_Login_ConnectServer_Error));
                break;
            case -5000:
                statusText.setText(getString(R.string.DM_No_Proxy_Server));
                break;
            case -5303:
            case -5304:
            case -5300:
                statusText.setText(getString(R.string.DM_Server_Or_Domain_Error));
                break;
            case -5400:
            case -4101:
            case -4113:
                statusText.setText(getString(R.string.OT_Net_error));
                // These network errors also close an open recording through message 0.
                messageHandler.sendEmptyMessage(0);
                break;
            case -4111:
                statusText.setText(getString(R.string.DM_IP_Or_Port_Error));
                break;
            case 6110:
            case 7110:
            case 5540:
            case 5110:
            case -4110:
                statusText.setText(getString(R.string.DM_Connection_Timeout));
                break;
            case -2:// 不在线
                statusText.setText(getString(R.string.DM_Preview_Devices_Off_Line));
                break;
            case 2:
            case -9:
            case -20:
                // A stored permission of 0x1000 means a locked device. After a channel-occupied
                // report the device type is set to match the password mode, high security giving
                // type 0, and playback retried; startPlayer sends a digest for type 0 and the
                // plain password otherwise. A type-1 device that already matches gets one more
                // retry before the credentials error.
                if (permission == 0x1000) {
                    statusText.setText(getString(R.string.K2698_device_locked));
                } else if (channelOccupiedFlag) {
                    channelOccupiedFlag = false;
                    if (pwdHighSecurity && device.getType() == 1) {
                        device.setType(0);
                        playVideo();
                    } else if (!pwdHighSecurity && device.getType() == 0) {
                        device.setType(1);
                        playVideo();
                    } else if (device.getType() == 1 && !retryFlag) {
                        Logger.info("retry...");
                        retryFlag = true;
                        playVideo();
                    } else {
                        statusText.setText(getString(R.string.DM_Username_Or_Password_Is_Incorrect));
                    }
                } else {
                    // Without the channel-occupied flag, an earlier authorization result 5 becomes
                    // the playback-limit text and hides the speed.
                    if (authorizedFlag) {
                        statusText.setText(getString(R.string.DM_Playback_UpperLimit));
                        speedText.setVisibility(View.GONE);
                        authorizedFlag = false;
                    }
                }
                break;
            case -10:
                // One retry, shared with the type-1 retry above through retryFlag.
                if (!retryFlag) {
                    Logger.info("retry...");
                    retryFlag = true;
                    playVideo();
                } else {
                    statusText.setText(getString(R.string.DM_Access_Failure));
                }
                break;
            default:
                statusText.setText(getString(R.string.DM_Login_ConnectServer_Error));
                break;
        }
    }

    @Override
    public void onModeChanged(int mode, String ip, int port) {

        Logger.debug(
                "GlnkDataSourceListener -->  onModeChanged, mode = " + mode + " , ip = " + ip + " , port = " + port);
    }

    @Override
    public void onReConnecting() {
        Logger.debug("GlnkDataSourceListener -->  onReConnecting");
        // A reconnect closes an open recording and shows the reconnecting text.
        messageHandler.sendEmptyMessage(0);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.DM_Reconnecting));
    }

    @Override
    public void onAppVideoFrameRate(int frameRate) {

    }

    @Override
    public void onIOCtrl(int ioType, byte[] ioData) {
        Logger.debug("GlnkDataSourceListener -->  onIOCtrl,type = " + ioType);
        //开锁结果
        if (ioType == 426) {
            DeviceController.getInstance(this).setResponded(true);
            Message msg = new Message();
            msg.what = 100;
            msg.arg1 = ioType;
            msg.obj = ioData;
            messageHandler.sendMessage(msg);
        }

        Logger.debug("GlnkDataSourceListener -->  onIOCtrl");
    }

    @Override
    public void onIOCtrlByManu(byte[] ioData) {
        Logger.debug("GlnkDataSourceListener -->  onIOCtrlByManu");
    }

    @Override
    public void onEndOfFileCtrl(int length) {

    }

    @Override
    public void onRemoteFileCtrlResp2(int ctrlCode, int status) {

    }

    @Override
    public void onRemoteFileEOF() {
    }

    @Override
    public void onRemoteFileResp(int fileAttr, int fileTime, int fileDuration) {
        System.out.println("fileDuration: " + fileDuration);

        // Starts message 4's position poll one second later.
        messageHandler.sendEmptyMessageDelayed(4, 1000);
    }

    @Override
    public void onVideoFrameRate(int frameRate) {
    }

    @Override
    public void onTalkingResp(int ret) {
        // Any reply removes the 8000 ms timeout. A result of 1 opens the microphone and starts the
        // talk timer and press icons; anything else stops the talk and shows the code.
        Logger.info("onTalkingResp() result == " + ret);

        messageHandler.removeMessages(14);

        dismissProgress();

        if (1 == ret) {
            GlnkPlayer glnkPlayer = player;
            if (glnkPlayer != null) {
                glnkPlayer.setMicrophoneMute(false);
            }

            talkingTimeLayout.setVisibility(View.VISIBLE);
            pressTalkText.setVisibility(View.GONE);
            //set base to zero, so it will always be zero when start again
            talkChronometer.setBase(SystemClock.elapsedRealtime());
            talkChronometer.start();

            realPlayTalkImage.setImageResource(R.drawable.btn_talk_press);
            talkButton.setImageResource(R.drawable.btn_full_screen_talk_press);

        } else {
            stopTalk();
            showToast(getString(R.string.DM_Open_the_intercom_failure) + " code: " + ret);
        }
    }

    @Override
    public void onLocalFileEOF() {
        Logger.info("onLocalFileEOF()");
    }

    @Override
    public void onLocalFileOpenResp(int status, int timeTick) {
        Logger.info("onLocalFileOpenResp : " + status + " " + timeTick);
    }

    @Override
    public void onLocalFilePlayingStamp(int timeTick) {
        Logger.info("onLocalFilePlayingStamp : " + timeTick);
    }

    @Override
    public void onOpenVideoProcess(int process) {

        Logger.info("onOpenVideoProcess : " + process);
    }

    @Override
    public void onJsonDataRsp(byte[] bytes) {
        // Packs the bytes into a Bundle so message 30 parses them on the main thread.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putByteArray("data", bytes);
        msg.setData(b);
        msg.what = 30;
        messageHandler.sendMessage(msg);
    }

    /** 停止预览并显示状态文字 */
    private void showStatusText(String statusText) {
        // stopVideo hides the status text, so it is made visible again after the stop.
        stopVideo();
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setText(statusText);
    }


    @Override
    public void onVideoData(byte[] bytes, int type, int width, boolean isKeyframe) {
        // Without a recorder the live stream switch goes back to 0 and the frame is dropped.
        if (recorder == null) {
            dataSource.setLiveStreamSwith(0);
            return;
        }

        // Frames are written with the size from onVideoSizeChanged, not the width argument; a
        // failed write during recording ends the recording.
        boolean result = recorder.writeVideo(bytes, videoWidth, videoHeight, isKeyframe);
        if (recorder.isRecording() && !result) {
            finishRecording(null);
        }
    }

    @Override
    public void onAudioData(byte[] bytes, int length) {
        // Same as for video: no recorder turns the switch off, and a failed write during recording
        // ends it.
        if (recorder == null) {
            dataSource.setLiveStreamSwith(0);
            return;
        }

        boolean result = recorder.writeAudio(bytes);
        if (recorder.isRecording() && !result) {
            finishRecording(null);
        }
    }

    @Override
    public void switchStreamPosition(int position) {
        // position is the mode index chosen in the popup and is sent as the stream mode. On
        // success message 16 shows it and a running recording is stopped through toggleRecord; on
        // failure message 17 shows a toast.
        Logger.info("切换码流：position: " + position);
        playModeSwitcher.send(this, position, device.toDeviceModel(), new StatusCallback() {
            @Override
            public void notifyData(Object data) {
                Logger.info("切换成功" + data);
                messageHandler.sendMessage(messageHandler.obtainMessage(16, Integer.valueOf(position)));

                if (player != null && recorder != null && recorder.isRecording()) {
                    toggleRecord();
                }
            }

            @Override
            public void notifyStatus(int status) {
                Logger.info("切换失败" + status);
                messageHandler.sendEmptyMessage(17);
            }
        });
    }


    /**
     * 保存预览的帧
     */
    private void savePreviewFrame() {
        // Runs once per authorization from the poll in onAuthorized. checkDefaultPassword may stop
        // the preview, but its message 5 runs later, so player still holds the frame read below.
        // mute then turns tracking on.
        Logger.info("onPreviewSuccess");
        checkDefaultPassword();
        mute();

        Bitmap bitmap = player.getFrame();
        String sDir = ((BellApplication) getApplication()).getThumbnailDir()
                + StringUtils.toFileName(device.getGid()) + "/";
        FileUtils.createDir(sDir);
        // The frame is saved as a JPEG named "0" in a folder per gid, replacing the previous
        // thumbnail.
        String strCaptureFilePath = sDir + "0";
        File myCaptureFile = new File(strCaptureFilePath);
        FileOutputStream btmOutput = null;
        try {
            btmOutput = new FileOutputStream(myCaptureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, btmOutput);
        } catch (Exception e) {
            Logger.logThrowable(e);
        } finally {
            if (btmOutput != null) {
                try {
                    btmOutput.close();
                } catch (IOException e) {
                }
            }
        }
    }


    private void cancelPreviewWait() {
        // clear, unlike dispose, leaves the container usable for the next poll.
        Logger.info("cancel preview wait");
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * True once a player exists and has decoded a frame; startTalk and LPermissionTask use it as
     * the readiness test.
     */
    final boolean isPlayerReady() {
        return player != null && player.getFrame() != null;
    }

    /**
     * If the stored password is in AppConstants.defaultPasswords, the preview stops and a warning
     * shows. Its button opens DoorPasswordActivity with the device and a flag for the
     * default-password change.
     */
    private void checkDefaultPassword() {
        Logger.info("check p");

        List<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(AppConstants.defaultPasswords));
        if (list.contains(device.getPassword())) {
            stopVideo();
            passwordWarningDialog = new CustomDialog(this);
            passwordWarningDialog.setMessageText(
                    getString(R.string.K2697_default_password_warning));
            passwordWarningDialog.setPositiveButton(getString(R.string.DM_ChangeDevice_Pwd),
                    new CustomDialog.PositiveClickListener() {
                        @Override
                        public void onClick() {
                            passwordWarningDialog.dismiss();
                            Intent intent = new Intent(PreviewActivity.this, DoorPasswordActivity.class);
                            intent.putExtra("dev_info", device);
                            intent.putExtra("intent_modify_default_password", true);
                            startActivity(intent);
                        }
                    });
            // An outside touch cannot cancel the dialog; cancelling it by other means finishes
            // this activity.
            passwordWarningDialog.setCanceledOnTouchOutside(false);
            passwordWarningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            passwordWarningDialog.show();
        }
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Keeps one touch event so it can be handled once the audio permission is granted. It does not
     * touch permissionPending, so talk requests never make onPause return early.
     */
    private class LPermissionTask extends LogSender.ActivityPermissionCallback {
        private MotionEvent event;

        LPermissionTask(Context c, MotionEvent event) {
            super(c);
            this.event = event;
        }

        /**
         * Push-to-talk needs mode index 0 and a decoded frame; a wrong mode shows a toast and a
         * missing frame does nothing.
         */
        @Override
        public void onGranted() {
            if (previewMode != 0) {
                ToastUtil.show(R.string.key_talk_stream_limit);
                return;
            }

            if (isPlayerReady()) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 如果是抬起或取消操作，设置按钮为正常状态的图标
                    realPlayTalkImage.setImageResource(R.drawable.btn_talk_normal);
                    // 设置按钮为全屏对讲的图标
                    talkButton.setImageResource(R.drawable.btn_full_screen_talk);
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press while talking is ignored; otherwise the press icon and progress
                        // show and the start is queued.
                        if (talkingFlag) {
                            return;
                        }
                        // 设置按钮为按下状态的图标
                        realPlayTalkImage.setImageResource(R.drawable.btn_talk_press0);

                        // The progress stays until onTalkingResp, the talk timeout or the release
                        // removes it. Example: a press 600 ms after the last stop waits 800 ms,
                        // one 1500 ms after waits 200 ms.
                        showProgress();

                        messageHandler.removeMessages(19);
                        // Talk starts 200 ms after the press, through message 19. ACTION_UP and
                        // ACTION_CANCEL remove that message, so a tap released sooner never opens
                        // the intercom. If the last stop was under 1000 ms ago, message 19 waits 800 ms.
                        // 判断距上次时间是否小于 1 秒，如果是则延迟发送消息
                        int delay = System.currentTimeMillis() - talkStopTime < 1000 ? 800 : 200;
                        // 向消息处理器发送一个延迟消息，消息类型为 19，延迟时间为 delay 毫秒
                        messageHandler.sendEmptyMessageDelayed(19, delay);

                        // 开启对讲后，取消全屏控制栏的自动隐藏
                        messageHandler.removeMessages(8);
                        break;
                    case MotionEvent.ACTION_UP:

                        messageHandler.removeMessages(19);
                        dismissProgress();
                        // stopTalk stores talkStopTime. A release within 500 ms of the last stop
                        // returns early, after dropping the queued start, so it neither repeats
                        // the stop nor restarts the 5 s auto-hide.
                        if (System.currentTimeMillis() - talkStopTime < 500) {
                            return;
                        }

                        stopTalk();

                        messageHandler.removeMessages(8);
                        messageHandler.sendEmptyMessageDelayed(8, 5000);
                        break;
                    // Cancel behaves like a release but does not restart the auto-hide.
                    case MotionEvent.ACTION_CANCEL:

                        messageHandler.removeMessages(19);
                        dismissProgress();
                        if (System.currentTimeMillis() - talkStopTime < 500) {
                            return;
                        }

                        stopTalk();
                        break;

                }
            }

        }

        @Override
        public void onDenied(List<String> deniedPermissions) {
            super.onDenied(deniedPermissions);
        }

        @Override
        public void onPermanentlyDenied(List<String> deniedPermissions) {
            super.onPermanentlyDenied(deniedPermissions);
        }
    }

    /**
     * Setting permissionPending in the constructor marks the request open from creation, and each
     * of the three outcomes clears it; the subclasses in toggleRecord and takeScreenshot call
     * super.onGranted so the flag is cleared on a grant too.
     */
    class PreviewBaseTask extends LogSender.ActivityPermissionCallback {
        PreviewBaseTask() {
            super(PreviewActivity.this);
            permissionPending = true;
        }

        @Override
        public void onGranted() {
            permissionPending = false;
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {
            super.onDenied(deniedPermissions);
            permissionPending = false;
        }

        @Override
        public void onPermanentlyDenied(List<String> deniedPermissions) {
            super.onPermanentlyDenied(deniedPermissions);
            permissionPending = false;
        }
    }
}
