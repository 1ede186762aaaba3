package com.example.myapplication;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.smbet.mshdd.gamedsf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dae";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String flavorsName = "SMBET";
}
