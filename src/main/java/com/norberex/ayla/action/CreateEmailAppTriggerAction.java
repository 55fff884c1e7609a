package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaEmailTemplate;
import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.aylanetworks.aylasdk.AylaServiceApp;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

/**
 * Adds an email notification app to an existing property trigger.
 */
public class CreateEmailAppTriggerAction extends AylaAction {
	private final AylaPropertyTrigger trigger;
	private final AylaPropertyTriggerApp emailApp;
	private final EmailTriggerCallback callback;
	private AylaPropertyTriggerApp createdApp;

	public interface EmailTriggerCallback {
		void onEmailTriggerCreated(final ErrorCode aCode, final AylaPropertyTrigger aTrigger, final AylaPropertyTriggerApp aApp);
	}

	/**
	 Constructor
	 @param aTrigger The trigger used to create the app
	 @param aEmail The email address to which to send alerts on trigger
	 @param aSubject The email subject line, or null
	 @param aBodyHtml The HTML formatted body of the email, or null
	 @param aTemplateId The Ayla template ID to use, or null
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public CreateEmailAppTriggerAction(final AylaPropertyTrigger aTrigger, final String aEmail, final String aSubject, final String aBodyHtml, final String aTemplateId, final EmailTriggerCallback aCallback) {
		// Only the trigger is required. The email, subject, body and template ID are passed on as
		// given, null included.
		if (aTrigger == null) {
			throw new IllegalArgumentException();
		}
		trigger = aTrigger;
		callback = aCallback;

		// The app is built once here, so every run of execute() sends the same configuration.
		emailApp = new AylaPropertyTriggerApp();
		final AylaEmailTemplate template = new AylaEmailTemplate();
		template.setEmailSubject(aSubject);
		template.setEmailBodyHtml(aBodyHtml);
		template.setEmailTemplateId(aTemplateId);
		emailApp.setEmailAddress(aEmail);
		emailApp.setEmailTemplate(template);
		emailApp.setNotificationType(AylaServiceApp.NotificationType.EMail);
	}

	/**
	 * Called by the base class when the action has finished
	 */
	@Override
	protected void onFinished(final ErrorCode aCode) {
		if (callback != null) {
			// createdApp stays null unless the request succeeded.
			callback.onEmailTriggerCreated(aCode, trigger, createdApp);
		}
	}

	/**
	 * Called by the base class when the action is ready to execute
	 */
	@Override
	protected void execute() {
		trigger.createApp(emailApp,  new com.android.volley.Response.Listener() {
			@Override
			public void onResponse(final Object aResponse) {
				final AylaPropertyTriggerApp app = (AylaPropertyTriggerApp)aResponse;
				createdApp = app;
				complete(ErrorCode.SUCCESS);
			}
		}, new ErrorListener());
	}

	@Override
	public String toString() {
		return "CreateEmailAppTriggerAction";
	}
}
