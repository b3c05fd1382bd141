/*
 * Agora engine settings. Only this package can create one, and reset clears only the channel.
 */
package com.quanomex.Quanomex.agora.model;

public class EngineConfig {
    public String mChannel;
    public int mClientRole;
    public int mVideoProfile;
    public int mUid;

    public void reset() {
        mChannel = null;
    }

    EngineConfig() {
    }
}
