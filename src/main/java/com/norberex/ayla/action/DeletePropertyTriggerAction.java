package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

/**
 * Removes a trigger from a property.
 */
public class DeletePropertyTriggerAction extends AylaAction {
	private final AylaProperty property;
	private final AylaPropertyTrigger trigger;
	private final PropertyTriggerDeletedCallback callback;

	public interface PropertyTriggerDeletedCallback {
		void onTriggerDeleted(final ErrorCode aCode, final AylaPropertyTrigger aTrigger);
	}

	/**
	 Constructor
	 @param aProperty The property from which to delete the trigger
	 @param aTrigger The trigger to delete
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public DeletePropertyTriggerAction(final AylaProperty aProperty, final AylaPropertyTrigger aTrigger, final PropertyTriggerDeletedCallback aCallback) {
		// Both the property and the trigger are required, checked at construction.
		if ((aProperty == null) || (aTrigger == null)) {
			throw new IllegalArgumentException();
		} else {
			property = aProperty;
			trigger = aTrigger;
			callback = aCallback;
		}
	}

	/**
	 * Called by the base class when the action is ready to execute
	 */
	@Override
	protected void execute() {
		property.deleteTrigger(trigger, new SuccessListener<>(), new ErrorListener());
	}

	/**
	 * Called by the base class when the action has finished
	 */
	@Override
	protected void onFinished(final ErrorCode aCode) {
		if (callback != null) {
			// The callback gets the trigger passed at construction, whatever the outcome.
			callback.onTriggerDeleted(aCode, trigger);
		}
	}

	@Override
	public String toString() {
		return "DeletePropertyTriggerAction";
	}

}
