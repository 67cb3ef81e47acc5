// Stand-in for linphone's org.linphone.core.Address (the SIP stack cannot run here): a SIP address.
package org.linphone.core;

public class Address {

    private final String text;

    Address(String text) {
        this.text = text;
    }

    public String asString() {
        return text;
    }
}
