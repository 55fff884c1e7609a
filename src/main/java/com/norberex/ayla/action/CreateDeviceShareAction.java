package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaShare;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.serf.core.SerfApplication;

import app.log.AppLog;

/**
 * Shares the device with the given email address and passes the created share to the callback.
 */
public class CreateDeviceShareAction extends AylaAction {
	private final AylaDevice device;
	private final String email;
	private final boolean readOnly;
	private final ShareCreatedCallback callback;
	private AylaShare createdShare;

	public interface ShareCreatedCallback {
		void onShareCreated(final ErrorCode aCode, final AylaShare aShare);
	}

	/**
	 Constructor
	 @param aDevice The device to share
	 @param aEmail The email address of the user to share the device with
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public CreateDeviceShareAction(final AylaDevice aDevice, final String aEmail, final boolean aReadOnly, final ShareCreatedCallback aCallback) {
		// Only null is rejected. The email text itself is not checked.
		if ((aDevice == null) || (aEmail == null)) {
			throw new IllegalArgumentException();
		} else {
			device = aDevice;
			email = aEmail;
			readOnly = aReadOnly;
			callback = aCallback;
		}
	}

	/**
	 * Called by the base class when the action has finished
	 */
	@Override
	protected void onFinished(final ErrorCode aCode) {
		// The share stays null unless the request succeeded.
		if (callback != null) {
			callback.onShareCreated(aCode, createdShare);
		}
	}

	/**
	 * Called by the base class when the action is ready to execute
	 */
	@Override
	protected void execute() {
		// readOnly picks "read" access, otherwise "write".
		AylaShare share = device.shareWithEmail(email, readOnly ? "read" : "write", null, null, null);

		final AylaSessionManager manager = SerfApplication.getSessionManager();
		// Without a session no request is sent, and the action ends with CONNECTION_ERROR.
		if (manager == null) {
			AppLog.errorAndRecord(CreateDeviceShareAction.class.getName(), "Ayla session is null");
			complete(ErrorCode.CONNECTION_ERROR);
			return;
		}

		manager.createShare(share, "norberex_share_email",
				new com.android.volley.Response.Listener() {
					@Override
					public void onResponse(final Object aResponse) {
						final AylaShare newShare = (AylaShare)aResponse;
						createdShare = newShare;
						complete(ErrorCode.SUCCESS);
					}
				}, new ErrorListener());
	}

	@Override
	public String toString() {
		return "CreateDeviceShareAction";
	}
}
