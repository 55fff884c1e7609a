package com.norberex.ayla.boiler;

import android.util.SparseArray;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.properties.AppliedPropertiesProperty;
import com.norberex.ayla.properties.BooleanProperty;
import com.norberex.ayla.properties.CascadeSizeProperty;
import com.norberex.ayla.properties.CascadeSlaveStateProperty;
import com.norberex.ayla.properties.CounterProperty;
import com.norberex.ayla.properties.DWordProperty;
import com.norberex.ayla.properties.HeatSourceProperty;
import com.norberex.ayla.properties.AlertListProperty;
import com.norberex.ayla.properties.InstallationInfoProperty;
import com.norberex.ayla.properties.IntegerProperty;
import com.norberex.ayla.properties.Property;
import com.norberex.ayla.properties.RangedIntegerProperty;
import com.norberex.ayla.properties.SetbackProperty;
import com.norberex.ayla.properties.StringProperty;
import com.norberex.ayla.properties.UnitValueProperty;
import com.norberex.boiler.BatchPushString;
import com.norberex.boiler.BlockReason;
import com.norberex.boiler.BoilerPropertyParseException;
import com.norberex.boiler.BurnerState;
import com.norberex.boiler.InstallationInfo;
import com.norberex.boiler.Contact;
import com.norberex.boiler.Event;
import com.norberex.boiler.FaultCode;
import com.norberex.boiler.ForceMode;
import com.norberex.boiler.HeatingConfig;
import com.norberex.boiler.IgnitionStatus;
import com.norberex.boiler.Measurement;
import com.norberex.boiler.O2Status;
import com.norberex.boiler.OperatingMode;
import com.norberex.boiler.ParityMode;
import com.norberex.boiler.ProtocolType;
import com.norberex.boiler.RampMode;
import com.norberex.boiler.SensorLocation;
import com.norberex.boiler.SequencingMode;
import com.norberex.boiler.SetpointSource;
import com.norberex.boiler.StatusFlags;
import com.norberex.boiler.TimeWindow;
import com.norberex.boiler.Zone;
import com.norberex.boiler.N.fault.BlockingCodeLookup;
import com.norberex.boiler.N.fault.LockoutCodeLookup;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.Disposable;

import app.log.AppLog;
import common.scale.ScaleUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * <p>An object responsible for holding the values for all boiler properties and parsing the raw
 * Ayla data into usable Java objects.
 *
 * <p>Instances of this class are stateful, please keep that in mind when using with other modules
 * that recycle their instances of this class. Encapsulates logic for decoding the properties it
 * holds onto, however the raw data must be passed in externally.
 */
public class AylaBoilerProperties implements Disposable {

    /*
     * NOTE: CONTRIBUTORS MUST ENSURE THAT ANY AND ALL ADDED PROPERTIES AREN'T COLLIDING ON VALUES!!!
     */

    // Properties indexed by their id.
    private final SparseArray<Property<?>> propertiesById;
    private final List<Property<?>> propertyList; // List of all registered properties.

    private final BoilerModel model;
    private final BlockingCodeLookup blockingCodeLookup;
    private final LockoutCodeLookup lockoutCodeLookup;

    private final StringProperty boilerName;

    /**
     * Never null: it starts as the device default, and updateTimeZone turns a null zone into UTC.
     */
    private TimeZone timeZone;

    /**
     * Starts at the epoch and only ever moves forward.
     */
    private DateTime lastUpdated; // Latest data update time among the parsed read-only properties

    private final IntegerProperty blockedCode;
    private final IntegerProperty lockoutCode;
    private final BooleanProperty boilerOn;
    private final IntegerProperty status;
    private final HeatSourceProperty demand;
    private final IntegerProperty powerMaster;
    private final IntegerProperty powerMaster2;
    private final IntegerProperty orBoostTime;
    private final RangedIntegerProperty orBoostTemp;
    private final RangedIntegerProperty or1Diff;
    private final RangedIntegerProperty or1OutdoorExtension;
    private final RangedIntegerProperty or1OutdoorHigh;
    private final RangedIntegerProperty or1OutdoorLow;
    private final RangedIntegerProperty or1SetpointHigh;
    private final RangedIntegerProperty or1SetpointLow;
    private final RangedIntegerProperty or1Shift;
    private final RangedIntegerProperty or1Shutdown;
    private final RangedIntegerProperty or2Diff;
    private final RangedIntegerProperty or2OutdoorHigh;
    private final RangedIntegerProperty or2OutdoorLow;
    private final RangedIntegerProperty or2SetpointHigh;
    private final RangedIntegerProperty or2SetpointLow;
    private final RangedIntegerProperty or2Shift;
    private final RangedIntegerProperty or2Shutdown;
    private final RangedIntegerProperty or3Diff;
    private final RangedIntegerProperty or3OutdoorHigh;
    private final RangedIntegerProperty or3OutdoorLow;
    private final RangedIntegerProperty or3SetpointHigh;
    private final RangedIntegerProperty or3SetpointLow;
    private final RangedIntegerProperty or3Shift;
    private final RangedIntegerProperty or3Shutdown;
    private final RangedIntegerProperty sensorReturnTemp;
    private final IntegerProperty sensorFlameCurrent;
    private final IntegerProperty sensorFlameCurrent2;
    private final RangedIntegerProperty sensorFlueTemp;
    private final RangedIntegerProperty sensorHwgTemp;
    private final RangedIntegerProperty sensorInletTemp;
    private final RangedIntegerProperty sensorOutdoorTemp;
    private final RangedIntegerProperty sensorOutletTemp;
    private final RangedIntegerProperty sensorSystemTemp;
    private final IntegerProperty fanSpeed;
    private final IntegerProperty fanTargetSpeed;
    private final IntegerProperty fanSpeed2;
    private final IntegerProperty fanTargetSpeed2;

    private final IntegerProperty activeSetback;
    private final RangedIntegerProperty setbackHwTemp;
    private final RangedIntegerProperty setbackShTemp;
    private final RangedIntegerProperty setpointSh1;
    private final RangedIntegerProperty setpointSh1Diff;
    private final RangedIntegerProperty setpointSh1Offset;
    private final RangedIntegerProperty setpointSh2;
    private final RangedIntegerProperty setpointSh2Diff;
    private final RangedIntegerProperty setpointSh2Offset;
    private final RangedIntegerProperty setpointSh3;
    private final RangedIntegerProperty setpointSh3Diff;
    private final RangedIntegerProperty setpointSh3Offset;
    private final RangedIntegerProperty setpointShMin;
    private final RangedIntegerProperty setpointShMax;
    private final RangedIntegerProperty setpointHw;
    private final RangedIntegerProperty setpointHwDiff;
    private final RangedIntegerProperty setpointHwOffset;
    private final RangedIntegerProperty setpointHwTankTemp;
    private final RangedIntegerProperty setpointHwTankDiff;
    private final RangedIntegerProperty setpointHwTankOffset;
    private final RangedIntegerProperty setpointHwMin;
    private final RangedIntegerProperty setpointHwMax;
    private final RangedIntegerProperty setpointArhl;
    private final RangedIntegerProperty setpointMrhl;
    private final IntegerProperty bmsHighPower;
    private final RangedIntegerProperty bmsHighSetpoint;
    private final IntegerProperty bmsHighVoltage;
    private final IntegerProperty bmsLowPower;
    private final RangedIntegerProperty bmsLowSetpoint;
    private final IntegerProperty bmsLowVoltage;
    private final BooleanProperty bmsActive;
    private final IntegerProperty bmsMode;
    private final BooleanProperty bmsEnable;
    private final IntegerProperty bmsOnThreshold;
    private final IntegerProperty bmsOnHysteresis;
    private final IntegerProperty bmsInputVoltage;
    private final UnitValueProperty serviceContact1;
    private final UnitValueProperty serviceContact2;
    private final UnitValueProperty serviceContact3;
    private final UnitValueProperty maintainerContact;
    private final UnitValueProperty serviceManagerContact;
    private final IntegerProperty serviceNotificationMonths;
    private final IntegerProperty serviceNotificationHours;
    private final IntegerProperty serviceNotificationCycles;
    private final BooleanProperty vacationMode;
    private final RangedIntegerProperty hwgAntiCycleTemp;
    private final IntegerProperty hwgAntiCycleTime;
    private final IntegerProperty hwgHwSwitchTime;
    private final IntegerProperty hwgShSwitchTime;
    private final IntegerProperty hwgMaxFanSpeed;
    private final BooleanProperty pumpModeDhw;
    private final RangedIntegerProperty loopTemp1;
    private final RangedIntegerProperty loopTemp2;
    private final RangedIntegerProperty loopTemp3;
    private final RangedIntegerProperty setpointActive;
    private final IntegerProperty cascadeNextAvailableTime;
    private final IntegerProperty cascadeTimer;
    private final RangedIntegerProperty cascadeSetpointMaxCond;
    private final RangedIntegerProperty cascadeSetpointMaxNonCond;
    private final RangedIntegerProperty cascadeSetpoint;
    private final RangedIntegerProperty cascadeOffset;
    private final RangedIntegerProperty cascadeDiff;
    private final BooleanProperty cascadeRedundantLeader;
    private final IntegerProperty cascadeType;
    private final IntegerProperty cascadeBlockingTime;
    private final IntegerProperty cascadeMinNextOnTime;
    private final IntegerProperty cascadeNumPumpsOn;
    private final IntegerProperty pumpDelayBoiler;
    private final IntegerProperty pumpAntiSeizeBoiler;
    private final RangedIntegerProperty pumpSetpointBoiler;
    private final IntegerProperty pumpDelaySystem;
    private final IntegerProperty pumpAntiSeizeSystem;
    private final IntegerProperty pumpModeSystem;
    private final IntegerProperty pumpModeDhwSystem;
    private final IntegerProperty pumpDelayDhw;
    private final IntegerProperty pumpDelayDhwMin;
    private final IntegerProperty pumpDelayDhwRecirc;
    private final IntegerProperty pumpAntiSeizeDhw;
    private final IntegerProperty pumpAntiSeizeDhwRecirc;
    private final RangedIntegerProperty pumpDiffDhwRecirc;
    private final RangedIntegerProperty pumpDiffDhwRecircB;
    private final IntegerProperty pumpStatusSystem;
    private final IntegerProperty pumpStatusBoiler;
    private final IntegerProperty pumpInputVoltage;
    private final IntegerProperty pumpOutputVoltage;
    private final IntegerProperty pumpStatusDhw;
    private final IntegerProperty pumpStatusDhwRecirc;
    private final RangedIntegerProperty frostBurner;
    private final RangedIntegerProperty frostPump;
    private final RangedIntegerProperty frostHys;
    private final IntegerProperty controlSensor;
    private final IntegerProperty antiCyclePower;
    private final IntegerProperty basAddress;
    private final IntegerProperty cascadeAddress;
    private final BooleanProperty switchAirPressure;
    private final BooleanProperty switchBlockedDrain;
    private final BooleanProperty switchFlow;
    private final BooleanProperty switchGasPressure;
    private final BooleanProperty switchGasValve;
    private final BooleanProperty switchGasValve2;
    private final BooleanProperty switchLouver;
    private final BooleanProperty switchLouverRelay;
    private final StringProperty louverSwitchAuxLabel;
    private final BooleanProperty switchPilotValve;
    private final IntegerProperty basType;

    private final CascadeSizeProperty[] boilerOutputs;
    private final CascadeSlaveStateProperty[] boilerRunStates;
    private final CascadeSizeProperty boilerOutput;
    private final IntegerProperty[] cascadePowerSlaves;

    private final InstallationInfoProperty cascadeStatusPack;

    private final SetbackProperty[] shSetpointSchedules;
    private final SetbackProperty[] hwSetpointSchedules;

    private final IntegerProperty basSpeed;
    private final IntegerProperty basParity;
    private final IntegerProperty basTableVersion;
    private final CounterProperty ignitionStatus;
    private final DWordProperty[] countBins;
    private final AlertListProperty errorSource;
    private final IntegerProperty fanMin;
    private final IntegerProperty fanMax;
    private final BooleanProperty switchFanProving1;
    private final BooleanProperty switchFanProving2;
    private final RangedIntegerProperty premixTemp1;
    private final RangedIntegerProperty premixTemp2;
    private final BooleanProperty flueDamperOutput;
    private final BooleanProperty switchFlueDamperProving;
    private final BooleanProperty mrhlStatus;
    private final BooleanProperty switchAirFilter;
    private final BooleanProperty switchDamperOutput;
    private final BooleanProperty switchDamperProving;
    private final IntegerProperty threeWayValvePos;
    private final BooleanProperty isWaterHeater;
    private final IntegerProperty rampDelayMode;
    private final IntegerProperty[] rampPowers;
    private final IntegerProperty[] rampTimes;
    private final AppliedPropertiesProperty appliedProperties;
    private final BooleanProperty preHeatMode;
    private final RangedIntegerProperty alertTempSystemSupply;
    private final RangedIntegerProperty alertTempHwTank;
    private final BooleanProperty proofOfClosurePresent;
    private final BooleanProperty switchProofOfClosure;
    private final BooleanProperty o2SensorConnected;
    private final IntegerProperty o2SensorStatus;
    private final IntegerProperty o2ConcentrationCorrected;
    private final IntegerProperty o2ConcentrationUncorrected;

    private final IntegerProperty o2SensorAcResistance;
    private final IntegerProperty o2SensorErrors;

    private final IntegerProperty personalityPlugStored;

    /**
     * Creates a new boiler properties object.
     */
    AylaBoilerProperties(BoilerModel model) {
        // The model is rejected before any use, since the lookups, the display name and the
        // setback flag below are all read from it.
        if (model == null) {
            throw new IllegalArgumentException();
        }

        // Ensure our property search index is available before we populate it.
        this.propertiesById = new SparseArray<>();
        this.propertyList = new ArrayList<>();

        // Boiler Specific Data
        this.model = model;
        // Both lookups must be assigned before errorSource is built further down, because that
        // property is handed these two fields.
        this.blockingCodeLookup = model.getProfile().getSettingsFactory();
        this.lockoutCodeLookup = model.getProfile().getSettingsSource();

        this.boilerName = new StringProperty(452, model.getDisplayName());
        this.registerProperty(this.boilerName);

        // The device default applies until updateTimeZone replaces it.
        timeZone = TimeZone.getDefault();
        // With an epoch start, the first timestamped "ro" property always moves lastUpdated
        // forward. Until then getLastUpdated reports the epoch.
        lastUpdated = (new DateTime(0L));

        this.blockedCode = new IntegerProperty(262, "roBoilerBlockedCode");
        this.registerProperty(this.blockedCode);

        this.lockoutCode = new IntegerProperty(263, "roBoilerLockoutCode");
        this.registerProperty(this.lockoutCode);

        this.boilerOn = new BooleanProperty(101, "roBoilerOn");
        this.registerProperty(this.boilerOn);

        this.status = new IntegerProperty(264, "roBoilerStatus");
        this.registerProperty(status);

        this.demand = new HeatSourceProperty(290, "roDemand");
        this.registerProperty(this.demand);

        this.powerMaster = new IntegerProperty(303, "roPowerMaster");
        this.registerProperty(this.powerMaster);

        this.powerMaster2 = new IntegerProperty(304, "roPowerMaster2");
        this.registerProperty(this.powerMaster2);

        // OEM boost time & temp
        this.orBoostTime = new IntegerProperty(29, "roOrBoostTime");
        this.registerProperty(this.orBoostTime);
        this.orBoostTemp = new RangedIntegerProperty(30, "roOrBoostTemp");
        this.registerProperty(this.orBoostTemp);
        this.or1Diff = new RangedIntegerProperty(13, "roOr1Diff");
        this.registerProperty(this.or1Diff);
        this.or1OutdoorExtension = new RangedIntegerProperty(302, "roOr1OutdoorExtension");
        this.registerProperty(this.or1OutdoorExtension);
        this.or1OutdoorHigh = new RangedIntegerProperty(10, "roOr1OutdoorHigh");
        this.registerProperty(this.or1OutdoorHigh);
        this.or1OutdoorLow = new RangedIntegerProperty(8, "roOr1OutdoorLow");
        this.registerProperty(this.or1OutdoorLow);
        this.or1SetpointHigh = new RangedIntegerProperty(11, "roOr1SetpointHigh");
        this.registerProperty(this.or1SetpointHigh);
        this.or1SetpointLow = new RangedIntegerProperty(9, "roOr1SetpointLow");
        this.registerProperty(this.or1SetpointLow);
        this.or1Shift = new RangedIntegerProperty(14, "roOr1Shift");
        this.registerProperty(this.or1Shift);
        this.or1Shutdown = new RangedIntegerProperty(12, "roOr1Shutdown");
        this.registerProperty(this.or1Shutdown);
        this.or2Diff = new RangedIntegerProperty(20, "roOr2Diff");
        this.registerProperty(this.or2Diff);
        this.or2OutdoorHigh = new RangedIntegerProperty(17, "roOr2OutdoorHigh");
        this.registerProperty(this.or2OutdoorHigh);
        this.or2OutdoorLow = new RangedIntegerProperty(15, "roOr2OutdoorLow");
        this.registerProperty(this.or2OutdoorLow);
        this.or2SetpointHigh = new RangedIntegerProperty(18, "roOr2SetpointHigh");
        this.registerProperty(this.or2SetpointHigh);
        this.or2SetpointLow = new RangedIntegerProperty(16, "roOr2SetpointLow");
        this.registerProperty(this.or2SetpointLow);
        this.or2Shift = new RangedIntegerProperty(21, "roOr2Shift");
        this.registerProperty(this.or2Shift);
        this.or2Shutdown = new RangedIntegerProperty(19, "roOr2Shutdown");
        this.registerProperty(this.or2Shutdown);
        this.or3Diff = new RangedIntegerProperty(27, "roOr3Diff");
        this.registerProperty(this.or3Diff);
        this.or3OutdoorHigh = new RangedIntegerProperty(24, "roOr3OutdoorHigh");
        this.registerProperty(this.or3OutdoorHigh);
        this.or3OutdoorLow = new RangedIntegerProperty(22, "roOr3OutdoorLow");
        this.registerProperty(this.or3OutdoorLow);
        this.or3SetpointHigh = new RangedIntegerProperty(25, "roOr3SetpointHigh");
        this.registerProperty(this.or3SetpointHigh);
        this.or3SetpointLow = new RangedIntegerProperty(23, "roOr3SetpointLow");
        this.registerProperty(this.or3SetpointLow);
        this.or3Shift = new RangedIntegerProperty(28, "roOr3Shift");
        this.registerProperty(this.or3Shift);
        this.or3Shutdown = new RangedIntegerProperty(26, "roOr3Shutdown");
        this.registerProperty(this.or3Shutdown);

        //Temperatures
        this.sensorReturnTemp = new RangedIntegerProperty(329, "roSensorReturnTemp");
        this.registerProperty(this.sensorReturnTemp);
        this.sensorFlameCurrent = new IntegerProperty(338, "roSensorFlameCurrent");
        this.registerProperty(this.sensorFlameCurrent);
        this.sensorFlameCurrent2 = new IntegerProperty(339, "roSensorFlameCurrent2");
        this.registerProperty(this.sensorFlameCurrent2);
        this.sensorFlueTemp = new RangedIntegerProperty(337, "roSensorFlueTemp");
        this.registerProperty(this.sensorFlueTemp);
        this.sensorHwgTemp = new RangedIntegerProperty(336, "roSensorHwgTemp");
        this.registerProperty(this.sensorHwgTemp);
        this.sensorInletTemp = new RangedIntegerProperty(335, "roSensorInletTemp");
        this.registerProperty(this.sensorInletTemp);
        this.sensorOutdoorTemp = new RangedIntegerProperty(334, "roSensorOutdoorTemp");
        this.registerProperty(this.sensorOutdoorTemp);
        this.sensorOutletTemp = new RangedIntegerProperty(333, "roSensorOutletTemp");
        this.registerProperty(this.sensorOutletTemp);
        this.sensorSystemTemp = new RangedIntegerProperty(328, "roSensorSystemTemp");
        this.registerProperty(this.sensorSystemTemp);

        this.fanSpeed = new IntegerProperty(293, "roFanSpeed");
        this.registerProperty(fanSpeed);
        this.fanTargetSpeed = new IntegerProperty(295, "roFanTargetSpeed");
        this.registerProperty(fanTargetSpeed);
        this.fanSpeed2 = new IntegerProperty(294, "roFanSpeed2");
        this.registerProperty(fanSpeed2);
        this.fanTargetSpeed2 = new IntegerProperty(296, "roFanTargetSpeed2");
        this.registerProperty(fanTargetSpeed2);

        this.activeSetback = new IntegerProperty(256, "roActiveSetback");
        this.registerProperty(activeSetback);

        this.setbackHwTemp = new RangedIntegerProperty(50, "roSetbackHwTemp");
        this.registerProperty(setbackHwTemp);

        this.setbackShTemp = new RangedIntegerProperty(49, "roSetbackShTemp");
        this.registerProperty(setbackShTemp);

        this.setpointSh1 = new RangedIntegerProperty(38, "roSetpointSh1");
        this.registerProperty(this.setpointSh1);
        this.setpointSh1Diff = new RangedIntegerProperty(40, "roSetpointSh1Diff");
        this.registerProperty(this.setpointSh1Diff);
        this.setpointSh1Offset = new RangedIntegerProperty(39, "roSetpointSh1Offset");
        this.registerProperty(this.setpointSh1Offset);
        this.setpointSh2 = new RangedIntegerProperty(41, "roSetpointSh2");
        this.registerProperty(this.setpointSh2);
        this.setpointSh2Diff = new RangedIntegerProperty(43, "roSetpointSh2Diff");
        this.registerProperty(this.setpointSh2Diff);
        this.setpointSh2Offset = new RangedIntegerProperty(42, "roSetpointSh2Offset");
        this.registerProperty(this.setpointSh2Offset);
        this.setpointSh3 = new RangedIntegerProperty(44, "roSetpointSh3");
        this.registerProperty(this.setpointSh3);
        this.setpointSh3Diff = new RangedIntegerProperty(46, "roSetpointSh3Diff");
        this.registerProperty(this.setpointSh3Diff);
        this.setpointSh3Offset = new RangedIntegerProperty(45, "roSetpointSh3Offset");
        this.registerProperty(this.setpointSh3Offset);
        this.setpointShMin = new RangedIntegerProperty(48, "roSetpointShMin");
        this.registerProperty(this.setpointShMin);
        this.setpointShMax = new RangedIntegerProperty(47, "roSetpointShMax");
        this.registerProperty(this.setpointShMax);
        this.setpointHw = new RangedIntegerProperty(32, "roSetpointHw");
        this.registerProperty(this.setpointHw);
        this.setpointHwDiff = new RangedIntegerProperty(33, "roSetpointHwDiff");
        this.registerProperty(this.setpointHwDiff);
        this.setpointHwOffset = new RangedIntegerProperty(36, "roSetpointHwOffset");
        this.registerProperty(this.setpointHwOffset);
        this.setpointHwTankTemp = new RangedIntegerProperty(103, "roSetpointHwTankTemp");
        this.registerProperty(this.setpointHwTankTemp);
        this.setpointHwTankDiff = new RangedIntegerProperty(143, "roSetpointHwTankDiff");
        this.registerProperty(this.setpointHwTankDiff);
        this.setpointHwTankOffset = new RangedIntegerProperty(144, "roSetpointHwTankOffset");
        this.registerProperty(this.setpointHwTankOffset);
        this.setpointHwMin = new RangedIntegerProperty(34, "roSetpointHwMin");
        this.registerProperty(this.setpointHwMin);
        this.setpointHwMax = new RangedIntegerProperty(35, "roSetpointHwMax");
        this.registerProperty(this.setpointHwMax);
        this.setpointArhl = new RangedIntegerProperty(31, "roSetpointArhl");
        this.registerProperty(this.setpointArhl);
        this.setpointMrhl = new RangedIntegerProperty(37, "roSetpointMrhl");
        this.registerProperty(this.setpointMrhl);

        // BMS
        this.bmsHighPower = new IntegerProperty(84, "roBmsHighPower");
        this.registerProperty(this.bmsHighPower);
        this.bmsHighSetpoint = new RangedIntegerProperty(86, "roBmsHighSetpoint");
        this.registerProperty(this.bmsHighSetpoint);
        this.bmsHighVoltage = new IntegerProperty(80, "roBmsHighVoltage");
        this.registerProperty(this.bmsHighVoltage);
        this.bmsLowPower = new IntegerProperty(83, "roBmsLowPower");
        this.registerProperty(this.bmsLowPower);
        this.bmsLowSetpoint = new RangedIntegerProperty(85, "roBmsLowSetpoint");
        this.registerProperty(this.bmsLowSetpoint);
        this.bmsLowVoltage = new IntegerProperty(79, "roBmsLowVoltage");
        this.registerProperty(this.bmsLowVoltage);
        this.bmsActive = new BooleanProperty(104, "roBmsActive");
        this.registerProperty(this.bmsActive);
        this.bmsMode = new IntegerProperty(88, "roBmsMode");
        this.registerProperty(this.bmsMode);
        this.bmsEnable = new BooleanProperty(87, "roBmsEnable");
        this.registerProperty(this.bmsEnable);
        this.bmsOnThreshold = new IntegerProperty(81, "roBmsOnThreshold");
        this.registerProperty(this.bmsOnThreshold);
        this.bmsOnHysteresis = new IntegerProperty(82, "roBmsOnHysteresis");
        this.registerProperty(this.bmsOnHysteresis);
        this.bmsInputVoltage = new IntegerProperty(261, "roBmsInputVoltage");
        this.registerProperty(this.bmsInputVoltage);

        // Service Contact Information
        this.serviceContact1 = new UnitValueProperty(400, "rwServiceEmail1", "rwServiceName1", "rwServicePhone1");
        this.registerProperty((this.serviceContact1));
        this.serviceContact2 = new UnitValueProperty(401, "rwServiceEmail2", "rwServiceName2", "rwServicePhone2");
        this.registerProperty((this.serviceContact2));
        this.serviceContact3 = new UnitValueProperty(402, "rwServiceEmail3", "rwServiceName3", "rwServicePhone3");
        this.registerProperty((this.serviceContact3));
        this.maintainerContact = new UnitValueProperty(403, "", "rwMaintainerName", "rwMaintainerPhone");
        this.registerProperty((this.maintainerContact));
        this.serviceManagerContact = new UnitValueProperty(404, "rwServiceManagerEmail", "rwServiceManagerName", "rwServiceManagerPhone");
        this.registerProperty((this.serviceManagerContact));
        this.serviceNotificationMonths = new IntegerProperty(148, "roServiceNotificationMonths");
        this.registerProperty(this.serviceNotificationMonths);
        this.serviceNotificationHours = new IntegerProperty(147, "roServiceNotificationHours");
        this.registerProperty(this.serviceNotificationHours);
        this.serviceNotificationCycles = new IntegerProperty(146, "roServiceNotificationCycles");
        this.registerProperty(this.serviceNotificationCycles);

        this.vacationMode = new BooleanProperty(102, "roVacationMode");
        this.registerProperty(this.vacationMode);
        this.hwgAntiCycleTemp = new RangedIntegerProperty(4, "roHwgAntiCycleTemp");
        this.registerProperty(this.hwgAntiCycleTemp);
        this.hwgAntiCycleTime = new IntegerProperty(1, "roHwgAntiCycleTime");
        this.registerProperty(this.hwgAntiCycleTime);
        this.hwgHwSwitchTime = new IntegerProperty(5, "roHwgHwSwitchTime");
        this.registerProperty(this.hwgHwSwitchTime);
        this.hwgShSwitchTime = new IntegerProperty(6, "roHwgShSwitchTime");
        this.registerProperty(this.hwgShSwitchTime);
        this.hwgMaxFanSpeed = new IntegerProperty(3, "roHwgMaxFanSpeed");
        this.registerProperty(this.hwgMaxFanSpeed);
        this.pumpModeDhw = new BooleanProperty(7, "roPumpModeDhw");
        this.registerProperty(this.pumpModeDhw);
        this.loopTemp1 = new RangedIntegerProperty(298, "roLoopTemp1");
        this.registerProperty(this.loopTemp1);
        this.loopTemp2 = new RangedIntegerProperty(299, "roLoopTemp2");
        this.registerProperty(this.loopTemp2);
        this.loopTemp3 = new RangedIntegerProperty(300, "roLoopTemp3");
        this.registerProperty(this.loopTemp3);
        this.setpointActive = new RangedIntegerProperty(327, "roSetpointActive");
        this.registerProperty(this.setpointActive);
        this.cascadeNextAvailableTime = new IntegerProperty(110, "roCascadeNextAvailableTime");
        this.registerProperty(this.cascadeNextAvailableTime);
        this.cascadeTimer = new IntegerProperty(277, "roCascadeTimer");
        this.registerProperty(this.cascadeTimer);
        this.cascadeSetpointMaxCond = new RangedIntegerProperty(115, "roCascadeSetpointMaxCond");
        this.registerProperty(this.cascadeSetpointMaxCond);
        this.cascadeSetpointMaxNonCond = new RangedIntegerProperty(116, "roCascadeSetpointMaxNonCond");
        this.registerProperty(this.cascadeSetpointMaxNonCond);
        this.cascadeSetpoint = new RangedIntegerProperty(114, "roCascadeSetpoint");
        this.registerProperty(this.cascadeSetpoint);
        this.cascadeOffset = new RangedIntegerProperty(113, "roCascadeOffset");
        this.registerProperty(this.cascadeOffset);
        this.cascadeDiff = new RangedIntegerProperty(107, "roCascadeDiff");
        this.registerProperty(this.cascadeDiff);
        this.cascadeRedundantLeader = new BooleanProperty(165, "roCascadeRedundantLeader");
        this.registerProperty(this.cascadeRedundantLeader);
        this.cascadeType = new IntegerProperty(125, "roCascadeType");
        this.registerProperty(this.cascadeType);
        this.cascadeBlockingTime = new IntegerProperty(106, "roCascadeBlockingTime");
        this.registerProperty(this.cascadeBlockingTime);
        this.cascadeMinNextOnTime = new IntegerProperty(109, "roCascadeMinNextOnTime");
        this.registerProperty(this.cascadeMinNextOnTime);
        this.cascadeNumPumpsOn = new IntegerProperty(112, "roCascadeNumPumpsOn");
        this.registerProperty(this.cascadeNumPumpsOn);
        this.pumpDelayBoiler = new IntegerProperty(134, "roPumpDelayBoiler");
        this.registerProperty(this.pumpDelayBoiler);
        this.pumpAntiSeizeBoiler = new IntegerProperty(130, "roPumpAntiSeizeBoiler");
        this.registerProperty(this.pumpAntiSeizeBoiler);
        this.pumpSetpointBoiler = new RangedIntegerProperty(142, "roPumpSetpointBoiler");
        this.registerProperty(this.pumpSetpointBoiler);
        this.pumpDelaySystem = new IntegerProperty(137, "roPumpDelaySystem");
        this.registerProperty(this.pumpDelaySystem);
        this.pumpAntiSeizeSystem = new IntegerProperty(133, "roPumpAntiSeizeSystem");
        this.registerProperty(this.pumpAntiSeizeSystem);
        this.pumpModeSystem = new IntegerProperty(140, "roPumpModeSystem");
        this.registerProperty(this.pumpModeSystem);
        this.pumpModeDhwSystem = new IntegerProperty(139, "roPumpModeDhwSystem");
        this.registerProperty(this.pumpModeDhwSystem);
        this.pumpDelayDhw = new IntegerProperty(135, "roPumpDelayDhw");
        this.registerProperty(this.pumpDelayDhw);
        this.pumpDelayDhwMin = new IntegerProperty(305, "roPumpDelayDhwMin");
        this.registerProperty(this.pumpDelayDhwMin);
        this.pumpDelayDhwRecirc = new IntegerProperty(136, "roPumpDelayDhwRecirc");
        this.registerProperty(this.pumpDelayDhwRecirc);
        this.pumpAntiSeizeDhw = new IntegerProperty(131, "roPumpAntiSeizeDhw");
        this.registerProperty(this.pumpAntiSeizeDhw);
        this.pumpAntiSeizeDhwRecirc = new IntegerProperty(132, "roPumpAntiSeizeDhwRecirc");
        this.registerProperty(this.pumpAntiSeizeDhwRecirc);
        this.pumpDiffDhwRecirc = new RangedIntegerProperty(138, "roPumpDiffDhwRecirc");
        this.registerProperty(this.pumpDiffDhwRecirc);
        this.pumpDiffDhwRecircB = new RangedIntegerProperty(141, "roPumpOffsetDhwRecirc");
        this.registerProperty(this.pumpDiffDhwRecircB);
        this.pumpStatusSystem = new IntegerProperty(308, "roPumpStatusSystem");
        this.registerProperty(this.pumpStatusSystem);
        this.pumpStatusBoiler = new IntegerProperty(311, "roPumpStatusBoiler");
        this.registerProperty(this.pumpStatusBoiler);
        this.pumpInputVoltage = new IntegerProperty(306, "roPumpInputVoltage");
        this.registerProperty(this.pumpInputVoltage);
        this.pumpOutputVoltage = new IntegerProperty(307, "roPumpOutputVoltage");
        this.registerProperty(this.pumpOutputVoltage);
        this.pumpStatusDhw = new IntegerProperty(310, "roPumpStatusDhw");
        this.registerProperty(this.pumpStatusDhw);
        this.pumpStatusDhwRecirc = new IntegerProperty(309, "roPumpStatusDhwRecirc");
        this.registerProperty(this.pumpStatusDhwRecirc);
        this.frostBurner = new RangedIntegerProperty(127, "roFrostBurner");
        this.registerProperty(this.frostBurner);
        this.frostPump = new RangedIntegerProperty(129, "roFrostPump");
        this.registerProperty(this.frostPump);
        this.frostHys = new RangedIntegerProperty(128, "roFrostHys");
        this.registerProperty(this.frostHys);
        this.controlSensor = new IntegerProperty(126, "roControlSensor");
        this.registerProperty(this.controlSensor);
        this.antiCyclePower = new IntegerProperty(164, "roAntiCyclePower");
        this.registerProperty(this.antiCyclePower);
        this.basAddress = new IntegerProperty(257, "roBasAddress");
        this.registerProperty(this.basAddress);
        this.cascadeAddress = new IntegerProperty(105, "roCascadeAddress");
        this.registerProperty(this.cascadeAddress);
        this.switchAirPressure = new BooleanProperty(325, "roSwitchAirPressure");
        this.registerProperty(this.switchAirPressure);
        this.switchBlockedDrain = new BooleanProperty(324, "roSwitchBlockedDrain");
        this.registerProperty(this.switchBlockedDrain);
        this.switchFlow = new BooleanProperty(319, "roSwitchFlow");
        this.registerProperty(this.switchFlow);
        this.switchGasPressure = new BooleanProperty(317, "roSwitchGasPressure");
        this.registerProperty(this.switchGasPressure);
        this.switchGasValve = new BooleanProperty(315, "roSwitchGasValve");
        this.registerProperty(this.switchGasValve);
        this.switchGasValve2 = new BooleanProperty(316, "roSwitchGasValve2");
        this.registerProperty(this.switchGasValve2);
        this.switchLouver = new BooleanProperty(314, "roSwitchLouver");
        this.registerProperty(this.switchLouver);
        this.switchLouverRelay = new BooleanProperty(313, "roSwitchLouverRelay");
        this.registerProperty(this.switchLouverRelay);
        this.louverSwitchAuxLabel = new StringProperty(431, "rwLouverSwitchAuxLabel");
        this.registerProperty(this.louverSwitchAuxLabel);
        this.switchPilotValve = new BooleanProperty(312, "roSwitchPilotValve");
        this.registerProperty(this.switchPilotValve);
        this.basType = new IntegerProperty(260, "roBasType");
        this.registerProperty(this.basType);

        this.boilerOutputs = new CascadeSizeProperty[7];
        this.boilerRunStates = new CascadeSlaveStateProperty[7];
        this.cascadePowerSlaves = new IntegerProperty[7];

        // The standalone output takes slot 0 with id 117. The array below holds slots 1 to 7 with
        // ids 118 to 124, so boilerOutputs[k] carries slot k + 1.
        this.boilerOutput =
            new CascadeSizeProperty(117, 0);
        this.registerProperty(this.boilerOutput);
        this.boilerOutputs[0] = new CascadeSizeProperty(118, 1);
        this.boilerOutputs[1] = new CascadeSizeProperty(119, 2);
        this.boilerOutputs[2] = new CascadeSizeProperty(120, 3);
        this.boilerOutputs[3] = new CascadeSizeProperty(121, 4);
        this.boilerOutputs[4] = new CascadeSizeProperty(122, 5);
        this.boilerOutputs[5] = new CascadeSizeProperty(123, 6);
        this.boilerOutputs[6] = new CascadeSizeProperty(124, 7);
        // Run states use slot k for boilerRunStates[k], unlike boilerOutputs, with ids 438 to 444.
        this.boilerRunStates[0] = new CascadeSlaveStateProperty(438, 0);
        this.boilerRunStates[1] = new CascadeSlaveStateProperty(439, 1);
        this.boilerRunStates[2] = new CascadeSlaveStateProperty(440, 2);
        this.boilerRunStates[3] = new CascadeSlaveStateProperty(441, 3);
        this.boilerRunStates[4] = new CascadeSlaveStateProperty(442, 4);
        this.boilerRunStates[5] = new CascadeSlaveStateProperty(443, 5);
        this.boilerRunStates[6] = new CascadeSlaveStateProperty(444, 6);
        // cascadePowerSlaves[k] maps to "roCascadePowerSlv" with suffix k + 1, ids 265 to 271.
        this.cascadePowerSlaves[0] = new IntegerProperty(265, "roCascadePowerSlv1");
        this.cascadePowerSlaves[1] = new IntegerProperty(266, "roCascadePowerSlv2");
        this.cascadePowerSlaves[2] = new IntegerProperty(267, "roCascadePowerSlv3");
        this.cascadePowerSlaves[3] = new IntegerProperty(268, "roCascadePowerSlv4");
        this.cascadePowerSlaves[4] = new IntegerProperty(269, "roCascadePowerSlv5");
        this.cascadePowerSlaves[5] = new IntegerProperty(270, "roCascadePowerSlv6");
        this.cascadePowerSlaves[6] = new IntegerProperty(271, "roCascadePowerSlv7");

        // The arrays are registered only after all three are filled, because registerProperty
        // reads each element's code and an empty slot would throw.
        for (CascadeSizeProperty size : this.boilerOutputs) {
            this.registerProperty(size);
        }
        for (CascadeSlaveStateProperty state : this.boilerRunStates) {
            this.registerProperty(state);
        }
        for (IntegerProperty powerSlave : this.cascadePowerSlaves) {
            this.registerProperty(powerSlave);
        }

        // Cascade Status Pack
        this.cascadeStatusPack = new InstallationInfoProperty();

        this.registerProperty(this.cascadeStatusPack);

        // Setback schedules
        boolean skipSetback = model.supports(BoilerParameter.SKIP_SETBACK);
        // SH ids run from 166 to 178 (roSetbackSh*) and HW ids from 149 to 161 (roSetbackHw*), each
        // in steps of 2. Both arrays must stay the same length, because the loop below walks the HW
        // length for both.
        this.shSetpointSchedules = new SetbackProperty[7];
        this.hwSetpointSchedules = new SetbackProperty[7];
        this.shSetpointSchedules[0] = new SetbackProperty(166, skipSetback);
        this.hwSetpointSchedules[0] = new SetbackProperty(149, skipSetback);
        this.shSetpointSchedules[1] = new SetbackProperty(168, skipSetback);
        this.hwSetpointSchedules[1] = new SetbackProperty(151, skipSetback);
        this.shSetpointSchedules[2] = new SetbackProperty(170, skipSetback);
        this.hwSetpointSchedules[2] = new SetbackProperty(153, skipSetback);
        this.shSetpointSchedules[3] = new SetbackProperty(172, skipSetback);
        this.hwSetpointSchedules[3] = new SetbackProperty(155, skipSetback);
        this.shSetpointSchedules[4] = new SetbackProperty(174, skipSetback);
        this.hwSetpointSchedules[4] = new SetbackProperty(157, skipSetback);
        this.shSetpointSchedules[5] = new SetbackProperty(176, skipSetback);
        this.hwSetpointSchedules[5] = new SetbackProperty(159, skipSetback);
        this.shSetpointSchedules[6] = new SetbackProperty(178, skipSetback);
        this.hwSetpointSchedules[6] = new SetbackProperty(161, skipSetback);
        // At each index SH registers before HW, which sets their relative order in the ids
        // returned by updateChangedProperties.
        for (int index = 0; index < this.hwSetpointSchedules.length; index++) {
            this.registerProperty(this.shSetpointSchedules[index]);
            this.registerProperty(this.hwSetpointSchedules[index]);
        }

        this.basSpeed = new IntegerProperty(259, "roBasSpeed");
        this.registerProperty(this.basSpeed);
        this.basParity = new IntegerProperty(258, "roBasParity");
        this.registerProperty(this.basParity);
        this.basTableVersion = new IntegerProperty(594, "roBasTableVersion");
        this.registerProperty(this.basTableVersion);

        this.ignitionStatus = new CounterProperty();
        this.registerProperty(ignitionStatus);

        // Bins 0 to 3 map to "roCountBin1" to "roCountBin4", with ids stepping by 2 from 352.
        this.countBins = new DWordProperty[4];
        this.countBins[0] = new DWordProperty(352, "roCountBin1");
        this.countBins[1] = new DWordProperty(354, "roCountBin2");
        this.countBins[2] = new DWordProperty(356, "roCountBin3");
        this.countBins[3] = new DWordProperty(358, "roCountBin4");
        this.registerProperty(this.countBins[0]);
        this.registerProperty(this.countBins[1]);
        this.registerProperty(this.countBins[2]);
        this.registerProperty(this.countBins[3]);

        // Error Source
        this.errorSource = new AlertListProperty(blockingCodeLookup, lockoutCodeLookup);
        this.registerProperty(this.errorSource);

        this.fanMin = new IntegerProperty(292, "roFanMin");
        this.registerProperty(this.fanMin);
        this.fanMax = new IntegerProperty(291, "roFanMax");
        this.registerProperty(this.fanMax);
        this.switchFanProving1 = new BooleanProperty(320, "roSwitchFanProving1");
        this.registerProperty(this.switchFanProving1);
        this.switchFanProving2 = new BooleanProperty(321, "roSwitchFanProving2");
        this.registerProperty(this.switchFanProving2);
        this.premixTemp1 = new RangedIntegerProperty(330, "roSensorPremixTemp1");
        this.registerProperty(this.premixTemp1);
        this.premixTemp2 = new RangedIntegerProperty(331, "roSensorPremixTemp2");
        this.registerProperty(this.premixTemp2);
        this.flueDamperOutput = new BooleanProperty(297, "roFlueDamperOutput");
        this.registerProperty(this.flueDamperOutput);
        this.switchFlueDamperProving = new BooleanProperty(318, "roSwitchFlueDamperProving");
        this.registerProperty(this.switchFlueDamperProving);
        this.mrhlStatus = new BooleanProperty(301, "roMrhlStatus");
        this.registerProperty(this.mrhlStatus);
        this.switchAirFilter = new BooleanProperty(326, "roSwitchAirFilter");
        this.registerProperty(this.switchAirFilter);
        this.switchDamperOutput = new BooleanProperty(323, "roSwitchDamperOutput");
        this.registerProperty(this.switchDamperOutput);
        this.switchDamperProving = new BooleanProperty(322, "roSwitchDamperProving");
        this.registerProperty(this.switchDamperProving);
        this.threeWayValvePos = new IntegerProperty(351, "roThreeWayValvePos");
        this.registerProperty(this.threeWayValvePos);
        this.isWaterHeater = new BooleanProperty(342, "roIsWaterHeater");
        this.registerProperty(this.isWaterHeater);

        // ramp up
        this.rampDelayMode =
            new IntegerProperty(145, "roRampDelayMode");
        this.registerProperty(this.rampDelayMode);

        // There are six steps. getRampPower and getRampTime check against a literal 6, so this
        // length and those checks must change together.
        this.rampPowers = new IntegerProperty[6];
        this.rampPowers[0] = new IntegerProperty(95, "roRampPower1");
        this.rampPowers[1] = new IntegerProperty(96, "roRampPower2");
        this.rampPowers[2] = new IntegerProperty(97, "roRampPower3");
        this.rampPowers[3] = new IntegerProperty(98, "roRampPower4");
        this.rampPowers[4] = new IntegerProperty(99, "roRampPower5");
        this.rampPowers[5] = new IntegerProperty(100, "roRampPower6");
        for (IntegerProperty rampPower : this.rampPowers) {
            this.registerProperty(rampPower);
        }

        this.rampTimes = new IntegerProperty[6];
        this.rampTimes[0] = new IntegerProperty(89, "roRampTime1");
        this.rampTimes[1] = new IntegerProperty(90, "roRampTime2");
        this.rampTimes[2] = new IntegerProperty(91, "roRampTime3");
        this.rampTimes[3] = new IntegerProperty(92, "roRampTime4");
        this.rampTimes[4] = new IntegerProperty(93, "roRampTime5");
        this.rampTimes[5] = new IntegerProperty(94, "roRampTime6");
        for (IntegerProperty rampTime : this.rampTimes) {
            this.registerProperty(rampTime);
        }

        this.appliedProperties = new AppliedPropertiesProperty();
        this.registerProperty(this.appliedProperties);

        this.preHeatMode = new BooleanProperty(190, "roPreHeatMode");
        this.registerProperty(this.preHeatMode);
        this.alertTempSystemSupply = new RangedIntegerProperty(191, "roAlertTempSystemSupply");
        this.registerProperty(this.alertTempSystemSupply);
        this.alertTempHwTank = new RangedIntegerProperty(192, "roAlertTempHwTank");
        this.registerProperty(this.alertTempHwTank);
        this.proofOfClosurePresent = new BooleanProperty(340, "roProofOfClosurePresent");
        this.registerProperty(this.proofOfClosurePresent);
        this.switchProofOfClosure = new BooleanProperty(341, "roSwitchProofOfClosure");
        this.registerProperty(this.switchProofOfClosure);
        this.o2SensorConnected = new BooleanProperty(365, "roO2SensorConnected");
        this.registerProperty(this.o2SensorConnected);
        this.o2SensorStatus = new IntegerProperty(360, "roO2SensorStatus");
        this.registerProperty(this.o2SensorStatus);
        this.o2ConcentrationCorrected = new IntegerProperty(362, "roO2ConcentrationCorrected");
        this.registerProperty(this.o2ConcentrationCorrected);
        this.o2ConcentrationUncorrected = new IntegerProperty(363, "roO2ConcentrationUncorrected");
        this.registerProperty(this.o2ConcentrationUncorrected);
        this.o2SensorAcResistance = new IntegerProperty(361, "roO2SensorAcResistance");
        this.registerProperty(this.o2SensorAcResistance);
        this.o2SensorErrors = new IntegerProperty(364, "roO2SensorErrors");
        this.registerProperty(this.o2SensorErrors);
        this.personalityPlugStored = new IntegerProperty(185, "roPersonalityPlugStored");
        this.registerProperty(this.personalityPlugStored);
    }

    /**
     * @return the raw value of {@code blockedCode}, {@code null} if the value is not yet known.
     */
    public Integer getBlockedCode() {
        return blockedCode.getValue();
    }

    /**
     * @return the raw value of {@code lockoutCode}, {@code null} if the value is not yet known.
     */
    public Integer getLockoutCode() {
        return lockoutCode.getValue();
    }

    /**
     * Obtains a simple on/off state for the boiler.
     */
    public Boolean getBoilerOn() {
        return boilerOn.getValue();
    }

    /**
     * @return the raw value of {@code demand}, {@code null} if the value is not yet known.
     */
    public HeatingConfig getDemand() {
        return demand.getValue();
    }

    /**
     * @return the boiler's power based on {@code powerMaster}, capped at 1, {@code null} if the
     * value is not yet known.
     */
    public Float getPowerMaster() {
        Integer cascadePower = powerMaster.getValue();
        // Casting before the divide keeps the fraction: 420 gives 0.42, and 1500 gives 1.5, which
        // is capped to 1.0.
        return cascadePower == null ? null : Math.min((float) cascadePower / 1000, 1f);
    }

    /**
     * @return the boiler's power based on powerMaster2, capped at 1, {@code null} if the value is
     * not yet known.
     */
    public Float getPowerMaster2() {
        Integer powerMaster2Value = powerMaster2.getValue();
        // Same scaling as getPowerMaster: 999 gives 0.999, and anything at or above 1000 gives
        // 1.0.
        return powerMaster2Value == null ? null : Math.min((float) powerMaster2Value / 1000, 1f);
    }

    /**
     * @return the outdoor reset differential for the given instance (0-2), {@code null} if the
     * value is not yet known.
     */
    public Integer getOrDiff(int instance) {
        // An instance outside 0 to 2 returns null rather than throwing. The other outdoor reset
        // getters follow the same rule.
        switch (instance) {
            case 0:
                return or1Diff.getValue();
            case 1:
                return or2Diff.getValue();
            case 2:
                return or3Diff.getValue();
            default:
                return null;
        }
    }

    /**
     * @return the raw value of {@code or1OutdoorExtension} regardless of the instance, {@code null}
     * if the value is not yet known.
     */
    public Integer getOrOutdoorExtension(int instance) {
        return or1OutdoorExtension.getValue();
    }

    /**
     * @return the value of {@code pumpModeDhwSystem}, {@code null} if the value is not yet known
     * or not parsable into a known type.
     */
    public ForceMode getPumpModeDhwSystem() {
        Integer value = pumpModeDhwSystem.getValue();

        if (value == null) {
            return null;
        }

        // Raw values other than 0 to 2 return null.
        switch (value) {
            case 0:
                return ForceMode.FORCE_ON;
            case 1:
                return ForceMode.SH_DEMAND_ONLY;
            case 2:
                return ForceMode.FORCE_OFF;
            default:
                return null;
        }
    }

    /**
     * @return the raw value of {@code basAddress}, {@code null} if the value is not yet known.
     */
    public Integer getBasAddress() {
        return basAddress.getValue();
    }

    /**
     * @return the raw value of {@code basSpeed}, {@code null} if the value is not yet known.
     */
    public Integer getBasSpeed() {
        return basSpeed.getValue();
    }

    /**
     * @return the raw value of {@code basParity}, {@code null} if the value is not yet known or not
     * parsable into a known type.
     */
    public ParityMode getBasParity() {
        Integer value = basParity.getValue();

        if (value != null) {
            switch (value) {
                case 0:
                    return ParityMode.NONE;
                case 1:
                    return ParityMode.ODD;
                case 2:
                    return ParityMode.EVEN;
            }
        }

        return null;
    }

    /**
     * @return the raw value of {@code basType}, {@code null} if the value is not yet known or not
     * parsable into a known type.
     */
    public ProtocolType getBasType() {
        Integer value = basType.getValue();
        if (value != null) {
            switch (value) {
                case (0):
                    return ProtocolType.DISABLED;
                case (1):
                    return ProtocolType.MODBUS;
                case (2):
                    return ProtocolType.BACNET;
            }
        }
        return null;

    }

    /**
     * @return the raw value of {@code cascadeAddress}, {@code null} if the value is not yet
     * known.
     */
    public Integer getCascadeAddress() {
        return cascadeAddress.getValue();
    }

    /**
     * @return the raw value of {@code cascadeDiff}, {@code null} if the value is not yet known.
     */
    public Integer getCascadeDiff() {
        return cascadeDiff.getValue();
    }

    /**
     * @return the raw value of {@code cascadeType}, {@code null} if the value is not yet known or not
     * parsable into a known type.
     */
    public SequencingMode getCascadeType() {
        Integer value = cascadeType.getValue();

        if (value != null) {
            switch (value) {
                case (0):
                    return SequencingMode.LEAD_LAG;
                case (1):
                    return SequencingMode.EFFICIENCY_OPTIMIZED;
            }
        }
        return null;
    }

    /**
     * @return the scaled value of {@code cascadeBlockingTime}, {@code null} if the value is not yet
     * known.
     */
    public Integer getCascadeBlockingTime() {
        Integer csblock = cascadeBlockingTime.getValue();

        // This passes a factor of 100 to ScaleUtil.scale; the voltage, hysteresis, threshold and
        // cycle getters pass 10.
        return csblock == null ? null : ScaleUtil.scale(csblock, 100);
    }

    /**
     * @return the scaled value of {@code cascadeMinNextOnTime}, {@code null} if the value is not yet
     * known.
     */
    public Integer getCascadeMinNextOnTime() {
        Integer csnext = cascadeMinNextOnTime.getValue();

        return csnext == null ? null : ScaleUtil.scale(csnext, 100);
    }

    /**
     * @return the raw value of {@code cascadeSetpointMaxCond}, {@code null} if the value is not yet
     * known.
     */
    public Integer getCascadeSetpointMaxCond() {
        return this.cascadeSetpointMaxCond.getValue();
    }

    /**
     * @return the raw value of {@code cascadeSetpointMaxNonCond}, {@code null} if the value is not
     * yet known.
     */
    public Integer getCascadeSetpointMaxNonCond() {
        return cascadeSetpointMaxNonCond.getValue();
    }

    /**
     * @return the raw value of {@code cascadeSetpoint} if the model's parameters support it,
     * otherwise 60. {@code null} if the value is not yet known.
     */
    public Integer getCascadeSetpoint() {
        // When the model lacks support this returns 60 even before any data arrives, so the result
        // is then never null.
        if (this.model.getParameterType().isEnabled()) {
            return this.cascadeSetpoint.getValue();
        }

        return 60;
    }

    /**
     * @return the raw value of {@code cascadeOffset}, {@code null} if the value is not yet known.
     */
    public Integer getCascadeOffset() {
        return this.cascadeOffset.getValue();
    }

    /**
     * @return the raw value of {@code cascadeNumPumpsOn}, {@code null} if the value is not yet known.
     */
    public Integer getCascadeNumPumpsOn() {
        return cascadeNumPumpsOn.getValue();
    }

    /**
     * @return the scaled value of {@code cascadeTimer}, {@code null} if the value is not yet known.
     */
    public Integer getCascadeTimer() {
        Integer canmtim = cascadeTimer.getValue();

        return canmtim == null ? null : ScaleUtil.scale(canmtim, 100);
    }

    /**
     * @return the raw value of {@code cascadeRedundantLeader}, {@code null} if the value is not yet
     * known.
     */
    public Boolean getCascadeRedundantLeader() {
        return this.cascadeRedundantLeader.getValue();
    }

    /**
     * @return the raw value of {@code hwgAntiCycleTemp}, {@code null} if the value is not
     * yet known.
     */
    public Integer getHwgAntiCycleTemp() {
        return hwgAntiCycleTemp.getValue();
    }

    /**
     * @return the scaled value of {@code hwgAntiCycleTime}, {@code null} if the value is not yet
     * known.
     */
    public Integer getHwgAntiCycleTime() {
        Integer value = hwgAntiCycleTime.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the value of {@code hwgHwSwitchTime} converted for the model, {@code null} if the
     * value is not yet known.
     */
    public Integer getHwgHwSwitchTime() {
        // The raw value is handed to the model's conversion even when it is null.
        return model.getParameterType().scaleDown(hwgHwSwitchTime.getValue());
    }

    /**
     * @return the value of {@code hwgShSwitchTime} converted for the model, {@code null} if the
     * value is not yet known.
     */
    public Integer getHwgShSwitchTime() {
        // As with the HW switch time, a null raw value goes to the conversion unchanged.
        return model.getParameterType().scaleDownLimit(hwgShSwitchTime.getValue());
    }

    /**
     * @return the raw value of {@code hwgMaxFanSpeed}, {@code null} if the value is not yet known.
     */
    public Integer getHwgMaxFanSpeed() {
        return hwgMaxFanSpeed.getValue();
    }

    /**
     * @return the raw value of {@code loopTemp1}, {@code null} if the value is not yet known.
     */
    public Integer getLoopTemp1() {
        return loopTemp1.getValue();
    }

    /**
     * @return the raw value of {@code loopTemp2}, {@code null} if the value is not yet known.
     */
    public Integer getLoopTemp2() {
        return loopTemp2.getValue();
    }

    /**
     * @return the raw value of {@code loopTemp3}, {@code null} if the value is not yet known.
     */
    public Integer getLoopTemp3() {
        return loopTemp3.getValue();
    }

    /**
     * @return the raw value of {@code pumpModeDhw}, {@code null} if the value is not yet known.
     */
    public Boolean getPumpModeDhw() {
        return pumpModeDhw.getValue();
    }

    /**
     * @return the raw value of {@code setpointActive}, {@code null} if the value is not yet known
     * or reported as 32.
     */
    public Integer getSetpointActive() {
        Integer result = this.setpointActive.getValue();

        // A reported value of 32 is treated as unknown.
        if (result != null && result == 32) {
            return null;
        }

        return result;
    }

    /**
     * @return the scaled value of {@code cascadeNextAvailableTime}, {@code null} if the value is
     * not yet known.
     */
    public Integer getCascadeNextAvailableTime() {

        Integer value = cascadeNextAvailableTime.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the raw value of {@code setpointShMin}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointShMin() {
        return this.setpointShMin.getValue();
    }

    /**
     * @return the raw value of {@code setpointShMax}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointShMax() {
        return setpointShMax.getValue();
    }

    /**
     * @return the value of {@code orBoostTime} converted for the model, {@code null} if the value
     * is not yet known.
     */
    public Integer getOrBoostTime() {
        // A null raw value is passed to the conversion unchanged.
        return model.getParameterType().scaleDownWide(orBoostTime.getValue());
    }

    /**
     * @return the raw value of {@code orBoostTemp}, {@code null} if the value is not yet known.
     */
    public Integer getOrBoostTemp() {
        return orBoostTemp.getValue();
    }

    /**
     * @return the outdoor reset shutdown value for the given instance (0-2), {@code null} if the
     * value is not yet known.
     */
    public Integer getOrShutdown(int instance) {
        switch (instance) {
            case 0:
                return or1Shutdown.getValue();
            case 1:
                return or2Shutdown.getValue();
            case 2:
                return or3Shutdown.getValue();
            default:
                return null;
        }
    }

    /**
     * @return the outdoor reset shift for the given instance (0-2), {@code null} if the value is not
     * yet known.
     */
    public Integer getOrShift(int instance) {
        switch (instance) {
            case 0:
                return this.or1Shift.getValue();
            case 1:
                return this.or2Shift.getValue();
            case 2:
                return this.or3Shift.getValue();
            default:
                return null;
        }
    }

    /**
     *
     * @param instance 0..2 index of the outdoor reset curve
     * @return the low outdoor value of the curve, {@code null} if the value is not yet known.
     */
    public Integer getOrOutdoorLow(int instance) {
        switch (instance) {
            case 0:
                return this.or1OutdoorLow.getValue();
            case 1:
                return this.or2OutdoorLow.getValue();
            case 2:
                return this.or3OutdoorLow.getValue();
            default:
                return null;
        }
    }

    /**
     *
     * @param instance 0..2 index of the outdoor reset curve
     * @return the high outdoor value of the curve, {@code null} if the value is not yet known.
     */
    public Integer getOrOutdoorHigh(int instance) {
        switch (instance) {
            case 0:
                return this.or1OutdoorHigh.getValue();
            case 1:
                return this.or2OutdoorHigh.getValue();
            case 2:
                return this.or3OutdoorHigh.getValue();
            default:
                return null;
        }
    }

    /**
     *
     * @param instance 0..2 index of the outdoor reset curve
     * @return the low setpoint value of the curve, {@code null} if the value is not yet known.
     */
    public Integer getOrSetpointLow(int instance) {
        switch (instance) {
            case 0:
                return this.or1SetpointLow.getValue();
            case 1:
                return this.or2SetpointLow.getValue();
            case 2:
                return this.or3SetpointLow.getValue();
            default:
                return null;
        }
    }

    /**
     *
     * @param instance 0..2 index of the outdoor reset curve
     * @return the high setpoint value of the curve, {@code null} if the value is not yet known.
     */
    public Integer getOrSetpointHigh(int instance) {
        switch (instance) {
            case 0:
                return this.or1SetpointHigh.getValue();
            case 1:
                return this.or2SetpointHigh.getValue();
            case 2:
                return this.or3SetpointHigh.getValue();
            default:
                return null;
        }
    }

    /**
     * @return the raw value of {@code setpointSh1Diff}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointSh1Diff() {
        return setpointSh1Diff.getValue();
    }

    /**
     * @return the raw value of {@code setpointSh2Diff}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointSh2Diff() {
        return setpointSh2Diff.getValue();
    }

    /**
     * @return the raw value of {@code setpointSh3Diff}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointSh3Diff() {
        return setpointSh3Diff.getValue();
    }

    /**
     * @return the raw value of {@code setpointHwDiff}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointHwDiff() {
        return setpointHwDiff.getValue();
    }

    /**
     * @return the raw value of {@code SetpointSh1}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointSh1() {
        return setpointSh1.getValue();
    }

    /**
     * @return the raw value of {@code SetpointSh2}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointSh2() {
        return setpointSh2.getValue();
    }

    /**
     * @return the raw value of {@code setpointSh1Offset}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointSh1Offset() {
        return setpointSh1Offset.getValue();
    }

    /**
     * @return the raw value of {@code setpointSh2Offset}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointSh2Offset() {
        return setpointSh2Offset.getValue();
    }

    /**
     * @return the raw value of {@code setpointSh3Offset}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointSh3Offset() {
        return setpointSh3Offset.getValue();
    }

    /**
     * @return the raw value of {@code SetpointSh3}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointSh3() {
        return setpointSh3.getValue();
    }

    /**
     * @return the raw value of {@code setpointHwOffset}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointHwOffset() {
        return setpointHwOffset.getValue();
    }

    /**
     * @return the raw value of {@code SetpointHw}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointHw() {
        return setpointHw.getValue();
    }

    /**
     * @return the raw value of {@code SetpointHwTankTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointHwTankTemp() {
        return setpointHwTankTemp.getValue();
    }

    /**
     * @return the raw value of {@code SetpointHwTankDiff}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointHwTankDiff() {
        return setpointHwTankDiff.getValue();
    }

    /**
     * @return the raw value of {@code SetpointHwTankOffset}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointHwTankOffset() {
        return setpointHwTankOffset.getValue();
    }

    /**
     * @return the raw value of {@code setpointHwMax}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointHwMax() {
        return setpointHwMax.getValue();
    }

    /**
     * @return the raw value of {@code pumpSetpointBoiler}, {@code null} if the value is not yet known.
     */
    public Integer getPumpSetpointBoiler() {
        return pumpSetpointBoiler.getValue();
    }

    /**
     * @return the raw value of {@code setpointHwMin}, {@code null} if the value is not yet known.
     */
    public Integer getSetpointHwMin() {
        return setpointHwMin.getValue();
    }

    /**
     * @return the raw value of {@code controlSensor}, {@code null} if the value is not yet known or
     * not parsable into a known type.
     */
    public SensorLocation getControlSensor() {
        Integer value = controlSensor.getValue();

        if (value != null) {
            switch (value) {
                case (0):
                    return SensorLocation.InletSensor;
                case (1):
                    return SensorLocation.OutletSensor;
            }
        }

        return null;
    }

    /**
     * @return the scaled value of {@code pumpAntiSeizeBoiler}, {@code null} if the value is not yet
     * known.
     */
    public Integer getPumpAntiSeizeBoiler() {
        Integer value = pumpAntiSeizeBoiler.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the scaled value of {@code pumpDelayBoiler}, {@code null} if the value is not yet
     * known.
     */
    public Integer getPumpDelayBoiler() {
        Integer value = pumpDelayBoiler.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }


    /**
     * @return the scaled value of {@code pumpAntiSeizeSystem}, {@code null} if the value is not yet
     * known.
     */
    public Integer getPumpAntiSeizeSystem() {
        Integer value = pumpAntiSeizeSystem.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the scaled value of {@code pumpDelaySystem}, {@code null} if the value is not yet
     * known.
     */
    public Integer getPumpDelaySystem() {
        Integer value = pumpDelaySystem.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the scaled value of {@code pumpAntiSeizeDhw}, {@code null} if the value is not yet
     * known.
     */
    public Integer getPumpAntiSeizeDhw() {
        Integer value = pumpAntiSeizeDhw.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the scaled value of {@code pumpDelayDhw}, {@code null} if the value is not yet known.
     */
    public Integer getPumpDelayDhw() {
        Integer value = pumpDelayDhw.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the scaled value of {@code pumpDelayDhwMin}, {@code null} if the value is not yet known.
     */
    public Integer getPumpDelayDhwMin() {
        Integer value = pumpDelayDhwMin.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the scaled value of {@code pumpAntiSeizeDhwRecirc}, {@code null} if the value is
     * not yet known.
     */
    public Integer getPumpAntiSeizeDhwRecirc() {
        Integer value = pumpAntiSeizeDhwRecirc.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the scaled value of {@code pumpDelayDhwRecirc}, {@code null} if the value is not yet
     * known.
     */
    public Integer getPumpDelayDhwRecirc() {
        Integer value = pumpDelayDhwRecirc.getValue();

        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    /**
     * @return the raw value of {@code pumpDiffDhwRecirc}, {@code null} if the value is not yet known.
     */
    public Integer getPumpDiffDhwRecirc() {
        return pumpDiffDhwRecirc.getValue();
    }

    /**
     * @return the raw value of {@code pumpDiffDhwRecircB}, {@code null} if the value is not yet
     * known.
     */
    public Integer getPumpDiffDhwRecircB() {
        return pumpDiffDhwRecircB.getValue();
    }

    /**
     * @return the raw value of {@code frostBurner}, {@code null} if the value is not yet known.
     */
    public Integer getFrostBurner() {
        return frostBurner.getValue();
    }

    /**
     * @return the raw value of {@code frostPump}, {@code null} if the value is not yet known.
     */
    public Integer getFrostPump() {
        return frostPump.getValue();
    }

    /**
     * @return the raw value of {@code frostHys}, {@code null} if the value is not yet known.
     */
    public Integer getFrostHys() {
        return frostHys.getValue();
    }

    /**
     * @return the raw value of {@code alertTempHwTank}, {@code null} if the value is not yet known.
     */
    public Integer getAlertTempHwTank() {
        return this.alertTempHwTank.getValue();
    }

    /**
     * @return the raw value of {@code alertTempSystemSupply}, {@code null} if the value is not yet
     * known.
     */
    public Integer getAlertTempSystemSupply() {
        return this.alertTempSystemSupply.getValue();
    }

    /**
     * @return the raw value of {@code switchAirPressure}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchAirPressure() {
        return switchAirPressure.getValue();
    }

    /**
     * @return the raw value of {@code switchBlockedDrain}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchBlockedDrain() {
        return switchBlockedDrain.getValue();
    }

    /**
     * @return the raw value of {@code switchFlow}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchFlow() {
        return switchFlow.getValue();
    }

    /**
     * @return the raw value of {@code switchGasPressure}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchGasPressure() {
        return switchGasPressure.getValue();
    }

    /**
     * @return the raw value of {@code switchGasValve}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchGasValve() {
        return switchGasValve.getValue();
    }

    /**
     * @return the raw value of {@code switchGasValve2}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchGasValve2() {
        return switchGasValve2.getValue();
    }

    /**
     * @return the raw value of {@code switchLouver}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchLouver() {
        return switchLouver.getValue();
    }

    /**
     * @return the raw value of {@code switchLouverRelay}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchLouverRelay() {
        return switchLouverRelay.getValue();
    }

    /**
     * @return the raw value of {@code louverSwitchAuxLabel}, {@code null} if the value is not yet
     * known.
     */
    public String getLouverSwitchAuxLabel() {
        return louverSwitchAuxLabel.getValue();
    }

    /**
     * @return the raw value of {@code switchPilotValve}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchPilotValve() {
        return switchPilotValve.getValue();
    }

    /**
     * @return an enumerated variant of {@code status} if available, {@code null} if not.
     */
    public BurnerState getBoilerStatus() {
        return toBoilerStatus(status.getValue());
    }

    /**
     * @return the raw value of {@code sensorOutletTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSensorOutletTemp() {
        return sensorOutletTemp.getValue();
    }

    /**
     * @return the raw value of {@code sensorFlueTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSensorFlueTemp() {
        return sensorFlueTemp.getValue();
    }

    /**
     * @return the raw value of {@code sensorSystemTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSensorSystemTemp() {
        return sensorSystemTemp.getValue();
    }

    /**
     * @return the raw value of {@code personalityPlugStored}, {@code null} if the value is not yet
     * known.
     */
    public Integer getPersonalityPlugStored() {
        return personalityPlugStored.getValue();
    }

    /**
     * @return the raw value of {@code sensorInletTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSensorInletTemp() {
        return sensorInletTemp.getValue();
    }

    /**
     * @return the raw value of {@code sensorOutdoorTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSensorOutdoorTemp() {
        return sensorOutdoorTemp.getValue();
    }

    /**
     * @return the raw value of {@code sensorHwgTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSensorHwgTemp() {
        return sensorHwgTemp.getValue();
    }

    /**
     * @return the raw value of {@code sensorFlameCurrent}, {@code null} if the value is not yet known.
     */
    public Integer getSensorFlameCurrent() {
        return this.sensorFlameCurrent.getValue();
    }

    /**
     * @return the raw value of {@code sensorFlameCurrent2}, {@code null} if the value is not yet
     * known.
     */
    public Integer getSensorFlameCurrent2() {
        return this.sensorFlameCurrent2.getValue();
    }


    /**
     * @return the raw value of {@code sensorReturnTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSensorReturnTemp() {
        return this.sensorReturnTemp.getValue();
    }

    /**
     * @return the raw value of {@code fanSpeed}, {@code null} if the value is not yet known.
     */
    public Integer getFanSpeed() {
        return this.fanSpeed.getValue();
    }

    /**
     * @return the raw value of {@code fanSpeed2}, {@code null} if the value is not yet known.
     */
    public Integer getFanSpeed2() {
        return this.fanSpeed2.getValue();
    }

    /**
     * @return the raw value of {@code fanTargetSpeed}, {@code null} if the value is not yet known.
     */
    public Integer getFanTargetSpeed() {
        return this.fanTargetSpeed.getValue();
    }

    /**
     * @return the raw value of {@code fanTargetSpeed2}, {@code null} if the value is not yet known.
     */
    public Integer getFanTargetSpeed2() {
        return this.fanTargetSpeed2.getValue();
    }

    /**
     * @return the raw value of {@code fanMin}, {@code null} if the value is not yet known.
     */
    public Integer getFanMin() {
        return this.fanMin.getValue();
    }

    /**
     * @return the raw value of {@code fanMax}, {@code null} if the value is not yet known.
     */
    public Integer getFanMax() {
        return this.fanMax.getValue();
    }

    /**
     * The raw value of {@code switchFanProving2}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchFanProving2() {
        return this.switchFanProving2.getValue();
    }

    /**
     * The raw value of {@code premixTemp1}, {@code null} if the value is not yet known.
     */
    public Integer getPremixTemp1() {
        return this.premixTemp1.getValue();
    }

    /**
     * The raw value of {@code premixTemp2}, {@code null} if the value is not yet known.
     */
    public Integer getPremixTemp2() {
        return this.premixTemp2.getValue();
    }

    /**
     * @return the value of {@code pumpStatusBoiler} divided by 1000, {@code null} if the
     * value is not yet known.
     */
    public Float getPumpStatusBoiler() {
        Integer pcnts = pumpStatusBoiler.getValue();

        // The result is not capped: 375 gives 0.375 and 1000 gives 1.0.
        return pcnts == null ? null : (float) pcnts / 1000f;
    }

    /**
     * @return the value of {@code pumpStatusDhwRecirc} divided by 1000, {@code null} if the
     * value is not yet known.
     */
    public Float getPumpStatusDhwRecirc() {
        Integer pcnts = pumpStatusDhwRecirc.getValue();

        return pcnts == null ? null : (float) pcnts / 1000f;
    }

    /**
     * @return the value of {@code pumpStatusDhw} divided by 1000, {@code null} if the
     * value is not yet known.
     */
    public Float getPumpStatusDhw() {
        Integer pcnts = pumpStatusDhw.getValue();

        return pcnts == null ? null : (float) pcnts / 1000f;
    }

    /**
     * @return the value of {@code pumpStatusSystem} divided by 1000, {@code null} if the
     * value is not yet known.
     */
    public Float getPumpStatusSystem() {
        Integer pcnts = pumpStatusSystem.getValue();

        return pcnts == null ? null : (float) pcnts / 1000f;
    }

    /**
     * @return the value of {@code threeWayValvePos} divided by 1000, {@code null} if the
     * value is not yet known.
     */
    public Float getThreeWayValvePosition() {
        Integer position = threeWayValvePos.getValue();

        // 500 gives 0.5, and the result is not capped.
        return position == null ? null : (float) position / 1000f;
    }

    /**
     * @return the scaled value of {@code pumpInputVoltage}. {@code null} if the
     * value is not yet known.
     */
    public Integer getPumpInputVoltage() {
        Integer pInV = this.pumpInputVoltage.getValue();

        // The voltage getters pass a factor of 10 rather than the 100 used for times.
        return pInV == null ? null : ScaleUtil.scale(pInV, 10);
    }

    /**
     * @return the scaled value of {@code pumpOutputVoltage}. {@code null} if the
     * value is not yet known.
     */
    public Integer getPumpOutputVoltage() {
        Integer pOutV = this.pumpOutputVoltage.getValue();

        return pOutV == null ? null : ScaleUtil.scale(pOutV, 10);
    }

    /**
     * @return the value of {@code antiCyclePower} divided by 1000. {@code null} if the
     * value is not yet known.
     */
    public Float getAntiCyclePower() {
        Integer antiCyclePower = this.antiCyclePower.getValue();

        // 250 gives 0.25, and the result is not capped.
        return antiCyclePower == null ? null : (float) antiCyclePower / 1000f;
    }

    /**
     * @return the value of {@code bmsHighPower} divided by 1000. {@code null} if the
     * value is not yet known.
     */
    public Float getBmsHighPower() {
        Integer highPower = this.bmsHighPower.getValue();

        return highPower == null ? null : (float) highPower / 1000f;
    }

    /**
     * @return the value of {@code bmsLowPower} divided by 1000. {@code null} if the
     * value is not yet known.
     */
    public Float getBmsLowPower() {
        Integer lowPower = this.bmsLowPower.getValue();

        return lowPower == null ? null : (float) lowPower / 1000f;
    }

    /**
     * @return the raw value of {@code bmsHighSetpoint}. {@code null} if the value is not yet known.
     */
    public Integer getBmsHighSetpoint() {
        return this.bmsHighSetpoint.getValue();
    }

    /**
     * @return the raw value of {@code bmsLowSetpoint}. {@code null} if the value is not yet known.
     */
    public Integer getBmsLowSetpoint() {
        return this.bmsLowSetpoint.getValue();
    }

    /**
     * @return the value of {@code bmsMode}, {@code null} if the value is not yet known.
     */
    public SetpointSource getBmsMode() {
        Integer value = this.bmsMode.getValue();

        if (value == null) {
            return null;
        }

        // Any non-zero raw value maps to POWER, not just 1.
        if (value == 0) {
            return SetpointSource.SETPOINT;
        }

        return SetpointSource.POWER;
    }

    /**
     * @return the scaled value of {@code bmsInputVoltage}. {@code null} if the
     * value is not yet known.
     */
    public Integer getBmsInputVoltage() {
        Integer inputVoltage = this.bmsInputVoltage.getValue();

        return inputVoltage == null ? null : ScaleUtil.scale(inputVoltage, 10);
    }

    /**
     * @return the scaled value of {@code bmsHighVoltage}. {@code null} if the
     * value is not yet known.
     */
    public Integer getBmsHighVoltage() {
        Integer highVoltage = this.bmsHighVoltage.getValue();

        return highVoltage == null ? null : ScaleUtil.scale(highVoltage, 10);
    }

    /**
     * @return the scaled value of {@code bmsOnHysteresis}. {@code null} if the
     * value is not yet known.
     */
    public Integer getBmsOnHysteresis() {
        Integer hysteresis = this.bmsOnHysteresis.getValue();

        return hysteresis == null ? null : ScaleUtil.scale(hysteresis, 10);
    }

    /**
     * @return the scaled value of {@code bmsOnThreshold}. {@code null} if the
     * value is not yet known.
     */
    public Integer getBmsOnThreshold() {
        Integer threshold = this.bmsOnThreshold.getValue();

        return threshold == null ? null : ScaleUtil.scale(threshold, 10);
    }

    /**
     * @return the scaled value of {@code bmsLowVoltage}. {@code null} if the
     * value is not yet known.
     */
    public Integer getBmsLowVoltage() {
        Integer lowVoltage = this.bmsLowVoltage.getValue();

        return lowVoltage == null ? null : ScaleUtil.scale(lowVoltage, 10);
    }


    /**
     * @return the associated value to {@code bmsActive}, {@code null} if the
     * value is not yet known.
     */
    public Boolean getBmsActive() {
        return this.bmsActive.getValue();
    }


    /**
     * @return the associated value to {@code bmsEnable}, {@code null} if the
     * value is not yet known.
     */

    public Boolean getBmsEnable() {
        return this.bmsEnable.getValue();
    }

    /**
     * @return the raw integer value of {@code serviceNotificationMonths}, {@code null} if the
     * value is not yet known.
     */
    public Integer getServiceNotificationMonths() {
        return this.serviceNotificationMonths.getValue();
    }

    /**
     * @return the value of {@code serviceNotificationHours} converted for the model, {@code null}
     * if the value is not yet known.
     */
    public Integer getServiceNotificationHours() {
        // A null raw value is passed to the conversion unchanged.
        return this.model.getParameterType().identityLow(this.serviceNotificationHours.getValue());
    }

    /**
     * @return the scaled value of {@code serviceNotificationCycles}, {@code null} if the
     * value is not yet known.
     */
    public Integer getServiceNotificationCycles() {
        Integer csnext = this.serviceNotificationCycles.getValue();

        // Cycles pass a factor of 10, unlike the time values in this class, which pass 100.
        return csnext == null ? null : ScaleUtil.scale(csnext, 10);
    }

    /**
     * @return the raw value of {@code vacationMode}, {@code null} if the value is not yet known.
     */
    public Boolean getVacationMode() {
        return this.vacationMode.getValue();
    }

    /**
     * @return the value of {@code ignitionStatus}
     */
    public IgnitionStatus getIgnitionStatus() {
        return this.ignitionStatus.getValue();
    }

    /**
     * @param bin the index of the bin for which the count is being requested
     *
     * @return the raw value of the count for the bin corresponding to the given index,
     * {@code null} if the index is past the last bin or the value is not yet known.
     */
    public Integer getCountBin(int bin) {
        // bin must be non-negative, since only the upper bound is checked. Bins 0 to 3 are valid.
        if (bin < this.countBins.length) {
            return this.countBins[bin].getValue();
        }

        return null;
    }

    /**
     * Returns the value of a registered property by its id.
     *
     * @param id The property id
     *
     * @return the retrieved value for this property, if any, {@code null} if the value is not yet
     * known.
     */
    public Object getPropertyValue(int id) {
        Property<?> target = this.propertiesById.get(id);

        // An unregistered id also yields null, which cannot be told apart from a registered
        // property that has no value yet.
        return target == null ? null : target.getValue();
    }

    /**
     * @return the current events of {@code errorSource}, an empty array if the value is not yet
     * known.
     */
    public Event[] getEvents() {
        List<Event> value = this.errorSource.getValue();

        // The result is never null, so callers can iterate without a check.
        return value == null ? new Event[0] : value.toArray(new Event[value.size()]);
    }

    /**
     * @return the power of the given cascade slave divided by 1000, {@code null} if the value is not
     * yet known.
     */
    public Float getCascadePowerSlave(int zeroIndex) {
        // Out-of-range indices throw here, whereas getRampPower and getRampTime return null
        // instead.
        if (zeroIndex < 0 || zeroIndex >= this.cascadePowerSlaves.length) {
            throw new IllegalArgumentException();
        }

        Integer result = this.cascadePowerSlaves[zeroIndex].getValue();

        // 800 gives 0.8, and the result is not capped.
        return result == null ? null : (float) result / 1000f;
    }

    /**
     * @return the raw value of {@code flueDamperOutput}, {@code null} if the value is not yet known.
     */
    public Boolean getFlueDamperOutput() {
        return this.flueDamperOutput.getValue();
    }

    /**
     * @return the raw value of {@code switchDamperOutput}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchDamperOutput() {
        return this.switchDamperOutput.getValue();
    }

    /**
     * @return the raw value of {@code switchDamperProving}, {@code null} if the value is not yet
     * known.
     */
    public Boolean getSwitchDamperProving() {
        return this.switchDamperProving.getValue();
    }

    /**
     * @return the raw value of {@code switchAirFilter}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchAirFilter() {
        return this.switchAirFilter.getValue();
    }

    /**
     * @return the raw value of {@code switchFlueDamperProving}, {@code null} if the value is not yet
     * known.
     */
    public Boolean getSwitchFlueDamperProving() {
        return this.switchFlueDamperProving.getValue();
    }

    /**
     * @return the raw value of {@code mrhlStatus}, {@code null} if the value is not yet known.
     */
    public Boolean getMrhlStatus() {
        return this.mrhlStatus.getValue();
    }

    /**
     * @return the raw value of {@code isWaterHeater}, {@code null} if the value is not yet known.
     */
    public Boolean getIsWaterHeater() {
        return this.isWaterHeater.getValue();
    }

    /**
     * @return the raw value of {@code boilerOutput}, {@code null} if the value is not yet known.
     */
    public Measurement getBoilerOutput() {
        return this.boilerOutput.getValue();
    }

    /**
     * @return the output of the given cascade boiler, {@code null} if the value is not yet known.
     */
    public Measurement getBoilerOutput(int zeroIndex) {
        if (zeroIndex < 0 || zeroIndex >= this.boilerOutputs.length) {
            throw new IllegalArgumentException();
        }

        return this.boilerOutputs[zeroIndex].getValue();
    }

    /**
     * @return the run state of the given cascade boiler, {@code null} if the value is not yet known.
     */
    public Zone getBoilerRunState(int zeroIndex) {
        // The bound is taken from boilerOutputs, which holds only while both arrays keep the same
        // length of 7.
        if (zeroIndex < 0 || zeroIndex >= this.boilerOutputs.length) {
            throw new IllegalArgumentException();
        }

        return this.boilerRunStates[zeroIndex].getValue();
    }

    /**
     * @return the value object or {@code null}, if the value has not yet been retrieved.
     */
    public InstallationInfo getCascadeStatusPack() {
        return this.cascadeStatusPack.getValue();
    }

    /**
     * @return the value object or {@code null}, if the value has not yet been retrieved.
     */
    public BatchPushString getAppliedProperties() {
        return this.appliedProperties.getValue();
    }

    /**
     * @return the value of {@code rampDelayMode}, {@code null} if the value is not yet known or not
     * parsable into a known type.
     */
    public RampMode getRampDelayMode() {
        Integer value = this.rampDelayMode.getValue();

        if (value != null) {
            // Raw values other than 0 and 1 return null.
            switch (value) {
                case 0:
                    return RampMode.NO_DELAY;
                case 1:
                    return RampMode.RAMP_UP;
            }
        }

        return null;
    }

    /**
     *  @return the ramp power for the given step (0-5) divided by 1000, {@code null} if out of
     *  range or not yet known
     */
    public Float getRampPower(int step) {
        // Valid steps are 0 to 5. Anything outside returns null rather than throwing.
        if (step < 0 || step >= 6) {
            return null;
        }

        Integer power = this.rampPowers[step].getValue();

        // The result is not capped, unlike the power master getters: 250 gives 0.25 and 1250 gives
        // 1.25.
        return power == null ? null : power.floatValue() / 1000;
    }

    /**
     *  @return the scaled ramp time for the given step (0-5), {@code null} if out of range or not
     *  yet known
     */
    public Integer getRampTime(int step) {
        // Valid steps are 0 to 5. Anything outside returns null rather than throwing.
        if (step < 0 || step >= 6) {
            return null;
        }

        Integer duration = this.rampTimes[step].getValue();

        return duration == null ? null : ScaleUtil.scale(duration, 100);
    }

    /**
     *  @return the raw value of {@code preHeatMode}, {@code null} if the value is not yet known
     */
    public Boolean getPreHeatMode() {
        return this.preHeatMode.getValue();
    }

    /**
     *  @return A valid boolean value if the related remote property key is known,
     * {@code  null} otherwise
     */
    public Boolean getProofOfClosurePresent() {
        return this.proofOfClosurePresent.getValue();
    }

    /**
     *  @return A valid boolean value if the related remote property key is known,
     * {@code  null} otherwise
     */
    public Boolean getSwitchProofOfClosure() {
        return this.switchProofOfClosure.getValue();
    }

    /**
     * @return the status of the O2 sensor, {@code null} if the value is not yet known.
     */
    public O2Status getO2SensorStatus() {
        Integer value = o2SensorStatus.getValue();
        if (value != null) {
            switch (value) {
                case 0:
                    return O2Status.STANDBY;
                case 1:
                    return O2Status.READY;
                case 2:
                    return O2Status.HARD_FAULT;
                case 3:
                    return O2Status.HEATER_STOP;
                case 4:
                    return O2Status.CALIBRATING;
                case 255:
                    return O2Status.INVALID;
                // Unlike the other decoders in this class, any other non-null value yields UNKNOWN
                // rather than null.
                default:
                    return O2Status.UNKNOWN;
            }
        }

        return null;
    }

    /**
     * @return the raw value of {@code switchFanProving1}, {@code null} if the value is not yet known.
     */
    public Boolean getSwitchFanProving1() {
        return this.switchFanProving1.getValue();
    }

    /**
     * @return A valid boolean value if an oxygen sensor is reported as connected,
     *         {@code  null} if the value is not yet known
     */
    public Boolean getO2SensorConnected() {
        return this.o2SensorConnected.getValue();
    }

    /**
     * @return the raw value of {@code o2SensorErrors}, {@code null} if the value is not yet known.
     */
    public Integer getO2SensorErrors() {
        return this.o2SensorErrors.getValue();
    }

    /**
     * @return the o2 content corresponding to the raw return value, {@code null} if the value
     * is not yet known.
     */
    public Float getO2ConcentrationCorrected() {
        Integer o2Corrected = o2ConcentrationCorrected.getValue();
        // 20900 gives 20.9.
        return o2Corrected == null ? null : ((float) o2Corrected) / 1000f;
    }

    /**
     * @return the o2 content corresponding to the raw return value, {@code null} if the value
     * is not yet known.
     */
    public Float getO2ConcentrationUncorrected() {
        Integer o2UnCorrected = o2ConcentrationUncorrected.getValue();
        return o2UnCorrected == null ? null : ((float) o2UnCorrected) / 1000f;
    }

    /**
     * @return the o2 sensor AC resistance divided by 100, {@code null} if the value
     * is not yet known.
     */
    public Float getO2SensorAcResistance() {
        Integer acResistance = o2SensorAcResistance.getValue();
        // This divides by 100, unlike the oxygen concentrations, which divide by 1000: 1234 gives
        // 12.34.
        return acResistance == null ? null : ((float) acResistance) / 100f;
    }

    /**
     * @return the space heating setback schedule (ids 166 to 178) at the given index, {@code null}
     * if the index is past the last schedule or the value is not yet known.
     */
    public TimeWindow getShSetpointSchedule(int index) {
        SetbackProperty[] schedules = this.shSetpointSchedules;
        // index must be non-negative, since only the upper bound is checked. Indices 0 to 6 are
        // valid.
        if (index >= schedules.length) {
            return null;
        }
        return schedules[index].getValue();
    }

    /**
     * @return the hot water setback schedule (ids 149 to 161) at the given index, {@code null} if
     * the index is past the last schedule or the value is not yet known.
     */
    public TimeWindow getHwSetpointSchedule(int index) {
        SetbackProperty[] schedules = this.hwSetpointSchedules;
        // index must be non-negative, since only the upper bound is checked. Indices 0 to 6 are
        // valid.
        if (index >= schedules.length) {
            return null;
        }
        return schedules[index].getValue();
    }

    /**
     * @return corresponding value to the given contact index, {@code null}
     * if the value is not yet known.
     */
    public Contact getServiceContact(int index) {
        // An index outside 0 to 2 returns null rather than throwing.
        switch (index) {
            case 0:
                return serviceContact1.getValue();
            case 1:
                return serviceContact2.getValue();
            case 2:
                return serviceContact3.getValue();
            default:
                return null;
        }
    }

    /**
     * @return the maintainer contact, {@code null} if the value is not yet known.
     */
    public Contact getMaintainerContact() {
        return this.maintainerContact.getValue();
    }

    /**
     * @return the service manager contact, {@code null} if the value is not yet known.
     */
    public Contact getServiceManagerContact() {
        return this.serviceManagerContact.getValue();
    }

    /**
     * @return the system pump mode, {@code ALWAYS_ON} if the value is not yet known.
     */
    public OperatingMode getPumpModeSystem() {
        // A missing value falls back to ALWAYS_ON, so this getter never returns null.
        if (this.pumpModeSystem == null || this.pumpModeSystem.getValue() == null) {
            return OperatingMode.ALWAYS_ON;
        }

        int pmps = this.pumpModeSystem.getValue();
        // Whether the extended set of pump modes applies depends on the model.
        boolean extended = this.model.supports(BoilerParameter.ALL_SYSTEM_PUMP_MODES);

        return PumpModes.fromCode(extended, pmps);
    }

    /**
     * Sets the time zone used by {@link #getCalendar()}; a {@code null} zone means UTC.
     *
     * @param zone The TimeZone to use.
     * @return {@code true} if the time zone changed.
     */
    boolean updateTimeZone(final TimeZone zone) {
        // A null zone falls back to UTC, so timeZone is never set to null.
        TimeZone update = zone != null ? zone : TimeZone.getTimeZone("UTC");
        // getCalendar builds its calendar in the stored zone, so this compares the new zone with
        // the stored one. The field is left untouched when they are equal.
        Calendar calendar = getCalendar();

        if (!update.equals(calendar == null ? null : calendar.getTimeZone())) {
            this.timeZone = update;
            return true;
        }

        return false;
    }

     /**
     * <p>Entry point for the properties wrapper to parse an entire {@code PropertyMap}.
     *
     * <p>This method does NOT broadcast updates to external parties. They must figure out which
     * to listen to.
     *
     * @param propertyMap An object containing properties to pass to our processor,
     * @return the ids of the properties that were updated.
     */
    List<Integer> updateChangedProperties(PropertyMap propertyMap) {
        if (propertyMap == null) {
            throw new IllegalArgumentException("propertyMap cannot be null");
        }

        // Starting from the stored time means lastUpdated only moves forward. A map holding only
        // older timestamps leaves it unchanged.
        DateTime lastUpdatedAt = this.lastUpdated;

        for (AylaProperty property : propertyMap.values()) {
            // Only read-only ("ro") keys move lastUpdated. "rw" keys such as the contacts and the
            // louver label never do.
            if (!property.getName().startsWith("ro")) {
                continue;
            }

            Date updatedAt = null;

            // A failing timestamp read is logged, and the property is then left out of the time
            // calculation only. It is still parsed below.
            try {
                updatedAt = property.getDataUpdatedAt();
            } catch (ArrayIndexOutOfBoundsException sdfException) {
                AppLog.errorAndRecord("AylaBoilerProperties",
                    "SimpleDateFormat bug in Ayla see LCA-1787");
            }

            if (updatedAt == null) {
                continue;
            }

            DateTime propUpdated = new DateTime(updatedAt);

            // Only a strictly later timestamp replaces the candidate; an equal one keeps the
            // earlier instance.
            if (propUpdated.getMillis() > lastUpdatedAt.getMillis()) {
                lastUpdatedAt = propUpdated;
            }
        }

        this.lastUpdated = lastUpdatedAt;

        List<Integer> result = new ArrayList<>();
        // The buffer is decoded once per call and shared by every property below.
        byte[] BigEndianBytes = NumericalPropertyDecoder.loadNumericalProperties(propertyMap);

        // Properties are parsed in registration order, so the returned ids follow the
        // constructor's order, not the map's order.
        for (Property<?> property : this.propertyList) {
            // Every registered property gets the same decoded buffer, including those whose value
            // comes from named keys instead.
            int ordinal = property.parseBytes(BigEndianBytes).ordinal();

            // Ordinal 0 always counts as changed; ordinals 2 and 3 are re-parsed from the map.
            if (ordinal != 0) {
                // Other non-zero ordinals are skipped without re-parsing. A parse failure is
                // logged and leaves only that property out of the result; the remaining properties
                // still update.
                try {
                    if ((ordinal == 2 || ordinal == 3) && property.parseProperties(propertyMap)) {
                        result.add(property.code);
                    }
                } catch (BoilerPropertyParseException updateFailure) {
                    AppLog.warnMessage("AylaBoilerProperties",
                        String.format("While updating property %s: %s",
                            property.code,
                            updateFailure.getMessage()));
                }

                // Every non-zero ordinal ends here, so its id is never added a second time below.
                continue;
            }

            result.add(property.code);
        }

        return result;
    }

    /**
     * @return the block reason for {@code blockedCode}, {@code UNKNOWN} if it is not recognized,
     * {@code null} if the value is not yet known.
     */
    public BlockReason getBlockReason() {
        Integer value = this.blockedCode.getValue();
        if (value == null) {
            return null;
        }
        // Codes the lookup does not recognize become UNKNOWN, so a known raw value never yields
        // null.
        BlockReason blockReason = blockingCodeLookup.blockingCodeFor(value);
        if (blockReason == null) {
            blockReason = BlockReason.UNKNOWN;
        }
        return blockReason;
    }

    /**
     * @return the fault code for {@code lockoutCode}, {@code UNKNOWN} if it is not recognized,
     * {@code null} if the value is not yet known.
     */
    public FaultCode getFaultCode(LockoutCodeLookup target) {
        Integer value = this.lockoutCode.getValue();
        if (value == null) {
            return null;
        }
        // Codes the lookup does not recognize become UNKNOWN, so a known raw value never yields
        // null.
        FaultCode faultCode = lockoutCodeLookup.lockoutCodeFor(value);
        if (faultCode == null) {
            faultCode = FaultCode.UNKNOWN;
        }
        return faultCode;
    }

    /**
     * @return the flags of {@code activeSetback}, {@code null} if the value is not yet known.
     */
    public StatusFlags getActiveSetback() {
        return AylaBoilerProperties.toStatusFlags(this.activeSetback.getValue());
    }

    /**
     * @return the latest data update time seen among the parsed read-only properties.
     */
    public Calendar getLastUpdated() {
        // Reports the epoch until a timestamped "ro" property has been seen.
        return lastUpdated.toGregorianCalendar();
    }

    /**
     * @return a calendar in the time zone used for this property set.
     */
    public Calendar getCalendar() {
        // Each call returns a new Calendar set to the current time in the stored zone.
        return Calendar.getInstance(this.timeZone);
    }

    /**
     * @return the guaranteed non-null name for the boiler.  If not set then an empty string is
     * returned.
     */
    public String getBoilerName() {
        final CharSequence unsafeValue = this.boilerName.getValue();

        return unsafeValue == null ? "" : unsafeValue.toString();
    }

    /**
     * @return the raw value of {@code setbackHwTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSetbackHwTemp() {
        return this.setbackHwTemp.getValue();
    }

    /**
     * @return the raw value of {@code setbackShTemp}, {@code null} if the value is not yet known.
     */
    public Integer getSetbackShTemp() {
        return this.setbackShTemp.getValue();
    }

    /**
     * @return the raw integer value of {@code roSetpointArhl}, {@code null}
     * if the value is not yet known.
     */
    public Integer getSetpointArhl() {
        return this.setpointArhl.getValue();
    }

    /**
     * @return the raw integer value of {@code roSetpointMrhl}, {@code null}
     * if the value is not yet known.
     */
    public Integer getSetpointMrhl() {
        return this.setpointMrhl.getValue();
    }

    /*
     * ----------------------------------------------------------------------------------
     * PRIVATE METHODS
     * ----------------------------------------------------------------------------------
     */

    /**
     * Registers a property into the search index and master list. Calling this method twice with
     * the same id throws.
     *
     * @param property The property object to add.
     */
    private void registerProperty(Property<?> property) {
        // A repeated id makes the constructor throw. A colliding id therefore fails at
        // construction instead of hiding another property in the lookup.
        if (this.propertiesById.get(property.code) != null) {
            throw new IllegalStateException(
                String.format(
                    Locale.US,
                    "Property with id %d already added...go check for copy/paste errors!",
                    property.code));
        }

        this.propertiesById.put(property.code, property);
        // List order is parse order, and therefore also the order of the ids returned by
        // updateChangedProperties.
        this.propertyList.add(property);
    }

    /**
     * <p>Translates the raw bits of the active setback into a {@code StatusFlags} instance.
     *
     * <p>{@code null} maps to {@code null}.
     *
     * @see  StatusFlags
     */
    public static StatusFlags toStatusFlags(Integer setbackBits) {
        // Bit 0 drives the first flag and bit 1 the second; higher bits are ignored. For example,
        // 3 gives (true, true), 2 gives (false, true) and 4 gives (false, false).
        return setbackBits == null ? null : new StatusFlags((setbackBits & 1) != 0, (setbackBits & 2) != 0);
    }

    /**
     * <p>Translates a raw boiler status into a {@code BurnerState}.
     *
     * <p>{@code null} and unrecognized values map to {@code null}; unrecognized values are logged.
     *
     * @see BurnerState
     */
    public static BurnerState toBoilerStatus(Integer raw) {

        if (raw != null) {

            switch (raw) {
                case 0:
                    return BurnerState.IDLE;
                case 1:
                    return BurnerState.START;
                case 2:
                    return BurnerState.BLOCKED;
                case 3:
                    return BurnerState.LOCKOUT;
                case 4:
                    return BurnerState.STANDBY;
                case 5:
                    return BurnerState.LOUVER;
                case 6:
                    return BurnerState.PREPURGE;
                case 7:
                    return BurnerState.TRIAL;
                case 8:
                    return BurnerState.INTERPURGE;
                case 9:
                    return BurnerState.RUN;
                case 10:
                    return BurnerState.POSTPURGE;
                default:

                    // Every read of an unrecognized value logs again and then falls through to
                    // null, including each call to getBoilerStatus.
                    AppLog.errorAndRecord(
                        "AylaBoilerProperties",
                        "Unrecognized boiler status: " + raw.toString());
            }
        }

        return null;
    }
}
