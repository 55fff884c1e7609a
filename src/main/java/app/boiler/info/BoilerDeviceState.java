package app.boiler.info;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.PropertyUtils;
import com.norberex.ayla.properties.HeatSourceProperty;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.BurnerState;
import com.norberex.boiler.HeatingConfig;
import com.norberex.boiler.StatusFlags;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.N.settings.BoilerModel;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

/**
 * Caches the string values of the consumed device properties by name. It also holds list-display
 * flags and the newest data timestamp seen on any "ro" property.
 */
public class BoilerDeviceState {
	/**
	 * Properties that we consume from services.
	 */
	private static final String[] propertyNames = new String[]{
			"rwInstallationSN",
			"rwInstallationBoilerName",
			"rwInstallationSiteName",
			"rwInstallationBuildingName",
			"rwInstallationCity",
			"rwInstallationState",
			"roBoilerId",
			"roBoilerOn",
			"roBoilerStatus",
			"roDemand",
			"roSetpointActive",
			"roActiveSetback",
			"roIsWaterHeater",
			"roAppliedProperties",
			"roNumericalProperties",
	};

	/**
	 * Installation properties that display is filtered on.
	 */
	private static final String[] installationPropertyNames = new String[]{
			"rwInstallationSN",
			"rwInstallationBoilerName",
			"rwInstallationSiteName",
			"rwInstallationBuildingName",
			"rwInstallationCity",
			"rwInstallationState",
	};

	/**
	 * Device with which this state is associated.
	 */
	private AylaDevice device;

	/**
	 * Property values.
	 */
	private final HashMap<String, String> values;

	/**
	 * Whether the device is currently being updated.
	 */
	public boolean updating;

	/**
	 * Whether the device is a favorite.
	 */
	public boolean favorite;

	/**
	 * Time the device was last updated, if known.
	 */
	private Date lastUpdated;


	/**
	 * Creates a new state for the given device.
	 *
	 * @param device the device with which to associate state
	 */
	public BoilerDeviceState(AylaDevice device) {
		// applyInstallation also stores address and zip code under names missing from
		// propertyNames, so the map can hold more keys than this capacity.
		values = new HashMap<String, String>(propertyNames.length);

		// this.device is still null here, so setDevice skips the DSN check and seeds the map from
		// the device's current properties.
		setDevice(device);

		updating = false;
		favorite = false;
		lastUpdated = null;
	}

	/**
	 * Associates this state with another device. The other device must have the same
	 * DSN as the associated device (if any).
	 *
	 * @param device the device with which to associate state
	 * @throws IllegalArgumentException if the DSN of the device does not match the
	 * DSN of a previously-associated device
	 */
	public void setDevice(AylaDevice device) {
		// The check only runs once a device is set. A same-DSN replacement keeps earlier values
		// and overlays the new device's properties on them.
		if(this.device != null && !this.device.getDsn().equals(device.getDsn())) {
			throw new IllegalArgumentException("DSNs do not match");
		}
		this.device = device;

		// Values are merged, never cleared. A property the new device does not report keeps its
		// previous value.
		updateProperties(device.getProperties().toArray(new AylaProperty[0]));
	}

	/**
	 * @return the active heat demand, or {@code null} if it could not be determined
	 */
	public HeatingConfig getDemand() {
		try {
			// A missing roDemand makes parseInt(null) throw NumberFormatException, so absence also
			// yields null.
			return HeatSourceProperty.fromInteger(Integer.parseInt(values.get("roDemand")));
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return the associated device, or {@code null} if there is none
	 */
	public AylaDevice getDevice() {
		return device;
	}

	/**
	 * @return the DSN of the device who's state is being represented
	 */
	public String getDsn() {
		return device.getDsn();
	}

	DateTime getLastUpdated() {
		// lastUpdated stays null until a timestamped "ro" property arrives. Joda reads a null
		// instant as the current time, so an unknown time shows as now.
		return new DateTime(lastUpdated);
	}

	/**
	 * @return the associated device's model, or {@code null} if it could not be determined
	 */
	public BoilerModel getModel() {
		// An unknown water-heater flag is matched as false.
		return BoilerController.matchBoilerType(values.get("roBoilerId"),
				(isWaterHeater() == null ? false : isWaterHeater()), false);
	}

	/**
	 * @return the active setpoint, or {@code null} if it is unknown
	 */
	public Integer getSetpoint() {
		String property = values.get("roSetpointActive");
		if(property == null || property.trim().isEmpty()) {
			return null;
		}

		try {
			return Integer.parseInt(property);
		}
		catch(NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return the burner status, or {@code null} if it could not be determined
	 */
	public BurnerState getStatus() {
		String property = values.get("roBoilerStatus");
		if(property == null || property.trim().isEmpty()) {
			return null;
		}

		try {
			return AylaBoilerProperties.toBoilerStatus(Integer.parseInt(property));
		}
		catch(NumberFormatException e) {
			return null;
		}
	}

	boolean isOffline() {
		return device.getConnectionStatus() != AylaDevice.ConnectionStatus.Online;
	}

	/**
	 * @return whether the associated boiler is on
	 */
	public boolean isBoilerOn() {
		String property = values.get("roBoilerOn");
		// Absent counts as off. Any value other than "0" counts as on, including non-numeric text.
		return property != null && !property.equals("0");
	}

	/**
	 * Gets whether the wrapped device is a water heater.
	 *
	 * @return whether the wrapped device is a water heater, or {@code null} if it could not be determined
	 */
	Boolean isWaterHeater() {
		String property = values.get("roIsWaterHeater");
		// Returns null only when the value was never reported. Otherwise it uses the same "not 0"
		// rule as isBoilerOn.
		return property == null ? null : !property.equals("0");
	}

	/**
	 * Returns whether the given filter matches the DSN, the model label or one of the
	 * installation properties.
	 *
	 * @param filter the filter to match
	 * @return {@code true} if the filter matches, or {@code false} if not
	 */
	boolean matchesFilter(String filter) {
		if(filter == null || filter.trim().isEmpty()) {
			return true;
		}

		// Quoting makes regex characters in the filter match literally, and the ".*" wrapping
		// turns matches() into a substring test. Example: " A.b " becomes ".*\Qa.b\E.*", which
		// matches "xa.by" but not "xaxby".
		String pattern = new StringBuilder(".*").append(Pattern.quote(filter.trim().toLowerCase())).append(".*").toString();

		String dsn = device.getDsn();
		if(dsn != null && dsn.toLowerCase().matches(pattern)) {
			return true;
		}

		String model = getModel().getLabel();
		if(model.toLowerCase().matches(pattern)) {
			return true;
		}

		// Only these six installation values are searched. Address and zip code are never
		// searched.
		for(String propertyName: installationPropertyNames) {
			String value = getProperty(propertyName);
			if(value != null && value.toLowerCase().matches(pattern)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Tests whether the given {@link AylaProperty} is known to this class.
	 *
	 * @param property the property to test
	 * @return {@code true} if the property is known, or {@code false} if not
	 */
	public static boolean isKnownProperty(AylaProperty property) {
		for(String name: propertyNames) {
			if(name.equals(property.getName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Apply property updates to this state.
	 *
	 * @param properties the updates to apply
	 */
	public void updateProperties(AylaProperty[] properties) {
		if(properties == null) {
			return;
		}

		// Properties apply in array order, so a later duplicate name wins. Likewise a later
		// roNumericalProperties overrides earlier individual "ro" values, and vice versa.
		for(AylaProperty property: properties) {
			// Only update if we know about the property.

			if(isKnownProperty(property)) {
				switch(property.getName()) {
					case "roBoilerOn":
					case "roBoilerStatus":
					case "roDemand":
					case "roSetpointActive":
					case "roActiveSetback":
					case "roIsWaterHeater": {
						// Stored as a decimal string. A value that cannot be read as an integer
						// stores null, which the getters report as unknown.
						Integer value = PropertyUtils.getPropertyInteger(property);
						values.put(property.getName(),  value == null ? null : value.toString());
						break;
					}

					case "roNumericalProperties": {
						// One packed value rewrites all six individual entries from fixed byte
						// offsets. The setpoint is read signed and the rest unsigned. If decoding
						// gives null, the previous values stay.
						byte[] array = NumericalPropertyDecoder.decodeBase64(PropertyUtils.getPropertyString(property));
						if(array != null) {
							Integer value = null;

							value = NumericalPropertyDecoder.readUnsigned16(array, 101);
							values.put("roBoilerOn", value == null ? null : value.toString());

							value = NumericalPropertyDecoder.readUnsigned16(array, 264);
							values.put("roBoilerStatus", value == null ? null : value.toString());

							value = NumericalPropertyDecoder.readUnsigned16(array, 290);
							values.put("roDemand", value == null ? null : value.toString());

							value = NumericalPropertyDecoder.readSigned16(array, 327);
							values.put("roSetpointActive", value == null ? null : value.toString());

							value = NumericalPropertyDecoder.readUnsigned16(array, 256);
							values.put("roActiveSetback", value == null ? null : value.toString());

							value = NumericalPropertyDecoder.readUnsigned16(array, 342);
							values.put("roIsWaterHeater", value == null ? null : value.toString());
						}
						break;
					}

					default:
						values.put(property.getName(), PropertyUtils.getPropertyString(property));
						break;
				}
			}

			// Update device timestamp.

			if(property.getDataUpdatedAt() != null && property.getName().startsWith("ro")) {
				if(lastUpdated == null || property.getDataUpdatedAt().compareTo(lastUpdated) > 0) {
					lastUpdated = property.getDataUpdatedAt();
				}
			}
		}
	}

	/**
	 * Applies installation descriptor to this state.
	 *
	 * @param desc the installation descriptor
	 */
	public void applyInstallation(BoilerRecord desc) {
		if(desc == null) {
			return;
		}
		// Unlike setDevice, this requires a device to be set already. Descriptor values overwrite
		// anything pushed by the device.
		if(!desc.getDsn().equals(device.getDsn())) {
			throw new IllegalArgumentException("DSNs do not match");
		}

		values.put("roBoilerId", desc.boilerId);
		// Stored verbatim, so isWaterHeater() treats anything but "0" as true.
		values.put("roIsWaterHeater", desc.isWaterHeater);
		values.put("rwInstallationBoilerName", desc.name);
		values.put("rwInstallationSN", desc.serial);
		values.put("rwInstallationSiteName", desc.site);
		values.put("rwInstallationBuildingName", desc.building);
		values.put("rwInstallationAddress", desc.address);
		values.put("rwInstallationCity", desc.city);
		values.put("rwInstallationState", desc.state);
		values.put("rwInstallationZipCode", desc.zip);
	}

	/**
	 * @return the active setback status, or {@code null} if it could not be determined
	 */
	StatusFlags getSetback() {
		String property = values.get("roActiveSetback");
		if(property == null || property.trim().isEmpty()) {
			return null;
		}

		try {
			return AylaBoilerProperties.toStatusFlags(Integer.parseInt(property));
		}
		catch(NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Retrieves a property value.
	 *
	 * @param name the name of the property to retrieve
	 * @return the value assigned to {@code name}
	 */
	String getProperty(String name) {
		return values.get(name);
	}
}
