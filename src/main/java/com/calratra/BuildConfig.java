package com.calratra;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
