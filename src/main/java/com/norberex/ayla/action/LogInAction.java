package com.norberex.ayla.action;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.serf.core.SerfApplication;
import app.log.AppLog;

/**
 * Used to authenticate a user against the Ayla service.
 */
public class LogInAction extends AylaAction {
    /**
     * Package-visible so UserProfileListener can set it. Stays null if sign-in or the profile
     * fetch fails.
     */
    AylaUser user = null;
    private final LogInCallback callback;
    private final String username;
    private final String password;

    public interface LogInCallback {
        void onComplete(ErrorCode error, AylaUser user);
    }

    /**
     * Instantiates a new LogInAction with the provided callback.
     *
     * @param username The String containing the username
     * @param password The String containing the password
     * @param callback The LogInCallback to invoke after the operation has completed
     * @throws IllegalArgumentException When either username or password is null
     */
    public LogInAction(String username,
                       String password,
                       LogInCallback callback) throws IllegalArgumentException {
        // Only null credentials are rejected here; empty strings pass through to signIn.
        if (username == null || password == null) throw new IllegalArgumentException();
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            callback.onComplete(error, user);
        }
    }

    @Override
    protected void execute() {
        // Two requests run in order: sign-in, then the user profile. UserProfileListener completes
        // the action once the profile arrives.
        AylaNetworks.sharedInstance()
                .getLoginManager()
                .signIn(new UsernameAuthProvider(username, password),
                        "NORBEREX_SERF_USER_SESSION",
                        new Response.Listener() {
                            public void onResponse(Object result) {
                                // The session manager is looked up only after sign-in succeeds. If
                                // it is still absent, the action ends with CONNECTION_ERROR and no
                                // profile is fetched.
                                AylaSessionManager manager = SerfApplication.getSessionManager();
                                if (manager == null) {
                                    // Inside the anonymous listener, this.getClass() names the
                                    // listener class, not LogInAction.
                                    AppLog.errorAndRecord(this.getClass().getName(), "Ayla session is null");
                                    complete(ErrorCode.CONNECTION_ERROR);
                                    return;
                                }

                                // LogInAction.this is needed because a plain this here refers to
                                // the anonymous listener.
                                manager.fetchUserProfile(new UserProfileListener(LogInAction.this), new ErrorListener());
                            }
                        },
                        new ErrorListener());
    }

    @Override
    public String toString() {
        return "LogInAction";
    }
}
