package alretec.dizionarioAlimentareAds;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
