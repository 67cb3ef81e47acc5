// Stand-in for linphone's org.linphone.core.Factory (the SIP stack cannot run here): makes the core.
package org.linphone.core;

public class Factory {

    private static final Factory instance = new Factory();

    public static Factory instance() {
        return instance;
    }

    /** A core; the stand-in reads no configuration files. */
    public Core createCore(String configPath, String factoryConfigPath, Object systemContext) {
        return new Core();
    }
}
