// Stand-in for the Ayla Networks SDK's AylaEmailTemplate: the template id, subject and body of a
// notice. The stand-in cloud keeps it and sends no mail.
package com.aylanetworks.aylasdk;

public class AylaEmailTemplate {
    private String emailTemplateId;
    private String emailSubject;
    private String emailBodyHtml;

    public String getEmailTemplateId() {
        return emailTemplateId;
    }

    public void setEmailTemplateId(String emailTemplateId) {
        this.emailTemplateId = emailTemplateId;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailBodyHtml() {
        return emailBodyHtml;
    }

    public void setEmailBodyHtml(String emailBodyHtml) {
        this.emailBodyHtml = emailBodyHtml;
    }
}
