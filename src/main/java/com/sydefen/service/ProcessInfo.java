/*
 * Holds four public text fields describing one process and formats them in toString as "user=…
 * pid=… ppid=… name=…". A field never assigned prints as null.
 */
package com.sydefen.service;

final class ProcessInfo {
  public String user;
  public String pid;
  public String ppid;
  public String name;
  private LogService logService;

  ProcessInfo(LogService logService) {
    this.logService = logService;
  }

  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("user=");
    builder.append(this.user);
    builder.append(" pid=");
    builder.append(this.pid);
    builder.append(" ppid=");
    builder.append(this.ppid);
    builder.append(" name=");
    builder.append(this.name);
    return builder.toString();
  }
}
