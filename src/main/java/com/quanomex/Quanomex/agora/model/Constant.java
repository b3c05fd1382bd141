package com.quanomex.Quanomex.agora.model;

/**
 * Engine constants: the app id the worker threads create their engines with, the media SDK version
 * shown in the version info, and the default beauty factors (0..1, shown as slider progress x10).
 */
public class Constant {

    public static final String APP_ID = "YOUR_AGORA_APP_ID";

    public static final String MEDIA_SDK_VERSION = "2.x";

    public static final float PRP_DEFAULT_LIGHTNESS = .75f;
    public static final float PRP_DEFAULT_SMOOTHNESS = .5f;
    public static final float PRP_DEFAULT_SEWEN = .5f;
}
