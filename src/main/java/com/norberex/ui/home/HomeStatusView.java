/*
 * Renders a boiler status panel: each update reloads the seven-day heating and hot-water schedules
 * from the boiler properties, picks the window active now or else the nearest one, and shows its
 * start and end dates alongside the burner state text and the last-update time. The constructor
 * calls the overridable inflateLayout before looking up child views, and it attaches listeners to
 * the power, vacation and both Skip views, so any layout used must contain those ids. User actions
 * go out through the setback listener's owner: toggling vacation mode or tapping Skip fills the
 * owner's secondary state, activates one id and creates a task on its boiler connection. The
 * setback index fields written by update are what the Skip handler later reads, and the syncing
 * flag stops update's own checkbox change from being sent back as a user toggle.
 */
package com.norberex.ui.home;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import shared.lib.util.device.Analytics;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.BurnerState;
import com.norberex.boiler.TimeWindow;
import com.norberex.boiler.WeekSchedule;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.PowerButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Widget to show boiler on/standby status, and any active Heating/DHW setbacks.
 * Also handles power button, Vacation Mode, and Skip Setback.
 */
public class HomeStatusView extends HomeStatusBase {
	
	/** Function for power button pressed. */
	private final Runnable powerAction;
	
	/** Function for setback buttons. */
	public static interface SetbackListener {
	}
		
	/**
	 * Used only to read the boiler model for labels and demand display; when null, the model falls
	 * back to BoilerModel.UNKNOWN, and both subclasses pass null here.
	 */
	private final BoilerController connection;
	private final StatusDemandView demandView;
	private final TextView statusView;
	private final TextView shSetbackDateView;
	private final TextView dhwSetbackDateView;
	private final TextView shSetbackLabel;
	private final TextView dhwSetbackLabel;
	private final PowerButton power;
	private final Switch vacationMode;
	private final TextView shSkip;
	private final TextView dhwSkip;
	private final SetbackListener listener;
	private final TextView lastUpdateView;
	/**
	 * Shared by both setback displays, which reset its time zone to the properties' calendar
	 * before every use.
	 */
	private final DateFormat timeFormat;
	/**
	 * The locale's short date pattern with the year and any non-letter characters next to it
	 * removed, so dates show only day and month.
	 */
	private final DateFormat dateFormat;
	/**
	 * Reused across updates; every update overwrites all seven day windows of both schedules.
	 */
	private final WeekSchedule shSchedule;
	private final WeekSchedule dhwSchedule;
	/**
	 * Created on the constructing thread and used only to re-enable the power button after a
	 * delay.
	 */
	private final Handler handler;
	/**
	 * When false, update leaves Skip visibility untouched, so a call to setSkipVisible(false)
	 * stays in effect.
	 */
	private boolean showSkipButtons;
	/**
	 * True only while update itself sets the vacation switch, so the change listener can ignore
	 * that programmatic change.
	 */
	private boolean syncing;
	/**
	 * Day index of the heating window shown, or -1 when there is none; it holds 0 until the first
	 * update runs.
	 */
	private int shSetbackIndex;
	private int dhwSetbackIndex;
	
	/**
	 * Posted by the power click handler to re-enable the button once the delay has passed.
	 */
	private final Runnable reenablePower = new Runnable() {
		@Override public void run() {
			power.setEnabled(true);
		}
	};
	
	/**
	 * Because inflateLayout is called from here, a subclass override runs before that subclass's
	 * own fields are initialized, so it must use only its argument.
	 */
	public HomeStatusView(Context ctx, BoilerController c, Runnable power, SetbackListener listener) {
		super(ctx);
		connection = c;
		
		// Must run before the findViewById calls below, which otherwise find nothing.
		inflateLayout(ctx);
		
		powerAction = power;
		this.listener = listener;
		
		this.demandView = (StatusDemandView) findViewById(R.id.demand);
		this.shSetbackDateView = (TextView) findViewById(R.id.shSetbackDate);
		this.dhwSetbackDateView = (TextView) findViewById(R.id.dhwSetbackDate);
		this.shSetbackLabel = (TextView) findViewById(R.id.shSetbackLabel);
		this.dhwSetbackLabel = (TextView) findViewById(R.id.dhwSetbackLabel);
		this.shSkip = (TextView) findViewById(R.id.shSkip);
		this.dhwSkip = (TextView) findViewById(R.id.dhwSkip);
		this.power = (PowerButton) findViewById(R.id.power);
		this.vacationMode = (Switch) findViewById(R.id.vacationMode);
		this.statusView = (TextView) findViewById(R.id.status);
		this.lastUpdateView = (TextView) findViewById(R.id.lastUpdate);
		
		// Follows the device's 12 or 24 hour setting rather than the locale alone.
		timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
		// The cast assumes the JDK returns a SimpleDateFormat for the short date style, which is
		// needed to read and rewrite its pattern.
		SimpleDateFormat shortDate = (SimpleDateFormat) DateFormat.getDateInstance(
				DateFormat.SHORT, Locale.getDefault());
		// strip year from format
		shortDate.applyPattern(shortDate.toPattern().replaceAll(
				"[^\\p{Alpha}]*y+[^\\p{Alpha}]*",""));
		dateFormat = shortDate;
		
		shSchedule = new WeekSchedule();
		dhwSchedule = new WeekSchedule();
		handler = new Handler();
		
		showSkipButtons = true;
		
		// A press with no power action set does nothing and leaves the button enabled.
		this.power.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if (powerAction != null) {
					powerAction.run();
					// Disabling for 250 ms means a second tap in that span does not run the action
					// again.
					HomeStatusView.this.power.setEnabled(false);
					handler.postDelayed(reenablePower, 250L);
				}
			}
		});

		// Fires for user taps and for setChecked in update; the syncing check separates the two.
		vacationMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!syncing && listener != null) {
					// The listener must be a HomeFragment.SetbackHandler, or this cast throws.
					HomeFragment owner = ((HomeFragment.SetbackHandler) listener).owner;
					// If the owner has no connection or secondary state, the toggle changes only
					// the switch and nothing is sent.
					if (owner.boilerConnection != null && owner.secondaryState != null) {
						Analytics.getInstance().logEvent("Vacation Mode Toggled");
						owner.secondaryState.clearAll();
						owner.secondaryState.setVacationMode(isChecked);
						owner.secondaryState.activate(102);
						owner.boilerConnection.createTask(null, owner.secondaryState);
					}
				}
			}
		});
		
		// One listener serves both Skip views and tells them apart by identity.
		OnClickListener skipClickListener = new OnClickListener() {
			@Override public void onClick(View v) {
				if (v == shSkip) {
					if (shSetbackIndex >= 0 && listener != null) {
						HomeFragment owner = ((HomeFragment.SetbackHandler) listener).owner;
						// The index is copied and range-checked against the seven days before
						// being used as a schedule day and to compute the id.
						int which = shSetbackIndex;
						if (owner.boilerConnection != null && owner.secondaryState != null
								&& which >= 0 && which < 7) {
							// The window is read fresh from the connection's current properties
							// rather than from shSchedule, so it reflects the latest device data.
							TimeWindow w = ((AylaBoilerProperties) owner.boilerConnection.getView())
									.getShSetpointSchedule(which);
							if (w != null) {
								// A new window with the same start and end and true as its third
								// argument is built, leaving the device's window object unchanged.
								TimeWindow skipped = new TimeWindow(w.getStart(), w.getEnd(), true);
								owner.secondaryState.clearAll();
								owner.secondaryState.setPrimarySchedule(skipped, which);
								// one id per day, two apart, starting at 166 for day 0
								owner.secondaryState.activate(166 + which * 2);
								// For example, skipping day 3 activates 166 + 3 × 2 = 172 before
								// the task is created.
								owner.boilerConnection.createTask(null, owner.secondaryState);
							}
						}
					}
				}
				else if (v == dhwSkip) {
					// Mirrors the heating branch but reads the hot-water schedule and writes it as
					// the secondary schedule.
					if (dhwSetbackIndex >= 0 && listener != null) {
						HomeFragment owner = ((HomeFragment.SetbackHandler) listener).owner;
						int which = dhwSetbackIndex;
						if (owner.boilerConnection != null && owner.secondaryState != null
								&& which >= 0 && which < 7) {
							TimeWindow w = ((AylaBoilerProperties) owner.boilerConnection.getView())
									.getHwSetpointSchedule(which);
							if (w != null) {
								TimeWindow skipped = new TimeWindow(w.getStart(), w.getEnd(), true);
								owner.secondaryState.clearAll();
								owner.secondaryState.setSecondarySchedule(skipped, which);
								// one id per day, two apart, starting at 149 for day 0
								owner.secondaryState.activate(149 + which * 2);
								// For example, skipping day 3 activates 149 + 3 × 2 = 155.
								owner.boilerConnection.createTask(null, owner.secondaryState);
							}
						}
					}
				}
			}
		};
		
		shSkip.setOnClickListener(skipClickListener);
		dhwSkip.setOnClickListener(skipClickListener);
		
		// The view starts disabled; enabling it is left to the caller.
		setEnabled(false);
	}

	/**
	 * Called from the constructor so subclasses can inflate their own layout.
	 */
	protected void inflateLayout(Context ctx) {
		// Default layout; subclasses override this to inflate their own.
		View.inflate(ctx, R.layout.home_status_normal, this);
	}
	
	@Override
	public void update(Disposable view) {
		// A null view leaves every field and label as last shown.
		if (view == null) {
			return;
		}
		
		BoilerController controller = connection;
		BoilerModel boiler = controller == null ? 
				BoilerModel.UNKNOWN : controller.getBoilerType();

		// show demand and better status string
		demandView.updateDemand(view, boiler);
		
		// Any view passed in must be an AylaBoilerProperties or this cast throws.
		AylaBoilerProperties properties = (AylaBoilerProperties) view;
		
		// show heating setback
		// read schedule
		for (int i=0; i<7; i++) {
			// All seven days are reloaded on every update, so the schedules always mirror the
			// latest properties.
			// Heating is ids 166 to 178, hot water ids 149 to 161.
			shSchedule.setWindow(properties.getShSetpointSchedule(i), i);
			
			dhwSchedule.setWindow(properties.getHwSetpointSchedule(i), i);
		}
		
		// get current date
		Calendar c = properties.getCalendar();
		
		boolean active;
		// A window covering the calendar's time is shown as active; otherwise the nearest window
		// is shown as the next one, and if the schedule has none the display reads "none".
		TimeWindow w = shSchedule.getActiveWindow(c);
		if (w == null) {
			w = shSchedule.getNearestWindow(c);
			active = false;
		}
		else
			active = true;
		
		if (w == null) {
			shSetbackIndex = -1;
			// Skip is hidden with INVISIBLE, keeping its space, and only when skip buttons are
			// enabled.
			if (showSkipButtons)
				shSkip.setVisibility(INVISIBLE);
			showShSetback(null, null, false);
		}
		else {
			// The window's position in the schedule is its day index, later used by the Skip
			// handler.
			shSetbackIndex = shSchedule.indexOf(w);
			if (showSkipButtons)
				shSkip.setVisibility(VISIBLE);
			showShSetback(w, c, active);
		}

		// Hot water follows the same active-then-nearest choice as heating.
		boolean active2;
		TimeWindow w2 = dhwSchedule.getActiveWindow(c);
		if (w2 == null) {
			w2 = dhwSchedule.getNearestWindow(c);
			active2 = false;
		}
		else
			active2 = true;
		
		if (w2 == null) {
			dhwSetbackIndex = -1;
			if (showSkipButtons)
				dhwSkip.setVisibility(INVISIBLE);
			showDhwSetback(null, null, false);
		}
		else {
			dhwSetbackIndex = dhwSchedule.indexOf(w2);
			if (showSkipButtons)
				dhwSkip.setVisibility(VISIBLE);
			showDhwSetback(w2, c, active2);
		}
		
		// The flag wraps setChecked so the resulting change callback sends no task; a null
		// vacation mode reads as unchecked.
		syncing = true;
		vacationMode.setChecked(Boolean.TRUE.equals(properties.getVacationMode()));
		syncing = false;
		
		// Subclasses override this; both shown subclasses leave it empty so their layouts keep
		// whatever status text they have.
		updateStatusText(view);
		showLastUpdate(view, lastUpdateView);
	}

	/** Looks through properties and updates status text appropriately. */
	protected void updateStatusText(Disposable view) {
		CharSequence text;
		
		// Any view passed in must be an AylaBoilerProperties; a null burner state yields empty
		// text.
		BurnerState burnerStatus = ((AylaBoilerProperties)view).getBoilerStatus();
		
		if (burnerStatus != null) {
			// states are matched by their position in BurnerState
			switch (burnerStatus.ordinal()) {
				// Ordinals 0 and 4 both read standby; ordinals 2 and 3, and any above 10, fall to
				// the default empty text, and ordinal 9, for example, shows the run string.
				case 0:
				case 4:
					text = Strings.getString(R.string.home_status_standby);
					break;
					
				case 1:
					text = Strings.getString(R.string.home_status_start);
					break;
				
				case 5:
					text = Strings.getString(R.string.home_status_louver);
					break;
					
				case 6:
					text = Strings.getString(R.string.home_status_prepurge);
					break;
					
				case 7:
					text = Strings.getString(R.string.home_status_trial);
					break;
					
				case 8:
					text = Strings.getString(R.string.home_status_interpurge);
					break;
					
				case 9:
					text = Strings.getString(R.string.home_status_run);
					break;
					
				case 10:
					text = Strings.getString(R.string.home_status_postpurge);
					break;
					
				default:
					text = "";
			}
		}
		else {
			text = "";
		}
		
		statusView.setText(text);
		
	}
	
	@Override
	public void setPowerVisible(boolean visible) {
		power.setVisibility(visible ? VISIBLE : GONE);
	}
	
	@Override
	public void setLastUpdateVisible(boolean visible) {
		lastUpdateView.setVisibility(visible ? VISIBLE : GONE);
	}
	
	@Override
	public void setVacationModeVisible(boolean visible) {
		vacationMode.setVisibility(visible ? VISIBLE : GONE);
		
		// The label is looked up each time and null-checked, so a layout may omit it.
		View labelView = findViewById(R.id.vacationModeLabel);
		if (labelView != null)
			labelView.setVisibility(visible ? VISIBLE : GONE);
	}
	
	@Override
	public void setSkipVisible(boolean visible) {
		// Stored so later updates know whether they may change Skip visibility.
		showSkipButtons = visible;
		// INVISIBLE rather than GONE keeps the buttons' space in the layout.
		shSkip.setVisibility(visible ? VISIBLE : INVISIBLE);
		dhwSkip.setVisibility(visible ? VISIBLE : INVISIBLE);
	}
	
	@Override
	public void setShSetbackVisible(boolean visible) {
		shSetbackLabel.setVisibility(visible ? VISIBLE : GONE);
		shSetbackDateView.setVisibility(visible ? VISIBLE : GONE);
	}
	
	@Override
	public void setDhwSetbackVisible(boolean visible) {
		dhwSetbackLabel.setVisibility(visible ? VISIBLE : GONE);
		dhwSetbackDateView.setVisibility(visible ? VISIBLE : GONE);
	}
	
	/**
	 * A null window sets the "none" text but leaves the label as it was; a window with a null
	 * calendar changes nothing. An active window starts at its occurrence in the week at the
	 * calendar's time, otherwise at its next start. Duration is minutes widened to long before
	 * multiplying, so 90 minutes adds 5,400,000 ms to the start.
	 */
	private void showShSetback(TimeWindow w, Calendar calendar, boolean active) {
		if (w == null)
			shSetbackDateView.setText(Strings.getString(R.string.home_status_setback_none));
		else if (calendar == null)
			return;
		else {
			// start of the active setback, or of the next one
			Date start = active ? w.startOfWeekAt(calendar).getTime() :
					w.nextStart(calendar).getTime();
			// duration is in minutes
			Date end = new Date(start.getTime() + (long)w.getDuration() * 60L * 1000L);
			
			// draw the setback dates and set the label
			timeFormat.setTimeZone(calendar.getTimeZone());
			// The dates are formatted in the properties' time zone so they match the device clock,
			// not the phone's.
			dateFormat.setTimeZone(calendar.getTimeZone());
			shSetbackDateView.setText(String.format("%s %s - %s %s",
					dateFormat.format(start.getTime()), timeFormat.format(start.getTime()),
					dateFormat.format(end), timeFormat.format(end)));
			// The label tells whether the dates are for a running setback or the next one.
			shSetbackLabel.setText(active ?
					Strings.getString(R.string.home_status_active_sh_setback) : 
					Strings.getString(R.string.home_status_next_sh_setback));
		}
	}
	
	/**
	 * Same computation as the heating display; only the label differs, worded for the boiler
	 * model.
	 */
	private void showDhwSetback(TimeWindow w, Calendar calendar, boolean active) {
		if (w == null)
			dhwSetbackDateView.setText(Strings.getString(R.string.home_status_setback_none));
		else if (calendar == null)
			return;
		else {
			// start of the active setback, or of the next one
			Date start = active ? w.startOfWeekAt(calendar).getTime() :
					w.nextStart(calendar).getTime();
			// duration is in minutes
			Date end = new Date(start.getTime() + (long)w.getDuration() * 60L * 1000L);
			
			// draw the setback dates and set the label
			timeFormat.setTimeZone(calendar.getTimeZone());
			dateFormat.setTimeZone(calendar.getTimeZone());
			dhwSetbackDateView.setText(String.format("%s %s - %s %s",
					dateFormat.format(start.getTime()), timeFormat.format(start.getTime()),
					dateFormat.format(end), timeFormat.format(end)));

			// The model is read again here because the label text depends on it; a null connection
			// uses BoilerModel.UNKNOWN.
			BoilerController controller = connection;
			BoilerModel boiler = controller == null ? 
					BoilerModel.UNKNOWN : controller.getBoilerType();
			
			dhwSetbackLabel.setText(active ?
					Strings.getUnitString(R.string.home_status_active_dhw_setback, boiler) : 
					Strings.getUnitString(R.string.home_status_next_dhw_setback, boiler));
		}
	}
}
