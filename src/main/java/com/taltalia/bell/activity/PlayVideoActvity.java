/*
 * Plays the video whose Uri arrives as extra "uri" and shows extra "num" as the title. The video
 * fills the screen in landscape and is a centered half-height box under the top bar in portrait.
 * On pause the position is saved and on resume playback seeks back slightly before it. If playback
 * fails, the screen closes and the Uri is offered to another app as video/mp4, or a toast says it
 * is unsupported.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.widget.MyVideoView;
import com.taltalia.core.util.ScreenUtils;

public class PlayVideoActvity extends BaseActivity implements View.OnClickListener {

	private Uri videoUri;
	private ImageView backButton;
	private TextView titleText;
	private RelativeLayout topLayout;
	private MyVideoView videoView;
	/**
	 * Set by applyOrientation and read by layoutVideoView to choose full screen or the portrait
	 * box.
	 */
	private boolean isPortrait = true;
	/**
	 * Milliseconds; written on pause while playing and on restore, and read in onResume.
	 */
	private int savedPosition;
	private int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setImmersionEnabled(true);
		// Must run before layoutVideoView, because it fills screenWidth, screenHeight and
		// isPortrait, which that layout step reads.
		applyOrientation(this.getResources().getConfiguration());
		setContentView(R.layout.activity_video_play);
		initViews();
		initData();
		initListeners();
		layoutVideoView();
	}

	@Override
	protected void initViews() {
		backButton = this.findViewById(R.id.iv_back_video_play);
		titleText = this.findViewById(R.id.tv_video_play);
		topLayout = findViewById(R.id.rl_top);
		videoView = this.findViewById(R.id.videoView);
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The screen finishes first, so it is never shown again after a failure, whether
				// or not an external player is found.
				finish();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(videoUri, "video/mp4");
				if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
				} else {
					showToast(getString(R.string.FM_not_support_this_video));
				}

				return false;
			}
		});
	}

	@Override
	protected void initListeners() {
		Intent intent = getIntent();
		videoUri =  intent.getParcelableExtra("uri");
		String num = intent.getStringExtra("num");
		titleText.setText(num);
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(videoUri);
		videoView.start();
		videoView.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_video_play:
				finish();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved only while playing; if already paused, the earlier value is kept.
		if (videoView.isPlaying()) {
			videoView.pause();
			savedPosition = videoView.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		// Resumes 1.5 s before the saved spot, e.g. a pause at 10000 ms seeks to 8500 ms.
		videoView.seekTo(savedPosition - 1500);
		videoView.start();
		super.onResume();
	}

	private void layoutVideoView() {
		if (!isPortrait) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoView.setLayoutParams(layoutParams);
			topLayout.setVisibility(View.GONE);
		} else {
			// Example: on a 1080 x 1920 screen the portrait box is 1080 x 960, centered, with the
			// top bar shown.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight/2);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(layoutParams);
			topLayout.setVisibility(View.VISIBLE);
		}
	}

	private void applyOrientation(Configuration configuration) {
		screenWidth = ScreenUtils.getScreenWidth(this);
		screenHeight = ScreenUtils.getScreenHeight(this);

		// Any orientation other than landscape or portrait leaves the flags and isPortrait
		// unchanged; the screen size is refreshed on every call.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			isPortrait = false;
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			isPortrait = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is re-read before the layout, since layoutVideoView uses the new size
		// and isPortrait.
		applyOrientation(newConfig);

		layoutVideoView();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The position is stored as a long in onSaveInstanceState and cast back to int
		// milliseconds here, and kept for the seek in onResume.
		int time = (int) savedInstanceState.getLong("time");
		// onRestoreInstanceState runs before onResume, so the onResume seek then starts 1.5 s
		// before this restored time.
		videoView.seekTo(time);
		savedPosition = time;
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("time", videoView.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}
}
