// Stand-in for the Ayla Networks SDK's UsernameAuthProvider: carries the e-mail and password that
// the stand-in login manager checks against its stored accounts.
package com.aylanetworks.aylasdk.auth;

public class UsernameAuthProvider {
    private final String username;
    private final String password;

    public UsernameAuthProvider(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
