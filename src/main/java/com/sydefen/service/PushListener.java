package com.sydefen.service;

public abstract interface PushListener
{
  public abstract boolean isOnline();
  
  public abstract void onMessage(String message);
}
