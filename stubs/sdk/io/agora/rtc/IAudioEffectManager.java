// Stand-in for the Agora RTC SDK audio effect manager (io.agora.rtc.IAudioEffectManager); the app only
// names the type.
package io.agora.rtc;

public interface IAudioEffectManager {
}
