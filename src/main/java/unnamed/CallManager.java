package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.linphone.core.Address;
import org.linphone.core.Core;

/**
 * The app's wrapper of the SIP stack: the core, and the ringing of an incoming call.
 */
public class CallManager {

    private static CallManager instance;

    private final Core core = new Core();
    private Ringtone ringtone;

    /** The running manager, or null before the SIP stack was started. */
    public static synchronized CallManager getInstance() {
        return instance;
    }

    /** Starts the SIP stack once. */
    public static synchronized CallManager start() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public static synchronized boolean isInstantiated() {
        return instance != null;
    }

    public static Core getCore() {
        CallManager manager = getInstance();
        return manager == null ? null : manager.core;
    }

    private static AudioManager audioManager() {
        return (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    private static Vibrator vibrator() {
        return (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void requestAudioFocus(int streamType) {
        audioManager().requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /** Vibrates and plays the ringtone for the call from remote until stopRinging. */
    public synchronized void startRinging(Address remote) {
        Log.d("ringing for " + remote.asString());
        vibrator().vibrate(new long[]{0, 1000, 1000}, 0);
        try {
            ringtone = RingtoneManager.getRingtone(MyApplication.getInstance(), Settings.System.DEFAULT_RINGTONE_URI);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    public synchronized void stopRinging() {
        vibrator().cancel();
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        audioManager().abandonAudioFocus(null);
    }
}
