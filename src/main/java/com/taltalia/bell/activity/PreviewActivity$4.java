package com.taltalia.bell.activity;

import com.taltalia.bell.app.BellApplication;

import glnk.media.GlnkDataSource;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Toggles recording. player must be non-null here because getDataSource is called on it directly.
 */
class PreviewActivity$4 extends PreviewActivity.PreviewBaseTask {
    final PreviewActivity this$0;

    PreviewActivity$4(PreviewActivity previewActivity) {
        previewActivity.super();
        this.this$0 = previewActivity;
    }

    @Override
    public void execute() {
        // The body holds PreviewActivity.syncLock, so start and stop can't interleave with other
        // code holding that lock.
        super.execute();
        // 使用同步块，确保线程安全
        synchronized (PreviewActivity.syncLock) {
            // 获取播放器的数据源
            this.this$0.dataSource = (GlnkDataSource) this.this$0.player.getDataSource();
            // 如果数据源为空
            if (this.this$0.dataSource == null) {
                // 结束执行，不进行后续操作
                return;
            }
            // 检查录制器是否已初始化并且处于录制状态
            if (this.this$0.recorder == null || !this.this$0.recorder.isRecording()) {
                // 如果录制器未初始化或未处于录制状态，启动录制
                // 获取视频保存路径
                String videoDir = ((BellApplication) this.this$0.getApplication()).getVideoDir();
                // 生成视频文件名，使用当前时间作为文件名
                String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + ".mp4";
                // 调用启动录制的方法
                this.this$0.startRecord(videoDir, fileName);
            } else if (this.this$0.recordChronometer.getText().toString().equals("00:00") || this.this$0.recordChronometer.getText().toString().equals("00:01")) {
                // 如果录制时间为 "00:00" 或 "00:01"，不进行任何操作
            } else {
                // 否则，停止录制
                this.this$0.stopRecord(this.this$0.dataSource);
            }
        }
    }
}
