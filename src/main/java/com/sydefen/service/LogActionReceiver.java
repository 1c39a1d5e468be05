package com.sydefen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogActionReceiver extends BroadcastReceiver {
  private LogService logService;

  LogActionReceiver(LogService paramLogService) {
    this.logService = paramLogService;
  }

  /**
   * Collection runs on a new thread because onReceive runs on the main thread. Actions other than
   * these two are ignored.
   */
  public final void onReceive(Context paramContext, Intent paramIntent) {
    String str = paramIntent.getAction();
    if (LogService.ACTION_COLLECT.equals(str)) {
      new LogCollectorThread(logService).start();
      return;
    }
    if (LogService.ACTION_CHECK.equals(str))
      logService.onCheckAction();
  }
}
