/*
 * Handles the result of migrating one trigger slot of a BoilerNotificationManager. A clear result
 * logs and starts a TriggerMigrator that fetches the existing triggers on the slot's property. An
 * error is only logged.
 */
package com.norberex.ayla;

import app.log.AppLog;
import common.scale.ScaleUtil;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.ErrorCode;

class TriggerMigrationCallback implements AlarmEvents.AlarmListener {
	final BoilerNotificationManager manager;
	final BoilerNotificationManager.TriggerSlot slot;



	TriggerMigrationCallback(BoilerNotificationManager manager, BoilerNotificationManager.TriggerSlot slot) {
		this.manager = manager;
		this.slot = slot;
	}



	@Override
	public void onClear() {
		AppLog.info("AylaNotificationManager", ScaleUtil.startMessage("Deleting old trigger(s) on property ")
				.append(slot.property.getPropertyName()).toString());

		// The migrator is an inner instance tied to this manager. Both of its other arguments are
		// passed as null.
		manager.new TriggerMigrator(slot.property, null, null).fetchExisting();
	}

	@Override
	public void onAlarmChange(ErrorCode error) {
		// The warning names the slot's message property, not the property used in onClear. Nothing
		// is retried from here.
		AppLog.warnMessage("AylaNotificationManager", ScaleUtil.startMessage("Failed to migrate triggers for property ").append(slot.messageProperty.getPropertyName()).toString());
	}
}
