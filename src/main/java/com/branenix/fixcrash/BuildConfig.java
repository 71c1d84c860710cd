package com.branenix.fixcrash;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
