/*
 * Plays a recorded file from a remote device with the glnk player. onCreate builds the views,
 * reads the RecordInfo and RecordFileInfo from the intent, starts a once-a-second polling thread,
 * adds an AView to the video window, and queues a layout message and a start message. Player
 * callbacks and the polling thread post numbered messages to RemoteHandler on the main thread.
 * Message 4 requests the file after authorization, 7 seeks and sets the seek bar range, and 9
 * moves the time label and bar and closes the screen 15 s past the record point. The orientation
 * code and the video-size callback share displayRect, videoWidth, videoHeight and renderer, and
 * both rebuild the renderer matrix from them.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.bell.entity.RecordFileInfo;
import com.taltalia.bell.entity.RecordInfo;
import com.taltalia.core.util.Logger;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

/**
 * The data source reports to this class. Only onAuthorized, onRemoteFileResp, onRemoteFileEOF and
 * onVideoSizeChanged change the screen; the other callbacks log or do nothing.
 */
public class PlayVideoRemoteActivity extends BaseActivity implements View.OnClickListener
        , GlnkDataSourceListener, VideoRenderer.OnVideoSizeChangedListener{
    // === 视图控件 ===
    private TextView titleText;         // 标题栏：显示设备名称
    private TextView currentTimeText;   // 进度条左侧：当前播放时间（如01:23）
    private TextView totalTimeText;     // 进度条右侧：视频总时长（如03:45）
    private TextView stateText;         // 播放状态提示

    private ImageView backButton;       // 左上角返回按钮
    private ImageView resumeButton;     // 播放按钮（当前暂停时显示）
    private ImageView pauseButton;      // 暂停按钮（当前播放时显示）

    private SeekBar seekBar;               //播放进度条
    private ProgressBar progressBar;      //进度框（开始播放时隐藏）

    private RecordInfo recordInfo;          //录像信息封装，包含gid
    private RecordFileInfo fileInfo;         //点播录像的文件信息，如文件名和时间间隔

    private GlnkPlayer player;           //播放器
    private RelativeLayout realPlayLayout;   //外层播放布局，高度随videoWindow调整
    private RelativeLayout controlToolLayout;   //播放控制工具栏
    private VideoRenderer renderer;           //视频渲染器，用其矩阵调整画面的位置和缩放比例

    private int screenWidth, screenHeight;   //获取手机屏幕的宽度和高度

    private RelativeLayout videoWindow = null;  ///是视频显示区域（用来承载 “画面”的 “画布”），控制这块画布的大小、位置、比例，确保渲染器能把画面完整绘制在上面
    private int videoWidth = 0;             //视频原始宽度 / 高度的 “数据存储”，记录视频本身的原始尺寸
    private int videoHeight = 0;
    private AView aView = null;
    private Rect displayRect = new Rect();     //标定视频画面的 “最终显示状态”（位置 + 尺寸）

    private boolean isPaused = false;     //是否暂停

    private int remoteState = 0;          //远程状态

    RemoteHandler messageHandler = new RemoteHandler(this);              //消息处理器，在主线程处理播放消息

    /**
     * 静态内部类：避免内存泄漏
     * 弱引用：如果 Activity 被销毁，GC 会回收
     */
    private static class RemoteHandler extends Handler {
        private final  WeakReference<PlayVideoRemoteActivity> activityRef;

        private RemoteHandler(PlayVideoRemoteActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayVideoRemoteActivity activity = activityRef.get();
            // Once the activity has been collected, any messages still queued are dropped.
            if (activity == null) return;

            switch (msg.what) {
                case 1: // 根据屏幕方向设置视频显示尺寸
                    activity.layoutVideoWindow();
                    break;

                case 4: // 鉴权完成，请求远程文件
                    if (activity.player != null) {
                        GlnkDataSource dataSource = (GlnkDataSource) activity.player.getDataSource();
                        Logger.info("remoteFileRequest");
                        dataSource.remoteFileRequest(activity.fileInfo.getFileName() + "");
                    }
                    break;

                case 5: // 启动回放
                    activity.startPlayback();
                    break;

                case 7:  // 远程回放时返回播放的时间参数和总文件时间并将进度条和总时间标定


                    // Only the total (arg2) is used here. The seek point comes from the two
                    // intervals stored in fileInfo, not from the position passed in arg1.
                    activity.fileInfo.setDuration(msg.arg2);

                    Logger.info("seekto" +
                            activity.player.getDuration() +
                            "fileInfo.getIntervalTimeRecord():" +
                            activity.fileInfo.getIntervalTimeRecord() +
                            "fileInfo.getIntervalTimeFile():" +
                            activity.fileInfo.getIntervalTimeFile());

                    // With a record interval of 30 in a file interval of 60, this gives 30*100/60
                    // = 50, which is passed to seekTo. Integer division truncates, and a file
                    // interval of 0 throws ArithmeticException.
                    int msSeek = activity.fileInfo.getIntervalTimeRecord() * 100 / activity.fileInfo.getIntervalTimeFile();
                    activity.player.seekTo(msSeek);
                    Logger.info("seekto" + activity.player.getCurrentPosition() + "msec:" + msSeek);

                    // This is the time left after the record point, in the same unit as the
                    // intervals; the code turns it into ms by multiplying by 1000. With file 60
                    // and record 30 it is 30.
                    int intervalTime = activity.fileInfo.getIntervalTimeFile() - activity.fileInfo.getIntervalTimeRecord();
                    // Fifteen or more units left caps both the bar and the label at 15000 ms, so
                    // that case never reaches the arg2 check below.
                    if (intervalTime >= 15) {
                        activity.totalTimeText.setText(new SimpleDateFormat("mm:ss").format(15000));
                        activity.seekBar.setMax(15000);
                    } else {
                        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                        // For example, 8 units left formats 8000 ms and sets the bar maximum to
                        // 8000.
                        String timerFiles = format.format(intervalTime * 1000);
                        activity.totalTimeText.setText(timerFiles);

                        //记录下文件长度，将其标定在进度条上
                        if (msg.arg2 > 3) {
                            activity.seekBar.setMax(intervalTime * 1000);
                            Logger.info("mRemoteVideoSeekBarSetMax = " + intervalTime);
                        }
                    }
                    break;

                case 9:      //接收播放过程中的消息，并实时更新当前播放时间和进度条
                    // arg1 is the player position read by the polling thread.
                    String msec = String.valueOf(msg.arg1);
                    int progress = 0;
                    // Dropping the last three digits as a string divides by 1000 with truncation.
                    // For example, 35420 becomes 35, and with a record interval of 30 the progress
                    // is (35-30)*1000 = 5000. Positions under 1000 leave progress at 0. A negative
                    // value such as -1234 gives "-1", which parses to -1, and the clamp below then
                    // makes it 0.
                    if (msec.length() > 3) {
                        try {
                            int curpos = Integer.parseInt(msec.substring(0, msec.length() - 3));
                            progress = (curpos - activity.fileInfo.getIntervalTimeRecord()) * 1000;
                            // A position before the record point would be negative, so it is held
                            // at 0.
                            if (progress < 0) progress = 0;
                            activity.seekBar.setProgress(progress);
                            Logger.info("SeekBar setProgress automatically : " + progress + "MAX:" + activity.seekBar.getMax());
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                    }

                    // The label is written even when parsing was skipped, so it shows 0 ms in that
                    // case.
                    SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                    String timerPlay = format.format(progress);
                    activity.currentTimeText.setText(timerPlay);

                    // Progress is always a multiple of 1000. This closes the screen once playback
                    // is 15 s or more past the record point, the same cap used in case 7.
                    if(progress >= 15000){
                        activity.finish();
                    }

                    break;

                case 11:
                    // msg.obj must be non-null, because its toString is what the label shows.
                    activity.stateText.setText(msg.obj.toString());
                    break;
            }
        }
    }

    private boolean isPortrait = true;          //竖屏时为true，横屏时为false

    private volatile boolean isRunning = true;   //进度线程是否继续运行

    //创建了一个专门用来更新视频播放时间的后台线程，这样就可以在播放过程中不断地获取当前播放位置并通知 UI 刷新。
    Thread progressThread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (isRunning) {
                // Posts only while playing. When paused or before the player exists, nothing is
                // sent and the time label stays where it was. The lock keeps stopPlayback from
                // releasing the player between the check and the read.
                synchronized (PlayVideoRemoteActivity.this) {
                    if (player != null && player.isPlaying()) {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = 9;
                        // The raw position goes in arg1, and case 9 turns it into seconds relative
                        // to the record point.
                        msg.arg1 = player.getCurrentPosition();
                        Logger.info("-----" + msg.arg1);
                        messageHandler.sendMessage(msg);
                    }
                }
                try {
                    // The one-second sleep sets how often the time label and seek bar update.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop goes on. Only isRunning ends the
                    // thread.
                    Logger.logThrowable(e);
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate()");
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_remote_video_play);
        // initViews must run first, because initListeners and initData use the views it looks up.
        initViews();
        initListeners();
        initData();
        // This already posts a layout message. The handler runs it only after onCreate returns, by
        // which time aView has been added below.
        applyOrientation(getResources().getConfiguration());
        progressThread.start();

        aView = new AView( this);
        aView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams lp  = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 0;
        lp.topMargin = 0;
        // MATCH_PARENT is only a starting size. layoutVideoWindow later gives aView an exact width
        // and height.
        videoWindow.addView(aView, lp);

        Logger.info("开始进行远程回放");
        messageHandler.sendEmptyMessage(1);
        // Message 5 is queued after the layout messages at the same time, so the window is sized
        // before startPlayback creates the player.
        messageHandler.sendEmptyMessageDelayed(5, 0);
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.tv_video_play);
        seekBar = findViewById(R.id.remote_seekBar);        //进度条
        progressBar = findViewById(R.id.remote_progressBar);  //进度框
        currentTimeText = findViewById(R.id.remote_play_current_time);//进度条左边的时间
        totalTimeText =  findViewById(R.id.remote_play_total_time);//进度条右边的时间

        stateText = findViewById(R.id.remote_play_state);//播放状态文字
        controlToolLayout =  findViewById(R.id.remote_play_control_tool);//播放控制工具栏

        backButton = findViewById(R.id.iv_back_video_play);//返回箭头

        pauseButton = findViewById(R.id.remote_imagebtn_pause);  //暂停按钮

        resumeButton = findViewById(R.id.remote_imagebtn_resume);//继续按钮

        videoWindow =  findViewById(R.id.remote_video_window);   //视频播放窗口

        realPlayLayout =  findViewById(R.id.remote_realPlay_layout);//视频播放外层布局

        // Playback starts unpaused, so only the pause button shows. The pause and resume methods
        // keep exactly one of the two visible.
        resumeButton.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        videoWindow.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Each ACTION_DOWN flips the toolbar between VISIBLE and GONE. Returning true
                // takes the whole gesture for the video window.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (controlToolLayout.getVisibility() == View.VISIBLE) {
                        controlToolLayout.setVisibility(View.GONE);
                    } else if (View.GONE == controlToolLayout.getVisibility()) {
                        controlToolLayout.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });

        controlToolLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the toolbar is consumed here, and none of them changes its
                // visibility.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Both extras must be present. A missing recordInfo throws a NullPointerException on the
        // next line, and a missing fileInfo fails later in message 4 or 7.
        recordInfo = (RecordInfo) intent.getSerializableExtra("recordInfo");
        fileInfo = (RecordFileInfo) intent.getSerializableExtra("fileInfo");
        titleText.setText(recordInfo.getDevName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_imagebtn_pause:                   //暂停功能
                pausePlayback();
                break;
            case R.id.remote_imagebtn_resume://开始播放录像
                resumePlayback();
                break;
            case R.id.iv_back_video_play:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the player is released. The thread then stops polling, and
        // the shared lock in stopPlayback keeps it from reading a player that is being released.
        isRunning = false;
        stopPlayback();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    //切换界面方向（横屏 / 竖屏）
    private void applyOrientation(Configuration newConfig) {
        // Landscape goes full screen and hides the toolbar, and portrait shows it again. Any other
        // orientation leaves isPortrait as it was but still lays out again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.info("-----ORIENTATION_LANDSCAPE");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (controlToolLayout != null) {
                if (controlToolLayout.getVisibility() == View.VISIBLE) {
                    controlToolLayout.setVisibility(View.GONE);
                }
            }
            isPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.info("-----ORIENTATION_PORTRAIT");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (controlToolLayout != null) {
                if (View.GONE == controlToolLayout.getVisibility()) {
                    controlToolLayout.setVisibility(View.VISIBLE);
                }
            }
            isPortrait = true;
        }
        // The layout is posted rather than called directly, so during onCreate it runs after aView
        // exists.
        messageHandler.sendEmptyMessage(1);
    }


    //根据屏幕尺寸和方向计算视频窗口大小
    private void layoutVideoWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics returns the size for the current rotation, so width and height swap when the
        // phone turns.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        displayRect.left = 0;
        displayRect.top = 0;
        displayRect.right = screenWidth;
        float value = 0.0F;
        if (isPortrait) {
            value = screenWidth * 1.0F / screenHeight;
        } else {
            value = 1.0F * screenHeight / screenWidth;
        }
        // Width is always the full screen width. Portrait 1080x1920 (isPortrait true) gives
        // 1080*1080/1920 = 607 px high. Landscape 1920x1080 gives 1920*1080/1920 = 1080, the full
        // height.
        displayRect.bottom = (int) (screenWidth * value);
        // left and top are always 0 here, so right and bottom serve as width and height below.
        applyWindowRect(displayRect);
    }

    //设置视频窗口和外层布局的尺寸
    private void applyWindowRect(Rect displayRect) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoWindow.getLayoutParams();
        params.leftMargin = displayRect.left;
        params.topMargin = displayRect.top;
        params.width = displayRect.right;
        params.height = displayRect.bottom;
        videoWindow.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
        // The outer layout takes the video window's height, so the controls below move with it.
        params.height = videoWindow.getLayoutParams().height;
        realPlayLayout.setLayoutParams(params);
        applyVideoSize(displayRect.right, displayRect.bottom);
    }

    //设置渲染视图尺寸并调整渲染矩阵
    private void applyVideoSize(int width, int height) {
        // The cast holds because aView was added to videoWindow, a RelativeLayout, with
        // RelativeLayout params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aView.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = 0;
        params.width = width;
        params.height = height;
        aView.setLayoutParams(params);
        // renderer stays null until the first onVideoSizeChanged. Until then only the view is
        // resized and no matrix is built.
        VideoRenderer renderer = this.renderer;
        if (renderer != null) {
            Matrix matrix = ((AViewRenderer) renderer).getMatrix();
            fitVideoMatrix(matrix, videoWidth, videoHeight);
        }
    }

   //根据视频或者窗口大小进行拉伸，使视频尽可能多的填充窗口
    private void fitVideoMatrix(Matrix matrix, int videoWidth, int videoHeight) {
        // The reset makes each call start from identity, so scales from earlier calls do not pile
        // up.
        matrix.reset();
        // 目标图片大小
        int dstWidth = displayRect.right;
        int dstHeight = displayRect.bottom;
        // 原始图片大小
        int rawWidth = videoWidth;
        int rawHeight = videoHeight;
        // This branch handles video that fits inside the window and enlarges it.
        if (rawWidth <= dstWidth && rawHeight <= dstHeight) {
            // When the spare width is larger than the spare height, the two axes are stretched
            // separately to fill the window, so the aspect ratio is not kept. A 640x360 video in
            // 1080x607 has 440 spare against 247, giving 1.6875 by about 1.686.
            if ((dstWidth - rawWidth) > (dstHeight - rawHeight)) {
                float kw = dstWidth * 1.0F / rawWidth;
                float kh = dstHeight * 1.0F / rawHeight;
                // 按比率缩放图片
                matrix.postScale(kw, kh );
            } else {
                // 根据高度进行缩放
                float k = dstHeight * 1.0F/ rawHeight;
                // 按比率缩放图片
                matrix.postScale(k, k );
                // Shifts by half the leftover width, so the image is centred like the other
                // branches.
                matrix.postTranslate(       // 宽度方向，居中显示
                        (dstWidth - rawWidth * k)/2, 0);
            }


        } else {
            // The axis that overflows more sets one uniform scale. A 1920x1080 video in 1080x607
            // overflows 840 against 473, so k = 0.5625 and the scaled height 607.5 is shifted by
            // (607-607.5)/2 = -0.25.
            if ((rawWidth - dstWidth) > (rawHeight - dstHeight)) {
                // 根据宽度，进行缩放，高度方向，居中显示
                float k = dstWidth * 1.0F / rawWidth;
                matrix.postScale(k, k );
                matrix.postTranslate(0,     // 居中显示
                        (dstHeight - rawHeight * k)/2);
            } else {
                // 根据高度，进行缩放， 宽度方向，居中显示
                float k = dstHeight * 1.0F/ rawHeight;
                // 按比率缩放图片
                matrix.postScale(k, k );
                matrix.postTranslate(       // 居中显示
                        (dstWidth - rawWidth * k)/2, 0);
            }
        }
    }

    /**
     * Every call builds a new renderer, data source and player, and it always returns true.
     */
    private boolean startPlayback() {
        Logger.info("into play method");
        controlToolLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        player = null;
        // The device gid is registered with SdkManager before the data source is built on its
        // client.
        SdkManager.getInstance().addGid(recordInfo.getDevGid());
        VideoRenderer renderer = new AViewRenderer(this, aView);
        renderer.setOnVideoSizeChangedListener(this);
        GlnkDataSource source = new GlnkDataSource(SdkManager.getInstance().getClient());
        Logger.info("get DialInfoSlideAllActivityFragment \n>gid == > " + recordInfo.getDevGid()
                + " \n>userName == > " + recordInfo.getUserName());
        // Credentials are set only when both the user name and the password are non-null.
        if (recordInfo.getUserName() != null  && recordInfo.getPwd() != null) {
            source.setMetaData(recordInfo.getDevGid(), recordInfo.getUserName(), recordInfo.getPwd(),
                    0, 2, 2);
        }
        source.setGlnkDataSourceListener(this);
        player = new GlnkPlayer();
        // The player is prepared, then given its source, display and type, and only then started.
        // Authorization and the file request follow through onAuthorized and message 4.
        player.prepare();
        player.setDataSource(source);
        player.setDisplay(renderer);
        player.setPlayerType(1); // 1：远程回放
        player.start();
        Logger.info("playerstart()");
        return true;
    }

    @Override
    public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
        // The size and renderer are stored so that later layout passes can refit the matrix. The
        // cast holds because startPlayback always creates an AViewRenderer.
        videoWidth = width;
        videoHeight = height;
        this.renderer = renderer;
        Matrix matrix = ((AViewRenderer) this.renderer).getMatrix();
        // The fit uses the window size currently in displayRect.
        fitVideoMatrix(matrix, width, height);
    }

    @Override
    public void onAudioData(byte[] data, int length) {

    }

    @Override
    public void onAuthorized(int result) {
       //鉴权结果回调，请求远程文件
        Message msg = messageHandler.obtainMessage(4);
        // Posted whatever result is. The file request is sent even when authorization fails.
        messageHandler.sendMessage(msg);

        Logger.info("onAuthorized = "+result + " == 1 Successful" + " == -10" + " fail");
    }

    @Override
    public void onConnected(int connectStatus, String ip, int sessionType) {

        Logger.info("onConnected");
    }

    @Override
    public void onConnecting() {

        Logger.info("onConnecting");
    }

    @Override
    public void onDataRate(int kbps) {

    }

    @Override
    public void onDisconnected(int errCode) {

        Logger.info("onDisconnected" + " errcode = " + errCode);
    }

    @Override
    public void onEndOfFileCtrl(int ctrlType) {

    }

    @Override
    public void onGetFwdAddr(int res, String ip, int port) {

    }

    @Override
    public void onLocalFileEOF() {
        Logger.info("onLocalFileEOF()");
    }

    @Override
    public void onPermision(int permission) {
        Logger.info("onPermision() " + permission);
    }

    @Override
    public void onIOCtrl(int type, byte[] data) {

    }

    @Override
    public void onIOCtrlByManu(byte[] data) {

    }

    @Override
    public void onJsonDataRsp(byte[] data) {

    }

    @Override
    public void onLocalFileOpenResp(int err, int totalTime) {
        Logger.info("onLocalFileOpenResp : " + err + " " + totalTime);
    }

    @Override
    public void onLocalFilePlayingStamp(int currentTime) {

        Logger.info("onLocalFilePlayingStamp : " + currentTime);
    }

    @Override
    public void onModeChanged(int mode, String ip, int port) {

    }

    @Override
    public void onOpenVideoProcess(int value) {

        Logger.info("onOpenVideoProcess : " + value);
    }

    @Override
    public void onRemoteFileCtrlResp2(int ctrlCmd, int value) {

    }

    @Override
    public void onVideoFrameRate(int frameRate) {

        Logger.info("onVideoFrameRate : " + frameRate);
    }
    @Override
    public void onAppVideoFrameRate(int nAppVideoFrameRate) {

        Logger.info("onAppVideoFrameRate : " + nAppVideoFrameRate);
    }
    @Override
    public void onRemoteFileResp(int fileAttr, int now, int total) {

        //远程回放返回的参数，交给消息处理器标定进度条和总时长
        Logger.info("onRemoteFileResp fileDuration ==> " + total);
        // now goes in arg1 and total in arg2. Case 7 uses only arg2.
        Message msg = messageHandler.obtainMessage(7, now, total, null);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onTalkingResp(int result) {

    }

    @Override
    public void onVideoData(byte[] data, int type, int width, boolean keyFrame) {

    }

    @Override
    public void onRemoteFileEOF() {

        Logger.info("onRemoteFileEOF" + " = remote file play over");
        // Closing the screen leads to onDestroy, which stops the polling thread and releases the
        // player.
        finish();
    }

    /**
     * This locks the same monitor as the polling thread, so the release cannot happen between its
     * isPlaying check and its position read.
     */
    private synchronized void stopPlayback() {
        if (player != null) {
            Logger.info("remote stop");
            player.stop();
            player.release();
            // Clearing the field turns later pause, resume and polling calls into no-ops.
            player = null;
        }
    }

    // 暂停播放
    private void pausePlayback() {
        // With no player, the buttons stay as they are. While paused, isPlaying is false, so the
        // polling thread sends no ticks and the label stays put.
        if (player != null) {
            Logger.info("remote pause");
            player.pause();
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.VISIBLE);
        }
    }

    // 恢复播放
    private void resumePlayback() {
        if (player != null) {
            Logger.info("remote resume");
            // Resuming lets isPlaying go true again, so the once-a-second ticks start again.
            player.resume();
            resumeButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }
}
