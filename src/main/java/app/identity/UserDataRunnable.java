/*
 * Runs one of two actions chosen by kind. For 0, it hands target, an InMobiUserDataModel, to
 * InMobiUnifiedIdService.a. For any other value, it reads a UserConsentState and enables or
 * disables both of its handlers' controls to match its granted flag. A target of the wrong type
 * for the kind throws ClassCastException.
 */
package app.identity;

import com.inmobi.unifiedId.InMobiUnifiedIdService;
import com.inmobi.unifiedId.InMobiUserDataModel;

import consent.PrivacyHandlers;
import consent.UserConsentState;

public final class UserDataRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UserDataRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                InMobiUnifiedIdService.a((InMobiUserDataModel) this.target);
                return;
            default:
                UserConsentState userConsentState = (UserConsentState) this.target;
                PrivacyHandlers privacyHandlers = userConsentState.handlers;
                boolean granted = userConsentState.granted;
                privacyHandlers.firstControl.setEnabled(granted);
                privacyHandlers.secondControl.setEnabled(granted);
                return;
        }
    }
}
