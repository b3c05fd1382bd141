// Stand-in for the Agora video pre-processing (beauty) plugin (io.agora.videoprp.AgoraYuvEnhancer). The
// stand-in engine carries no video frames, so the factors are only kept.
package io.agora.videoprp;

import android.content.Context;

public class AgoraYuvEnhancer {
    private volatile float lightening;
    private volatile float smoothness;
    private volatile float colorTemperature;

    public AgoraYuvEnhancer(Context context) {
    }

    public void SetLighteningFactor(float factor) {
        lightening = factor;
    }

    public void SetSmoothnessFactor(float factor) {
        smoothness = factor;
    }

    public void SetColorTemperature(float factor) {
        colorTemperature = factor;
    }
}
