package unnamed;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Watches the audio route of a conference call: "prepared" once it watches, then "routeChanged"
 * whenever an output is plugged or unplugged.
 */
public class RouteMonitor extends ConfEventMonitor {

    private final AudioManager audioManager;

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

    @Override
    protected void register() {
        audioManager.registerAudioDeviceCallback(callback, null);
        emit("prepared");
    }

    @Override
    protected void unregister() {
        audioManager.unregisterAudioDeviceCallback(callback);
    }
}
