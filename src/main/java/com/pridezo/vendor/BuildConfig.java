package com.pridezo.vendor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
