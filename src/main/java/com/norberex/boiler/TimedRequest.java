package com.norberex.boiler;

import android.os.Handler;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.device.BoilerController;

/**
 * Sends a request through a boiler controller and fires events in the case of timeout, failure
 * or success.
 */
public class TimedRequest {

    /**
     * Defines results of a pending cloud request.
     */
    public enum Outcome {
        Success,
        Timeout,
        Failed
    }

    /**
     * Defines an interface to receive results of a pending request once it has been resolved.
     */
    public interface ResultCallback {

        /**
         * Fires when the result of a pending request has been resolved.
         * @param result Result of the request.
         */
        void onResult(Outcome result);

    }

    /**
     * Tracks one sent request. The done flag lets only the first of success, failure or timeout
     * report a result for it.
     */
    private class PendingRequest implements BoilerController.ErrorListener2 {

        public boolean done;

        @Override
        public void onError(ErrorCode error) {
            // Once done is set, later failures are ignored, so a request reports a failure at most
            // once.
            if (!done) {
                done = true;
                // Cancels the timeout so it cannot also report Timeout for this request.
                handler.removeCallbacks(timeoutTask);
                if (callback != null) {
                    callback.onResult(Outcome.Failed);
                }
            }
        }

        @Override
        public void onSuccess(final String msg) {

        }
    }

    private final BoilerController sender;
    private final ActiveIdSet state;
    private final Handler handler;
    private PendingRequest pending;
    private ResultCallback callback;

    /**
     * Creates a request object.
     * @param sender Boiler controller used to send data.
     * @param state Set of identifiers to mark as pending when the request is sent.
     */
    public TimedRequest(BoilerController sender,
                        ActiveIdSet state) {
        // A sender is required. A null state is accepted, and send() then returns false without
        // sending.
        if (sender == null) {
            throw new IllegalArgumentException();
        }

        this.sender = sender;
        this.state = state;
        // The no-argument Handler binds to the constructing thread's Looper, so timeouts run on
        // that thread.
        handler = new Handler();
    }

    /**
     * Fired when a pending request times out.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Reports only while the request is unresolved. A failure or a newer send sets done
            // first.
            if (pending != null && !pending.done) {
                pending.done = true;
                if (callback != null) {
                    callback.onResult(Outcome.Timeout);
                }
            }
        }
    };

    /**
     * Sets a result callback which will be fired when the pending request has resolved.
     * @param listener Callback interface to receive a result if/when the pending request resolved.
     */
    public void setListener(ResultCallback listener) {
        callback = listener;
    }

    /**
     * Sends the request to the device. Any earlier pending request is abandoned. The result
     * callback fires once the new request has resolved.
     * @return False if there is no identifier set; otherwise the inverse of the boiler-on state
     * read before the request was sent.
     */
    public boolean send() {
        if (state == null) {
            return false;
        } else {
            // Abandons the earlier request: its timeout is cancelled, and done keeps its failure
            // from reaching the callback.
            handler.removeCallbacks(timeoutTask);
            if (pending != null) {
                pending.done = true;
            }

            AylaBoilerProperties props = (AylaBoilerProperties) sender.getView();
            // Read before the task is created, so it reflects the boiler-on state at send time.
            boolean toggle = !props.getBoilerOn();

            pending = new PendingRequest();
            int nextId = 101;
            state.clearParameters();
            // Marks 101 active after clearParameters(). onResponse treats the same ID as the
            // acknowledgement.
            state.activate(nextId);

            sender.createTask(pending, state);
            // Times out after 30000 ms (30 s) unless success or failure cancels it first.
            handler.postDelayed(timeoutTask, 30000);
            return toggle;
        }
    }

    /**
     * Fires the success callback when the given parameter ID acknowledges the pending request.
     * @param pid Parameter or stream which was changed.
     */
    public void onResponse(int pid) {
        // Only ID 101 acknowledges the request. Any other ID is ignored.
        if (pid == 101) {
            if (pending != null && !pending.done) {
                pending.done = true;
                handler.removeCallbacks(timeoutTask);
                if (callback != null) {
                    callback.onResult(Outcome.Success);
                }
            }
        }
    }

}
