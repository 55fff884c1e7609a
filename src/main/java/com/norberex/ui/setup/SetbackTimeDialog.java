/*
 * Shows a day-of-week spinner and a time picker, both preset from the constructor arguments, and
 * reports the user's choice through SetbackListener. OK passes the spinner position, hour and
 * minute to the listener and then dismisses. Cancel, or any other cancellation of the dialog,
 * reaches onDismissed through the cancel listener. Dismissing after OK does not call onDismissed.
 */
package com.norberex.ui.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class SetbackTimeDialog extends Dialog implements View.OnClickListener 
{
	/**
	 * dayOfWeek is the spinner position, not a calendar constant.
	 */
	public static interface SetbackListener {
		void onSetbackSelected(int dayOfWeek, int hourOfDay, int minuteOfHour);
		void onDismissed();
	}
	
	private SetbackListener listener;
	
	private final Spinner daySpinner;
	private final TimePicker timePicker;
	private final Button cancelButton;
	private final Button okButton;
	
	public SetbackTimeDialog(Context context, int dayOfWeek, int hour, int minute, boolean is24Hour) {
		super(context);
		setContentView(R.layout.setback_time_picker);
		setTitle(Strings.getString(R.string.setup_setback_dialog_title));
		
		daySpinner = (Spinner)findViewById(R.id.daySpinner);
		timePicker = (TimePicker)findViewById(R.id.timePicker);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		okButton = (Button)findViewById(R.id.okButton);
		
		timePicker.setIs24HourView(is24Hour);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		// Only 0 to 6 are used as spinner positions; a value such as -1 or 7 leaves the spinner at
		// its layout default.
		if (dayOfWeek >= 0 && dayOfWeek <= 6) {
			daySpinner.setSelection(dayOfWeek);
		}

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		// notify the listener when the dialog is cancelled
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dlg) {
				if (listener != null) {
					listener.onDismissed();
				}
			}
		});
		
	}

	/**
	 * The listener may be set after construction or left null, since both callbacks check it for
	 * null when they fire.
	 */
	public void setListener(SetbackListener selectionListener) {
		listener = selectionListener;
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			// cancel() runs the OnCancelListener set in the constructor, so onDismissed fires for
			// this button as well.
			cancel();
			return;
		}
		
		if (v == okButton) {
			if (listener != null) {
				listener.onSetbackSelected(
						daySpinner.getSelectedItemPosition(), 
						timePicker.getCurrentHour(), 
						timePicker.getCurrentMinute());
			}
			
			dismiss();
			return;
		}
		
	}
	
}
