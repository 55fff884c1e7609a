/*
 * Fills a runtime history panel from the boiler status: hours in two count bins with each bin's
 * share of their sum, plus total power hours, running hours, ignition attempts and successes.
 * updateFields redraws the whole panel when any of its listed field ids changed, and
 * updateFromStatus does the drawing.
 */
package com.norberex.ui.view.herald;

import android.content.Context;
import android.widget.TextView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.IgnitionStatus;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.view.BoilerDataView;

public class HistorySummaryView extends BoilerDataView {

	private final TextView hours100to50Text;
	private final TextView percent100to50Text;
	private final TextView hours50to0Text;
	private final TextView percent50to0Text;
	private final TextView hoursTotalText;
	private final TextView percentTotalText;
	private final TextView totalPowerHoursText;
	private final TextView totalRunningHoursText;
	private final TextView totalIgnitionAttemptsText;
	private final TextView totalIgnitionSuccessText;
	
	/**
	 * Format applied to every hours value, while percentUnit is appended to each percentage; both
	 * are read once at construction.
	 */
	private final String hoursFormat;
	private final String percentUnit;
	
	public HistorySummaryView(Context context) {
		super(context);
		inflate(context, R.layout.view_runtime_history_herald, this);
		hours100to50Text = (TextView) findViewById(R.id.hours100to50);
		percent100to50Text = (TextView) findViewById(R.id.percent100to50);
		hours50to0Text = (TextView) findViewById(R.id.hours50to0);
		percent50to0Text = (TextView) findViewById(R.id.percent50to0);
		hoursTotalText = (TextView) findViewById(R.id.hoursTotal);
		percentTotalText = (TextView) findViewById(R.id.percentTotal);
		totalPowerHoursText = (TextView) findViewById(R.id.totalPowerHours);
		totalRunningHoursText = (TextView) findViewById(R.id.totalRunningHours);
		totalIgnitionAttemptsText = (TextView) findViewById(R.id.totalIgnitionAttempts);
		totalIgnitionSuccessText = (TextView) findViewById(R.id.totalIgnitionSuccess);
		hoursFormat = Strings.getString(R.string.view_history_hours_fmt);
		percentUnit = Strings.getString(R.string.unit_percent);
	}
	
	@Override
	public void updateFromStatus(Disposable status) {
		// A null status leaves the texts as they were. Missing bins count as 0 and a missing
		// ignition status becomes all zeros, so every field still gets a value.
		if (status != null) {
			IgnitionStatus ignitionStatus = ((AylaBoilerProperties) status).getIgnitionStatus();
			if (ignitionStatus == null) ignitionStatus = new IgnitionStatus(0,0,0,0,0,0,0,0);
			Integer binVal0 = ((AylaBoilerProperties) status).getCountBin(0);
			int bin0 = binVal0 == null ? 0 : (int)binVal0;
			binVal0 = ((AylaBoilerProperties) status).getCountBin(1);
			Integer bin1 = binVal0 == null ? 0 : (int)binVal0;
			int sum = bin0 + bin1;
			
			hours50to0Text.setText(String.format(hoursFormat, bin0));
			hours100to50Text.setText(String.format(hoursFormat, bin1));
			// A zero sum would divide by zero, so both shares show 0. Otherwise shares are
			// truncated: bins of 1 and 2 hours give 33 and 66 percent, while the total row always
			// reads 100.
			if (sum == 0) {
				percent50to0Text.setText(String.format("%d%s", 0, percentUnit));
				percent100to50Text.setText(String.format("%d%s", 0, percentUnit));
			} else {
				percent50to0Text.setText(String.format("%d%s", (bin0*100)/sum, percentUnit));
				percent100to50Text.setText(String.format("%d%s", (bin1*100)/sum, percentUnit));
			}
			hoursTotalText.setText(String.format(hoursFormat, sum));
			percentTotalText.setText(String.format("%d%s", 100, percentUnit));
			totalPowerHoursText.setText(String.format(hoursFormat, ignitionStatus.getTotalPowerHours()));
			totalRunningHoursText.setText(String.format(hoursFormat, ignitionStatus.getTotalRunningHours()));
			totalIgnitionAttemptsText.setText(""+ ignitionStatus.getTotalIgnitionAttempts());
			totalIgnitionSuccessText.setText(""+ ignitionStatus.getTotalIgnitionSuccess());
		}
	}
	
	@Override
	public void updateFields(int[] fields, Disposable status) {
		for (int field : fields) {
			// Any one matching id triggers a full redraw, and break keeps it to one redraw per
			// batch of fields.
			if (field == 352 || field == 354 || field == 456) {
				updateFromStatus(status);
				break;
			}
		}
	}
}
