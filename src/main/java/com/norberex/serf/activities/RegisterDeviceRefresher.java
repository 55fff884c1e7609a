/*
 * Wraps one RegisterDeviceActivity so that running this Runnable calls its refreshWifiSsid,
 * letting code that accepts a Runnable trigger the refresh.
 */
package com.norberex.serf.activities;

/**
 * Runnable that calls {@link RegisterDeviceActivity#refreshWifiSsid()}.
 */
class RegisterDeviceRefresher implements Runnable {

    final RegisterDeviceActivity activity;

    RegisterDeviceRefresher(RegisterDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshWifiSsid();
    }
}
