// Stand-in for the Agora RTC SDK raw audio observer (io.agora.rtc.IAudioFrameObserver); the app only
// names the type, and the stand-in engine carries no audio frames.
package io.agora.rtc;

public interface IAudioFrameObserver {
}
