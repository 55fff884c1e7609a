package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.aylanetworks.aylasdk.AylaServiceApp;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

/**
 * Adds an SMS notification app to an existing property trigger.
 */
public class CreateSmsAppTriggerAction extends AylaAction {
	private final AylaPropertyTrigger trigger;
	private final AylaPropertyTriggerApp smsApp;
	private final SmsTriggerCallback callback;
	private AylaPropertyTriggerApp createdApp;

	public interface SmsTriggerCallback {
		void onSmsTriggerCreated(final ErrorCode aCode, final AylaPropertyTrigger aTrigger, final AylaPropertyTriggerApp aApp);
	}

	/**
	 Constructor
	 @param aTrigger The trigger used to create the app
	 @param aPhone The phone number to which to send alerts on trigger
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public CreateSmsAppTriggerAction(final AylaPropertyTrigger aTrigger, final String aCountryCode, final String aPhone, final String aMessage, final String aTemplateId, final SmsTriggerCallback aCallback) {
		// The trigger and the message are required. The country code, phone and template ID are
		// not checked.
		if ((aTrigger == null) || (aMessage == null)) {
			throw new IllegalArgumentException();
		}
		trigger = aTrigger;
		smsApp = new AylaPropertyTriggerApp();
		callback = aCallback;

		smsApp.setNotificationType(AylaServiceApp.NotificationType.SMS);
		smsApp.configureAsSMS(aCountryCode, aPhone, aMessage, aTemplateId);
	}

	/**
	 * Called by the base class when the action has finished
	 */
	@Override
	protected void onFinished(final ErrorCode aCode) {
		if (callback != null) {
			// createdApp stays null unless the request succeeded.
			callback.onSmsTriggerCreated(aCode, trigger, createdApp);
		}
	}

	/**
	 * Called by the base class when the action is ready to execute
	 */
	@Override
	protected void execute() {
		trigger.createApp(smsApp, new com.android.volley.Response.Listener() {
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
		return "CreateSmsAppTriggerAction";
	}
}
