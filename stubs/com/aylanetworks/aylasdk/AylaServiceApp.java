// Stand-in for the Ayla Networks SDK's AylaServiceApp: the e-mail or SMS notice that a stand-in
// cloud trigger would send. The stand-in stores it and sends nothing.
package com.aylanetworks.aylasdk;

/**
 * Holds a trigger app's notice settings as plain fields with no checks; configureAsSMS sets the
 * type to SMS together with the country code, phone number, username and message in one call.
 */
public class AylaServiceApp {
    public enum NotificationType {
        SMS("sms"),
        EMail("email");

        private final String stringValue;

        NotificationType(String stringValue) {
            this.stringValue = stringValue;
        }

        public String stringValue() {
            return stringValue;
        }
    }

    private NotificationType notificationType;
    private String emailAddress;
    private AylaEmailTemplate emailTemplate;
    private String countryCode;
    private String phoneNumber;
    private String username;
    private String message;

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public AylaEmailTemplate getEmailTemplate() {
        return emailTemplate;
    }

    public void setEmailTemplate(AylaEmailTemplate emailTemplate) {
        this.emailTemplate = emailTemplate;
    }

    public void configureAsSMS(String countryCode, String phoneNumber, String username, String message) {
        this.notificationType = NotificationType.SMS;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.username = username;
        this.message = message;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }
}
