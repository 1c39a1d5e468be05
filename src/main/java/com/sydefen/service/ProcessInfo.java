package com.sydefen.service;

/**
 * The fields are public and are never set here, so unset ones print as "null", e.g. "user=null
 * pid=12 ppid=1 name=null".
 */
final class ProcessInfo {
  public String user;
  public String pid;
  public String ppid;
  public String name;
  private LogService logService;

  ProcessInfo(LogService paramLogService) {
    this.logService = paramLogService;
  }

  public final String toString() {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("user=");
    localStringBuilder.append(this.user);
    localStringBuilder.append(" pid=");
    localStringBuilder.append(this.pid);
    localStringBuilder.append(" ppid=");
    localStringBuilder.append(this.ppid);
    localStringBuilder.append(" name=");
    localStringBuilder.append(this.name);
    return localStringBuilder.toString();
  }
}
