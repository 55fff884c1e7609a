/*
 * Renders one BoilerDeviceState as a list row. bind() first picks a status text, background
 * drawable and text colors from whether the state is missing, updating, offline or off, and
 * otherwise from its burner status. It then fills the demand, setpoint, last-updated and
 * installation fields. Clicks on the row and on the favorite button both go to the listener passed
 * to the constructor. A row click reads the device from the bound state, so a non-null state must
 * be bound before the row can be clicked.
 */
package app.boiler.info;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import shared.lib.util.device.Analytics;
import app.log.AppLog;

import com.aylanetworks.aylasdk.AylaDevice;
import com.norberex.boiler.BurnerState;
import com.norberex.boiler.HeatingConfig;
import com.norberex.boiler.StatusFlags;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;

import org.joda.time.DateTime;

/**
 * View that represents a device in a list.
 */
public class DeviceListItemView extends LinearLayout implements View.OnClickListener {
	/**
	 * Interface that must be implemented by listeners.
	 */
	public interface DeviceListItemListener {
		/**
		 * Called when the favorite button of an item is clicked.
		 *
		 * @param state the state bound to the item
		 */
		void onFavoriteClicked(BoilerDeviceState state);

		/**
		 * Called when an item is clicked.
		 *
		 * @param device the device bound to the item
		 */
		void onDeviceClicked(AylaDevice device);
	}


// Fields

	/**
	 * Background view.
	 */
	private final View background;

	/**
	 * Boiler state view.
	 */
	private final TextView statusView;

	/**
	 * Boiler setpoint view.
	 */
	private final TextView setpointView;

	/**
	 * Boiler demand view.
	 */
	private final TextView demandView;

	/**
	 * "Last updated" view.
	 */
	private final TextView updatedView;

	/**
	 * Boiler name view.
	 */
	private final TextView nameView;

	/**
	 * Boiler type view.
	 */
	private final TextView modelView;

	/**
	 * Boiler serial number view.
	 */
	private final TextView serialView;

	/**
	 * Site name view.
	 */
	private final TextView siteView;

	/**
	 * Building name view.
	 */
	private final TextView buildingView;

	/**
	 * City name view.
	 */
	private final TextView cityView;

	/**
	 * Setpoint label view.
	 */
	private final TextView setpointLabelView;

	/**
	 * Demand label view.
	 */
	private final TextView demandLabelView;

	/**
	 * Update indicator.
	 */
	private final ProgressBar progressBar;

	/**
	 * Favorite button.
	 */
	private final ImageButton favoriteButton;

	/**
	 * State listener.
	 */
	private final DeviceListItemListener listener;

	/**
	 * Latest state applied.
	 */
	private BoilerDeviceState deviceState;

	/**
	 * Formatter for setpoint values.
	 */
	private TemperatureFormatter formatter;


// Constructor

	/**
	 * Creates a new instance.
	 * 
	 * @param context the context to use
	 */
	public DeviceListItemView(Context context, DeviceListItemListener listener) {
		super(context);

		// Inflating attaches the layout's children to this view, so it has to happen before the
		// findViewById lookups below, which search this view's own hierarchy.
		inflate(context, R.layout.device_list_view, this);

		background = findViewById(R.id.background);
		statusView = (TextView)findViewById(R.id.status);
		setpointView = (TextView)findViewById(R.id.setpoint);
		demandView = (TextView)findViewById(R.id.demand);
		updatedView = (TextView)findViewById(R.id.update);
		nameView = (TextView)findViewById(R.id.name);
		modelView = (TextView)findViewById(R.id.model);
		serialView = (TextView)findViewById(R.id.serial);
		siteView = (TextView)findViewById(R.id.site);
		buildingView = (TextView)findViewById(R.id.building);
		cityView = (TextView)findViewById(R.id.city);
		setpointLabelView = (TextView)findViewById(R.id.setpointLabel);
		demandLabelView = (TextView)findViewById(R.id.demandLabel);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		favoriteButton = (ImageButton)findViewById(R.id.favoriteButton);

		this.listener = listener;

		// Both the row and its favorite button report to onClick, which tells them apart by
		// comparing the clicked view with favoriteButton.
		setOnClickListener(this);
		favoriteButton.setOnClickListener(this);

		// The formatter is looked up once here and reused by every bind() call to show the
		// setpoint with its unit.
		formatter = Analytics.getInstance().getTemperatureFormatter();
	}


// Properties

	/**
	 * Binds this view to a state model.
	 *
	 * @param state the state model to bind
	 */
	public void bind(BoilerDeviceState state) {
		deviceState = state;

		// A null state disables the row. The progress bar and favorite icon below are only touched
		// when a state is present, so with a null state they keep the look from the previous bind.
		setEnabled(deviceState != null);

		if(deviceState != null) {
			progressBar.setVisibility(deviceState.updating ? View.VISIBLE : View.GONE);

			int resource = deviceState.favorite ? R.drawable.favorite : R.drawable.not_favorite;
			favoriteButton.setImageResource(resource);
		}

		// Update properties that depend on state.

		if(deviceState == null || deviceState.updating) {
			// An updating state gets the same background and colors as an offline one, but its
			// status text is cleared rather than labelled offline.
			statusView.setText(null);
			background.setBackgroundResource(R.drawable.device_list_item_offline);
			setColors(R.color.select_device_list_offline_primary, R.color.select_device_list_offline_secondary);
		}
		else if(deviceState.isOffline()) {
			statusView.setText(getContext().getString(R.string.boiler_status_offline));
			background.setBackgroundResource(R.drawable.device_list_item_offline);
			setColors(R.color.select_device_list_offline_primary, R.color.select_device_list_offline_secondary);
		}
		else if(!deviceState.isBoilerOn()) {
			statusView.setText(getContext().getString(R.string.boiler_status_off));
			background.setBackgroundResource(R.drawable.device_list_item_off);
			setColors(R.color.select_device_list_off_primary, R.color.select_device_list_off_secondary);
		}
		else {
			BurnerState status = deviceState.getStatus();
			if(status == null) {
				statusView.setText(getContext().getString(R.string.boiler_status_unknown));
				background.setBackgroundResource(R.drawable.device_list_item_off);
				setColors(R.color.select_device_list_off_primary, R.color.select_device_list_off_secondary);
			}
			// Burner statuses are grouped by their position in the enum.
			else switch(status.ordinal()) {
				// The burner status is grouped by ordinal: 0 and 4 show standby, 2 blocked, 3
				// lockout, and 1 and 5 to 10 running. Any other ordinal falls to the unknown
				// style.
				case 0:
				case 4:
					statusView.setText(getContext().getString(R.string.boiler_status_standby));
					background.setBackgroundResource(R.drawable.device_list_item_normal);
					setColors(R.color.select_device_list_normal_primary, R.color.select_device_list_normal_secondary);
					break;

				case 2:
					statusView.setText(getContext().getString(R.string.boiler_status_blocked));
					background.setBackgroundResource(R.drawable.device_list_item_blocked);
					setColors(R.color.select_device_list_blocked_primary, R.color.select_device_list_blocked_secondary);
					break;

				case 3:
					statusView.setText(getContext().getString(R.string.boiler_status_lockout));
					background.setBackgroundResource(R.drawable.device_list_item_lockout);
					setColors(R.color.select_device_list_lockout_primary, R.color.select_device_list_lockout_secondary);
					break;

				case 1:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10: {
					// A running burner with any setback flag set shows the setback style instead
					// of the run style; missing flags count as no setback.
					StatusFlags flags = deviceState.getSetback();
					if(flags != null && flags.isAnySet()) {
						statusView.setText(getContext().getString(R.string.home_status_mode_setback));
						background.setBackgroundResource(R.drawable.device_list_item_setback);
						setColors(R.color.select_device_list_setback_primary, R.color.select_device_list_setback_secondary);
					}
					else {
						statusView.setText(getContext().getString(R.string.boiler_status_run));
						background.setBackgroundResource(R.drawable.device_list_item_normal);
						setColors(R.color.select_device_list_normal_primary, R.color.select_device_list_normal_secondary);
					}
					break;
				}

				default:
					statusView.setText(getContext().getString(R.string.boiler_status_unknown));
					background.setBackgroundResource(R.drawable.device_list_item_off);
					setColors(R.color.select_device_list_off_primary, R.color.select_device_list_off_secondary);
					break;
			}
		}

		// Demand and setpoint use the same condition: both are shown only for a bound state that
		// is not updating, is online and is on. INVISIBLE keeps their layout space, so the row
		// does not shift.
		if(deviceState == null || deviceState.updating || deviceState.isOffline() || !deviceState.isBoilerOn()) {
			demandLabelView.setVisibility(INVISIBLE);
			demandView.setVisibility(INVISIBLE);
			demandView.setText(null);
		}
		else {
			HeatingConfig demand = deviceState.getDemand();
			String display;
			// A missing demand, a missing mode or mode NONE all hide the demand fields just as an
			// off boiler does.
			if(demand == null || demand.getMode() == null || demand.getMode() == HeatingConfig.ControlMode.NONE) {
				demandLabelView.setVisibility(INVISIBLE);
				demandView.setVisibility(INVISIBLE);
				demandView.setText(null);
			}
			else {
				demandLabelView.setVisibility(VISIBLE);
				demandView.setVisibility(VISIBLE);

				switch (demand.getMode()) {
					case TANK:
						// Tank demand text depends on the boiler model through
						// Strings.getUnitString, while the three space-heat modes use fixed
						// strings.
						display = Strings.getUnitString(R.string.home_status_demand_short_dhw, deviceState.getModel());
						break;

					case SH1:
						display = getContext().getString(R.string.home_status_demand_short_sh1);
						break;

					case SH2:
						display = getContext().getString(R.string.home_status_demand_short_sh2);
						break;

					case SH3:
						display = getContext().getString(R.string.home_status_demand_short_sh3);
						break;

					default:
						// An unlisted mode is logged and recorded, and the demand view is given
						// null text while it stays visible.
						AppLog.errorAndRecord("DeviceListViewItem", new StringBuilder("Unrecognized demand value: ").append(demand.getMode()).toString());
						display = null;
						break;
				}

				demandView.setText(display);
			}
		}

		if(deviceState == null || deviceState.updating || deviceState.isOffline() || !deviceState.isBoilerOn()) {
			setpointLabelView.setVisibility(INVISIBLE);
			setpointView.setVisibility(INVISIBLE);
			setpointView.setText(null);
		}
		else {
			HeatingConfig demand = deviceState.getDemand();
			Integer value = deviceState.getSetpoint();
			Boolean isWaterHeater = deviceState.isWaterHeater();
			if(isWaterHeater == null) {
				isWaterHeater = false;
			}

			// A water heater shows its setpoint only when the demand includes space heat; any
			// other boiler shows it for any demand. An unknown water-heater flag counts as false.
			// For example, a water heater whose demand has no space heat hides the setpoint even
			// when a value exists.
			boolean showsSetpoint = false;
			if(demand != null) {
				if(isWaterHeater) {
					showsSetpoint = demand.getSpaceHeat();
				}
				else {
					showsSetpoint = demand.hasAnyDemand();
				}
			}

			if(value == null || !showsSetpoint) {
				setpointLabelView.setVisibility(INVISIBLE);
				setpointView.setVisibility(INVISIBLE);
				setpointView.setText(null);
			}
			else {
				setpointLabelView.setVisibility(VISIBLE);
				setpointView.setVisibility(VISIBLE);
				// The setpoint is shown only when both a value and a qualifying demand exist,
				// formatted with the unit by the shared formatter.
				setpointView.setText(formatter.formatWithUnit(value));
			}
		}

		if(deviceState == null) {
			updatedView.setText(null);
		}
		else {
			// A state with no known update time gives a DateTime of the current moment, since Joda
			// treats a null instant as now. Times in the future are clamped to now so the relative
			// text never describes a future moment.
			DateTime dateTime = deviceState.getLastUpdated();
			if(dateTime.isAfter(DateTime.now())) {
				dateTime = DateTime.now();
			}
			// The text is the prefix, a space, then the platform's relative span, for example the
			// prefix followed by "5 minutes ago".
			String text = getContext().getString(R.string.device_list_updated_prefix) + " " + DateUtils.getRelativeTimeSpanString(dateTime.getMillis());
			updatedView.setText(text);
		}

		// Update properties that depend on installation info.

		if(deviceState == null) {
			// With no state, every installation field collapses.
			setTextOrHide(nameView, null);
			setTextOrHide(modelView, null);
			setTextOrHide(serialView, null);
			setTextOrHide(siteView, null);
			setTextOrHide(buildingView, null);
			setTextOrHide(cityView, null);
		}
		else {
			String name = deviceState.getProperty("rwInstallationBoilerName");
			setTextOrHide(nameView, name);

			BoilerModel model = deviceState.getModel();
			// getModel() is dereferenced directly, so its label is shown whenever it is non-blank.
			setTextOrHide(modelView, model.getLabel());

			String serial = deviceState.getProperty("rwInstallationSN");
			// A blank or whitespace-only serial hides the row. Otherwise the serial is shown after
			// the serial prefix and a space.
			String serialText = (serial == null || serial.trim().isEmpty()) ? null : getContext().getString(R.string.device_list_serial_prefix) + " " + serial;
			setTextOrHide(serialView, serialText);

			String site = deviceState.getProperty("rwInstallationSiteName");
			setTextOrHide(siteView, site);

			String building = deviceState.getProperty("rwInstallationBuildingName");
			setTextOrHide(buildingView, building);

			String city = deviceState.getProperty("rwInstallationCity");
			String stateName = deviceState.getProperty("rwInstallationState");
			boolean cityMissing = city == null || city.trim().isEmpty();
			boolean stateMissing = stateName == null || stateName.trim().isEmpty();
			// City and state are combined: both present gives "A, B", only city gives "A", only
			// state gives "B", and neither gives null, which hides the view.
			String cityText = cityMissing ? (stateMissing ? null : stateName) : (stateMissing ? city : new StringBuilder(city).append(", ").append(stateName).toString());
			setTextOrHide(cityView, cityText);
		}
	}


// OnClickListener

	@Override
	public void onClick(View view) {
		if (listener != null) {
			// The favorite button is matched by reference, and any other clicked view counts as a
			// click on the row. With no listener, clicks are ignored.
			if (view == favoriteButton) {
				listener.onFavoriteClicked(deviceState);
			} else {
				AylaDevice device = deviceState.getDevice();
				listener.onDeviceClicked(device);
			}
		}
	}


// Private methods

	/**
	 * Sets item colors.
	 *
	 * @param primary the primary color to use
	 * @param secondary the secondary color to use
	 */
	private void setColors(int primary, int secondary) {
		// The parameters arrive as color resource ids and are replaced by resolved color values.
		// Primary goes to the status, the demand and setpoint values and the name; secondary goes
		// to the labels, the update time and the installation details.
		primary = getResources().getColor(primary);
		secondary = getResources().getColor(secondary);

		statusView.setTextColor(primary);
		setpointView.setTextColor(primary);
		setpointLabelView.setTextColor(secondary);
		demandView.setTextColor(primary);
		demandLabelView.setTextColor(secondary);
		updatedView.setTextColor(secondary);
		nameView.setTextColor(primary);
		modelView.setTextColor(secondary);
		serialView.setTextColor(secondary);
		siteView.setTextColor(secondary);
		buildingView.setTextColor(secondary);
		cityView.setTextColor(secondary);
	}

	/**
	 * Sets the text of a view or hide it if {@code text} is empty.
	 *
	 * @param view the view to modify
	 * @param text the text to set, or {@code null} to hide the view
	 */
	private void setTextOrHide(TextView view, String text) {
		// Whitespace-only text hides the view as null does. GONE removes the view from the layout,
		// unlike the INVISIBLE used for demand and setpoint, and the old text is left in place
		// while hidden.
		if(text == null || text.trim().isEmpty()) {
			view.setVisibility(GONE);
		}
		else {
			view.setText(text);
			view.setVisibility(VISIBLE);
		}
	}
}
