package com.norberex.serf.activities;

import com.aylanetworks.aylasdk.AylaDevice;

/**
 * {@link Runnable} that starts downloading a device in the {@link SelectDeviceActivity}.
 */
class DownloadDeviceRunnable implements Runnable {

    /**
     * The activity and device are captured when the row is tapped. run() downloads that device
     * after confirmation.
     */
    final SelectDeviceActivity activity;
    final AylaDevice device;

    DownloadDeviceRunnable(SelectDeviceActivity activity, AylaDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void run() {
        activity.downloadDevice(device);
    }
}
