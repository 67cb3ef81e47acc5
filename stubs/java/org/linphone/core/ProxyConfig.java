// Stand-in for linphone's org.linphone.core.ProxyConfig (the SIP stack cannot run here): a SIP account,
// its identity and server, and whether it registers.
package org.linphone.core;

public class ProxyConfig {

    Address identity;
    String server;
    boolean register;

    ProxyConfig() {
    }

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public int setServerAddr(String server) {
        this.server = server;
        return 0;
    }

    public void enableRegister(boolean register) {
        this.register = register;
    }
}
