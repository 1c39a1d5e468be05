/*
 * Shows the splash screen and decides where the app goes next. A push intent of type "14" is
 * forwarded at once to CallinActivity or PreviewActivity, and alarmInfo then keeps onStart from
 * asking for permissions. Otherwise each onStart asks for permissions, and the first grant starts
 * the push SDK, the data migration and a delayed message 2. StartHandler handles that message by
 * waiting until migrationFinished is set, then runs the root check and the first-use thumbnail
 * cleanup, and opens MainTabActivity.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import androidx.appcompat.app.AlertDialog;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.push.PushManager;
import com.taltalia.bell.utils.AppUpdateChecker;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.bell.utils.DataMigrator;
import com.taltalia.bell.view.CustomDialog;
import com.taltalia.core.util.FileUtils;
import com.taltalia.core.util.LogSender;
import com.taltalia.core.util.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class LoadingActivity extends BaseActivity {
	private static boolean firstLaunch;
	/**
	 * Carries message 2, the delayed step that leaves the splash.
	 */
	StartHandler handler = new StartHandler(this);
	/**
	 * Read by StartHandler before it leaves the splash; set by the migration callback on success
	 * or when its progress is hidden.
	 */
	private boolean migrationFinished = false;
	/**
	 * Set on the first permission grant, which starts the migration and the checks.
	 */
	private boolean started;
	/**
	 * Non-null while a settings dialog from a denied request exists, so a second one is not
	 * created; onStop clears it so the next onStart can build a fresh one.
	 */
	private AlertDialog permissionDialog;
	/**
	 * Non-null once a push was handled, which makes onStart skip the permission request and the
	 * timed start.
	 */
	private AlarmMessageInfo alarmInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("onCreate()");
		// A false result means the activity is already finishing, so the layout and the update
		// fetch are skipped.
		if(!handlePushIntent()){
			return;
		}
		setFitsWindows(false);
		setStatusBarDarkFont(false);
		setContentView(R.layout.activity_loading);
		AppUpdateChecker.getInstance().fetchPlayVersion();
	}

	/**
	 * @return 是否继续初始化界面
	 */
	private boolean handlePushIntent(){
		// Only type code "14" is handled here; any other type, or a missing extra, falls through
		// to the task-root check below.
		AlarmMessageInfo alarmMessageInfo = getIntent().getParcelableExtra("intent_alarm_message_info");
		if(alarmMessageInfo!=null){
			Logger.info("start show push");
			PushManager.cancelAllNotifications(this);
			final Intent startIntent;
			boolean handled = true;
			switch (alarmMessageInfo.getTypeCode()){
				case "14":
					boolean isInLock = this.getIntent().getBooleanExtra("intent_in_lock", true);
					// 判断是否是设备锁定状态时候点击通知栏推送，是：进入callin页，否：进入预览页。
					startIntent = new Intent(this,
							isInLock ? CallinActivity.class : PreviewActivity.class);
					// 接听时更新通话记录中内容
					if(!isInLock){
						acceptAlarm(alarmMessageInfo.getAlarmTime());
					}
					break;
				default:
					startIntent = null;
					handled =false;
					break;
			}
			if(handled){
				this.alarmInfo = alarmMessageInfo;
				// Posted to the decor view, so the target opens after onCreate has returned rather
				// than in the middle of it.
				getWindow().getDecorView().post(()-> {
					startTargetActivity(startIntent, alarmMessageInfo);
				});
				return true;
			}
		}
		// 非任务栈根且SDK已初始化时，直接退出
		if (!isTaskRoot() && SdkManager.getInstance().isInitialized()) {
			this.finish();
			return false;
		}
		return true;
	}

	private void startTargetActivity(Intent startIntent,AlarmMessageInfo message){
		// The background flag defaults to false when absent; finishing afterwards keeps the splash
		// out of the back stack.
		startIntent.putExtra("intent_in_background",
				getIntent().getBooleanExtra("intent_in_background",false));
		startIntent.putExtra("intent_alarm_message_info",
				message);
		startActivity(startIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info("onDestroy()");
		// A splash left before its check runs opens nothing afterwards.
		handler.removeMessages(2);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {

	}

	private void startMigration(){
		// Both success and a dismissed progress set migrationFinished, so the splash moves on
		// however the migration ends.
		DataMigrator.getInstance().migrate(this, new ProgressDialogCallback(this){
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				migrationFinished = true;
			}

			@Override
			public void hideProgress() {
				super.hideProgress();
				migrationFinished = true;
			}
		});
	}

	/**
	 * Returns true on a rooted device after cancelling any pending message 2 and showing a dialog
	 * that cannot be cancelled and whose only button kills the process, so the splash never moves
	 * on.
	 */
	private boolean checkRoot(){
		if(AppUtils.isDeviceRooted()){
			Logger.info("Root检测: 手机已经root");
			handler.removeMessages(2);
			CustomDialog customDialog = new CustomDialog(this);
			customDialog.setTitleText(getString(R.string.K2695_warning));
			customDialog.setMessageText(getString(R.string.K2696_root_warning));
			customDialog.setPositiveButton(getString(R.string.ST_Exit), new CustomDialog.PositiveClickListener() {
				@Override
				public void onClick() {
					BellApplication.getInstance().onTerminate();
					Process.killProcess(Process.myPid());
				}
			});
			customDialog.setCancelable(false);
			customDialog.show();
			return true;
		}
		Logger.info("Root检测: 手机未root");
		return false;
	}

	/**
	 * Deletes each entry of the thumbnail directory by its path and logs both delete results; any
	 * exception is logged and the cleanup ends there.
	 */
	private void deleteThumbnails() {
		Logger.info("delete thumbnail start");
		try {
			String thumbnailDir = ((BellApplication)BellApplication.getInstance()).getThumbnailDir();
			if (!FileUtils.isEmpty(thumbnailDir)) {
				File dir = new File(thumbnailDir);
				if (dir.exists()) {
					String[] files = dir.list();// 读取
					for (String name : files) {
						File file = new File(thumbnailDir + name);
						if(file.exists()) {
							Logger.info("delete file ret = " + FileUtils.deleteFile(thumbnailDir + name));
							Logger.info("delete dir ret = " + file.delete());
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logThrowable(e);
		}
		Logger.info("delete thumbnail end");
	}

	/**
	 * Denied and permanently denied are handled alike: a settings dialog whose action calls
	 * requestPermissions again.
	 */
	private void requestPermissions(){
		LogSender.requestPermissionIfNeeded(this, new LogSender.PermissionCallback() {
			@Override
			public void onGranted() {
				// onStart asks again each time the splash returns; the start below runs once.
				if (started) {
					return;
				}
				started = true;
				PushManager.getInstance().initPushSdk(getApplicationContext());
				// First check 2 s after the grant; StartHandler re-posts every 1 s while the
				// migration is still running.
				handler.sendEmptyMessageDelayed(2, 2000);
				startMigration();
			}

			@Override
			public void onDenied(List<String> permissions) {
				if(permissionDialog == null) {
					permissionDialog = LogSender.createSettingsDialog(LoadingActivity.this, () -> requestPermissions());
				}
			}

			@Override
			public void onPermanentlyDenied(List<String> permissions) {
				if(permissionDialog == null) {
					permissionDialog = LogSender.createSettingsDialog(LoadingActivity.this, () -> requestPermissions());
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.info("onStop");
		if (permissionDialog != null) {
			permissionDialog.dismiss();
			permissionDialog = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("onStart");
		// A handled push means this splash only forwards, so there is no permission request and no
		// timed start.
		if(alarmInfo!=null){
			return;
		}
		requestPermissions();
	}


	public void acceptAlarm(String alarmTime) {
		// The database is closed in onError, or at the end of acceptRecord whether or not a record
		// matched.
		BellDatabase database = new BellDatabase(this.currentActivity);
		com.taltalia.bell.device.PushManager.getInstance().findCallLog(database,alarmTime).subscribe(new Observer() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(Object o) {
				acceptRecord((AlarmBean) o);
			}

			@Override
			public void onError(Throwable e) {
				Logger.logThrowable(e);
				database.close();
			}

			public void acceptRecord(AlarmBean record) {
				int id = record.getAlarmId();
				// A negative id means no call-log record matched alarmTime.
				if (id < 0) {
					Logger.info("not found alarm record");
					database.close();
					return;
				}
				// Marks the matched call as not refused (0) and stamps the accept time in
				// milliseconds.
				database.updateCallLogRefuse(id, 0);
				Logger.info("ACCEPT time ==> " + System.currentTimeMillis());
				database.updateCallLogAcceptTime(id, System.currentTimeMillis());
				database.close();
			}

			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * Static and holding the activity weakly, so a queued delayed message does not keep a finished
	 * splash alive; once the activity is collected, messages are ignored.
	 */
	private static class StartHandler extends Handler {
		private final WeakReference<LoadingActivity> activityRef;

		private StartHandler(LoadingActivity acivity) {
			activityRef = new WeakReference<>(acivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final LoadingActivity activity = activityRef.get();
			if (activity != null) {
				if (msg.what == 2) {
					// Example: if the migration ends 3.5 s after the grant, checks run at 2 s and
					// 3 s, and the splash moves on at 4 s.
					if(!activity.migrationFinished) {
						activity.handler.sendEmptyMessageDelayed(2, 1000);
						return;
					}

					if(activity.checkRoot())
						return;

					// When the stored flag reads false, it is set to true and thumbnails are
					// deleted, so the cleanup runs only until the flag is stored.
					firstLaunch = ConfigPreferences.getInstance(activity).isFirstUse();
					if (!firstLaunch){
						ConfigPreferences.getInstance(activity).setFirstUse(true);
						activity.deleteThumbnails();
					}

					activity.startActivity(new Intent(activity, MainTabActivity.class));
					activity.finish();
				}
			}
		}
	}
}
