/*
 * Listens for storage broadcasts and starts a new LogCollectorThread only when the flag in
 * LogService actually flips. Repeated broadcasts of the same kind therefore do not start extra
 * collections.
 */
package com.sydefen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydefen.PushLog;

final class SdCardReceiver extends BroadcastReceiver {
  private LogService logService;

  SdCardReceiver(LogService logService) {
    this.logService = logService;
  }

  // sdCardState: 0 = mounted, 1 = unmounted; a change restarts log collection
  public final void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
      if (logService.sdCardState == 0) {
          PushLog.logDebug("LogService", "SDcar is UNMOUNTED");
          logService.sdCardState = 1;
          new LogCollectorThread(logService).start();
      }
    } else {
       // Every action other than ACTION_MEDIA_UNMOUNTED lands here and is treated as a mount.
       // Which broadcasts reach this branch depends on the filter this receiver is registered
       // with.
       if (logService.sdCardState == 1) {
            PushLog.logDebug( "LogService", "SDcar is MOUNTED");
            logService.sdCardState = 0;
            new LogCollectorThread(logService).start();
    	 }
    }
  }
}
