/*
 * Home screen for one boiler. It derives a single status from the controller's property view and
 * shows a matching panel, and it keeps the setpoint, modulation, sensor and optional O2 child
 * views bound to that controller. setBoilerConnection swaps the event listener and power request
 * and then calls refresh; boiler events and the minute tick drive later updates. The derived
 * status is cached, so a panel is rebuilt only when the status changes or the controller is
 * replaced. Views and context exist only after onViewCreated, and updateStatusView and onEvents
 * return early until then.
 */
package com.norberex.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import shared.lib.util.device.Analytics;
import app.log.AppDialogs;
import app.log.AppLog;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.BlockReason;
import com.norberex.boiler.BurnerState;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.Event;
import com.norberex.boiler.FaultCode;
import com.norberex.boiler.TimedRequest;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.ui.Strings;
import com.norberex.serf.R;

public class HomeFragment extends Fragment {

    /**
     * There is one value per status; SetpointMet and LowInlet use the same panel class, but as
     * distinct values a change between them still rebuilds the panel.
     */
    private enum HomeStatus {
        LoggedOff, Off, Normal, Setback, Blocking, Lockout, LowInlet, SetpointMet, FanRetry
    }

    /**
     * Package-visible so lockoutCheckIfNeeded can read it; null leads updateStatusView to the
     * LoggedOff panel.
     */
    BoilerController boilerConnection = null;

    private Context context;
    /**
     * This is fixed at construction from the model and gates every call on the O2 sensor view.
     */
    private Boolean hasO2Kit;
    /**
     * A new request is created for each controller set in setBoilerConnection and is cleared when
     * it is replaced, so it is non-null only while a controller is set.
     */
    private TimedRequest boilerPowerController;
    /**
     * A single instance is kept so that removeListener in setBoilerConnection detaches the same
     * object that addListener attached.
     */
    private final BoilerEventListener boilerListener;

    /**
     * The panel can exist before the view hierarchy does; onViewCreated attaches it then.
     */
    private HomeStatusBase statusView;
    private HomeStatus currentStatus = null; // current status is cached so that we only recreate as necessary

    ActiveIdSet secondaryState;
    private ActiveIdSet primaryState;

    private FrameLayout statusHolder;
    private SetpointView setpointView;
    private O2SensorErrorsView o2SensorErrorsView;
    private SensorView sensorView;
    private ModulationView modulationView;

    private AppDialogs alertHelper;

    public HomeFragment(BoilerModel model) {
        this.hasO2Kit = model.supports(BoilerParameter.O2_KIT);
        this.boilerListener = new BoilerEventListener();
    }

    /**
     * Picks a HomeStatus from the controller's view by a fixed priority and rebuilds the panel
     * only when the status differs from currentStatus. For example, with the boiler on, a burner
     * state that is neither LOCKOUT nor BLOCKED, no setback and block reason SETPOINT_MET, the
     * status is SetpointMet and a LowInletStatusView is built.
     */
    private void updateStatusView() {
        if(context == null)
            return;

        // With no controller the status stays LoggedOff: skip is shown and the vacation and
        // setback controls are hidden.
        HomeStatus status = HomeStatus.LoggedOff;
        boolean isSkipSupported = true,
                isVacationSupported = false,
                isShSetbackSupported = false,
                isDhwSetbackSupported = false;

        if(boilerConnection != null) {
            AylaBoilerProperties boilerView = (AylaBoilerProperties) boilerConnection.getView();

            BurnerState statusCode = boilerView.getBoilerStatus();
            // A null active setback counts as no setback.
            boolean setbackActive = boilerView.getActiveSetback() != null && boilerView.getActiveSetback().isAnySet();

            // Order sets priority: a null on-flag counts as on, so Off needs an explicit false,
            // and Off wins over LOCKOUT. For example, a boiler that is off with burner state
            // LOCKOUT shows the Off panel. Setback is checked before any block reason.
            if(boilerView.getBoilerOn() != null && !boilerView.getBoilerOn())
                status = HomeStatus.Off;

            else if (statusCode == BurnerState.LOCKOUT)
                status = HomeStatus.Lockout;

            else if(statusCode == BurnerState.BLOCKED)
                status = HomeStatus.Blocking;

            else if (setbackActive)
                status = HomeStatus.Setback;

            else if(boilerView.getBlockReason() == BlockReason.LOW_INLET_TEMP)
                status = HomeStatus.LowInlet;

            else if(boilerView.getBlockReason() == BlockReason.SETPOINT_MET)
                status = HomeStatus.SetpointMet;

            else if(boilerView.getBlockReason() == BlockReason.FAN_RETRY)
                status = HomeStatus.FanRetry;

            else
                status = HomeStatus.Normal;

            // Feature flags are read from the controller's boiler type, not from the live view.
            isVacationSupported = boilerConnection.getBoilerType().supports(BoilerParameter.VACATION);
            isSkipSupported = boilerConnection.getBoilerType().supports(BoilerParameter.SKIP_SETBACK);
            isShSetbackSupported = boilerConnection.getBoilerType().supports(BoilerParameter.SH_SETBACK);
            isDhwSetbackSupported = boilerConnection.getBoilerType().supports(BoilerParameter.DHW_SETBACK);
        }

        // An unchanged status keeps the existing panel; setBoilerConnection nulls currentStatus to
        // force a rebuild when the controller changes.
        if (status != currentStatus) {
            switch (status) {
                case Blocking:
                    statusView = new BlockingStatusView(context, waitPowerRunnable, statusListener);
                    break;
                case Off:
                    statusView = new HomeStatusOffView(context, waitPowerRunnable);
                    break;
                case Normal:
                     statusView = new HomeStatusView(context, boilerConnection, waitPowerRunnable, statusListener);
                    break;
                case SetpointMet:
                // SetpointMet falls through to share the low-inlet panel.
                case LowInlet:
                    statusView = new LowInletStatusView(context, boilerConnection, waitPowerRunnable, statusListener);
                    break;
                case FanRetry:
                    statusView = new FanRetryStatusView(context, boilerConnection, waitPowerRunnable, statusListener);
                    break;
                case Setback:
                    statusView = new HomeStatusSetbackView(context, waitPowerRunnable, statusListener);
                    break;
                case Lockout:
                    // Lockout is only derived when a controller is set, so boilerConnection is
                    // non-null here.
                    LockoutCodeLookup lockoutLookup = boilerConnection.getBoilerType().getProfile().getSettingsSource();
                    statusView = new LockoutStatusView(context, boilerConnection, waitPowerRunnable, lockoutResetRunnable, lockoutLookup, this);
                    // The checker either fills the new panel's event details at once or clears
                    // them while a delayed refresh is still pending.
                    this.lockoutChecker.setLockoutView((LockoutStatusView)statusView);
                    ((LockoutStatusView) statusView).setResetVisible(false);
                    break;
                default:
                    // This is reached for LoggedOff.
                    statusView = new LoggedOutStatusView(context);
                    break;
            }

            // These visibilities are applied only when a panel is built. Power is hidden on every
            // rebuild; the other controls follow the flags computed above.
            statusView.setLastUpdateVisible(true);
            statusView.setPowerVisible(false);
            statusView.setVacationModeVisible(isVacationSupported);
            statusView.setSkipVisible(isSkipSupported);
            statusView.setShSetbackVisible(isShSetbackSupported);
            statusView.setDhwSetbackVisible(isDhwSetbackSupported);

            // Recorded before attaching, so the cache matches statusView even while the fragment
            // is not added.
            currentStatus = status;

            // When isAdded() is false the new panel is only held in statusView; onViewCreated attaches
            // it later.
            if(isAdded()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                statusHolder.removeAllViews();
                statusHolder.addView(statusView, params);
            }
        }
    }

    /**
     * Shared by every panel that takes a SetbackListener.
     */
    private final HomeStatusView.SetbackListener statusListener = new SetbackHandler(this);

    /**
     * The panels reach this fragment's connection and write cache through owner.
     */
    static class SetbackHandler implements HomeStatusView.SetbackListener {
        final HomeFragment owner;

        SetbackHandler(HomeFragment owner) {
            this.owner = owner;
        }
    }

    /**
     * Registered in onResume and unregistered in onPause. Each minute it pushes the current view
     * into the existing panel without re-deriving the status, so a status change waits for a
     * boiler event.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK) && boilerConnection != null)
                statusView.update(boilerConnection.getView());
        }
    };

    /**
     * The power action given to every panel. It sends the timed power request and shows a progress
     * dialog whose text follows the direction send() returns. The null check on the request comes
     * first, and the request is non-null only while a controller is set, so isActive() is never
     * called on a null controller.
     */
    private final Runnable waitPowerRunnable = new Runnable() {
        @Override
        public void run() {
            if(boilerPowerController == null || !boilerConnection.isActive())
                return;

            boolean powerOn = boilerPowerController.send();

            String message = powerOn ?
                    Strings.getString(R.string.home_wait_boiler_power_on) :
                    Strings.getString(R.string.home_wait_boiler_power_off);

            // The progress dialog stays open until powerToggleListener dismisses it.
            alertHelper.showProgress(Strings.getString(R.string.home_wait_boiler_power_title), message);
        }
    };

    /**
     * Handles the power request's outcome. The progress dialog is dismissed for every outcome,
     * then ordinal 1 shows the timeout dialog and ordinal 2 the failure dialog; any other ordinal
     * shows no dialog.
     */
    private final TimedRequest.ResultCallback powerToggleListener = new TimedRequest.ResultCallback() {
        @Override
        public void onResult(TimedRequest.Outcome outcome) {
            Analytics.getInstance().logEvent("Power Toggled");
            alertHelper.dismissProgressDialog();
            // The switch keys on ordinal positions, so reordering TimedRequest.Outcome changes
            // which dialog appears.
            switch(outcome.ordinal()) {
                case 1:
                    new AlertDialog.Builder(context)
                            .setTitle(Strings.getString(R.string.home_boiler_power_timeout_title))
                            .setMessage(Strings.getString(R.string.home_boiler_power_timeout))
                            .setPositiveButton(Strings.getString(R.string.home_dialog_ok), new DismissClickListener(HomeFragment.this))
                            .show();
                    break;
                case 2:
                    new AlertDialog.Builder(context)
                            .setTitle(Strings.getString(R.string.home_boiler_power_fail_title))
                            .setMessage(Strings.getString(R.string.home_boiler_power_fail))
                            .setPositiveButton(Strings.getString(R.string.home_dialog_ok), new DismissClickListener(HomeFragment.this))
                            .show();
                    break;
            }
        }
    };

    /**
     * Lockout reset action for the lockout panel. The reset is logged to analytics even without a
     * controller; with one, a progress dialog is shown and the controller is asked to reset. The
     * dialog is not dismissed here.
     */
    private final Runnable lockoutResetRunnable = new Runnable() {
        @Override
        public void run() {
            Analytics.getInstance().logEvent("Lockout Reset");

            if(boilerConnection == null)
                return;

            alertHelper.showProgress(Strings.getString(R.string.home_boiler_clear_title), Strings.getString(R.string.home_boiler_clear_wait));

            boilerConnection.resetLockout();
        }
    };

    /**
     * A single instance is kept so that scheduleRefresh can cancel its own pending post.
     */
    private final DelayedRefresher lockoutChecker = new DelayedRefresher();
    
    /**
     * Fills the lockout panel's event details from the model, either at once or from a delayed
     * run. refreshPending marks a run that has been posted but has not yet executed.
     */
    private class DelayedRefresher implements Runnable  {
        /**
         * Handler() binds to the looper of the thread that constructs the fragment, so delayed
         * runs execute on that thread.
         */
        private final Handler handler = new Handler();
        private boolean refreshPending;
        private LockoutStatusView lockoutView;

        public void scheduleRefresh() {
            this.refreshPending = true;
            // Removing first keeps at most one pending run. Events that keep arriving within 10000
            // ms push the refresh back to 10 s after the last one.
            this.handler.removeCallbacks(this);
            this.handler.postDelayed(this, 10000);
        }

        @Override
        public void run() {
            refreshPending = false;

            refreshLockout();
        }

        private void refreshLockout() {
            // Without a controller or a lockout panel there is nothing to fill.
            if(HomeFragment.this.boilerConnection == null || lockoutView == null)
                return;

            Disposable boilerView = HomeFragment.this.boilerConnection.getView();
            LockoutCodeLookup lockoutLookup = HomeFragment.this.boilerConnection.getBoilerType().getProfile().getSettingsSource();

            AylaBoilerProperties model = (AylaBoilerProperties) boilerView;

            FaultCode faultCode = model.getFaultCode(lockoutLookup);

            // When not locked out, the panel's details are left as they are.
            if (faultCode == FaultCode.NOT_LOCKED_OUT)
                return;

            // The first event whose code equals the fault code is shown; with no match the details
            // are cleared.
            for (Event event : model.getEvents()) {
                if (event.getCode() == faultCode) {
                    lockoutView.setEventDetails(event);
                    return;
                }
            }

            lockoutView.setEventDetails((Event)null);
        }

        /**
         * Called whenever a lockout panel is built. If a run is pending, details are cleared now
         * and filled when that run executes; otherwise they are filled immediately.
         */
        public void setLockoutView(LockoutStatusView lockoutView) {
            this.lockoutView = lockoutView;

            if(!this.refreshPending)
                refreshLockout();
            else
                lockoutView.setEventDetails((Event)null);
        }
    }

    /**
     * Schedules the delayed lockout refresh only when the burner state is LOCKOUT and the lookup
     * yields a fault code other than NOT_LOCKED_OUT. Without a controller nothing happens.
     */
    static void lockoutCheckIfNeeded(HomeFragment view)
    {
        if(view.boilerConnection != null) {
            Disposable boilerView = view.boilerConnection.getView();
            LockoutCodeLookup lockoutLookup = view.boilerConnection.getBoilerType().getProfile().getSettingsSource();

            AylaBoilerProperties model = (AylaBoilerProperties) boilerView;

            FaultCode faultCode = model.getFaultCode(lockoutLookup);

            if (model.getBoilerStatus() == BurnerState.LOCKOUT && faultCode != FaultCode.NOT_LOCKED_OUT)
                view.lockoutChecker.scheduleRefresh();
        }
    }

    /**
     * Records the screen, registers the minute tick receiver when getActivity() is non-null, then refreshes
     * immediately. onPause() unregisters the same receiver.
     */
    @Override
    public void onResume() {
        super.onResume();

        Analytics.getInstance().trackScreen(getActivity(), "Home", HomeFragment.class);

        final android.app.Activity parentActivity = getActivity();

        if(parentActivity != null) {
            IntentFilter timeTick = new IntentFilter(Intent.ACTION_TIME_TICK);
            parentActivity.registerReceiver(timeTickReceiver, timeTick);
        }

        // An immediate refresh re-derives the status panel and pushes current data into every
        // child view.
        refresh(true);
    }

    /**
     * Setpoint progress is dismissed before super.onDestroyView() runs.
     */
    @Override
    public void onDestroyView() {
        if(setpointView != null)
            setpointView.dismissProgress();

        super.onDestroyView();
    }

    /**
     * Detaches child views from the controller, then unregisters the receiver registered in onResume().
     * The O2 view is touched only with a kit, as in refresh.
     */
    @Override
    public void onPause() {
        super.onPause();

        setpointView.setController(null, null, null, false);
        modulationView.setController(null, false);
        if(hasO2Kit)
            o2SensorErrorsView.setController(null, false);

        android.app.Activity parentActivity = getActivity();

        if(parentActivity != null)
            parentActivity.unregisterReceiver(timeTickReceiver);
    }

    /**
     * Does nothing when the fragment is not added. With immediate true it re-derives the panel,
     * updates the sensors and pushes the model into the panel. Either way it binds the child views
     * to the current controller, or to null, and passes immediate on to them.
     */
    private void refresh(boolean immediate) {
        if(!isAdded())
            // make sure it's safe to do UI work
            return;

        if(immediate)
        {
            updateStatusView();
            // The sensor view is updated even when boilerConnection is null.
            sensorView.update(boilerConnection);
        }

        if(boilerConnection != null) {
            Disposable boilerView = boilerConnection.getView();

            setpointView.setController(boilerConnection, primaryState, secondaryState, immediate);
            modulationView.setController(boilerConnection, immediate);
            if(hasO2Kit)
                o2SensorErrorsView.setController(boilerConnection, immediate);

            if (immediate)
                statusView.update(boilerView);
        }
        else {
            // Unlike the branch above, the O2 view is not reset here.
            setpointView.setController(null, null, null, immediate);
            modulationView.setController(null, immediate);
        }
    }

    public void setBoilerConnection(BoilerController boilerController, ActiveIdSet primaryState,
                                    ActiveIdSet secondaryState, boolean immediate) {
        // Clearing the old request's listener keeps late results from the previous controller away
        // from powerToggleListener.
        if(boilerConnection != null) {
            boilerConnection.removeListener(this.boilerListener);
            this.boilerPowerController.setListener(null);
            this.boilerPowerController = null;
        }

        // A different controller, null included, forces a panel rebuild. For example, passing the
        // same controller again keeps the cached status, but it still re-adds the listener and
        // creates a new TimedRequest.
        if(boilerController != boilerConnection)
            currentStatus = null;

        boilerConnection = boilerController;
        this.primaryState = primaryState;
        this.secondaryState = secondaryState;

        if(boilerController == null)
            AppLog.debug("HomeFragment", "Boiler connection removed");
        else {
            AppLog.debug("HomeFragment", String.format("Boiler connection assigned: %s", boilerController.toString()));

            boilerConnection.addListener(boilerListener);
            // The new request is bound to this controller and the new secondaryState.
            this.boilerPowerController = new TimedRequest(boilerConnection, secondaryState);
            this.boilerPowerController.setListener(powerToggleListener);
        }

        // With immediate false, only the child views are rebound.
        refresh(immediate);
    }

    /**
     * Only onEvents acts; the other callbacks are no-ops.
     */
    private class BoilerEventListener implements BoilerController.StateListener {
        BoilerEventListener()
        {
            super();
        }

        @Override
        public void onError(ErrorCode error) {
        }

        @Override
        public void onEvents(int[] propertyList) {
            // The view is read before the context check, so a controller must be set whenever
            // events arrive.
            Disposable boilerView = boilerConnection.getView();

            // Events that arrive before onViewCreated are dropped.
            if(context == null)
                return;

            boolean needsModelRefresh = false;

            // Every property id goes to the sensor view; the switch only decides whether the
            // status panel must be refreshed.
            for(int propertyId : propertyList) {

                if(sensorView != null)
                    sensorView.updateDatapoint(boilerConnection, propertyId);

                switch(propertyId) {
                    // Id 101 is also passed to the power request's onResponse, which is non-null
                    // while a controller is set.
                    case 101:
                        boilerPowerController.onResponse(propertyId);
                        needsModelRefresh = true;
                        break;
                    // Ids 263 and 264 may also schedule the delayed lockout refresh.
                    case 263:
                    case 264:
                        lockoutCheckIfNeeded(HomeFragment.this);
                        needsModelRefresh = true;
                        break;
                    // These ids only mark the panel for refresh; ids not listed here cause no
                    // panel update.
                    case 49:
                    case 50:
                    case 102:
                    case 149:
                    case 151:
                    case 153:
                    case 155:
                    case 157:
                    case 159:
                    case 161:
                    case 166:
                    case 168:
                    case 170:
                    case 172:
                    case 174:
                    case 176:
                    case 178:
                    case 256:
                    case 262:
                    case 290:
                    case 574:
                    case 575:
                    case 576:
                    case 577:
                    case 578:
                    case 579:
                    case 580:
                    case 581:
                    case 582:
                    case 583:
                    case 584:
                    case 585:
                    case 586:
                    case 587:
                        needsModelRefresh = true;
                        break;
                }
            }

            // The panel is refreshed once per batch however many ids matched: the status is
            // re-derived, possibly building a new panel, and then the view is pushed into that
            // panel.
            if(needsModelRefresh) {
                updateStatusView();
                statusView.update(boilerView);
            }
        }

        @Override
        public void onDisconnected(){
        }

        @Override
        public void onConnected(){
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View layout = getView();

        statusHolder = layout.findViewById(R.id.statusHolder);
        setpointView = layout.findViewById(R.id.home_setpoint);
        o2SensorErrorsView = layout.findViewById(R.id.home_o2_sensor_errors);
        sensorView = layout.findViewById(R.id.sensorView);
        modulationView = layout.findViewById(R.id.home_modulation);

        // Setting context here enables updateStatusView and onEvents.
        this.context = layout.getContext();
        // A new dialog helper is created each time the view is created, bound to the current
        // context.
        this.alertHelper = new AppDialogs(context);

        if(statusView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // A panel built earlier may still have a parent from a previous view. addView throws
            // for a child that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup)statusView.getParent();

            if(parent != null)
                parent.removeAllViews();

            statusHolder.removeAllViews();
            statusHolder.addView(statusView, params);
        }

        // Without an O2 kit the view is hidden; refresh and onPause never touch it.
        if(!this.hasO2Kit)
            o2SensorErrorsView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(this.statusView != null) {
            // For any other panel type this cast throws ClassCastException, and the catch below
            // absorbs it.
            try {
                ((LockoutStatusView) statusView).onPermissionResult(requestCode, permissions, grantResults);
            }
            catch(Exception err) {
                // only the lockout view handles permission results
            }
        }
    }
}
