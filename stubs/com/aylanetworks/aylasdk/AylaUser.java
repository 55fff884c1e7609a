// Stand-in for the Ayla Networks SDK's AylaUser: an account's profile in the stand-in cloud, and
// the details (with a password) handed to sign-up.
package com.aylanetworks.aylasdk;

public class AylaUser {
    private String email;
    private String password;
    private String firstname;
    private String lastname;
    private String phone;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Read by sign-up only; profiles delivered by the cloud carry none. */
    String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
