// Stand-in for linphone's org.linphone.core.CoreListenerStub: a CoreListener that ignores every report,
// for listeners that override only what they need.
package org.linphone.core;

public class CoreListenerStub implements CoreListener {

    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig config, RegistrationState state, String message) {
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
