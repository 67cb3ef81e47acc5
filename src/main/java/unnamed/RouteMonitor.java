package unnamed;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Watches the audio route of a conference call: "prepared" once it watches, then "routeChanged"
 * whenever an output is plugged or unplugged.
 */
public class RouteMonitor {

    public ConfEventListener eventListener;
    public ConfInfo confInfo;

    private final AudioManager audioManager;
    private boolean started;

    private final AudioDeviceCallback callback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] added) {
            emit("routeChanged");
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removed) {
            emit("routeChanged");
        }
    };

    public RouteMonitor(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setConfInfo(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    public void init() {
        started = false;
    }

    private void emit(String msg) {
        if (eventListener != null) {
            eventListener.onEvent(msg, confInfo == null ? "" : confInfo.confId);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        audioManager.registerAudioDeviceCallback(callback, null);
        emit("prepared");
    }

    public void stop() {
        if (started) {
            started = false;
            audioManager.unregisterAudioDeviceCallback(callback);
        }
    }
}
