package br.com.velvivik.closeall.donate;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
