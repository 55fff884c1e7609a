package com.norberex.ayla.action;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaShare;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.serf.core.SerfApplication;
import app.log.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves a list of AylaShare objects for a provided AylaDevice.
 */
public class GetDeviceSharesAction extends AylaAction {
    final AylaDevice device;
    /**
     * Filled during execute with shares for this device. It starts empty, so the callback always
     * gets an array, possibly empty, even if a fetch fails.
     */
    final List<AylaShare> shares;
    private final DeviceSharesCallback callback;

    public interface DeviceSharesCallback {
        void onComplete(ErrorCode error, AylaShare[] shares);
    }

    /**
     * Instantiates a new GetDeviceSharesAction.
     *
     * @param device The device to fetch the shares for
     * @param callback The result callback for this action
     * @throws IllegalArgumentException When null is provided for the device
     */
    public GetDeviceSharesAction(AylaDevice device, DeviceSharesCallback callback) throws IllegalArgumentException {
        if (device == null) throw new IllegalArgumentException();
        this.device = device;
        this.callback = callback;
        this.shares = new ArrayList<>();
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            // toArray gives the callback a separate array, so changes to it do not reach the
            // collected list.
            AylaShare[] params = this.shares.toArray(new AylaShare[0]);
            callback.onComplete(error, params);
        }
    }

    /**
     * The owned-shares listener; the received-shares listener reaches the action through outer.
     */
    abstract class SharesListener implements Response.Listener<AylaShare[]> {
        final GetDeviceSharesAction outer = GetDeviceSharesAction.this;
    }

    @Override
    protected void execute() {
        final AylaSessionManager manager = SerfApplication.getSessionManager();
        // Without a session manager no share can be fetched, so the action ends with
        // CONNECTION_ERROR before any request is made.
        if (manager == null) {
            AppLog.errorAndRecord(GetDeviceSharesAction.class.getName(), "Ayla session is null");
            complete(ErrorCode.CONNECTION_ERROR);
            return;
        }

        // Find owned shares
        manager.fetchOwnedShares(new SharesListener() {
            // Received shares are requested only after owned shares are filtered. The two fetches
            // run one after the other, and an error in the first means the second is never sent.
            public void onResponse(AylaShare[] response) {
                // Owned shares come back for every device; only those whose resource ID equals
                // this device's DSN are kept.
                for (AylaShare share : response) {
                    if (share.getResourceId().equals(device.getDsn())) {
                        shares.add(share);
                    }
                }

                // Find received shares
                manager.fetchReceivedShares(new DsnShareListener(this), new ErrorListener());
            }
        }, new ErrorListener());
    }

    @Override
    public String toString() {
        return "GetDeviceSharesAction";
    }
}
