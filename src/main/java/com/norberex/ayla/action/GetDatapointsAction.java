package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

/**
 * Fetches the latest datapoints of one property.
 */
public class GetDatapointsAction extends AylaAction {
	private final AylaProperty property;
	private final int count;
	private final DatapointsFetchedCallback callback;
	private AylaDatapoint[] datapoints;

	public interface DatapointsFetchedCallback {
		void onDatapointsFetched(final ErrorCode aCode, final AylaProperty aProp, final AylaDatapoint[] aPoints);
	}

	/**
	 Constructor
	 @param aProp The property whose events should be fetched
	 @param aCount The number of events to fetch
	 @param aCallback is called when the operation is complete, or null to not receive a callback
	 */
	public GetDatapointsAction(final AylaProperty aProp, final int aCount, final DatapointsFetchedCallback aCallback) {
		// The count must be positive, and the property is required.
		if ((aCount <= 0) || (aProp == null)) {
			throw new IllegalArgumentException();
		} else {
			property = aProp;
			count = aCount;
			callback = aCallback;
		}
	}

	/**
	 * Called by the base class when the action has finished
	 */
	@Override
	protected void onFinished(final ErrorCode aCode) {
		if (callback != null) {
			// On failure the datapoints are null. On success they are whatever the SDK returned,
			// which callers still check for null.
			callback.onDatapointsFetched(aCode, property, datapoints);
		}
	}

	/**
	 * Called by the base class when the action is ready to execute
	 */
	@Override
	protected void execute() {
		property.fetchDatapoints(count, null, null, new com.android.volley.Response.Listener<AylaDatapoint[]>() {
					@Override
					public void onResponse(final AylaDatapoint[] aPoints) {
						// Stored before complete() so that onFinished can pass the datapoints to the
						// callback.
						datapoints = aPoints;
						complete(ErrorCode.SUCCESS);
					}
				}, new ErrorListener());
	}

	@Override
	public String toString() {
		return "GetDatapointsAction";
	}
}
