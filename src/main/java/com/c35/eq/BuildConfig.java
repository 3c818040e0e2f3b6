package com.c35.eq;


public final class BuildConfig {

  public final static boolean DEBUG = true;

}
