package com.taltalia.bell.activity;

import android.view.MotionEvent;

import com.extel.extelconnect.R;

/**
 * Handles touches on the talk button.
 */
class PreviewActivity$27 extends PreviewActivity.PreviewBaseTask {
    final PreviewActivity this$0;
    final MotionEvent val$event;

    PreviewActivity$27(PreviewActivity previewActivity, MotionEvent motionEvent) {
        previewActivity.super();
        this.this$0 = previewActivity;
        this.val$event = motionEvent;
    }

    @Override
    public void execute() {
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL.
        super.execute();
        // 判断是否为按下操作（ACTION_DOWN）
        if (this.val$event.getAction() == 0) {
            if (this.this$0.isPlayerReady()) {
                // 设置按钮为按下状态的图标
                this.this$0.realPlayTalkImage.setImageResource(R.drawable.btn_talk_press0);
                // Any current talk is stopped first. If the last stop was under 1000 ms ago,
                // message 19 waits 800 ms, otherwise it goes at once. Example: stopped 300 ms ago
                // gives an 800 ms delay.
                this.this$0.stopTalk();
                // 判断距上次时间是否小于 1 秒，如果是则延迟发送消息，否则立即发送消息
                int i = System.currentTimeMillis() - this.this$0.talkStopTime < 1000 ? 800 : 0;
                // 向消息处理器发送一个延迟消息，消息类型为 19，延迟时间为 i 毫秒
                this.this$0.messageHandler.sendEmptyMessageDelayed(19, i);
            }
        } else if (this.val$event.getAction() == 1 || this.val$event.getAction() == 3) {
            // 如果是抬起或取消操作，设置按钮为正常状态的图标
            this.this$0.realPlayTalkImage.setImageResource(R.drawable.btn_talk_normal);
            // 设置按钮为全屏对讲的图标
            this.this$0.talkButton.setImageResource(R.drawable.btn_full_screen_talk);
            // Up and cancel both end talking, so sliding off the button does not leave it open.
            this.this$0.stopTalk2();
        }
    }
}
