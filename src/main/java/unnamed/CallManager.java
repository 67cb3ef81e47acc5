package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * The app's wrapper of the SIP stack: the core, the account it registers and the registration state
 * that the core reports, the calls into conferences, the ringing of an incoming call, the camera of
 * the current call and the audio routes.
 */
public class CallManager {

    private static CallManager instance;

    private final Core core = Factory.instance().createCore(null, null, MyApplication.getInstance());
    /** The account's registration as the core last reported it. */
    private RegistrationState registrationState = RegistrationState.None;
    private Ringtone ringtone;

    private CallManager() {
        core.addListener(new CoreListenerStub() {
            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig config, RegistrationState state, String message) {
                Log.d("SIP registration " + state + ": " + message);
                registrationState = state;
            }
        });
    }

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

    public static RegistrationState getRegistrationState() {
        CallManager manager = getInstance();
        return manager == null ? RegistrationState.None : manager.registrationState;
    }

    /** The SIP server: the host of the app's server (the setting behind ApiUrls.server). */
    private static String sipDomain() {
        return Uri.parse(ApiUrls.server).getHost();
    }

    /** Registers the account of this number with the SIP server; the core reports how it goes. */
    public void register(String number) {
        ProxyConfig config = core.createProxyConfig();
        config.setIdentityAddress(core.interpretUrl("sip:" + number + "@" + sipDomain()));
        config.setServerAddr("sip:" + sipDomain());
        config.enableRegister(true);
        core.addProxyConfig(config);
    }

    public void unregister() {
        core.clearProxyConfig();
    }

    /** Calls the conference confId on the SIP server; the core reports the call's states. */
    public void call(String confId) {
        core.inviteAddress(core.interpretUrl("sip:" + confId + "@" + sipDomain()));
    }

    public static boolean isInCall() {
        Core core = getCore();
        Call call = core == null ? null : core.getCurrentCall();
        return call != null && call.getState() != Call.State.End && call.getState() != Call.State.Released;
    }

    /** Ends the current call and the registration. */
    public static void reset() {
        CallManager manager = getInstance();
        if (manager != null) {
            manager.hangUp();
            manager.unregister();
        }
    }

    public void hangUp() {
        Call call = core.getCurrentCall();
        if (call != null) {
            call.terminate();
        }
    }

    /** Ends the call and stops the stack. */
    public void terminate() {
        hangUp();
        synchronized (CallManager.class) {
            instance = null;
        }
    }

    public static CameraHelper getCameraHelper() {
        return new CameraHelper();
    }

    public static AudioHelper getAudioHelper() {
        return new AudioHelper(audioManager());
    }

    /** Switches the camera of a call. */
    public static class CameraHelper {
        public void enableCamera(Call call, boolean enabled) {
            if (call != null) {
                call.enableCamera(enabled);
            }
        }
    }

    /** Which audio outputs are plugged. */
    public static class AudioHelper {

        private final AudioManager audioManager;

        public AudioHelper(AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        public AudioManager getAudioManager() {
            return audioManager;
        }

        private boolean has(int... types) {
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                for (int type : types) {
                    if (device.getType() == type) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean isBluetoothHeadsetConnected() {
            return has(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        }

        public boolean isHeadsetConnected() {
            return has(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        }

        public boolean isUsbConnected() {
            return has(AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_DEVICE);
        }

        public boolean isHDMIConnected() {
            return has(AudioDeviceInfo.TYPE_HDMI);
        }

        public void routeAudioToEarPiece() {
            audioManager.setSpeakerphoneOn(false);
        }

        public void setAudioManagerModeNormal() {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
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

    /** The SIP core's call while it runs, null when none. */
    public Object getCurrentCall() {
        return isInCall() ? core.getCurrentCall() : null;
    }

    private static final CallHandler callHandler = new CallHandler();

    /** True once the SIP stack was started. */
    public static boolean isReady() {
        return getInstance() != null;
    }

    public static CallHandler getCallHandler() {
        return callHandler;
    }

    public static CallState getCallState() {
        Core core = getCore();
        return new CallState(core == null ? null : core.getCurrentCall());
    }

    public static void setMicEnabled(boolean enabled) {
        Core core = getCore();
        if (core != null) {
            core.enableMic(enabled);
        }
    }

    public static void enableSpeaker() {
        getAudioHelper().getAudioManager().setSpeakerphoneOn(true);
    }

    public static void disableSpeaker() {
        getAudioHelper().getAudioManager().setSpeakerphoneOn(false);
    }

    /** The calls of the SIP stack and the in-call screen that follows them. */
    public static class CallHandler {
        public org.linphone.call.CallActivityInterface callInterface;

        public void setCallInterface(org.linphone.call.CallActivityInterface callInterface) {
            this.callInterface = callInterface;
        }

        public void terminateCurrentCallOrConferenceOrAll() {
            if (getInstance() != null) {
                getInstance().hangUp();
            }
        }
    }

    /** The state of the current call. */
    public static class CallState {
        private final Call call;

        public CallState(Call call) {
            this.call = call;
        }

        /** True while a call is being set up (dialling, ringing). */
        public boolean isBusy() {
            if (call == null) {
                return false;
            }
            Call.State state = call.getState();
            return state == Call.State.OutgoingInit || state == Call.State.OutgoingProgress
                    || state == Call.State.OutgoingRinging || state == Call.State.IncomingReceived;
        }
    }
}
