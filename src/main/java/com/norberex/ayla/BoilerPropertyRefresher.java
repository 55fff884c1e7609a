package com.norberex.ayla;

import app.log.AppLog;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.action.GetDatapointsAction;
import com.norberex.ayla.action.GetPropertiesAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.Marker;
import com.norberex.boiler.device.ActionQueue;

/**
 This class is responsible for all aspects of refreshing the properties for a specific boiler
 */
public class BoilerPropertyRefresher implements Marker {
	/**
	 * Every refresh step reads and writes these fields, so one refresher serves one device and one
	 * property map.
	 */
	private final AylaDevice device;
	private final PropertyMap properties;
	private final RefresherListener listener;
	private final ActionQueue actionRunner;
	/**
	 * Stored in a field so the asynchronous callbacks see the value passed to the latest refresh()
	 * call.
	 */
	private boolean fetchEventHistory;
	/**
	 * Holds the action most recently enqueued by any step. It is assigned at each step and not
	 * read in this class.
	 */
	@SuppressWarnings("unused")
	private ActionQueue.QueuedAction currentAction;

	/**
	 * Only the device is checked. The listener may be null, and every call to it is guarded.
	 */
	public BoilerPropertyRefresher(final AylaDevice aDevice, final RefresherListener aListener, final PropertyMap aMap) {
		if (aDevice == null) {
			throw new IllegalArgumentException();
		}
		device = aDevice;
		listener = aListener;
		properties = aMap;
		actionRunner = ActionQueue.getInstance();
	}

	/**
	 * Refresh the list of properties and optionally fetch the event history
	 * @param aFetchEventHistory if true, history for rwServiceNotes and roAlert will be fetched (if the
	 *                           properties exist)
	 */
	public void refresh(final boolean aFetchEventHistory) {
		fetchEventHistory = aFetchEventHistory;
		// Step 1 fetches the properties. Every later step starts from the callback of the step
		// before it, never from here.
		currentAction = new GetPropertiesAction(device, new PropertiesFetchListener());
		actionRunner.enqueue((GetPropertiesAction)currentAction);
	}

	// Inner class used to store temporary state required while fetching the alert history
	private class AlertHistoryStep implements GetDatapointsAction.DatapointsFetchedCallback {
		private PropertyWrapper historyProperty;

		/**
		 * Reads the map filled in step 1, so this step must not run before the properties are
		 * fetched. A missing "roAlert" skips straight to the service notes step.
		 */
		public void start() {
			historyProperty = properties.getEntry("roAlert");
			if (historyProperty != null) {
				// Requests the latest 20 datapoints for the alert property.
				currentAction = new GetDatapointsAction(historyProperty.getProperty(), 20, this);
				actionRunner.enqueue((GetDatapointsAction)currentAction);
			} else {
				AppLog.warnMessage("BoilerPropertyRefresher", "Can't refresh event history - property doesn't exist.");
				new EventHistoryStep().start();
			}
		}

		@Override
		public void onDatapointsFetched(final ErrorCode aCode, final AylaProperty aProp, final AylaDatapoint[] aPoints) {
			// A failure here is only logged. The chain still goes on and the listener gets
			// onLoaded, not onFailed.
			if (aCode == ErrorCode.SUCCESS) {
				AylaDatapoint points[] = aPoints;
				// A null result is stored as an empty array, so readers of the wrapper see no
				// datapoints rather than null.
				if (points == null) {
					points = new AylaDatapoint[0];
				}
				if (historyProperty != null) {
					historyProperty.setDatapoints(points);
				}
			} else {
				AppLog.warnMessage("BoilerPropertyRefresher", String.format("Failed to refresh event history: %s", aCode));
			}

			// Move onto event history step
			if (fetchEventHistory) {
				(new EventHistoryStep()).start();
			} else {
				if (listener != null) {
					listener.onLoaded(properties);
				}
			}
		}
	}

	// Inner class used to store temporary state data required while fetching the event history
	private class EventHistoryStep implements GetDatapointsAction.DatapointsFetchedCallback {
		private PropertyWrapper historyProperty;

		public void start() {
			// This is the last step, and every path through it ends in onLoaded.
			historyProperty = properties.getEntry("rwServiceNotes");
			if (historyProperty != null) {
				currentAction = new GetDatapointsAction(historyProperty.getProperty(), 20, this);
				actionRunner.enqueue((GetDatapointsAction)currentAction);
			} else {
				AppLog.warnMessage("BoilerPropertyRefresher", "Can't refresh event history - property doesn't exist.");
				if (listener != null) {
					listener.onLoaded(properties);
				}
			}
		}

		@Override
		public void onDatapointsFetched(final ErrorCode aCode, final AylaProperty aProp, final AylaDatapoint[] aPoints) {
			if (aCode == ErrorCode.SUCCESS) {
				AylaDatapoint points[] = aPoints;
				if (points == null) {
					points = new AylaDatapoint[0];
				}
				if (historyProperty != null) {
					historyProperty.setDatapoints(points);
				}
			} else {
				AppLog.warnMessage("BoilerPropertyRefresher", String.format("Failed to refresh event history: %s", aCode));
			}

			// Called whatever aCode was, so a failed history fetch still reports the property map
			// as loaded.
			if (listener != null) {
				listener.onLoaded(properties);
			}
		}
	}

	// Step 1 in the refresh process: fill the property list
	private class PropertiesFetchListener implements GetPropertiesAction.PropertiesCallback {
		@Override
		public void onComplete(final ErrorCode aCode, final AylaDevice aDevice, final AylaProperty[] aProperties) {
			// Only a failed property fetch reaches onFailed. The history steps never report
			// failure.
			if (aCode == ErrorCode.SUCCESS) {
				AylaProperty[] propArray = aProperties;
				if (propArray == null) {
					propArray = new AylaProperty[0];
				}
				for (AylaProperty p : propArray) {
					// The name is the map key, so entries without a name are dropped.
					if (p != null && p.getName() != null) {
						properties.put(p.getName(), p);
					}
				}

				// Move onto the alert history step
				if (fetchEventHistory) {
					// The history steps run in a fixed order: alerts first, then service notes.
					new AlertHistoryStep().start();
				} else {
					if (listener != null) {
						listener.onLoaded(properties);
					}
				}
			} else {
				if (listener != null) {
					listener.onFailed(aCode);
				}
			}
		}
	}

	/**
	 This interface is implemented by any class that wishes to receive the result of a refresh() function call
	 */
	public interface RefresherListener {
		/**
		 Called when the refresh() operation completes successfully
		 @param aProps The resulting list of properties
		 */
		void onLoaded(PropertyMap aProps);

		/**
		 Called when the refresh() operation failed
		 @param aCode The reason for failure
		 */
		void onFailed(ErrorCode aCode);
	}
}
