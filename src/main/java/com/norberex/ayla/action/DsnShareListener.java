/*
 * Filters a fetched share list down to the shares whose resource ID equals the owning action's
 * device DSN, appends them to that action's shares list, and completes the action.
 */
package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaShare;
import com.norberex.boiler.ErrorCode;

class DsnShareListener implements com.android.volley.Response.Listener<AylaShare[]> {
	final GetDeviceSharesAction.SharesListener owner;

	DsnShareListener(final GetDeviceSharesAction.SharesListener aOwner) {
		owner = aOwner;
	}

	@Override
	public void onResponse(final AylaShare[] aResponse) {
		// Keep only the shares for this device
		for (final AylaShare entry : aResponse) {
			if (entry.getResourceId().equals(owner.outer.device.getDsn())) {
				owner.outer.shares.add(entry);
			}
		}

		// Reached even when no share matched, so an empty result still reports SUCCESS.
		owner.outer.complete(ErrorCode.SUCCESS);
	}
}
