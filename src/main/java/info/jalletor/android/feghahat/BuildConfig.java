package info.jalletor.android.feghahat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
