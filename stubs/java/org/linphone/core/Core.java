// Stand-in for linphone's org.linphone.core.Core (the SIP stack cannot run here; no SIP traffic). It
// registers the accounts added to it and places calls, and reports each state to its listeners as the
// core does when it iterates on the main thread: a registration goes Progress, then Ok when the
// account names a user and a server (Failed otherwise), Cleared when the account is removed; a call
// goes OutgoingInit, OutgoingProgress, Connected, StreamsRunning, and End, Released once terminated.
// It also holds the mic switch and the video windows that the app hands it.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {

    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private Call currentCall;
    private boolean micEnabled = true;
    private Object previewWindow;
    private Object videoWindow;

    Core() {
    }

    /** A step taken at the core's next iteration, on the main thread. */
    private static void later(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    /** Adds the account; one that registers is registered at the next iterations. */
    public int addProxyConfig(ProxyConfig config) {
        proxyConfigs.add(config);
        if (config.register) {
            later(() -> report(config, RegistrationState.Progress, "Registration in progress"));
            later(() -> {
                if (!proxyConfigs.contains(config)) {
                    return;
                }
                boolean valid = config.identity != null && config.identity.asString().matches("sips?:[^@:]+@.+")
                        && config.server != null && config.server.matches("sips?:.+");
                report(config, valid ? RegistrationState.Ok : RegistrationState.Failed,
                        valid ? "Registration successful" : "Bad identity or server");
            });
        }
        return 0;
    }

    /** Removes every account; those that registered are unregistered. */
    public void clearProxyConfig() {
        for (ProxyConfig config : proxyConfigs) {
            if (config.register) {
                later(() -> report(config, RegistrationState.Cleared, "Unregistration done"));
            }
        }
        proxyConfigs.clear();
    }

    private void report(ProxyConfig config, RegistrationState state, String message) {
        for (CoreListener listener : listeners) {
            listener.onRegistrationStateChanged(this, config, state, message);
        }
    }

    /** Calls the address: the call starts at once and is set up over the next iterations. */
    public Call inviteAddress(Address address) {
        if (address == null) {
            return null;
        }
        Call call = new Call(this, address);
        currentCall = call;
        report(call, Call.State.OutgoingInit, "Starting outgoing call");
        for (Call.State state : new Call.State[] {Call.State.OutgoingProgress, Call.State.Connected, Call.State.StreamsRunning}) {
            later(() -> {
                if (call.getState() != Call.State.End && call.getState() != Call.State.Released) {
                    report(call, state, state.name());
                }
            });
        }
        return call;
    }

    /** Ends the call now; it is released at the next iteration. */
    int terminate(Call call) {
        if (call.getState() == Call.State.End || call.getState() == Call.State.Released) {
            return -1;
        }
        report(call, Call.State.End, "Call terminated");
        later(() -> report(call, Call.State.Released, "Call released"));
        return 0;
    }

    private void report(Call call, Call.State state, String message) {
        call.state = state;
        if (state == Call.State.Released && currentCall == call) {
            currentCall = null;
        }
        for (CoreListener listener : listeners) {
            listener.onCallStateChanged(this, call, state, message);
        }
    }

    public Call getCurrentCall() {
        return currentCall;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    public void enableMic(boolean enabled) {
        micEnabled = enabled;
    }

    public void setNativePreviewWindowId(Object window) {
        previewWindow = window;
    }

    public void setNativeVideoWindowId(Object window) {
        videoWindow = window;
    }

    /** The address for a number or URI as typed, e.g. "3*confId*callerId". */
    public Address interpretUrl(String url) {
        return url == null ? null : new Address(url.trim());
    }
}
