package com.evberia.app.weibo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
