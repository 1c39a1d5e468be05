package com.sydefen.service;

import android.util.Log;

import com.sydefen.PushLog;

import java.io.File;
import java.util.List;

final class LogCollectorThread extends Thread {

  private LogService logService;

  public LogCollectorThread(LogService logService) {
    super("LogCollectorThread");
    this.logService = logService;
    PushLog.logDebug("LogService","LogCollectorThread is create");
  }

  public final void run() {
    boolean locked = false;
    try {
      // Holds logService.lock across the whole prepare, delete, collect and finish sequence, so
      // collector threads started by the receivers run one at a time; a failed step releases it too.
      logService.lock.acquire();
      locked = true;
      logService.prepareLogCollection();
      List<File> logFiles = logService.listLogFiles();
      List<File>  deletes = logService.selectFilesToDelete(logFiles);
      logService.deleteFiles(deletes);
      logService.startLogCollection();
      Thread.sleep(1000L);
      logService.finishLogCollection();
    } catch (Exception e) {
        e.printStackTrace();
        logService.recordError(Log.getStackTraceString(e));
    } finally {
      if (locked) logService.lock.release();
    }
  }
}
