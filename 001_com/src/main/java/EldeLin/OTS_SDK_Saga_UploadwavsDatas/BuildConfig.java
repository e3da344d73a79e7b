package EldeLin.OTS_SDK_Saga_UploadwavsDatas;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
