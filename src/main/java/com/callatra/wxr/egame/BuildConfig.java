package com.callatra.wxr.egame;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
