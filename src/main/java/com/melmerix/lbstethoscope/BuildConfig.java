package com.melmerix.lbstethoscope;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
