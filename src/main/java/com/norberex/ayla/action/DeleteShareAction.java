package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaShare;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.serf.core.SerfApplication;

import app.log.AppLog;

/**
 * Deletes an existing share by its ID.
 */
public class DeleteShareAction extends AylaAction {
	private final AylaShare share;
	private final ShareDeletedCallback callback;

	public interface ShareDeletedCallback {
		void onShareDeleted(final ErrorCode aCode, final AylaShare aShare);
	}

	/**
	 Constructor
	 @param aShare The share to delete
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public DeleteShareAction(final AylaShare aShare, final ShareDeletedCallback aCallback) {
		if (aShare == null) {
			throw new IllegalArgumentException();
		} else {
			callback = aCallback;
			share = aShare;
		}
	}

	/**
	 * Called by the base class when the action is ready to execute
	 */
	@Override
	protected void execute() {
		final AylaSessionManager manager = SerfApplication.getSessionManager();
		// Without a session no request is sent, and the action ends with CONNECTION_ERROR.
		if (manager == null) {
			AppLog.errorAndRecord(DeleteShareAction.class.getName(), "Ayla session is null");
			complete(ErrorCode.CONNECTION_ERROR);
			return;
		}
		manager.deleteShare(share.getId(), new SuccessListener<>(), new ErrorListener());
	}

	/**
	 * Called by the base class when the action has finished
	 */
	@Override
	protected void onFinished(final ErrorCode aCode) {
		if (callback != null) {
			// The callback gets the share passed at construction, whatever the outcome.
			callback.onShareDeleted(aCode, share);
		}
	}
}
