/*
 * Routes LogService broadcasts by action. ACTION_COLLECT starts a new LogCollectorThread so
 * collection runs off the receiver's thread, ACTION_CHECK calls logService.onCheckAction, and any
 * other action is ignored.
 */
package com.sydefen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogActionReceiver extends BroadcastReceiver {
  private LogService logService;

  LogActionReceiver(LogService logService) {
    this.logService = logService;
  }

  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (LogService.ACTION_COLLECT.equals(action)) {
      new LogCollectorThread(logService).start();
      return;
    }
    if (LogService.ACTION_CHECK.equals(action))
      logService.onCheckAction();
  }
}
