// Stand-in for the Agora RTC SDK live transcoding layout (io.agora.rtc.video.VideoCompositingLayout);
// the app only names the type.
package io.agora.rtc.video;

public class VideoCompositingLayout {
}
