/*
 * Called back when one datapoint has been created, passing control to the owning
 * CreateDatapointsAction's advance(), which pushes the next value or completes the action.
 */
package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaDatapoint;

class DatapointCreateListener implements com.android.volley.Response.Listener {
	final CreateDatapointsAction owner;

	DatapointCreateListener(final CreateDatapointsAction aOwner) {
		owner = aOwner;
	}

	@Override
	public void onResponse(final Object aResponse) {
		@SuppressWarnings("unused") final AylaDatapoint pt = (AylaDatapoint)aResponse;
		owner.advance();
	}
}
