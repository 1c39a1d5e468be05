package com.sydefen.service;

import java.io.File;
import java.text.ParseException;
import java.util.Comparator;

/**
 * This is a raw Comparator, so compare casts both arguments to File and throws on any other
 * element type.
 */
final class LogFileComparator implements Comparator {
  private LogService logService;

  LogFileComparator(LogService logService) {
    this.logService = logService;
  }

  // The current log file always sorts first; the others are ordered by the date in their names.
  private int compareByTimestamp(File file1, File file2) {
    if (logService.currentLogFileName.equals(file1.getName())) {
      return logService.currentLogFileName.equals(file2.getName()) ? 0 : -1;
    }
    if (logService.currentLogFileName.equals(file2.getName())) {
      return 1;
    }
    String date1 = logService.extractDateText(file1.getName());
    String date2 = logService.extractDateText(file2.getName());
    try {
      // Equal dates give 0. A date text that fails to parse makes the pair compare as 0.
      return logService.dateFormat.parse(date1).compareTo(logService.dateFormat.parse(date2));
    } catch (ParseException pe) {
    }
    return 0;
  }

  public final int compare(Object object1, Object object2) {
    return compareByTimestamp((File)object1, (File)object2);
  }
}
