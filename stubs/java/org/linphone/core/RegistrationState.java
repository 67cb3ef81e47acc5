// Stand-in for linphone's org.linphone.core.RegistrationState (the SIP stack cannot run here).
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
