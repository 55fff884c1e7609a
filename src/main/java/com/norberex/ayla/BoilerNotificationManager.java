/*
 * Keeps one notification destination per alarm type and syncs it with property triggers on the
 * Ayla cloud. loadProperties binds each TriggerSlot to a legacy code property and a newer message
 * property. fetchTriggers reads the existing triggers through a sequential TriggerFetcher and
 * turns the first app it finds into each slot's default and current destination. After the caller
 * edits destinations, buildTriggerTasks builds the wanted TriggerConfig per slot. It then starts
 * TriggerMigrator instances that create that trigger when it is missing and delete every other
 * trigger, all reporting into one CompletionCounter. Every cloud request goes through the
 * ActionQueue singleton, and each migrator queues its next request only from the previous one's
 * callback.
 */
package com.norberex.ayla;

import android.os.Bundle;

import com.aylanetworks.aylasdk.AylaEmailTemplate;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.aylanetworks.aylasdk.AylaServiceApp;
import com.aylanetworks.aylasdk.AylaUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.norberex.ayla.action.CreateEmailAppTriggerAction;
import com.norberex.ayla.action.CreatePropertyTriggerAction;
import com.norberex.ayla.action.CreateSmsAppTriggerAction;
import com.norberex.ayla.action.DeletePropertyTriggerAction;
import com.norberex.ayla.action.GetTriggersAction;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.InstallationInfo;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.Marker;
import com.norberex.boiler.Notification;
import com.norberex.boiler.Notification.NotificationChannel;
import com.norberex.boiler.device.ActionQueue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import shared.lib.util.device.Analytics;
import app.log.AppLog;
import app.log.Country;

/**
 * All state lives in the four TriggerSlot objects. The destination getters and setters only touch
 * local state, while fetchTriggers, buildTriggerTasks and migrateOldTriggers reach the cloud.
 */
public class BoilerNotificationManager implements AlarmEvents
{
	/**
	 * Returns the destination as currently edited. Null means no notification is wanted for this
	 * type, and buildTriggerTasks will then remove its triggers.
	 */
	public Notification getDestination(AlarmType type)
	{
		if (type == null)
		{
			throw new IllegalArgumentException();
		}

		return slotsByType.get(type).destination;
	}

	/**
	 * Returns the destination derived by the last successful fetchTriggers. It is null before
	 * that, or when neither property of the slot has a trigger app.
	 */
	public Notification getDefaultDestination(AlarmType type)
	{
		if (type == null)
		{
			throw new IllegalArgumentException();
		}

		return slotsByType.get(type).defaultDestination;
	}

	/**
	 * Only records the choice, and nothing reaches the cloud until buildTriggerTasks runs. Passing
	 * null marks the type for removal.
	 */
	public void setDestination(AlarmType type, Notification destination)
	{
		if (type == null)
		{
			throw new IllegalArgumentException();
		}

		slotsByType.get(type).destination = destination;
	}

	/**
	 * Discards unsaved edits by copying each default back. fetchTriggers calls this after a
	 * successful load.
	 */
	public void resetDestinations()
	{
		for (TriggerSlot slot : slotsByType.values())
		{
			slot.destination = slot.defaultDestination;
		}
	}

	/**
	 * Syncs every slot with the cloud. For each AlarmType it builds the wanted TriggerConfig, or
	 * leaves it null when the destination is null so that all triggers get removed. It then starts
	 * migrators whose results land in one CompletionCounter. The callback gets onClear when every
	 * migrator succeeds, or onAlarmChange with the most recent failure status.
	 */
	public Marker buildTriggerTasks(InstallationInfo details, AlarmListener callback)
	{
		ArrayList<Marker> subtasks = new ArrayList<Marker>();
		// The counter holds the same list the loop fills, so its target count is the list size at
		// the time each result arrives.
		CompletionCounter counter = new CompletionCounter(subtasks, callback);

		for (AlarmType type : AlarmType.values())
		{
			TriggerSlot slot = slotsByType.get(type);
			if (slot == null)
			{
				AppLog.errorAndRecord(TAG, "No mapping found for type: " + type.toString());
				continue;
			}

			TriggerConfig newTrigger = null;
			if (slot.destination != null)
			{
				// A slot without a message property uses the legacy compare trigger on the code
				// property. Parameter change is always such a slot, because loadProperties never
				// gives it a message property.
				boolean useOldFormat = (slot.messageProperty == null);

				if (!useOldFormat)
				{
					// New-format trigger for the message property. createTriggerForType returns
					// null for types it has no builder for.
					newTrigger = createTriggerForType(slot.type, slot.destination, details);
				}
				else
				{
					Notification destination = slot.destination;

					// Only lockout, block and parameter change alerts exist in the old format
					if (type == AlarmType.LOCKOUT || type == AlarmType.BLOCK || type == AlarmType.PARAM_CHANGE)
					{
						String unitName = "Unit";
						String buildingName = "";
						String siteName = "";
						if (details != null)
						{
							unitName = valueOrDefault(details.getBoilerName(), "Unit");
							buildingName = valueOrDefault(details.getBuildingName(), "");
							siteName = valueOrDefault(details.getSiteName(), "");
						}

						// Each part is trimmed and cut to 30 characters, so a 40-character boiler
						// name keeps only its first 30. valueOrDefault turns a blank name into
						// Unit, so unitName is never empty here and the at clause is always
						// written.
						unitName = unitName.trim().substring(0, Math.min(unitName.trim().length(), 30));
						buildingName = buildingName.trim().substring(0, Math.min(buildingName.trim().length(), 30));
						siteName = siteName.trim().substring(0, Math.min(siteName.trim().length(), 30));

						// Example: unit Boiler 1, site North Campus and building Block A give the
						// text Boiler 1 at North Campus in Block A is in a lockout. An empty
						// building drops the in clause.
						StringBuilder messageBuilder = new StringBuilder();
						if (unitName.length() > 0)
						{
							messageBuilder.append(unitName);
							messageBuilder.append(" at ");
						}
						messageBuilder.append(siteName);
						if (buildingName.length() > 0)
						{
							messageBuilder.append(" in ").append(buildingName);
						}

						switch (type)
						{
							case BLOCK:
								messageBuilder.append(" is in blocking.");
								break;

							case LOCKOUT:
								messageBuilder.append(" is in a lockout.");
								break;

							case PARAM_CHANGE:
								messageBuilder.append(" had a parameter change.");
								break;
						}

						String notificationMessage = messageBuilder.toString();

						newTrigger = createNotificationTrigger(destination, notificationMessage);

						// The legacy trigger compares the code property's value against zero with
						// the greater-than operator.
						newTrigger.trigger.setTriggerType("compare_absolute");
						newTrigger.trigger.setCompareType(">");
						newTrigger.trigger.setValue("0");

						// createNotificationTrigger always builds exactly one app, so index 0 is
						// that app.
						AylaPropertyTriggerApp app = newTrigger.triggerApps[0];
						if (destination.getChannel() == NotificationChannel.EMAIL)
						{
							// Legacy email uses a fixed template id, with the sentence built above
							// as the body.
							AylaEmailTemplate template = new AylaEmailTemplate();
							template.setEmailTemplateId("1");
							template.setEmailBodyHtml(notificationMessage);

							app.setEmailTemplate(template);

							String prefix = "";

							switch (type)
							{
								case BLOCK:
									prefix = "Blocked: ";
									break;

								case LOCKOUT:
									prefix = "Lockout: ";
									break;

								case PARAM_CHANGE:
									prefix = "Parameters Changed: ";
									break;
							}

							// The subject also falls back to Unit, but unlike the body it is
							// neither trimmed nor cut to 30 characters.
							String subject = details != null ? valueOrDefault(details.getBoilerName(), "Unit") : "Unit";

							template.setEmailSubject(prefix + subject);
						}
					}
					else
					{
						// Temperature alerts have no legacy form. With newTrigger null, the
						// migrator below queues every existing trigger on its property for
						// deletion.
						AppLog.errorAndRecord(TAG, "Unable to build old trigger for trigger type: " + type.toString());
						newTrigger = null;
					}
				}
			}

			// Triggers are managed on the message property when it exists, otherwise on the legacy
			// code property.
			PropertyWrapper trigProperty = slot.messageProperty != null ? slot.messageProperty : slot.property;
			TriggerMigrator task = new TriggerMigrator(trigProperty, newTrigger, counter);
			subtasks.add(task);
			task.fetchExisting();

			// When both properties exist, a second migrator with no wanted trigger deletes every
			// legacy trigger, so only the message property keeps notifying.
			if (slot.messageProperty != null && slot.property != null)
			{
				TriggerMigrator task2 = new TriggerMigrator(slot.property, null, counter);
				subtasks.add(task2);
				task2.fetchExisting();
			}
		}

		return new TriggerTaskGroup(subtasks);
	}

	/**
	 * Loads triggers for the properties listed below one by one, then derives each slot's default
	 * destination from the first app found, checking the message property first. Parameter change
	 * has no message property and temperature has no code property, so TriggerFetcher skips those
	 * null entries.
	 */
	public Marker fetchTriggers(AlarmEvents.ModeListener callback)
	{
		ArrayList<PropertyWrapper> properties = new ArrayList<PropertyWrapper>();

		properties.add(slotsByType.get(AlarmType.LOCKOUT).property);
		properties.add(slotsByType.get(AlarmType.LOCKOUT).messageProperty);

		properties.add(slotsByType.get(AlarmType.BLOCK).property);
		properties.add(slotsByType.get(AlarmType.BLOCK).messageProperty);

		properties.add(slotsByType.get(AlarmType.PARAM_CHANGE).property);

		properties.add(slotsByType.get(AlarmType.TEMPERATURE_ALERT).messageProperty);

		TriggerFetcher task = new TriggerFetcher(properties, new ModeListener()
		{
			@Override
			public void onModeChange(ErrorCode status)
			{
				// On failure the defaults and edits are left as they were, but the callback still
				// receives the status.
				if (status == ErrorCode.SUCCESS)
				{
					for (AlarmType type : AlarmType.values())
					{
						TriggerSlot slot = slotsByType.get(type);
						// Clearing the default first means a slot with no app on either property
						// ends with a null default, which is notifications off.
						slot.defaultDestination = null;

						AylaPropertyTriggerApp app = getFirstApp(slot.messageProperty);
						if (app == null)
						{
							app = getFirstApp(slot.property);
						}

						if (app != null)
						{
							switch (app.getNotificationType())
							{
								case SMS:
									slot.defaultDestination = new Notification(NotificationChannel.SMS,
											app.getPhoneNumber());
									break;

								case EMail:
									slot.defaultDestination = new Notification(NotificationChannel.EMAIL,
											app.getEmailAddress());
									break;
							}
						}
					}

					// Replaces any unsaved edits with the freshly loaded defaults.
					resetDestinations();
				}

				callback.onModeChange(status);
			}
		});
		task.start();

		return task;
	}

	/**
	 * Reports true when some slot's destination is on while its default is off, or the reverse.
	 * Channel and address are not compared, so moving from one email address to another returns
	 * false.
	 */
	public boolean hasPendingChanges()
	{
		for (TriggerSlot slot : slotsByType.values())
		{
			boolean hasOriginal = slot.defaultDestination != null;
			boolean hasChange = slot.destination != null;

			if (hasOriginal != hasChange)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Binds the slots to the device's properties by name. A null message property marks a device
	 * on the old trigger system, as migrateOldTriggers reads it.
	 */
	public void loadProperties(PropertyMap properties)
	{
		lockoutSlot.property = properties.getEntry("roBoilerLockoutCode");
		lockoutSlot.messageProperty = properties.getEntry("roTriggerLockoutMessage");

		blockedSlot.property = properties.getEntry("roBoilerBlockedCode");
		blockedSlot.messageProperty = properties.getEntry("roTriggerBlockedMessage");

		paramChangeSlot.property = properties.getEntry("roBoilerParameterChanged");
		// Parameter change has only the legacy form, so buildTriggerTasks always builds its
		// compare trigger.
		paramChangeSlot.messageProperty = null;

		// Temperature alerts exist only as a message property.
		temperatureSlot.property = null;
		temperatureSlot.messageProperty = properties.getEntry("roTriggerTemperatureAlerts");
	}

	/*
	 * Implementation
	 */
	private static final String TAG = "AylaNotificationManager";

	/**
	 * Holds the same four TriggerSlot objects as the named fields below, keyed by each slot's
	 * type.
	 */
	private final Map<AlarmType, TriggerSlot> slotsByType;
	private final TriggerSlot lockoutSlot;
	private final TriggerSlot blockedSlot;
	private final TriggerSlot paramChangeSlot;
	private final TriggerSlot temperatureSlot;

	private final AylaUser user;
	/**
	 * Shared ActionQueue singleton through which every migrator sends its cloud requests.
	 */
	private final ActionQueue scheduler;

	/**
	 * Creates one slot per alarm type. Both the map and the named fields refer to the same
	 * objects, so a change made through either is seen by both.
	 */
	BoilerNotificationManager(AylaUser user)
	{
		this.user = user;

		this.scheduler = ActionQueue.getInstance();

		this.lockoutSlot = new TriggerSlot(AlarmType.LOCKOUT);
		this.blockedSlot = new TriggerSlot(AlarmType.BLOCK);
		this.paramChangeSlot = new TriggerSlot(AlarmType.PARAM_CHANGE);
		this.temperatureSlot = new TriggerSlot(AlarmType.TEMPERATURE_ALERT);

		this.slotsByType = new HashMap<AlarmType, TriggerSlot>();
		slotsByType.put(lockoutSlot.type, lockoutSlot);
		slotsByType.put(blockedSlot.type, blockedSlot);
		slotsByType.put(paramChangeSlot.type, paramChangeSlot);
		slotsByType.put(temperatureSlot.type, temperatureSlot);
	}

	/**
	 * Returns the first app of the first cached trigger that has any apps. It returns null for a
	 * missing property, for no cached triggers, or when no trigger has apps. It reads only what
	 * setTriggers stored, as fetchTriggers does.
	 */
	private static AylaPropertyTriggerApp getFirstApp(PropertyWrapper property)
	{
		if (property == null || property.getTriggers() == null || property.getTriggers().length == 0)
		{
			return null;
		}

		for (TriggerConfig config : property.getTriggers())
		{
			if (config.triggerApps != null && config.triggerApps.length != 0)
			{
				return config.triggerApps[0];
			}
		}

		return null;
	}

	/**
	 * Per-type state. destination is the edited value and defaultDestination the value loaded from
	 * the cloud. property is the legacy code property and messageProperty the newer one, and
	 * either may be null.
	 */
	static class TriggerSlot
	{
		final AlarmType type;

		Notification destination;
		Notification defaultDestination;

		PropertyWrapper property;
		PropertyWrapper messageProperty;

		TriggerSlot(AlarmType type)
		{
			this.type = type;
		}

	}

	private static class TriggerTaskGroup implements Marker
	{
		TriggerTaskGroup(List<Marker> subtasks)
		{
		}
	}

	/**
	 * Collects one result from each migrator and fires the outer callback once the total reaches
	 * the task count. A single failure makes the overall result onAlarmChange.
	 */
	private static class CompletionCounter implements AlarmListener
	{
		int successCount;
		int failureCount;
		ErrorCode lastStatus;

		private final List<Marker> tasks;
		private final AlarmListener callback;

		CompletionCounter(List<Marker> tasks, AlarmListener callback)
		{
			this.tasks = tasks;
			this.callback = callback;

			this.successCount = 0;
			this.failureCount = 0;
		}

		void finishIfDone()
		{
			// Example: with three migrators reporting success, failure, then success, the callback
			// fires only on the third result, as onAlarmChange with the failure's status.
			if (successCount + failureCount < tasks.size())
			{
				return;
			}

			if (callback == null)
			{
				return;
			}

			if (failureCount > 0)
			{
				callback.onAlarmChange(lastStatus);
			}
			else
			{
				callback.onClear();
			}
		}

		@Override
		public void onClear()
		{
			++successCount;
			finishIfDone();
		}

		@Override
		public void onAlarmChange(ErrorCode status)
		{
			++failureCount;
			lastStatus = status;
			finishIfDone();
		}
	}

	/**
	 * Null equals only null; otherwise the strings are compared with String.equals.
	 */
	private static boolean equalsNullable(String s1, String s2)
	{
		if (s1 == null)
		{
			return s2 == null;
		}
		else
		{
			return s1.equals(s2);
		}
	}

	/**
	 * Makes one property's triggers match newTrigger through a chain of queued actions. It fetches
	 * the existing triggers, creates the new trigger and its app when no equivalent exists, then
	 * deletes each other trigger one at a time. Any failed step stops the chain and reports
	 * onAlarmChange, and finishing the deletions reports onClear.
	 */
	class TriggerMigrator implements Marker, GetTriggersAction
			.TriggersCallback, CreatePropertyTriggerAction.PropertyTriggerCallback, CreateSmsAppTriggerAction
			.SmsTriggerCallback, CreateEmailAppTriggerAction.EmailTriggerCallback, DeletePropertyTriggerAction
			.PropertyTriggerDeletedCallback
	{
		final PropertyWrapper property;
		final TriggerConfig newTrigger;
		final AlarmListener callback;

		/**
		 * Last action enqueued. Only one is outstanding at a time, because each is queued from the
		 * previous one's callback.
		 */
		AylaAction pendingCall = null;
		/**
		 * Existing triggers waiting for deletion, drained in fetch order by createNextTrigger.
		 */
		final Queue<TriggerConfig> pendingTriggers = new ArrayDeque<TriggerConfig>();

		TriggerMigrator(PropertyWrapper property, TriggerConfig newTrigger, AlarmListener callback)
		{
			this.property = property;
			this.newTrigger = newTrigger;
			this.callback = callback;
		}

		@Override
		public void onComplete(ErrorCode status, PropertyWrapper property, TriggerConfig[] triggers)
		{
			if (status != ErrorCode.SUCCESS)
			{
				AppLog.warnMessage(TAG, "Error fetching property triggers for " + this.property
						.getPropertyName());

				if (this.callback != null)
				{
					this.callback.onAlarmChange(status);
				}

				return;
			}

			// No wanted trigger, so every existing trigger is deleted.
			if (newTrigger == null)
			{
				pendingTriggers.addAll(Arrays.asList(triggers));

				createNextTrigger();
			}
			else
			{
				// Two triggers are equivalent when they share trigger type and active flag, and
				// also value and compare type if the type is compare_absolute. Their app count
				// must match, and their first apps must share notification type plus the email or
				// SMS fields. Every equivalent trigger is kept and all others are queued for
				// deletion.
				boolean hasMatch = false;
				for (TriggerConfig existing : triggers)
				{
					boolean equivalent = false;

					if (existing != null)
					{
						if (equalsNullable(newTrigger.trigger.getTriggerType(), existing.trigger.getTriggerType())
								&& newTrigger.trigger.getActive() == existing.trigger.getActive())
						{
							if (!newTrigger.trigger.getTriggerType()
									.equals("compare_absolute") || (equalsNullable(newTrigger.trigger
											.getValue(), existing.trigger.getValue()) && equalsNullable(newTrigger
											.trigger
											.getCompareType(), existing.trigger.getCompareType())))
							{
								AylaPropertyTriggerApp[] newApps = newTrigger.triggerApps;
								AylaPropertyTriggerApp[] oldApps = existing.triggerApps;

								if (newApps == null)
								{
									equivalent = (oldApps == null);
								}
								else if (oldApps != null && newApps.length == oldApps.length)
								{
									// Two empty app arrays count as equal.
									if (newApps.length == 0)
									{
										equivalent = true;
									}
									else
									{
										AylaServiceApp newApp = newApps[0];
										AylaServiceApp oldApp = oldApps[0];

										if (newApp.getNotificationType().equals(oldApp.getNotificationType()))
										{
											switch (newApp.getNotificationType())
											{
												case EMail:
													if (equalsNullable(newApp.getEmailAddress(), oldApp
															.getEmailAddress()))
													{
														AylaEmailTemplate newTemplate = newApp.getEmailTemplate();
														AylaEmailTemplate oldTemplate = oldApp.getEmailTemplate();

														equivalent = equalsNullable(
																newTemplate.getEmailBodyHtml(),
																oldTemplate.getEmailBodyHtml()) && equalsNullable
																(newTemplate.getEmailSubject(),
																		oldTemplate.getEmailSubject()) &&
																equalsNullable(newTemplate.getEmailTemplateId(),
																		oldTemplate.getEmailTemplateId());
													}
													break;

												case SMS:
													equivalent = equalsNullable(newApp.getCountryCode(), oldApp
															.getCountryCode());
													equivalent = (equivalent && equalsNullable(
															newApp.getPhoneNumber(), oldApp.getPhoneNumber()));
													equivalent = (equivalent && equalsNullable(newApp.getUsername(),
															oldApp.getUsername()));
													equivalent = (equivalent && equalsNullable(newApp.getMessage(),
															oldApp.getMessage()));
													break;

												// Other notification types match on type alone.
												default:
													equivalent = true;
													break;
											}
										}
									}
								}
							}
						}
					}

					if (equivalent)
					{
						hasMatch = true;
					}
					else
					{
						pendingTriggers.add(existing);
					}
				}

				// The trigger is created before any deletion. Its app is attached in
				// onTriggerCreated, and the deletion chain starts only after that app exists.
				if (hasMatch == false)
				{
					pendingCall = new CreatePropertyTriggerAction(property.getProperty(), newTrigger.trigger, this);
					scheduler.enqueue(pendingCall);
				}
				else
				{
					createNextTrigger();
				}
			}
		}

		/**
		 * Entry point of the chain. A missing property counts as success at once, so the counter
		 * still receives one result.
		 */
		public void fetchExisting()
		{
			if (this.property == null)
			{
				if (this.callback != null)
				{
					this.callback.onClear();
				}
			}
			else
			{
				pendingCall = new GetTriggersAction(property, this);
				scheduler.enqueue(pendingCall);
			}
		}

		@Override
		public void onEmailTriggerCreated(ErrorCode status, AylaPropertyTrigger trigger, AylaPropertyTriggerApp app)
		{
			if (status != ErrorCode.SUCCESS)
			{
				AppLog.warnMessage(TAG, "Error creating Email app trigger for " + property.getPropertyName());
				if (callback != null)
				{
					callback.onAlarmChange(status);
				}

				return;
			}

			// Records the created app in analytics before moving on to the deletions.
			Bundle extras = new Bundle();
			extras.putString("property", property.getPropertyName());
			extras.putString("trigger_type", "Email");

			Analytics.getInstance().logEvent("Property Trigger Created", extras);

			createNextTrigger();
		}

		@Override
		public void onTriggerCreated(ErrorCode status, AylaProperty property, AylaPropertyTrigger trigger)
		{
			if (status != ErrorCode.SUCCESS)
			{
				AppLog.warnMessage(TAG, "Error creating new property trigger for " + this.property.getPropertyName());
				if (callback != null)
				{
					callback.onAlarmChange(status);
				}

				return;
			}

			// The new trigger now exists on the server without an app. The app described in
			// newTrigger is created against the returned server trigger, and its callback
			// continues the chain.
			AylaServiceApp newApp = newTrigger.triggerApps[0];
			if (newApp != null)
			{
				switch (newApp.getNotificationType())
				{
					case EMail:
						pendingCall = new CreateEmailAppTriggerAction(trigger, newApp.getEmailAddress(), newApp
								.getEmailTemplate().getEmailSubject(), newApp.getEmailTemplate().getEmailBodyHtml(),
								newApp.getEmailTemplate().getEmailTemplateId(), this);
						scheduler.enqueue(pendingCall);
						break;

					case SMS:
						pendingCall = new CreateSmsAppTriggerAction(trigger, newApp.getCountryCode(), newApp
								.getPhoneNumber(), newApp.getUsername(), newApp.getMessage(), this);
						scheduler.enqueue(pendingCall);
						break;

					// An unknown app type is logged, and the chain goes on to the deletions
					// without an app.
					default:
						AppLog.errorAndRecord(TAG, "Unrecognized app trigger name: " + newApp.getNotificationType()
								.stringValue());
						createNextTrigger();
						break;
				}
			}
			else
			{
				createNextTrigger();
			}
		}

		@Override
		public void onTriggerDeleted(ErrorCode status, AylaPropertyTrigger trigger)
		{
			if (status != ErrorCode.SUCCESS)
			{
				AppLog.warnMessage(TAG, "Error deleting old property trigger for " + property.getPropertyName());
				if (callback != null)
				{
					callback.onAlarmChange(status);
				}

				return;
			}

			Bundle extras = new Bundle();
			extras.putString("property", property.getPropertyName());

			Analytics.getInstance().logEvent("Property Trigger Deleted", extras);

			createNextTrigger();
		}

		@Override
		public void onSmsTriggerCreated(ErrorCode status, AylaPropertyTrigger trigger, AylaPropertyTriggerApp app)
		{
			if (status != ErrorCode.SUCCESS)
			{
				AppLog.warnMessage(TAG, "Error creating SMS app trigger for " + property.getPropertyName());
				if (callback != null)
				{
					callback.onAlarmChange(status);
				}

				return;
			}

			Bundle extras = new Bundle();
			extras.putString("property", property.getPropertyName());
			extras.putString("trigger_type", "SMS");

			Analytics.getInstance().logEvent("Property Trigger Created", extras);

			createNextTrigger();
		}

		/**
		 * Deletes one queued trigger per call. onTriggerDeleted calls back here, so the queue
		 * empties one request at a time and then reports success.
		 */
		void createNextTrigger()
		{
			if (pendingTriggers.size() == 0)
			{
				if (this.callback != null)
				{
					this.callback.onClear();
				}
			}
			else
			{
				// Only the trigger part of the queued config is needed to delete it.
				AylaPropertyTrigger oldTrigger = pendingTriggers.poll().trigger;

				pendingCall = new DeletePropertyTriggerAction(property.getProperty(), oldTrigger, this);
				scheduler.enqueue(pendingCall);
			}
		}
	}

	/**
	 * For lockout and block only, moves a legacy trigger onto the message property, using the
	 * triggers cached by an earlier fetchTriggers. If the legacy property has an app and the
	 * message property has none, the default becomes the destination and a new-format trigger is
	 * created on the message property. If both have apps, the legacy triggers are deleted without
	 * a callback.
	 */
	void migrateOldTriggers(Map<String, AylaProperty> propertyMap)
	{
		AylaProperty boilerNameProperty = propertyMap.get("rwInstallationBoilerName");
		AylaProperty buildingNameProperty = propertyMap.get("rwInstallationBuildingName");
		AylaProperty siteNameProperty = propertyMap.get("rwInstallationSiteName");

		// Only the site, building and boiler names feed the new trigger's text, and the other
		// constructor values are left null.
		InstallationInfo details = new InstallationInfo(PropertyUtils.getPropertyString(siteNameProperty),
				PropertyUtils.getPropertyString(buildingNameProperty), null,
				null, null, null, PropertyUtils.getPropertyString(boilerNameProperty), null);

		AlarmType[] lockoutAndBlock = {AlarmType.LOCKOUT, AlarmType.BLOCK};
		for (AlarmType type : lockoutAndBlock)
		{
			TriggerSlot slot = slotsByType.get(type);
			if (slot == null || slot.messageProperty == null)
			{
				AppLog.info(TAG, "Device is using old trigger system, skipping migration for " + "type " + type
						.toString());
				continue;
			}

			PropertyWrapper oldProperty = slot.property;
			if (oldProperty == null)
			{
				AppLog.info(TAG, "Old trigger property not found... skipping migration for type " + type.toString());
				continue;
			}

			if (getFirstApp(oldProperty) == null)
			{
				AppLog.info(TAG, "No old triggers to migrate for property " + slot.property.getPropertyName());
			}
			else
			{
				if (getFirstApp(slot.messageProperty) == null)
				{
					// Reusing the loaded default makes the migrated trigger notify the same
					// destination as the legacy one.
					slot.destination = slot.defaultDestination;
					TriggerConfig trigConfig = createTriggerForType(type, slot.destination, details);

					AppLog.info(TAG, "Migrating old trigger to new property " + slot.messageProperty
							.getPropertyName());

					new TriggerMigrator(slot.messageProperty, trigConfig, new TriggerMigrationCallback(this, slot))
							.fetchExisting();
				}
				else
				{
					AppLog.info(TAG, "New trigger already exists, deleting old trigger(s) on property " +
							slot.property.getPropertyName());

					// A null newTrigger deletes every trigger on the legacy property, and the null
					// callback means no result is reported.
					new TriggerMigrator(slot.property, null, null).fetchExisting();
				}
			}
		}
	}

	/**
	 * Fetches triggers for a list of properties strictly one at a time and stores each successful
	 * result on its wrapper. A failure is remembered but does not stop the rest. The callback gets
	 * SUCCESS only if every fetch succeeded, otherwise the most recent failure status.
	 */
	private static class TriggerFetcher implements Marker, GetTriggersAction.TriggersCallback
	{
		private final List<PropertyWrapper> properties;
		private final ModeListener callback;

		/**
		 * Position of the current property. start sets it to -1 so that the pre-increment in
		 * fetchNext begins at 0.
		 */
		private int index;
		private ErrorCode status = ErrorCode.SUCCESS;
		private ActionQueue.QueuedAction pendingRequest;

		TriggerFetcher(List<PropertyWrapper> properties, ModeListener callback)
		{
			if (properties == null)
			{
				throw new IllegalArgumentException();
			}
			this.properties = properties;
			this.callback = callback;
		}

		private void fetchNext()
		{
			if (++index < properties.size())
			{
				PropertyWrapper trigProperty = properties.get(index);
				// Null entries are skipped by recursing to the next index, so trailing nulls lead
				// straight to the callback.
				if (trigProperty == null)
				{
					fetchNext();
				}
				else
				{
					pendingRequest = new GetTriggersAction(trigProperty, this);
					ActionQueue.getInstance().enqueue(pendingRequest);
				}
			}
			else
			{
				if (callback != null)
				{
					callback.onModeChange(status);
				}
			}
		}

		public void start()
		{
			index = -1;
			fetchNext();
		}

		@Override
		public void onComplete(ErrorCode status, PropertyWrapper property, TriggerConfig[] triggers)
		{
			if (status == ErrorCode.SUCCESS)
			{
				AppLog.verbose(TAG, String.format(Locale.getDefault(), "Got %d property triggers for %s", triggers
						.length, property.getPropertyName()));

				// Caches the result on the wrapper, where getFirstApp reads it later.
				property.setTriggers(triggers);
			}
			else
			{
				this.status = status;

				AppLog.warnMessage(TAG, String.format("Failed to get property triggers for %s because %s", property
						.getPropertyName(), status));
			}

			fetchNext();
		}
	}

	/**
	 * Builds an active trigger with one app for the destination's channel, leaving trigger type
	 * and email template to the caller. For SMS the message goes into the app; for email the
	 * caller places it in the template.
	 */
	private TriggerConfig createNotificationTrigger(Notification destination, String message)
	{
		TriggerConfig newTrigger = new TriggerConfig();
		newTrigger.trigger = new AylaPropertyTrigger();
		newTrigger.trigger.setActive(true);

		AylaPropertyTriggerApp newApp = new AylaPropertyTriggerApp();

		switch (destination.getChannel())
		{
			case EMAIL:
				newApp.setNotificationType(AylaServiceApp.NotificationType.EMail);
				newApp.setEmailAddress(destination.getAddress());
				break;

			case SMS:
				// SMS apps carry the signed-in user's first and last name joined by a space.
				String username = String.format("%s %s", user.getFirstname(), user.getLastname());
				String address = destination.getAddress();

				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber phoneNumber;
				// Default country code, kept when no listed country validates the number.
				String phoneCountryCode = "1";

				// Use the country code of the first country for which the number is valid
				for (Country country : Country.COUNTRIES)
				{
					try
					{
						phoneNumber = phoneUtil.parse(address, country.getCode());

						if (phoneUtil.isValidNumberForRegion(phoneNumber, country.getCode()))
						{
							// Country calling code of the parsed number, written as a decimal
							// string.
							phoneCountryCode = String.format(Locale.getDefault(), "%d", phoneNumber.getCountryCode());
							break;
						}
					}
					catch (NumberParseException ignored)
					{
					}
				}

				newApp.configureAsSMS(phoneCountryCode, address, username, message);
				break;
		}

		newTrigger.triggerApps = new AylaPropertyTriggerApp[] {newApp};

		return newTrigger;
	}

	/**
	 * New-format builder for the message properties. Temperature, block and lockout get an always
	 * trigger carrying the property value. For email they also get a subject of the type prefix
	 * plus the boiler name (Unit when blank) and a per-type template id. Any other type is logged
	 * and returns null.
	 */
	private TriggerConfig createTriggerForType(AlarmType type, Notification destination, InstallationInfo details)
	{
		TriggerConfig newTrigger = null;

		switch (type)
		{
			case TEMPERATURE_ALERT:
			{
				newTrigger = createAlwaysTrigger(destination);

				if (destination.getChannel() == NotificationChannel.EMAIL)
				{
					String subject = "Temperature Alert: ";
					String unitName = "Unit";

					if (details != null)
					{
						unitName = valueOrDefault(details.getBoilerName(), "Unit");
					}

					AylaServiceApp app = newTrigger.triggerApps[0];
					AylaEmailTemplate template = app.getEmailTemplate();

					template.setEmailSubject(subject + unitName);
					template.setEmailTemplateId("norberex_temperature_alert_email");
				}
			}
			break;

			case BLOCK:
			{
				newTrigger = createAlwaysTrigger(destination);

				if (destination.getChannel() == NotificationChannel.EMAIL)
				{
					String subject = "Blocked: ";
					String unitName = "Unit";

					if (details != null)
					{
						unitName = valueOrDefault(details.getBoilerName(), "Unit");
					}

					AylaServiceApp app = newTrigger.triggerApps[0];
					AylaEmailTemplate template = app.getEmailTemplate();

					template.setEmailSubject(subject + unitName);
					template.setEmailTemplateId("norberex_blocked_email");
				}
			}
			break;

			case LOCKOUT:
			{
				newTrigger = createAlwaysTrigger(destination);

				if (destination.getChannel() == NotificationChannel.EMAIL)
				{
					String subject = "Lockout: ";
					String unitName = "Unit";

					if (details != null)
					{
						unitName = valueOrDefault(details.getBoilerName(), "Unit");
					}

					AylaServiceApp app = newTrigger.triggerApps[0];
					AylaEmailTemplate template = app.getEmailTemplate();

					template.setEmailSubject(subject + unitName);
					template.setEmailTemplateId("norberex_lockout_email");
				}
			}
			break;

			default:
			{
				AppLog.errorAndRecord(TAG, "No new trigger builder available for " + "type " + type.toString());
			}
			break;
		}

		return newTrigger;
	}

	/**
	 * Null or blank gives def; otherwise the value is returned untrimmed. Example: a string of
	 * spaces gives Unit, while a name with a trailing space keeps that space.
	 */
	private static String valueOrDefault(String value, String def)
	{
		if (value == null || value.trim().isEmpty())
		{
			return def;
		}
		else
		{
			return value;
		}
	}

	/**
	 * Sets the trigger type to always and uses the literal [[property_value]] as the message. For
	 * email it attaches a new template holding that same body. Callers then add the subject and
	 * template id.
	 */
	private TriggerConfig createAlwaysTrigger(Notification destination)
	{
		TriggerConfig newTrigger = createNotificationTrigger(destination, "[[property_value]]");

		newTrigger.trigger.setTriggerType("always");

		AylaServiceApp app = newTrigger.triggerApps[0];
		if (destination.getChannel() == NotificationChannel.EMAIL)
		{
			AylaEmailTemplate template = new AylaEmailTemplate();

			template.setEmailBodyHtml("[[property_value]]");

			app.setEmailTemplate(template);
		}

		return newTrigger;
	}

}
