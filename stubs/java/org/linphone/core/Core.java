// Stand-in for linphone's org.linphone.core.Core (the SIP stack cannot run here).
package org.linphone.core;

public class Core {

    /** The address for a number or URI as typed, e.g. "3*confId*callerId". */
    public Address interpretUrl(String url) {
        return url == null ? null : new Address(url.trim());
    }
}
