package com.taltalia.bell.activity;

import android.graphics.Bitmap;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.utils.SnackbarHelper;
import com.taltalia.core.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saves the current video frame as a JPEG and reports the result in a snackbar.
 */
class PreviewActivity$5 extends PreviewActivity.PreviewBaseTask {
    final PreviewActivity this$0;

    PreviewActivity$5(PreviewActivity previewActivity) {
        previewActivity.super();
        this.this$0 = previewActivity;
    }

    @Override
    public void execute() {
        // With no player or no frame, nothing is saved and no snackbar appears.
        super.execute();
        // 检查播放器是否不为空且获取到视频帧
        if (this.this$0.player != null && this.this$0.player.getFrame() != null) {
            // 初始化保存结果的布尔变量
            boolean saved = false;
            // 获取视频帧的 Bitmap
            Bitmap frame = this.this$0.player.getFrame();
            // 检查 Bitmap 是否不为空
            if (frame != null) {
                // 获取图片保存路径
                String imageDir = ((BellApplication) this.this$0.getApplication()).getImageDir();
                // 生成图片文件名，使用当前时间作为文件名
                String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + ".jpeg";
                // 创建文件对象
                File file = new File(imageDir + fileName);
                // imageDir is joined to the name with no separator added, so it must end with one.
                // saved stays false when compress returns false or throws.
                FileOutputStream fileOutputStream = null;
                try {
                    try {
                        // 创建文件输出流
                        fileOutputStream = new FileOutputStream(file);
                        // 将 Bitmap 压缩为 JPEG 格式并保存到文件
                        saved = frame.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    } catch (Exception e) {
                        // 捕获异常并打印
                        Logger.logThrowable(e);
                    }
                } finally {
                    // 确保在退出前关闭文件输出流
                    if (fileOutputStream != null) {
                        // A failure while closing is ignored. The result still reflects only
                        // compress.
                        try {
                            fileOutputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            // 显示保存结果的 Snackbar
            if (saved) {
                // The file name is a millisecond timestamp (yyyyMMddHHmmssSSS), so snapshots at
                // least 1 ms apart get distinct files.
                SnackbarHelper.showSnackbar(this.this$0.customLayout, this.this$0.getString(R.string.DM_Pic_Saved));
            } else {
                SnackbarHelper.showSnackbar(this.this$0.customLayout, this.this$0.getString(R.string.DM_Operation_Fail));
            }
        }
    }
}
