package com.norberex.ayla;

import android.os.AsyncTask;
import android.os.Handler;

import app.log.AppLog;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaUser;
import com.norberex.ayla.action.GetTimezoneAction;
import com.norberex.ayla.boiler.AylaDevice2;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.ItemCollection;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.boiler.device.BoilerController;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Initialization worker that is responsible creating a connection to a web-based device.
 */
public class ConnectionCreator {
	/**
	 * Both callbacks are delivered at most once per start(), and only while a run is still active.
	 */
	public interface ConnectionListener {
		/**
		 * Callback that is triggered when the creation of the web-based connection has finished
		 * and the app is ready to display the connection to the user.
		 * @param controller    The newly created boiler connection
		 * @param connections   An array that contains elements of type boiler connection
		 * @param device        This device created this connection
		 */
		void onConnected(BoilerController controller, ActiveIdSet[] connections, AylaDevice device);

		/**
		 * Callback that is triggered if the web-based connection does not get created for some reason.
		 * @param errorCode     The underlying error that has occurred that is preventing your boiler
		 *                      connection from being created
		 */
		void onFailed(ErrorCode errorCode);
	}


	private AylaDevice device;

	private final int connectionCount;
	private final TimeZoneListener timeZoneListener;
	private PropertyMap properties;
	private final ActionQueue queue;
	private final List<ConnectionListener> listeners;

	private BoilerNotificationManager sharedDeviceStore;
	private ShareManager shareFetcher;
	private TimeZone timeZone;

	private boolean active;



	public ConnectionCreator(ActionQueue queue, int connectionCount) {
		this.connectionCount = connectionCount;

		// Copy-on-write lets a listener be added while a notification loop is iterating, without a
		// ConcurrentModificationException.
		listeners = new CopyOnWriteArrayList<ConnectionListener>();

		this.queue = queue;
		timeZoneListener = new TimeZoneListener();
	}

	/**
	 * Registers a listener to receive asynchronous boiler creation results.
	 * @param listener the listener to register
	 */
	public void addListener(ConnectionListener listener) {
		if (listener != null) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Starts the creation of the boiler connection. When the creation is complete, the user will
	 * be notified through the assigned listener.
	 */
	public void start(AylaDevice device, AylaUser user) {
		// A second start() while a run is pending throws. Active is cleared only when the property
		// refresh fails or the connection task finishes.
		if (active)
			throw new IllegalStateException();
		else if (device == null || user == null)
			throw new IllegalArgumentException();

		active = true;
		this.device = device;
		// Each run starts from an empty property map and no time zone, so nothing of a device from
		// an earlier run feeds this connection.
		properties = new PropertyMap();
		timeZone = null;

		// Both helpers must exist before the refresh begins, because every later callback in the
		// chain uses them.
		shareFetcher = new ShareManager(null, device, user);
		sharedDeviceStore = new BoilerNotificationManager(user);

		// Steps run as a chain: properties, then timezone, then shares, then fetching triggers, then
		// ConnectionTask. Each callback starts the next step.
		BoilerPropertyRefresher refresher = new BoilerPropertyRefresher(device, new PropertiesListener(), properties);
		refresher.refresh(true);
	}

	/**
	 * Callback that is triggered whenever the properties for the given boiler got their data refreshed
	 */
	private class PropertiesListener implements BoilerPropertyRefresher.RefresherListener {
		@Override
		public void onLoaded(PropertyMap properties) {
			AppLog.verbose("AylaConnectionCreator", String.format(Locale.getDefault(),
					"Get properties for select device complete (device %s, property count %d)",
					device.getDsn(), properties.size()));

			// Uses the outer property map rather than the callback argument.
			sharedDeviceStore.loadProperties(ConnectionCreator.this.properties);

			GetTimezoneAction action = new GetTimezoneAction(device, timeZoneListener);
			queue.enqueue(action);
		}

		@Override
		public void onFailed(ErrorCode error) {
			AppLog.warnMessage("AylaConnectionCreator", String.format("Refresh properties for select device failed with result of %s", error.toString()));
			// Notify failure only once, and only if no other outcome has already been delivered.
			if (active) {
				active = false;
				device = null;
				for (ConnectionListener listener : listeners) {
					listener.onFailed(error);
				}
			}
		}
	}

	/**
	 * Callback that is triggered whenever the timezone for the boiler device get received. This class
	 * will then save what the server stated the timezone is.
	 */
	private class TimeZoneListener implements GetTimezoneAction.TimezoneCallback {


		@Override
		public void onComplete(ErrorCode error, TimeZone timeZone) {
			if (!active)
				return;

			// A timezone failure is not fatal. timeZone stays null, ConnectionTask falls back to
			// UTC, and the share fetch still runs.
			if (error == ErrorCode.SUCCESS) {
				AppLog.verbose("AylaConnectionCreator", "Get timezone for selected device complete");
				AppLog.info("AylaConnectionCreator", String.format("Device timezone initialized to %s", timeZone.getID()));
				ConnectionCreator.this.timeZone = timeZone;
			}
			else
				AppLog.warnMessage("AylaConnectionCreator", String.format("Get timezone for selected device failed with result of %s",
						error.toString()));

			shareFetcher.refreshShares(new ShareFetchListener());
		}
	}

	/**
	 * Callback queued by this class that gets access to a list of the people that a boiler is
	 * being shared through.
	 */
	private class ShareFetchListener implements ItemCollection.ResetListener {


		@Override
		public void onReset() {
			if (!active)
				return;

			AppLog.verbose("AylaConnectionCreator", "Get shares for selected device complete");
			sharedDeviceStore.fetchTriggers(new SharesSaveCallback());
		}

		/**
		 * A share fetch failure is not fatal either; triggers are fetched and creation continues.
		 */
		@Override
		public void onResetFor(ErrorCode error) {
			if (!active)
				return;

			AppLog.warnMessage("AylaConnectionCreator", String.format("Get shares for selected device failed with result of %s", error));
			sharedDeviceStore.fetchTriggers(new SharesSaveCallback());
		}
	}

	/**
	 * Callback that is triggered when the trigger fetch has completed. This will create the connection
	 * and notify the UI.
	 */
	private class SharesSaveCallback implements AlarmEvents.ModeListener {


		/**
		 * Connection creation proceeds whatever the save result; only the trigger migration
		 * depends on success.
		 */
		@Override
		public void onModeChange(ErrorCode error) {
			// on success, perform any phased migrated on the alarms
			if (error == ErrorCode.SUCCESS)
				sharedDeviceStore.migrateOldTriggers(properties);

			ActiveIdSet[] connections;
			// Zero or negative counts give an empty array, so no connections are taken and no
			// NegativeArraySizeException occurs.
			if (connectionCount > 0)
				connections = new ActiveIdSet[connectionCount];
			else
				connections = new ActiveIdSet[0];

			new ConnectionTask(timeZone, connections).execute();
		}
	}

	/** Asynchronous task to create device connection. */
	private class ConnectionTask extends AsyncTask {
		private final TimeZone zone;
		private final ActiveIdSet[] connections;
		private final Handler handler;

		ConnectionTask(TimeZone timeZone, ActiveIdSet[] connections) {
			// A null zone means the timezone fetch failed or never set it.
			zone = (timeZone == null) ? TimeZone.getTimeZone("UTC") : timeZone;
			this.connections = connections;
			// Handler() binds to the Looper of the thread running this constructor, so that thread
			// must have one.
			handler = new Handler();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			AppLog.info("AylaConnectionCreator", "Creating connection...");
			AylaDevice2 connection = new AylaDevice2(handler, device, properties, shareFetcher, sharedDeviceStore, zone);

			// The array is filled in place, and listeners receive this same array in onConnected.
			for (int i = 0; i < connections.length; i++)
				connections[i] = connection.createActiveIdSet();

			return connection;
		}

		@Override
		protected void onPostExecute(Object connection) {
			AylaDevice2 boiler = (AylaDevice2) connection;
			AppLog.info("AylaConnectionCreator", String.format("Created connection %s", boiler.toString()));

			// Runs on the main thread. If the run is no longer active, the created connection is
			// dropped without notifying anyone.
			if (active) {
				// Captured before the field is cleared so listeners still receive the device.
				AylaDevice firmwareDevice = ConnectionCreator.this.device;
				active = false;
				device = null;
				for (ConnectionListener listener : listeners) {
					listener.onConnected(boiler, connections, firmwareDevice);
				}
			}
		}
	}
}
