/*
 * Shows the runtime history page: hours in four count bins with each bin's share of their sum,
 * total and non-total counters for power hours, running hours and ignitions, and a reset button.
 * Status updates arrive through updateFields and updateFromStatus, which redraw the whole page at
 * once. A tap on the button sends a request through the controller given at construction. A
 * progress dialog stays up until the ResetListener callback closes it or replaces it with an error
 * alert.
 */
package com.norberex.ui.view.history;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.log.AppDialogs;
import common.scale.ScaleUtil;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.IgnitionStatus;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.view.BoilerDataView;
import com.norberex.ui.view.ViewTableItem;

public class HistoryPageView extends BoilerDataView {

	private final TextView hours100to75Text;
	private final TextView percent100to75Text;
	private final TextView hours75to50Text;
	private final TextView percent75to50Text;
	private final TextView hours50to25Text;
	private final TextView percent50to25Text;
	private final TextView hours25to0Text;
	private final TextView percent25to0Text;
	private final TextView hoursTotalText;
	private final TextView percentTotalText;
	private final ViewTableItem totalPowerHoursItem;
	private final ViewTableItem totalRunningHoursItem;
	private final ViewTableItem totalIgnitionAttemptsItem;
	private final ViewTableItem totalIgnitionSuccessItem;
	private final ViewTableItem powerHoursItem;
	private final ViewTableItem runningHoursItem;
	private final ViewTableItem ignitionAttemptsItem;
	private final ViewTableItem ignitionSuccessItem;
	
	private final Button resetButton;
	
	private final String hoursFormat;
	private final String percentUnit;
	
	/**
	 * Fixed at construction; when it is null, the reset button does nothing beyond recording the
	 * tap time.
	 */
	private final BoilerController boilerConnection;
	private final AppDialogs progressDialog;
	/**
	 * Time of the last accepted tap, compared against each new tap to drop repeats.
	 */
	private long lastClickTime;
	
	private class ResetListener implements BoilerController.ErrorListener2 {
		@Override
		public void onError(ErrorCode error) {
			// Both dialogs are closed before the error alert is shown, so only the alert remains
			// on screen.
			AppDialogs dialog = progressDialog;
			dialog.dismissAlertDialog();
			dialog.dismissProgressDialog();
			progressDialog.showAlert(Strings.getString(R.string.view_history_dialog_title),
					Strings.getString(R.string.view_history_dialog_error_text), null);
		}
		@Override
		public void onSuccess(String resultString) {
			// new Handler() binds to the looper of the thread that calls onSuccess. After success
			// the progress dialog stays up for 2000 ms and then closes, with no success alert
			// shown.
			Handler handler = new Handler();
			Runnable closeProgress = new Runnable() {
				@Override
				public void run() {
					AppDialogs dialog = progressDialog;
					dialog.dismissAlertDialog();
					dialog.dismissProgressDialog();
				}
			};
			handler.postDelayed(closeProgress, 2000);
		}
	}
	
	private View.OnClickListener resetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignore repeated taps within 250 ms
			long now = System.currentTimeMillis();
			// Math.abs also rejects a tap when the clock has moved back by less than 250 ms. With
			// taps at 1000 and 1200 ms the second is dropped, and lastClickTime stays 1000.
			if (Math.abs(now - lastClickTime) < 250) {
				return;
			}
			lastClickTime = now;
			BoilerController boiler = boilerConnection;
			if (boiler != null) {
				AppDialogs dialog = progressDialog;
				// Any open dialog is closed first, so repeated resets do not stack dialogs on top
				// of each other.
				dialog.dismissAlertDialog();
				dialog.dismissProgressDialog();
				dialog.showProgress(
						Strings.getString(R.string.view_history_dialog_title),
						Strings.getString(R.string.view_history_dialog_progress_text));
				
				// Each request gets a new ResetListener, and its callbacks close the progress
				// dialog opened just above.
				boiler.submit(new ResetListener());
			}
		}
	};
	
	public HistoryPageView(Context context, BoilerController boilerConnection) {
		super(context);
		inflate(context, R.layout.view_runtime_history_page, this);
		this.boilerConnection = boilerConnection;
		hours100to75Text = (TextView) findViewById(R.id.hours100to75);
		percent100to75Text = (TextView) findViewById(R.id.percent100to75);
		hours75to50Text = (TextView) findViewById(R.id.hours75to50);
		percent75to50Text = (TextView) findViewById(R.id.percent75to50);
		hours50to25Text = (TextView) findViewById(R.id.hours50to25);
		percent50to25Text = (TextView) findViewById(R.id.percent50to25);
		hours25to0Text = (TextView) findViewById(R.id.hours25to0);
		percent25to0Text = (TextView) findViewById(R.id.percent25to0);
		hoursTotalText = (TextView) findViewById(R.id.hoursTotal);
		percentTotalText = (TextView) findViewById(R.id.percentTotal);
		totalPowerHoursItem = (ViewTableItem) findViewById(R.id.totalPowerHours);
		totalRunningHoursItem = (ViewTableItem) findViewById(R.id.totalRunningHours);
		totalIgnitionAttemptsItem = (ViewTableItem) findViewById(R.id.totalIgnitionAttempts);
		totalIgnitionSuccessItem = (ViewTableItem) findViewById(R.id.totalIgnitionSuccess);
		powerHoursItem = (ViewTableItem) findViewById(R.id.powerHours);
		runningHoursItem = (ViewTableItem) findViewById(R.id.runningHours);
		ignitionAttemptsItem = (ViewTableItem) findViewById(R.id.ignitionAttempts);
		ignitionSuccessItem = (ViewTableItem) findViewById(R.id.ignitionSuccess);
		resetButton = (Button) findViewById(R.id.reset);
		hoursFormat = Strings.getString(R.string.view_history_hours_fmt);
		percentUnit = Strings.getString(R.string.unit_percent);
		// A single dialog helper is shared by the click handler and every ResetListener, so each
		// one closes the dialogs the others opened.
		progressDialog = new AppDialogs(context);
		resetButton.setOnClickListener(resetClickListener);
	}
	
	@Override
	public void updateFromStatus(Disposable status) {
		if (status != null) {
			AylaBoilerProperties boilerStatus = ((AylaBoilerProperties) status);
			IgnitionStatus ignitionStatus = boilerStatus.getIgnitionStatus();
			// Missing bins count as 0 and a missing ignition status becomes all zeros, so every
			// field still gets a value.
			if (ignitionStatus == null) ignitionStatus = new IgnitionStatus(0,0,0,0,0,0,0,0);
			Integer bin0Val = boilerStatus.getCountBin(0);
			int bin0 = bin0Val == null ? 0 : (int)bin0Val;
			Integer bin1Val = boilerStatus.getCountBin(1);
			int bin1 = bin1Val == null ? 0 : (int)bin1Val;
			Integer bin2Val = boilerStatus.getCountBin(2);
			int bin2 = bin2Val == null ? 0 : (int)bin2Val;
			Integer bin3Val = boilerStatus.getCountBin(3);
			int bin3 = bin3Val == null ? 0 : (int)bin3Val;
			int sum = ScaleUtil.sum(bin0, bin1, bin2, bin3);
			
			// bin0 to bin3 fill the rows from 25to0 up to 100to75, in that order.
			hours25to0Text.setText(String.format(hoursFormat, bin0));
			hours50to25Text.setText(String.format(hoursFormat, bin1));
			hours75to50Text.setText(String.format(hoursFormat, bin2));
			hours100to75Text.setText(String.format(hoursFormat, bin3));
			// A zero sum shows 0 for every share instead of dividing by zero. Otherwise shares are
			// truncated: bins of 1, 1, 1 and 0 hours give 33, 33, 33 and 0 percent, while the
			// total row reads 100.
			if (sum == 0) {
				percent25to0Text.setText(String.format("%d%s", 0, percentUnit));
				percent50to25Text.setText(String.format("%d%s", 0, percentUnit));
				percent75to50Text.setText(String.format("%d%s", 0, percentUnit));
				percent100to75Text.setText(String.format("%d%s", 0, percentUnit));
			} else {
				percent25to0Text.setText(String.format("%d%s", (bin0*100)/sum, percentUnit));
				percent50to25Text.setText(String.format("%d%s", (bin1*100)/sum, percentUnit));
				percent75to50Text.setText(String.format("%d%s", (bin2*100)/sum, percentUnit));
				percent100to75Text.setText(String.format("%d%s", (bin3*100)/sum, percentUnit));
			}
			hoursTotalText.setText(String.format(hoursFormat, sum));
			percentTotalText.setText(String.format("%d%s", 100, percentUnit));
			totalPowerHoursItem.setValue(String.format(hoursFormat, ignitionStatus.getTotalPowerHours()));
			totalRunningHoursItem.setValue(String.format(hoursFormat, ignitionStatus.getTotalRunningHours()));
			totalIgnitionAttemptsItem.setValue(""+ ignitionStatus.getTotalIgnitionAttempts());
			totalIgnitionSuccessItem.setValue(""+ ignitionStatus.getTotalIgnitionSuccess());
			powerHoursItem.setValue(String.format(hoursFormat, ignitionStatus.getPowerHours()));
			runningHoursItem.setValue(String.format(hoursFormat, ignitionStatus.getRunningHours()));
			ignitionAttemptsItem.setValue(""+ ignitionStatus.getIgnitionAttempts());
			ignitionSuccessItem.setValue(""+ ignitionStatus.getIgnitionSuccess());
		}
	}
	
	@Override
	public void updateFields(int[] fields, Disposable status) {
		for (int field : fields) {
			// Any one listed id triggers a full redraw of every field, and break keeps it to one
			// redraw per batch.
			if (field == 286 || field == 288 ||
					field == 347 || field == 349 || field == 352 || field == 354 || field == 356 || field == 358 || field == 456) {
				updateFromStatus(status);
				break;
			}
		}
	}
}
