// Stand-in for linphone's org.linphone.core.CoreListener (the SIP stack cannot run here): what the
// core reports of its registrations and calls.
package org.linphone.core;

public interface CoreListener {

    void onRegistrationStateChanged(Core core, ProxyConfig config, RegistrationState state, String message);

    void onCallStateChanged(Core core, Call call, Call.State state, String message);
}
