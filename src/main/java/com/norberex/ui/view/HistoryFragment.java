/*
 * Shows a boiler's history in one content holder, switching between a fault (event) list and a
 * runtime view with a radio group. onViewCreated builds both views, picking the runtime view type
 * by whether the boiler model supports quartile runtime history, then checks the fault radio so
 * the fault list appears first. refreshAll pushes the controller's current data into both views.
 * onValuesChanged forwards every change to the runtime view but reloads the fault list only for
 * field 462. A row click hands its event to the view session.
 */
package com.norberex.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.norberex.boiler.Event;
import com.norberex.boiler.device.Disposable;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.ui.Strings;
import com.norberex.ui.view.history.HistoryPageView;
import com.norberex.ui.view.herald.HistorySummaryView;
import com.norberex.serf.R;

import shared.lib.util.device.Analytics;

public class HistoryFragment extends BaseViewFragment {

    private RadioGroup modeRadioGroup;
    private FrameLayout contentHolder;
    private EventHistoryView faultView;
    private BoilerDataView runtimeView;
    private EventListItemView.EventClickListener faultViewListener = new EventListItemView.EventClickListener() {
        @Override
        public void onClickEvent(Event event) {
            // "View graph" on a row shows the graph page for that event.
            viewSession.selectItem(event);
        }
    };

    @Override
    protected void refreshAll() {
        // With no controller, both views are given null data rather than being skipped.
        this.runtimeView.updateFromStatus(this.boilerController == null ? null : this.boilerController.getView());
        this.faultView.setData(this.boilerController == null ? null : this.boilerController.getView());
    }

    @Override
    protected void onStopView() {
    }

    @Override
    public String toString() {
        return Strings.getString(R.string.view_history_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.modeRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        this.contentHolder = (FrameLayout) view.findViewById(R.id.viewHolder);

        this.faultView = new EventHistoryView(view.getContext(), this.faultViewListener, this.boilerController);

        // Without a controller the model falls back to BoilerModel.UNKNOWN, so that value's
        // supports() result decides which runtime view is built.
        if ((this.boilerController == null ? BoilerModel.UNKNOWN : this.boilerController.getBoilerType()).supports(BoilerParameter.RUNTIME_HISTORY_BY_QUARTILE)) {
            this.runtimeView = new HistoryPageView(view.getContext(), this.boilerController);
        } else {
            this.runtimeView = new HistorySummaryView(view.getContext());
        }

        this.modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.faultRadio) {
                    Analytics.getInstance().trackScreen(getActivity(), "View Event History", getClass());

                    // Clearing first keeps exactly one child in the holder and detaches the other
                    // view, so the same view instance can be added again on a later switch without
                    // already having a parent.
                    HistoryFragment.this.contentHolder.removeAllViews();
                    HistoryFragment.this.contentHolder.addView(HistoryFragment.this.faultView);

                } else if (checkedId == R.id.runtimeRadio) {
                    Analytics.getInstance().trackScreen(getActivity(), "View Runtime History", getClass());

                    HistoryFragment.this.contentHolder.removeAllViews();
                    HistoryFragment.this.contentHolder.addView(HistoryFragment.this.runtimeView);

                    // The session's view is invalidated after the swap so the newly attached
                    // runtime view gets redrawn.
                    View content = HistoryFragment.this.viewSession.getView();
                    if (content != null) content.postInvalidate();
                }
            }
        });
        // Checking the fault radio fires the listener above, so the fault list is attached and its
        // screen tracked as soon as the view is created.
        this.modeRadioGroup.check(R.id.faultRadio);
    }

    @Override
    protected void onValuesChanged(int[] fields) {
        // The runtime view sees every field change and decides for itself what to update.
        this.runtimeView.updateFields(fields, this.boilerController == null ? null : this.boilerController.getView());
        Disposable status = this.boilerController == null ? null : this.boilerController.getView();
        // Field 462 carries the event history; reload the fault list when it changes.
        for (int field : fields) {
            // The break reloads the fault list once even if 462 appears more than once in the
            // array.
            if (field == 462) {
                this.faultView.setData(status);
                break;
            }
        }
    }
}
