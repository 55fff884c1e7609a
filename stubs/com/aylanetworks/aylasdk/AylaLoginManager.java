// Stand-in for the Ayla Networks SDK's AylaLoginManager: signs in, signs up and asks for password
// resets against the accounts of the stand-in cloud. No network; results arrive on the main looper.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

public class AylaLoginManager {
    private final AylaNetworks networks;

    AylaLoginManager(AylaNetworks networks) {
        this.networks = networks;
    }

    /**
     * A matching password opens the session under sessionName before the listener is called; a
     * wrong e-mail or password fails with AuthError.
     */
    public void signIn(UsernameAuthProvider authProvider, String sessionName,
                       Response.Listener<AylaAuthorization> successListener, ErrorListener errorListener) {
        AylaUser user = StandInCloud.checkPassword(authProvider.getUsername(), authProvider.getPassword());
        if (user == null) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.AuthError, "Invalid e-mail or password");
            return;
        }
        networks.openSession(sessionName, user);
        StandInCloud.deliver(successListener, new AylaAuthorization());
    }

    /**
     * Adds the account; an e-mail that is already taken fails with InvalidArgument.
     */
    public void signUp(AylaUser user, AylaEmailTemplate emailTemplate,
                       Response.Listener<AylaUser> successListener, ErrorListener errorListener) {
        // emailTemplate is ignored and no confirmation mail is sent in this stub, unlike the SDK,
        // which uses the template for the sign-up mail.
        AylaUser profile = StandInCloud.addAccount(user);
        if (profile == null) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.InvalidArgument, "E-mail missing or already registered");
            return;
        }
        StandInCloud.deliver(successListener, profile);
    }

    /**
     * Succeeds for a known e-mail (the reset mail itself is not sent), fails with ServerError
     * otherwise.
     */
    public void requestPasswordReset(String email, AylaEmailTemplate emailTemplate,
                                     Response.Listener<Object> successListener, ErrorListener errorListener) {
        if (StandInCloud.findUser(email) == null) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.ServerError, "Unknown e-mail");
            return;
        }
        StandInCloud.deliver(successListener, null);
    }
}
