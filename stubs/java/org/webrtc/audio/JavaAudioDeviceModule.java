// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): the audio device module (microphone and speaker).
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule {
    public final boolean communicationMode;
    public volatile boolean released;

    private JavaAudioDeviceModule(boolean communicationMode) {
        this.communicationMode = communicationMode;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public void release() {
        released = true;
    }

    public static class Builder {
        private boolean communicationMode;

        public Builder setUseCommunicationMode(boolean use) {
            communicationMode = use;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(communicationMode);
        }
    }
}
