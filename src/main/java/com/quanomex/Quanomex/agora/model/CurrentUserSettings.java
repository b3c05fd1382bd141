/*
 * Holds the channel name and encryption settings for the current user; reset clears none of them.
 */
package com.quanomex.Quanomex.agora.model;

public class CurrentUserSettings {
    public String mChannelName;
    public int mEncryptionModeIndex;
    public String mEncryptionKey;

    public CurrentUserSettings() {
        reset();
    }

    public void reset() {

    }
}
