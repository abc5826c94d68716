package ar.com.callarix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
