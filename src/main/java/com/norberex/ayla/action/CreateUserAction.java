package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaEmailTemplate;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaUser;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

/**
 * Signs up a new user through the shared login manager and reports only the result code.
 */
public class CreateUserAction extends AylaAction {
	private final AylaUser user;
	private final UserCreatedCallback callback;

	public interface UserCreatedCallback {
		void onUserCreated(final ErrorCode aCode);
	}

	/**
	 Constructor
	 @param aUser The new user info to create
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public CreateUserAction(final AylaUser aUser, final UserCreatedCallback aCallback) {
		if (aUser == null) {
			throw new IllegalArgumentException();
		} else {
			user = aUser;
			callback = aCallback;
		}
	}

	/**
	 * Called by the base class when the action is ready to execute
	 */
	@Override
	protected void execute() {
		// Email template used for the sign-up confirmation
		AylaEmailTemplate template = new AylaEmailTemplate();
		// Sign-up is sent with this confirmation email template ID.
		template.setEmailTemplateId("norberex_signup_confirmation");
		AylaNetworks.sharedInstance().getLoginManager().signUp(user, template, new SuccessListener<>(), new ErrorListener());
	}

	/**
	 * Called by the base class when the action has finished
	 */
	@Override
	protected void onFinished(final ErrorCode aCode) {
		if (callback != null) {
			callback.onUserCreated(aCode);
		}
	}

	@Override
	public String toString() {
		return "CreateUserAction";
	}
}
