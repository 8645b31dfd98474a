package eu.valriza.tools.wifiautopro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
