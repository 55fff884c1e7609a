package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaEmailTemplate;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

/**
 * Used to trigger sending a password reset email to a provided account.
 */
public class ResetPasswordAction extends AylaAction{
    private final String email;
    private final PasswordResetCallback callback;

    public interface PasswordResetCallback {
        void onComplete(ErrorCode error);
    }

    /**
     * Instantiates a new ResetPasswordAction.
     *
     * @param username The username for which to send a password reset email
     * @param callback The result callback for this action
     * @throws IllegalArgumentException When null is provided for the username
     */
    public ResetPasswordAction(String username,
                               PasswordResetCallback callback) throws IllegalArgumentException {
        if (username == null) throw new IllegalArgumentException();
        // The username is sent as the email address for the reset request; only null is rejected.
        this.email = username;
        this.callback = callback;
    }

    @Override
    protected void execute() {
        AylaEmailTemplate template = new AylaEmailTemplate();
        // The template ID literal is passed as-is. The action reports only an error code, with no
        // other result.
        template.setEmailTemplateId("norberex_password_reset");
        AylaNetworks.sharedInstance()
                .getLoginManager()
                .requestPasswordReset(email, template, new SuccessListener<>(), new ErrorListener());
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            callback.onComplete(error);
        }
    }

    @Override
    public String toString() {
        return "ResetPasswordAction";
    }
}
