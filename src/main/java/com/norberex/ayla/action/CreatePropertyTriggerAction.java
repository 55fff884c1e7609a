package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

/**
 * Adds the given trigger to the given property and reports the trigger the server returns.
 */
public class CreatePropertyTriggerAction extends AylaAction {
	private final AylaProperty property;
	private final AylaPropertyTrigger trigger;
	private final PropertyTriggerCallback callback;
	private AylaPropertyTrigger createdTrigger;

	public interface PropertyTriggerCallback {
		void onTriggerCreated(final ErrorCode aCode, final AylaProperty aProperty, final AylaPropertyTrigger aTrigger);
	}

	/**
	 Constructor
	 @param aProperty The property on which to create the trigger
	 @param aTrigger The trigger to add to the property
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public CreatePropertyTriggerAction(final AylaProperty aProperty, final AylaPropertyTrigger aTrigger, final PropertyTriggerCallback aCallback) {
		// Both the property and the trigger are required. A missing one fails at construction
		// rather than when the action runs.
		if ((aProperty == null) || (aTrigger == null)) {
			throw new IllegalArgumentException();
		} else {
			property = aProperty;
			trigger = aTrigger;
			callback = aCallback;
		}
	}

	/**
	 * Called by the base class when the action has finished
	 */
	@Override
	protected void onFinished(final ErrorCode aCode) {
		if (callback != null) {
			// createdTrigger stays null unless the request succeeded, so callers must check aCode
			// before using it.
			callback.onTriggerCreated(aCode, property, createdTrigger);
		}
	}

	/**
	 * Called by the base class when the action is ready to execute
	 */
	@Override
	protected void execute() {
		property.createTrigger(trigger, new com.android.volley.Response.Listener() {
			@Override
			public void onResponse(final Object aResponse) {
				final AylaPropertyTrigger t = (AylaPropertyTrigger)aResponse;
				createdTrigger = t;
				complete(ErrorCode.SUCCESS);
			}
		}, new ErrorListener());
	}

	@Override
	public String toString() {
		return "CreatePropertyTriggerAction";
	}
}
