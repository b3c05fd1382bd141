// Stand-in for the Agora RTC SDK external video frame (io.agora.rtc.video.AgoraVideoFrame); the app only
// names the type.
package io.agora.rtc.video;

public class AgoraVideoFrame {
}
