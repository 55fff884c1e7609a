/*
 * Base for setup pages that need a boiler device and two id stores, which arrive through
 * bindDevice, possibly after the fragment is already on screen. Subclasses implement onResumeSetup
 * and onPauseSetup. onResumeSetup runs on every resume, and also at bind time when the fragment is
 * already resumed, so setup happens whichever of the two comes last. The helpers return fallback
 * values while no device is bound.
 */
package com.norberex.ui.setup;

import androidx.fragment.app.Fragment;

import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.boiler.N.settings.BoilerModel;

import app.limits.RangeProvider;
import app.limits.herald.HeraldRangeProvider;

public abstract class BaseSetupFragment extends Fragment {
    protected BoilerController device;
    private ActiveIdSet primaryStore;
    private ActiveIdSet secondaryStore;

    @Override
    public void onResume() {
        super.onResume();
        onResumeSetup();
    }

    protected BoilerController getDevice() {
        return device;
    }

    protected BoilerModel getDeviceStatus() {
        // Reads the field once into a local so the null check and the call use the same reference.
        BoilerController device = this.device;
        return device == null ? BoilerModel.UNKNOWN : device.getBoilerType();
    }

    protected ActiveIdSet getSecondaryStore() {
        return secondaryStore;
    }

    protected ActiveIdSet getPrimaryStore() {
        return primaryStore;
    }

    protected RangeProvider.Range getRangeFor(int settingId) {
        BoilerController device = this.device;
        // Without a device, ranges come from a fresh HeraldRangeProvider; with one, they come from
        // the device's display.
        RangeProvider rangeProvider = device == null ? new HeraldRangeProvider() : device.getDisplay();
        RangeProvider.Range range = rangeProvider.getRangeForSetting(settingId);
        // A setting with no known range gets 0 to Integer.MAX_VALUE, so callers never receive
        // null.
        return range != null ? range : new RangeProvider.Range(0, Integer.MAX_VALUE);
    }

    public void bindDevice(BoilerController device, ActiveIdSet primaryStore, ActiveIdSet secondaryStore) {
        // Both stores are assigned before the device and before onResumeSetup, so setup code sees
        // all three together.
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
        this.device = device;

        // If the fragment is already resumed, its onResume has already run, so setup is triggered
        // here; otherwise the next onResume does it.
        if (isResumed()) {
            onResumeSetup();
        }
    }

    /**
     * Empty default hook that subclasses may override.
     */
    protected void onEvents(int[] idArray, Disposable resource) {

    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseSetup();
    }

    /**
     * True once the page is bound to a device and store and is resumed.
     */
    public boolean isReady() {
        // The secondary store may still be null when this returns true.
        return device != null && primaryStore != null && isResumed();
    }

    protected abstract void onResumeSetup();

    protected abstract void onPauseSetup();
}
