/*
 * Holds the boiler's settings as typed Property objects keyed by integer device code, and converts
 * between the units callers use and the raw integers those properties store. The constructor
 * builds each property and registers it in parametersById, where a repeated code throws. It then
 * loads values from the device through updateFromDevice, which ends with the inherited clearAll.
 * Setters convert and store through updateValue, and getters read getValue and convert back.
 * toParameterMap walks the ids the inherited ActiveIdSet reports, lets each active property write
 * itself into a string map, and adds one batched entry gathered by the shared BatchPushWriter.
 */
package com.norberex.ayla;

import android.util.SparseArray;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.ayla.boiler.PumpModes;
import com.norberex.ayla.properties.BatchPushWriter;
import com.norberex.ayla.properties.BooleanProperty;
import com.norberex.ayla.properties.CascadeSizeProperty;
import com.norberex.ayla.properties.InstallationInfoProperty;
import com.norberex.ayla.properties.IntegerProperty;
import com.norberex.ayla.properties.Property;
import com.norberex.ayla.properties.RangedIntegerProperty;
import com.norberex.ayla.properties.SetbackProperty;
import com.norberex.ayla.properties.UnitValueProperty;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.Contact;
import com.norberex.boiler.ForceMode;
import com.norberex.boiler.InstallationInfo;
import com.norberex.boiler.OperatingMode;
import com.norberex.boiler.RampMode;
import com.norberex.boiler.SensorLocation;
import com.norberex.boiler.TimeWindow;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.Disposable;
import com.norberex.boiler.Measurement;
import com.norberex.boiler.SequencingMode;
import com.norberex.boiler.SetpointSource;
import common.scale.ScaleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends ActiveIdSet for getActive and clearAll. These two inherited calls decide which codes
 * toParameterMap writes, and clearAll ends each updateFromDevice pass.
 */
public class ParameterRegistry extends ActiveIdSet {
    /**
     * Model settings consulted on demand. supports decides setback skipping once, in the
     * constructor, and the system pump-mode encoding on each call. getParameterType supplies the
     * conversions for the switch times, boost time and service hours each time one of those
     * accessors runs.
     */
    private final BoilerModel settings;
    /**
     * Code-to-property index filled only by register. updateFromDevice, readPropertyAt,
     * clearParameters, getValue and toParameterMap all reach properties through it. A property
     * that is created but not registered is therefore never loaded from the device or written out
     * by those paths, even though its own setter and getter still work.
     */
    private final SparseArray<Property<?>> parametersById;

    /**
     * One batch writer reused across calls. toParameterMap clears it before each pass, and
     * getTextParameter hands out this same instance. Its content is whatever the most recent
     * toParameterMap pass added, unless a caller changes it afterwards.
     */
    private final BatchPushWriter textParameter = new BatchPushWriter();

    private final BooleanProperty vacationMode;
    /**
     * Service contacts 1 to 3 are reached by id 0 to 2 through getServiceContact and
     * setServiceContact. The maintainer and service-manager contacts have their own one-field
     * accessors.
     */
    private final UnitValueProperty serviceContact1;
    private final UnitValueProperty serviceContact2;
    private final UnitValueProperty serviceContact3;
    private final UnitValueProperty maintainerContact;
    private final UnitValueProperty serviceManagerContact;

    /**
     * hwgAntiCycleTime uses the fixed factor 100 ScaleUtil pair. hwgHwSwitchTime and
     * hwgShSwitchTime convert through the model's parameter type, each with its own matching pair
     * of methods. The temperature and fan speed fields are stored as given.
     */
    private final IntegerProperty hwgAntiCycleTime;
    private final IntegerProperty hwgShSwitchTime;
    private final IntegerProperty hwgHwSwitchTime;
    private final IntegerProperty hwgMaxFanSpeed;
    private final IntegerProperty hwgAntiCycleTemp;
    private final BooleanProperty pumpModeDhw;

    /**
     * Every field in this group is assigned a RangedIntegerProperty in the constructor. Their
     * setters and getters pass values straight through with no unit conversion, so what is stored
     * is exactly what the caller gave, in the tenths-of-a-degree units the setter parameters are
     * named for.
     */
    private final IntegerProperty setpointArhl;
    private final IntegerProperty setpointHw;
    private final IntegerProperty setpointHwTankTemp;
    private final IntegerProperty setpointHwDiff;
    private final IntegerProperty setpointHwOffset;
    private final IntegerProperty setpointHwTankDiff;
    private final IntegerProperty setpointHwTankOffset;
    private final IntegerProperty setpointHwMax;
    private final IntegerProperty setpointHwMin;
    private final IntegerProperty setpointMrhl;
    private final IntegerProperty setpointSh1;
    private final IntegerProperty setpointSh1Diff;
    private final IntegerProperty setpointSh1Offset;
    private final IntegerProperty setpointSh2;
    private final IntegerProperty setpointSh2Offset;
    private final IntegerProperty setpointSh2Diff;
    private final IntegerProperty setpointSh3;
    private final IntegerProperty setpointSh3Offset;
    private final IntegerProperty setpointSh3Diff;
    private final IntegerProperty setpointShMax;
    private final IntegerProperty setpointShMin;
    private final IntegerProperty setbackHwTemp;
    private final IntegerProperty setbackShTemp;

    /**
     * The storage units are mixed. The power fields hold the value times 1000, and the voltage,
     * threshold and hysteresis fields are rounded to a multiple of 10 on write. bmsMode holds a
     * small code decoded into SetpointSource, and the two setpoints pass through as given.
     */
    private final IntegerProperty bmsHighPower;
    private final IntegerProperty bmsHighSetpoint;
    private final IntegerProperty bmsHighVoltage;
    private final IntegerProperty bmsLowPower;
    private final IntegerProperty bmsLowSetpoint;
    private final IntegerProperty bmsLowVoltage;
    private final BooleanProperty bmsActive;
    private final IntegerProperty bmsMode;
    private final BooleanProperty bmsEnable;
    private final IntegerProperty bmsOnThreshold;
    private final IntegerProperty bmsOnHysteresis;

    /**
     * Cycles are stored through ScaleUtil at factor 10, hours through the parameter type's
     * identity pair, and months exactly as given.
     */
    private final IntegerProperty serviceNotificationCycles;
    private final IntegerProperty serviceNotificationHours;
    private final IntegerProperty serviceNotificationMonths;

    /**
     * Six stages each, indexed 0 to 5. Powers are stored as thousandths, and times go through the
     * factor 100 ScaleUtil pair.
     */
    private final IntegerProperty[] rampPowers;
    private final IntegerProperty[] rampTimes;

    /**
     * First of three outdoor-reset groups. The id argument of setDiff, setShift and the other
     * id-taking accessors picks or1 for 0, or2 for 1 and or3 for 2.
     */
    private final IntegerProperty or1Diff;
    private final IntegerProperty or1OutdoorHigh;
    private final IntegerProperty or1OutdoorLow;
    private final IntegerProperty or1SetpointHigh;
    private final IntegerProperty or1SetpointLow;
    private final IntegerProperty or1Shift;
    private final IntegerProperty or1Shutdown;

    private final IntegerProperty or2Diff;
    private final IntegerProperty or2OutdoorHigh;
    private final IntegerProperty or2OutdoorLow;
    private final IntegerProperty or2SetpointHigh;
    private final IntegerProperty or2SetpointLow;
    private final IntegerProperty or2Shift;
    private final IntegerProperty or2Shutdown;

    private final IntegerProperty or3Diff;
    private final IntegerProperty or3OutdoorHigh;
    private final IntegerProperty or3OutdoorLow;
    private final IntegerProperty or3SetpointHigh;
    private final IntegerProperty or3SetpointLow;
    private final IntegerProperty or3Shift;
    private final IntegerProperty or3Shutdown;

    /**
     * orBoostTemp is a RangedIntegerProperty passed through unchanged. orBoostTime is a plain
     * IntegerProperty converted through the parameter type's wide scaling pair.
     */
    private final IntegerProperty orBoostTemp;
    private final IntegerProperty orBoostTime;

    private final IntegerProperty cascadeSetpointMaxCond;
    private final IntegerProperty cascadeSetpointMaxNonCond;

    /**
     * Delay and anti-seize times in this group and the next use the factor 100 ScaleUtil pair. The
     * mode fields hold small integer codes that their getters decode into enums, and the setpoint,
     * offset and diff fields pass through unchanged.
     */
    private final IntegerProperty pumpDelayBoiler;
    private final IntegerProperty pumpAntiSeizeBoiler;
    private final IntegerProperty pumpDelaySystem;
    private final IntegerProperty pumpAntiSeizeSystem;
    private final IntegerProperty pumpSetpointBoiler;
    private final IntegerProperty pumpModeSystem;
    private final IntegerProperty pumpModeDhwSystem;

    private final IntegerProperty pumpDelayDhwRecirc;
    private final IntegerProperty pumpAntiSeizeDhwRecirc;
    private final IntegerProperty pumpOffsetDhwRecirc;
    private final IntegerProperty pumpDiffDhwRecirc;
    private final IntegerProperty pumpDelayDhw;
    private final IntegerProperty pumpAntiSeizeDhw;

    /**
     * All three frost fields are RangedIntegerProperty values stored as given.
     */
    private final IntegerProperty frostBurner;
    private final IntegerProperty frostPump;
    private final IntegerProperty frostHys;

    /**
     * Holds 0 for InletSensor or 1 for OutletSensor. Any other stored value reads back as null.
     */
    private final IntegerProperty controlSensor;

    /**
     * Stored as thousandths, the same scheme as the bms power fields.
     */
    private final IntegerProperty antiCyclePower;

    /**
     * Blocking time and minimum next-on time use the factor 100 ScaleUtil pair. cascadeType holds
     * 0 or 1 for SequencingMode, and cascadeDiff and cascadeOffset pass through unchanged.
     */
    private final IntegerProperty cascadeBlockingTime;
    private final IntegerProperty cascadeMinNextOnTime;
    private final IntegerProperty cascadeLastOff;
    private final IntegerProperty cascadeNextOn;
    private final IntegerProperty cascadeNumPumpsOn;
    private final IntegerProperty cascadeAddress;
    private final IntegerProperty cascadeType;
    private final IntegerProperty cascadeDiff;
    private final IntegerProperty cascadeOffset;
    private final BooleanProperty cascadeRedundantLeader;
    /**
     * Separate from boilerPumps. It is read and written by the id-less getBoilerPump and
     * setBoilerPump overloads, while boilerPumps holds the seven entries reached by id 0 to 6.
     */
    private final CascadeSizeProperty boilerPump;
    private final CascadeSizeProperty[] boilerPumps;

    /**
     * Seven entries each, indexed by day 0 to 6. Index i of both arrays is registered together in
     * the constructor loop.
     */
    private final SetbackProperty[] primarySchedules;
    private final SetbackProperty[] secondarySchedules;

    private final IntegerProperty rampDelayMode;

    /**
     * Backs getInstallationInfo and setInstallationInfo.
     */
    private final InstallationInfoProperty timerSchedule;

    private final BooleanProperty preHeatMode;

    /**
     * Alert temperatures are stored exactly as given.
     */
    private final RangedIntegerProperty alertTempSystemSupply;
    private final RangedIntegerProperty alertTempHwTank;

    /**
     * Both arguments are required, and null for either throws IllegalArgumentException before any
     * field is set. Registration order does not affect lookup, but each code must be unique
     * because register throws on a repeat. The device read comes last so every property is already
     * in parametersById when updateFromDevice walks it.
     */
    public ParameterRegistry(AylaBoilerProperties source, BoilerModel setup) {
        if (source == null || setup == null) {
            throw new IllegalArgumentException();
        }

        settings = setup;
        // SparseArray keeps its int keys sorted. The valueAt(i) loops in updateFromDevice and
        // clearParameters therefore visit properties in ascending code order, not in registration
        // order.
        parametersById = new SparseArray<Property<?>>();
        new HashMap<>();

        //
        // User Parameters
        //
        vacationMode = new BooleanProperty(102, "rwVacationMode", false);
        // Each new property follows this create-then-register pattern. A code already used
        // anywhere in this constructor makes register throw IllegalStateException, and the
        // registry cannot be built.
        register(vacationMode);

        // These three fields back ids 0, 1 and 2 of getServiceContact and setServiceContact, in
        // that order.
        serviceContact1 = new UnitValueProperty(400, "rwServiceEmail1", "rwServiceName1", "rwServicePhone1");
        register(serviceContact1);
        serviceContact2 = new UnitValueProperty(401, "rwServiceEmail2", "rwServiceName2", "rwServicePhone2");
        register(serviceContact2);
        serviceContact3 = new UnitValueProperty(402, "rwServiceEmail3", "rwServiceName3", "rwServicePhone3");
        register(serviceContact3);
        maintainerContact = new UnitValueProperty(403, "", "rwMaintainerName", "rwMaintainerPhone");
        register(maintainerContact);
        serviceManagerContact = new UnitValueProperty(404,
                "rwServiceManagerEmail",
                "rwServiceManagerName",
                "rwServiceManagerPhone");
        register(serviceManagerContact);

        // The three outdoor-reset groups take codes 8 to 14, 15 to 21 and 22 to 28, seven per
        // group. Within a block the fields are registered out of code order, which register allows
        // because it keys only by code.
        or1Diff = new RangedIntegerProperty(13, "roOr1Diff");
        register(or1Diff);
        or1OutdoorHigh = new RangedIntegerProperty(10, "roOr1OutdoorHigh");
        register(or1OutdoorHigh);
        or1OutdoorLow = new RangedIntegerProperty(8, "roOr1OutdoorLow");
        register(or1OutdoorLow);
        or1SetpointHigh = new RangedIntegerProperty(11, "roOr1SetpointHigh");
        register(or1SetpointHigh);
        or1SetpointLow = new RangedIntegerProperty(9, "roOr1SetpointLow");
        register(or1SetpointLow);
        or1Shift = new RangedIntegerProperty(14, "roOr1Shift");
        register(or1Shift);
        or1Shutdown = new RangedIntegerProperty(12, "roOr1Shutdown");
        register(or1Shutdown);

        or2Diff = new RangedIntegerProperty(20, "roOr2Diff");
        register(or2Diff);
        or2OutdoorHigh = new RangedIntegerProperty(17, "roOr2OutdoorHigh");
        register(or2OutdoorHigh);
        or2OutdoorLow = new RangedIntegerProperty(15, "roOr2OutdoorLow");
        register(or2OutdoorLow);
        or2SetpointHigh = new RangedIntegerProperty(18, "roOr2SetpointHigh");
        register(or2SetpointHigh);
        or2SetpointLow = new RangedIntegerProperty(16, "roOr2SetpointLow");
        register(or2SetpointLow);
        or2Shift = new RangedIntegerProperty(21, "roOr2Shift");
        register(or2Shift);
        or2Shutdown = new RangedIntegerProperty(19, "roOr2Shutdown");
        register(or2Shutdown);

        or3Diff = new RangedIntegerProperty(27, "roOr3Diff");
        register(or3Diff);
        or3OutdoorHigh = new RangedIntegerProperty(24, "roOr3OutdoorHigh");
        register(or3OutdoorHigh);
        or3OutdoorLow = new RangedIntegerProperty(22, "roOr3OutdoorLow");
        register(or3OutdoorLow);
        or3SetpointHigh = new RangedIntegerProperty(25, "roOr3SetpointHigh");
        register(or3SetpointHigh);
        or3SetpointLow = new RangedIntegerProperty(23, "roOr3SetpointLow");
        register(or3SetpointLow);
        or3Shift = new RangedIntegerProperty(28, "roOr3Shift");
        register(or3Shift);
        or3Shutdown = new RangedIntegerProperty(26, "roOr3Shutdown");
        register(or3Shutdown);

        orBoostTemp = new RangedIntegerProperty(30, "roOrBoostTemp");
        register(orBoostTemp);

        // The only plain IntegerProperty among these outdoor-reset codes. Its value goes through
        // the parameter type's wide scaling instead of passing straight through.
        orBoostTime = new IntegerProperty(29, "roOrBoostTime");
        register(orBoostTime);

        // These setback temperatures pass through unchanged and are separate from the
        // SetbackProperty day schedules registered further down.
        setbackHwTemp = new RangedIntegerProperty(50, "roSetbackHwTemp");
        register(setbackHwTemp);
        setbackShTemp = new RangedIntegerProperty(49, "roSetbackShTemp");
        register(setbackShTemp);

        setpointArhl = new RangedIntegerProperty(31, "roSetpointArhl");
        register(setpointArhl);
        setpointHw = new RangedIntegerProperty(32, "roSetpointHw");
        register(setpointHw);
        setpointHwTankTemp = new RangedIntegerProperty(103, "roSetpointHwTankTemp");
        register(setpointHwTankTemp);
        setpointHwDiff = new RangedIntegerProperty(33, "roSetpointHwDiff");
        register(setpointHwDiff);
        setpointHwOffset = new RangedIntegerProperty(36, "roSetpointHwOffset");
        register(setpointHwOffset);
        setpointHwTankDiff = new RangedIntegerProperty(143, "roSetpointHwTankDiff");
        register(setpointHwTankDiff);
        setpointHwTankOffset = new RangedIntegerProperty(144, "roSetpointHwTankOffset");
        register(setpointHwTankOffset);

        setpointHwMax = new RangedIntegerProperty(35, "roSetpointHwMax");
        register(setpointHwMax);
        setpointHwMin = new RangedIntegerProperty(34, "roSetpointHwMin");
        register(setpointHwMin);
        setpointMrhl = new RangedIntegerProperty(37, "roSetpointMrhl");
        register(setpointMrhl);

        setpointSh1 = new RangedIntegerProperty(38, "roSetpointSh1");
        register(setpointSh1);
        setpointSh1Diff = new RangedIntegerProperty(40, "roSetpointSh1Diff");
        register(setpointSh1Diff);
        setpointSh1Offset = new RangedIntegerProperty(39, "roSetpointSh1Offset");
        register(setpointSh1Offset);

        setpointSh2 = new RangedIntegerProperty(41, "roSetpointSh2");
        register(setpointSh2);
        setpointSh2Offset = new RangedIntegerProperty(42, "roSetpointSh2Offset");
        register(setpointSh2Offset);
        setpointSh2Diff = new RangedIntegerProperty(43, "roSetpointSh2Diff");
        register(setpointSh2Diff);

        setpointSh3 = new RangedIntegerProperty(44, "roSetpointSh3");
        register(setpointSh3);
        setpointSh3Offset = new RangedIntegerProperty(45, "roSetpointSh3Offset");
        register(setpointSh3Offset);
        setpointSh3Diff = new RangedIntegerProperty(46, "roSetpointSh3Diff");
        register(setpointSh3Diff);

        setpointShMax = new RangedIntegerProperty(47, "roSetpointShMax");
        register(setpointShMax);
        setpointShMin = new RangedIntegerProperty(48, "roSetpointShMin");
        register(setpointShMin);

        // The power fields are plain IntegerProperty values holding thousandths. The two setpoints
        // are RangedIntegerProperty values passed through as given.
        bmsHighPower = new IntegerProperty(84, "roBmsHighPower");
        register(bmsHighPower);
        bmsHighSetpoint = new RangedIntegerProperty(86, "roBmsHighSetpoint");
        register(bmsHighSetpoint);
        bmsHighVoltage = new IntegerProperty(80, "roBmsHighVoltage");
        register(bmsHighVoltage);
        bmsLowPower = new IntegerProperty(83, "roBmsLowPower");
        register(bmsLowPower);
        bmsLowSetpoint = new RangedIntegerProperty(85, "roBmsLowSetpoint");
        register(bmsLowSetpoint);
        bmsLowVoltage = new IntegerProperty(79, "roBmsLowVoltage");
        register(bmsLowVoltage);
        bmsActive = new BooleanProperty(104, "roBmsActive");
        register(bmsActive);
        bmsMode = new IntegerProperty(88, "roBmsMode");
        register(bmsMode);
        bmsEnable = new BooleanProperty(87, "roBmsEnable");
        register(bmsEnable);
        bmsOnThreshold = new IntegerProperty(81, "roBmsOnThreshold");
        register(bmsOnThreshold);
        bmsOnHysteresis = new IntegerProperty(82, "roBmsOnHysteresis");
        register(bmsOnHysteresis);

        serviceNotificationCycles = new IntegerProperty(146, "roServiceNotificationCycles");
        register(serviceNotificationCycles);
        serviceNotificationHours = new IntegerProperty(147, "roServiceNotificationHours");
        register(serviceNotificationHours);
        serviceNotificationMonths = new IntegerProperty(148, "roServiceNotificationMonths");
        register(serviceNotificationMonths);

        // Codes 95 to 100 fill indexes 0 to 5 and are registered in index order by the loop below.
        // The ramp accessors guard the index with the literal 6, so changing the array length
        // means changing those checks too.
        rampPowers = new IntegerProperty[6];
        rampPowers[0] = new IntegerProperty(95, "roRampPower1");
        rampPowers[1] = new IntegerProperty(96, "roRampPower2");
        rampPowers[2] = new IntegerProperty(97, "roRampPower3");
        rampPowers[3] = new IntegerProperty(98, "roRampPower4");
        rampPowers[4] = new IntegerProperty(99, "roRampPower5");
        rampPowers[5] = new IntegerProperty(100, "roRampPower6");
        for (IntegerProperty rampPower : rampPowers) {
            register(rampPower);
        }
        // Codes 89 to 94 fill indexes 0 to 5, the same layout as rampPowers.
        rampTimes = new IntegerProperty[6];
        rampTimes[0] = new IntegerProperty(89, "roRampTime1");
        rampTimes[1] = new IntegerProperty(90, "roRampTime2");
        rampTimes[2] = new IntegerProperty(91, "roRampTime3");
        rampTimes[3] = new IntegerProperty(92, "roRampTime4");
        rampTimes[4] = new IntegerProperty(93, "roRampTime5");
        rampTimes[5] = new IntegerProperty(94, "roRampTime6");
        for (IntegerProperty rampTime : rampTimes) {
            register(rampTime);
        }

        // Registration order here differs from field order. That is harmless because only the code
        // is used as the key.
        hwgAntiCycleTemp = new RangedIntegerProperty(4, "roHwgAntiCycleTemp");
        register(hwgAntiCycleTemp);

        hwgAntiCycleTime = new IntegerProperty(1, "roHwgAntiCycleTime");
        register(hwgAntiCycleTime);

        hwgHwSwitchTime = new IntegerProperty(5, "roHwgHwSwitchTime");
        register(hwgHwSwitchTime);

        // A BooleanProperty, kept apart from pumpModeDhwSystem, which is an integer code decoded
        // into ForceMode.
        pumpModeDhw = new BooleanProperty(7, "roPumpModeDhw");
        register(pumpModeDhw);

        hwgMaxFanSpeed = new IntegerProperty(3, "roHwgMaxFanSpeed");
        register(hwgMaxFanSpeed);

        hwgShSwitchTime = new IntegerProperty(6, "roHwgShSwitchTime");
        register(hwgShSwitchTime);

        cascadeSetpointMaxCond = new RangedIntegerProperty(115, "roCascadeSetpointMaxCond");
        register(cascadeSetpointMaxCond);
        cascadeSetpointMaxNonCond = new RangedIntegerProperty(116, "roCascadeSetpointMaxNonCond");
        register(cascadeSetpointMaxNonCond);

        // The anti-seize codes run 130 to 133 and the delay codes 134 to 137. In both runs the
        // order is boiler, DHW, DHW recirc, system.
        pumpDelayBoiler = new IntegerProperty(134, "roPumpDelayBoiler");
        register(pumpDelayBoiler);
        pumpAntiSeizeBoiler = new IntegerProperty(130, "roPumpAntiSeizeBoiler");
        register(pumpAntiSeizeBoiler);
        pumpDelaySystem = new IntegerProperty(137, "roPumpDelaySystem");
        register(pumpDelaySystem);
        pumpAntiSeizeSystem = new IntegerProperty(133, "roPumpAntiSeizeSystem");
        register(pumpAntiSeizeSystem);
        pumpSetpointBoiler = new RangedIntegerProperty(142, "roPumpSetpointBoiler");
        register(pumpSetpointBoiler);
        pumpModeSystem = new IntegerProperty(140, "roPumpModeSystem");
        register(pumpModeSystem);
        pumpModeDhwSystem = new IntegerProperty(139, "roPumpModeDhwSystem");
        register(pumpModeDhwSystem);

        pumpDelayDhwRecirc = new IntegerProperty(136, "roPumpDelayDhwRecirc");
        register(pumpDelayDhwRecirc);
        pumpAntiSeizeDhwRecirc = new IntegerProperty(132, "roPumpAntiSeizeDhwRecirc");
        register(pumpAntiSeizeDhwRecirc);
        pumpOffsetDhwRecirc = new RangedIntegerProperty(141, "roPumpOffsetDhwRecirc");
        register(pumpOffsetDhwRecirc);
        pumpDiffDhwRecirc = new RangedIntegerProperty(138, "roPumpDiffDhwRecirc");
        register(pumpDiffDhwRecirc);
        pumpDelayDhw = new IntegerProperty(135, "roPumpDelayDhw");
        register(pumpDelayDhw);
        pumpAntiSeizeDhw = new IntegerProperty(131, "roPumpAntiSeizeDhw");
        register(pumpAntiSeizeDhw);

        frostBurner = new RangedIntegerProperty(127, "roFrostBurner");
        register(frostBurner);
        frostPump = new RangedIntegerProperty(129, "roFrostPump");
        register(frostPump);
        frostHys = new RangedIntegerProperty(128, "roFrostHys");
        register(frostHys);

        controlSensor = new IntegerProperty(126, "roControlSensor");
        register(controlSensor);

        antiCyclePower = new IntegerProperty(164, "roAntiCyclePower");
        register(antiCyclePower);

        cascadeBlockingTime = new IntegerProperty(106, "roCascadeBlockingTime");
        register(cascadeBlockingTime);
        cascadeMinNextOnTime = new IntegerProperty(109, "roCascadeMinNextOnTime");
        register(cascadeMinNextOnTime);
        cascadeLastOff = new IntegerProperty(108, "roCascadeLastOff");
        register(cascadeLastOff);
        cascadeNextOn = new IntegerProperty(111, "roCascadeNextOn");
        register(cascadeNextOn);
        cascadeNumPumpsOn = new IntegerProperty(112, "roCascadeNumPumpsOn");
        register(cascadeNumPumpsOn);
        cascadeAddress = new IntegerProperty(105, "roCascadeAddress");
        register(cascadeAddress);
        cascadeType = new IntegerProperty(125, "roCascadeType");
        register(cascadeType);
        cascadeDiff = new RangedIntegerProperty(107, "roCascadeDiff");
        register(cascadeDiff);
        cascadeOffset = new RangedIntegerProperty(113, "roCascadeOffset");
        register(cascadeOffset);
        cascadeRedundantLeader = new BooleanProperty(165, "roCascadeRedundantLeader");
        register(cascadeRedundantLeader);

        // The array is allocated before boilerPump is built, but boilerPump is not part of it.
        // Code 117 with second argument 0 is the id-less pump. Codes 118 to 124 with second
        // arguments 1 to 7 fill indexes 0 to 6.
        boilerPumps = new CascadeSizeProperty[7];
        boilerPump = new CascadeSizeProperty(117, 0);
        register(boilerPump);
        boilerPumps[0] = new CascadeSizeProperty(118, 1);
        boilerPumps[1] = new CascadeSizeProperty(119, 2);
        boilerPumps[2] = new CascadeSizeProperty(120, 3);
        boilerPumps[3] = new CascadeSizeProperty(121, 4);
        boilerPumps[4] = new CascadeSizeProperty(122, 5);
        boilerPumps[5] = new CascadeSizeProperty(123, 6);
        boilerPumps[6] = new CascadeSizeProperty(124, 7);
        // The loop variable shadows the boilerPump field, so inside the loop boilerPump means each
        // array element. The field itself was registered on its own just above.
        for (CascadeSizeProperty boilerPump : boilerPumps) {
            register(boilerPump);
        }

        // The SKIP_SETBACK flag is read once here and passed into every SetbackProperty. A later
        // change in what the model reports does not reach these objects through this class.
        final boolean skipSetback = setup.supports(BoilerParameter.SKIP_SETBACK);
        primarySchedules = new SetbackProperty[7];
        secondarySchedules = new SetbackProperty[7];
        // Primary codes step by two from 166 to 178 and secondary codes from 149 to 161, one of
        // each per day index 0 to 6.
        primarySchedules[0] = new SetbackProperty(166, skipSetback);
        secondarySchedules[0] = new SetbackProperty(149, skipSetback);
        primarySchedules[1] = new SetbackProperty(168, skipSetback);
        secondarySchedules[1] = new SetbackProperty(151, skipSetback);
        primarySchedules[2] = new SetbackProperty(170, skipSetback);
        secondarySchedules[2] = new SetbackProperty(153, skipSetback);
        primarySchedules[3] = new SetbackProperty(172, skipSetback);
        secondarySchedules[3] = new SetbackProperty(155, skipSetback);
        primarySchedules[4] = new SetbackProperty(174, skipSetback);
        secondarySchedules[4] = new SetbackProperty(157, skipSetback);
        primarySchedules[5] = new SetbackProperty(176, skipSetback);
        secondarySchedules[5] = new SetbackProperty(159, skipSetback);
        primarySchedules[6] = new SetbackProperty(178, skipSetback);
        secondarySchedules[6] = new SetbackProperty(161, skipSetback);
        // Both arrays have length 7, so bounding the loop by secondarySchedules.length also
        // registers every primary entry.
        for (int i = 0; i < secondarySchedules.length; i++) {
            register(primarySchedules[i]);
            register(secondarySchedules[i]);
        }

        rampDelayMode = new IntegerProperty(145, "roRampDelayMode");
        register(rampDelayMode);

        // Built without a code argument. Whatever code it carries must still be unique for
        // register to accept it.
        timerSchedule = new InstallationInfoProperty();
        register(timerSchedule);

        preHeatMode = new BooleanProperty(190, "roPreHeatMode");
        register(preHeatMode);

        alertTempSystemSupply = new RangedIntegerProperty(191, "roAlertTempSystemSupply");
        register(alertTempSystemSupply);

        alertTempHwTank = new RangedIntegerProperty(192, "roAlertTempHwTank");
        register(alertTempHwTank);

        // source is declared as AylaBoilerProperties, so the cast inside updateFromDevice holds
        // for this call. After this, values are loaded and clearAll has run.
        updateFromDevice(source);
    }

    @Override
    public void setPumpDiffDhwRecirc(Integer tenthsDegF) {
        pumpDiffDhwRecirc.updateValue(tenthsDegF);
    }

    @Override
    public Integer getPumpAntiSeizeSystem() {
        final Integer raw = pumpAntiSeizeSystem.getValue();
        // Getters for the time values read with ScaleUtil.scale at factor 100, and the matching setters
        // write with ScaleUtil.scaleUp at the same factor. If the factor changes on one side, it must change
        // on the other.
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public void setPumpOffsetDhwRecirc(Integer tenthsDegF) {
        pumpOffsetDhwRecirc.updateValue(tenthsDegF);
    }

    /**
     * Factor 100 read, paired with setPumpDelaySystem's factor 100 write, the same scheme as
     * getPumpAntiSeizeSystem.
     */
    @Override
    public Integer getPumpDelaySystem() {
        final Integer raw = pumpDelaySystem.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public void setFrostHys(Integer tenthsDegF) {
        frostHys.updateValue(tenthsDegF);
    }

    /**
     * The ALL_SYSTEM_PUMP_MODES flag is read on every call and passed to PumpModes.fromCode.
     * setPumpModeSystem passes the same flag to PumpModes.toCode, so a stored code is decoded
     * under whatever the model reports at read time.
     */
    @Override
    public OperatingMode getPumpModeSystem() {
        final Integer raw = pumpModeSystem.getValue();
        return raw == null ? null : PumpModes.fromCode(settings.supports(BoilerParameter.ALL_SYSTEM_PUMP_MODES), raw);
    }

    @Override
    public void setFrostBurner(Integer tenthsDegF) {
        frostBurner.updateValue(tenthsDegF);
    }

    @Override
    public Integer getAlertTempSystemSupply() {
        return alertTempSystemSupply.getValue();
    }

    @Override
    public void setFrostPump(Integer tenthsDegF) {
        frostPump.updateValue(tenthsDegF);
    }

    @Override
    public Integer getPumpAntiSeizeDhw() {
        final Integer raw = pumpAntiSeizeDhw.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public Boolean getBmsActive() {
        return bmsActive.getValue();
    }

    @Override
    public void setHwgAntiCycleTemp(Integer tenthsDegF) {
        hwgAntiCycleTemp.updateValue(tenthsDegF);
    }

    @Override
    public Boolean getBmsEnable() {
        return bmsEnable.getValue();
    }

    @Override
    public void setHwgAntiCycleTime(Integer seconds) {
        // null is stored as null and never reaches ScaleUtil.scaleUp. The other scaled setters follow the same
        // pattern.
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        hwgAntiCycleTime.updateValue(scaled);
    }

    @Override
    public Boolean getCascadeRedundantLeader() {
        return cascadeRedundantLeader.getValue();
    }

    /**
     * Unlike setHwgAntiCycleTime, null is handed to the parameter type's scaleUp rather than
     * stored directly, so null handling here depends on that type. getHwgHwSwitchTime reverses it
     * with scaleDown.
     */
    @Override
    public void setHwgHwSwitchTime(Integer seconds) {
        hwgHwSwitchTime.updateValue(settings.getParameterType().scaleUp(seconds));
    }

    @Override
    public Boolean getPumpModeDhw() {
        return pumpModeDhw.getValue();
    }

    @Override
    public void setHwgMaxFanSpeed(Integer rpm) {
        hwgMaxFanSpeed.updateValue(rpm);
    }

    /**
     * Uses the Limit variants: scaleUpLimit here and scaleDownLimit in getHwgShSwitchTime. The two
     * must stay paired for a stored value to read back as the seconds that were written.
     */
    @Override
    public void setHwgShSwitchTime(Integer seconds) {
        hwgShSwitchTime.updateValue(settings.getParameterType().scaleUpLimit(seconds));
    }

    /**
     * Builds a fresh map on each call. Only codes whose getActive entry is true are written, and
     * codes with no registered property are skipped. The active entries come from a HashMap, so
     * the order in which properties add to the shared batch is unspecified.
     */
    public Map<String, String> toParameterMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        final HashMap<Integer, Boolean> active = getActive();
        // Reset before the loop, so text added by an earlier call is not mixed into this pass.
        textParameter.clear();
        for (Map.Entry<Integer, Boolean> entry : active.entrySet()) {
            if (entry.getValue()) {
                final int code = entry.getKey();
                final Property<?> property = parametersById.get(code);
                if (property != null) {
                    // Each property receives both the map and the shared batch writer and decides
                    // for itself how it is written out.
                    property.writeTo(map, textParameter);
                }
            }
        }
        // The batch goes in as one extra entry under textParameter.propertyName, and only when some
        // property added to it. Otherwise the map holds just the direct entries.
        final String textParameterValue = textParameter.getValue();
        if (textParameterValue != null) {
            map.put(textParameter.propertyName, textParameterValue);
        }
        return map;
    }

    /**
     * Factor 10 here, not the 100 used for times. getServiceNotificationCycles reads back with the
     * same factor.
     */
    @Override
    public void setServiceNotificationCycles(Integer cycles) {
        final Integer scaled = (cycles != null) ? ScaleUtil.scaleUp(cycles, 10) : null;
        serviceNotificationCycles.updateValue(scaled);
    }

    @Override
    public void setServiceNotificationMonths(Integer months) {
        serviceNotificationMonths.updateValue(months);
    }

    /**
     * identityHigh on write pairs with identityLow in getServiceNotificationHours. Both come from
     * the parameter type, fetched anew from the settings on each call.
     */
    @Override
    public void setServiceNotificationHours(Integer hours) {
        serviceNotificationHours.updateValue(settings.getParameterType().identityHigh(hours));
    }

    @Override
    public void setSetbackHwTemp(Integer tenthsDegF) {
        setbackHwTemp.updateValue(tenthsDegF);
    }

    @Override
    public void setSetbackShTemp(Integer tenthsDegF) {
        setbackShTemp.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointArhl(Integer tenthsDegF) {
        setpointArhl.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointHw(Integer tenthsDegF) {
        setpointHw.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointMrhl(Integer tenthsDegF) {
        setpointMrhl.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointSh1(Integer tenthsDegF) {
        setpointSh1.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointSh1Diff(Integer tenthsDegF) {
        setpointSh1Diff.updateValue(tenthsDegF);
    }

    /**
     * Reads the property held in timerSchedule.
     */
    @Override
    public InstallationInfo getInstallationInfo() {
        return timerSchedule.getValue();
    }

    @Override
    public void setSetpointSh2(Integer tenthsDegF) {
        setpointSh2.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointSh2Diff(Integer tenthsDegF) {
        setpointSh2Diff.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointSh2Offset(Integer tenthsDegF) {
        setpointSh2Offset.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointSh3(Integer tenthsDegF) {
        setpointSh3.updateValue(tenthsDegF);
    }

    /**
     * Nulls every registered property through updateValue, the same path the setters use, rather
     * than setValue as updateFromDevice does. clearAll is not called here.
     */
    @Override
    public void clearParameters() {
        for (int i = 0; i < parametersById.size(); i++) {
            parametersById.valueAt(i).updateValue(null);
        }
    }

    @Override
    public void setSetpointSh3Diff(Integer tenthsDegF) {
        setpointSh3Diff.updateValue(tenthsDegF);
    }

    /**
     * id 0, 1 and 2 select the or1, or2 and or3 groups, and any other id is ignored without error.
     * The other id-taking outdoor-reset setters behave the same way, and their getters return null
     * for an unknown id.
     */
    @Override
    public void setOutdoorHigh(Integer tenthsDegF, int id) {
        switch (id) {
            case 0:
                or1OutdoorHigh.updateValue(tenthsDegF);
                break;
            case 1:
                or2OutdoorHigh.updateValue(tenthsDegF);
                break;
            case 2:
                or3OutdoorHigh.updateValue(tenthsDegF);
                break;
        }
    }

    @Override
    public void setSetpointSh3Offset(Integer tenthsDegF) {
        setpointSh3Offset.updateValue(tenthsDegF);
    }

    @Override
    public void setOutdoorLow(Integer tenthsDegF, int id) {
        switch (id) {
            case 0:
                or1OutdoorLow.updateValue(tenthsDegF);
                break;
            case 1:
                or2OutdoorLow.updateValue(tenthsDegF);
                break;
            case 2:
                or3OutdoorLow.updateValue(tenthsDegF);
                break;
        }
    }

    @Override
    public void setSetpointShMax(Integer tenthsDegF) {
        setpointShMax.updateValue(tenthsDegF);
    }

    @Override
    public void setPumpModeDhw(Boolean value) {
        pumpModeDhw.updateValue(value);
    }

    @Override
    public void setSetpointShMin(Integer tenthsDegF) {
        setpointShMin.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointLow(Integer tenthsDegF, int id) {
        switch (id) {
            case 0:
                or1SetpointLow.updateValue(tenthsDegF);
                break;
            case 1:
                or2SetpointLow.updateValue(tenthsDegF);
                break;
            case 2:
                or3SetpointLow.updateValue(tenthsDegF);
                break;
        }
    }

    @Override
    public void setSetpointHwTankTemp(Integer tenthsDegF) {
        setpointHwTankTemp.updateValue(tenthsDegF);
    }

    @Override
    public void setVacationMode(Boolean value) {
        vacationMode.updateValue(value);
    }

    @Override
    public Integer getSetpointHw() {
        return setpointHw.getValue();
    }

    @Override
    public void setShutdown(Integer tenthsDegF, int id) {
        switch (id) {
            case 0:
                or1Shutdown.updateValue(tenthsDegF);
                break;
            case 1:
                or2Shutdown.updateValue(tenthsDegF);
                break;
            case 2:
                or3Shutdown.updateValue(tenthsDegF);
                break;
        }
    }

    @Override
    public Integer getSetpointHwDiff() {
        return setpointHwDiff.getValue();
    }

    /**
     * An out-of-range level is ignored rather than reported. Valid levels 0 to 5 store seconds
     * through the factor 100 pair, which getRampTime reads back.
     */
    @Override
    public void setRampTime(Integer seconds, int level) {
        if (level < 0 || level >= 6) {
            return;
        }
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        rampTimes[level].updateValue(scaled);
    }

    @Override
    public Integer getSetpointHwOffset() {
        return setpointHwOffset.getValue();
    }

    /**
     * An id outside 0 to 2 reaches the default branch and gives null, as in the other
     * outdoor-reset getters.
     */
    @Override
    public Integer getShutdown(int id) {
        switch (id) {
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

    @Override
    public void setSetpointHwTankOffset(Integer tenthsDegF) {
        setpointHwTankOffset.updateValue(tenthsDegF);
    }

    /**
     * Stored thousandths become a Float: a raw 2500 reads back as 2.5, matching the multiply by
     * 1000 in setBmsLowPower.
     */
    @Override
    public Float getBmsLowPower() {
        final Integer raw = bmsLowPower.getValue();
        return raw == null ? null : (Float.valueOf(raw) / 1000f);
    }

    @Override
    public Integer getSetpointSh1() {
        return setpointSh1.getValue();
    }

    @Override
    public Integer getBmsLowSetpoint() {
        return bmsLowSetpoint.getValue();
    }

    @Override
    public Integer getSetpointSh1Diff() {
        return setpointSh1Diff.getValue();
    }

    /**
     * Reads with factor 10, the counterpart of setBmsLowVoltage, which rounds to a multiple of 10
     * before storing.
     */
    @Override
    public Integer getBmsLowVoltage() {
        final Integer raw = bmsLowVoltage.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 10);
    }

    @Override
    public Integer getSetpointSh1Offset() {
        return setpointSh1Offset.getValue();
    }

    @Override
    public void setOrBoostTemp(Integer tenthsDegF) {
        orBoostTemp.updateValue(tenthsDegF);
    }

    @Override
    public Integer getSetpointSh2() {
        return setpointSh2.getValue();
    }

    /**
     * Returns the raw stored value by device code, before any of the unit or enum conversions the
     * named getters apply. An unregistered code gives null.
     */
    @Override
    public Object getValue(int parameterId) {
        final Property<?> property = parametersById.get(parameterId);
        return property == null ? null : property.getValue();
    }

    @Override
    public Integer getSetpointSh2Diff() {
        return setpointSh2Diff.getValue();
    }

    @Override
    public Integer getPumpAntiSeizeBoiler() {
        final Integer raw = pumpAntiSeizeBoiler.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public Integer getSetpointSh2Offset() {
        return setpointSh2Offset.getValue();
    }

    @Override
    public Integer getPumpDelayBoiler() {
        final Integer raw = pumpDelayBoiler.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public Integer getSetpointSh3() {
        return setpointSh3.getValue();
    }

    @Override
    public Integer getPumpSetpointBoiler() {
        return pumpSetpointBoiler.getValue();
    }

    @Override
    public Integer getSetpointSh3Diff() {
        return setpointSh3Diff.getValue();
    }

    @Override
    public Integer getOrBoostTemp() {
        return orBoostTemp.getValue();
    }

    @Override
    public Integer getSetpointSh3Offset() {
        return setpointSh3Offset.getValue();
    }

    @Override
    public Integer getOrBoostTime() {
        // The stored value is handed to scaleDownWide as it is, null included, so null
        // handling is up to the parameter type.
        return settings.getParameterType().scaleDownWide(orBoostTime.getValue());
    }

    @Override
    public Integer getSetpointShMax() {
        return setpointShMax.getValue();
    }

    @Override
    public void setCascadeMinNextOnTime(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        cascadeMinNextOnTime.updateValue(scaled);
    }

    @Override
    public Integer getSetpointShMin() {
        return setpointShMin.getValue();
    }

    @Override
    public Integer getCascadeBlockingTime() {
        final Integer raw = cascadeBlockingTime.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public Integer getSetpointHwTankTemp() {
        return setpointHwTankTemp.getValue();
    }

    @Override
    public void setCascadeOffset(Integer tenthsDegF) {
        cascadeOffset.updateValue(tenthsDegF);
    }

    @Override
    public Integer getSetpointHwTankDiff() {
        return setpointHwTankDiff.getValue();
    }

    @Override
    public void setPumpAntiSeizeDhw(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        pumpAntiSeizeDhw.updateValue(scaled);
    }

    @Override
    public Integer getSetpointHwMax() {
        return setpointHwMax.getValue();
    }

    @Override
    public void setPumpDelayDhw(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        pumpDelayDhw.updateValue(scaled);
    }

    @Override
    public Integer getSetpointHwMin() {
        return setpointHwMin.getValue();
    }

    @Override
    public void setPumpAntiSeizeDhwRecirc(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        pumpAntiSeizeDhwRecirc.updateValue(scaled);
    }

    @Override
    public Integer getSetpointHwTankOffset() {
        return setpointHwTankOffset.getValue();
    }

    @Override
    public void setPumpDelayDhwRecirc(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        pumpDelayDhwRecirc.updateValue(scaled);
    }

    @Override
    public Contact getServiceManagerContact() {
        return serviceManagerContact.getValue();
    }

    @Override
    public Integer getCascadeOffset() {
        return cascadeOffset.getValue();
    }

    @Override
    public Measurement getBoilerPump() {
        return boilerPump.getValue();
    }

    /**
     * Only 0 and 1 map to modes, and null or any other stored value gives null. setCascadeType
     * writes the same two codes.
     */
    @Override
    public SequencingMode getCascadeType() {
        final Integer raw = cascadeType.getValue();
        if(raw != null) {
            if (raw == 0) {
                return SequencingMode.LEAD_LAG;
            } else if (raw == 1) {
                return SequencingMode.EFFICIENCY_OPTIMIZED;
            }
        }
        return null;
    }

    /**
     * 0 gives InletSensor and 1 gives OutletSensor. Any other value, or nothing stored, gives
     * null.
     */
    @Override
    public SensorLocation getControlSensor() {
        final Integer raw = controlSensor.getValue();
        if (raw != null) {
            return raw == 0 ? SensorLocation.InletSensor : raw == 1 ? SensorLocation.OutletSensor : null;
        }
        else {
            return null;
        }
    }

    @Override
    public Integer getPumpDelayDhw() {
        final Integer raw = pumpDelayDhw.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public Integer getPumpAntiSeizeDhwRecirc() {
        final Integer raw = pumpAntiSeizeDhwRecirc.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public Integer getPumpDelayDhwRecirc() {
        final Integer raw = pumpDelayDhwRecirc.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public Integer getPumpDiffDhwRecirc() {
        return pumpDiffDhwRecirc.getValue();
    }

    @Override
    public Integer getFrostHys() {
        return frostHys.getValue();
    }

    @Override
    public Integer getFrostBurner() {
        return frostBurner.getValue();
    }

    @Override
    public Integer getFrostPump() {
        return frostPump.getValue();
    }

    @Override
    public Integer getAlertTempHwTank() {
        return alertTempHwTank.getValue();
    }

    @Override
    public Integer getHwgAntiCycleTemp() {
        return hwgAntiCycleTemp.getValue();
    }

    @Override
    public Integer getHwgAntiCycleTime() {
        final Integer raw = hwgAntiCycleTime.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    /**
     * The stored value, null included, goes straight to the parameter type's scaleDown, the
     * counterpart of scaleUp in setHwgHwSwitchTime.
     */
    @Override
    public Integer getHwgHwSwitchTime() {
        return settings.getParameterType().scaleDown(hwgHwSwitchTime.getValue());
    }

    @Override
    public Integer getHwgMaxFanSpeed() {
        return hwgMaxFanSpeed.getValue();
    }

    @Override
    public Integer getHwgShSwitchTime() {
        // Must stay paired with scaleUpLimit in setHwgShSwitchTime. The stored value, null
        // included, is passed to the parameter type unchanged.
        return settings.getParameterType().scaleDownLimit(hwgShSwitchTime.getValue());
    }

    @Override
    public void setSetpointSh1Offset(Integer tenthsDegF) {
        setpointSh1Offset.updateValue(tenthsDegF);
    }

    @Override
    public Contact getMaintainerContact() {
        return maintainerContact.getValue();
    }

    @Override
    public Boolean getPreHeatMode() {
        return preHeatMode.getValue();
    }

    /**
     * 0 maps to NO_DELAY and 1 to RAMP_UP, and any other value reads as null. setRampDelayMode
     * writes the same codes.
     */
    @Override
    public RampMode getRampDelayMode() {
        final Integer raw = rampDelayMode.getValue();
        if (raw != null) {
            if (raw == 0) {
                return RampMode.NO_DELAY;
            } else if (raw == 1) {
                return RampMode.RAMP_UP;
            }
        }

        return null;
    }

    /**
     * Factor 10 read, matching the factor 10 write in setServiceNotificationCycles.
     */
    @Override
    public Integer getServiceNotificationCycles() {
        final Integer raw = serviceNotificationCycles.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 10);
    }

    @Override
    public Integer getServiceNotificationMonths() {
        return serviceNotificationMonths.getValue();
    }

    @Override
    public Integer getServiceNotificationHours() {
        // Inverse side of identityHigh in setServiceNotificationHours. The stored value, null
        // included, goes to the parameter type.
        return settings.getParameterType().identityLow(serviceNotificationHours.getValue());
    }

    @Override
    public Integer getSetbackHwTemp() {
        return setbackHwTemp.getValue();
    }

    @Override
    public void setSetpointHigh(Integer tenthsDegF, int id) {
        switch (id) {
            case 0:
                or1SetpointHigh.updateValue(tenthsDegF);
                break;
            case 1:
                or2SetpointHigh.updateValue(tenthsDegF);
                break;
            case 2:
                or3SetpointHigh.updateValue(tenthsDegF);
                break;
        }
    }

    @Override
    public Integer getSetbackShTemp() {
        return setbackShTemp.getValue();
    }

    @Override
    public Integer getSetpointArhl() {
        return setpointArhl.getValue();
    }

    @Override
    public void setShift(Integer tenthsDegF, int id) {
        switch (id) {
            case 0:
                or1Shift.updateValue(tenthsDegF);
                break;
            case 1:
                or2Shift.updateValue(tenthsDegF);
                break;
            case 2:
                or3Shift.updateValue(tenthsDegF);
                break;
        }
    }

    @Override
    public void setSetpointHwTankDiff(Integer tenthsDegF) {
        setpointHwTankDiff.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointHwMax(Integer tenthsDegF) {
        setpointHwMax.updateValue(tenthsDegF);
    }

    @Override
    public void setSetpointHwMin(Integer tenthsDegF) {
        setpointHwMin.updateValue(tenthsDegF);
    }

    @Override
    public Integer getSetpointMrhl() {
        return setpointMrhl.getValue();
    }

    @Override
    public void setPumpAntiSeizeSystem(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        pumpAntiSeizeSystem.updateValue(scaled);
    }

    /**
     * Levels outside 0 to 5 return null without touching the array. Otherwise the stored value is
     * read back with the factor 100 ScaleUtil call.
     */
    @Override
    public Integer getRampTime(int level) {
        if (level < 0 || level >= 6) {
            return null;
        }

        Integer value = rampTimes[level].getValue();
        return value == null ? null : ScaleUtil.scale(value, 100);
    }

    @Override
    public void setPumpDelaySystem(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        pumpDelaySystem.updateValue(scaled);
    }

    @Override
    public void setAlertTempSystemSupply(Integer tenthsDegF) {
        alertTempSystemSupply.updateValue(tenthsDegF);
    }

    /**
     * day is expected to be 0 or more. A day of 7 or more returns null instead of reading the
     * array.
     */
    @Override
    public TimeWindow getPrimarySchedule(int day) {
        if (day >= primarySchedules.length) {
            return null;
        }

        return primarySchedules[day].getValue();
    }

    @Override
    public void setCascadeDiff(Integer tenthsDegF) {
        cascadeDiff.updateValue(tenthsDegF);
    }

    @Override
    public void setCascadeSetpointMaxCond(Integer tenthsDegF) {
        cascadeSetpointMaxCond.updateValue(tenthsDegF);
    }

    @Override
    public void setCascadeSetpointMaxNonCond(Integer tenthsDegF) {
        cascadeSetpointMaxNonCond.updateValue(tenthsDegF);
    }

    @Override
    public Integer getCascadeDiff() {
        return cascadeDiff.getValue();
    }

    @Override
    public void setAlertTempHwTank(Integer tenthsDegF) {
        alertTempHwTank.updateValue(tenthsDegF);
    }

    /**
     * Inverse of setPumpModeDhwSystem. A stored code outside 0 to 2 reads as null.
     */
    @Override
    public ForceMode getPumpModeDhwSystem() {
        final Integer raw = pumpModeDhwSystem.getValue();

        if (raw == null) {
            return null;
        }

        switch(raw) {
            case 0: return ForceMode.FORCE_ON;
            case 1: return ForceMode.SH_DEMAND_ONLY;
            case 2: return ForceMode.FORCE_OFF;
            default: return null;
        }
    }

    @Override
    public Integer getPumpOffsetDhwRecirc() {
        return pumpOffsetDhwRecirc.getValue();
    }

    /**
     * device must be an AylaBoilerProperties, or the cast throws ClassCastException. Each
     * registered property with a non-zero code is loaded with setValue, in ascending code order.
     * clearAll runs once after the whole loop, not per property.
     */
    @Override
    public void updateFromDevice(Disposable device) {
        for (int i = 0; i < parametersById.size(); i++) {
            final Property<?> property = parametersById.valueAt(i);

            final int code = property.code;

            // Properties without a device code are not read
            if (code != 0) {
                property.setValue(((AylaBoilerProperties) device).getPropertyValue(code));
            }
        }

        // Runs only after every property has been loaded, so the inherited set is reset once per
        // device read.
        clearAll();
    }

    @Override
    public Integer getShift(int id) {
        switch (id) {
            case 0:
                return or1Shift.getValue();
            case 1:
                return or2Shift.getValue();
            case 2:
                return or3Shift.getValue();
        }

        return null;
    }

    /**
     * index is a device code used as a key, not a position in the array. Returns false when
     * nothing is registered under that code, and otherwise the result of setValue. Unlike
     * updateFromDevice, it does not skip code 0 and does not call clearAll.
     */
    @Override
    public boolean readPropertyAt(Disposable device, int index) {
        Property<?> property = parametersById.get(index);

        if (property != null) {
            return property.setValue(((AylaBoilerProperties) device).getPropertyValue(index));
        } else {
            return false;
        }
    }

    /**
     * Stored thousandths are divided back to a Float, so a raw 1500 at a valid level reads as 1.5.
     * Levels outside 0 to 5 give null.
     */
    @Override
    public Float getRampPower(int level) {
        if (level < 0 || level >= 6) {
            return null;
        }

        final Integer value = rampPowers[level].getValue();
        return value == null ? null : (float) value / 1000f;
    }

    @Override
    public Contact getServiceContact(int id) {
        switch (id) {
            case 0:
                return serviceContact1.getValue();
            case 1:
                return serviceContact2.getValue();
            case 2:
                return serviceContact3.getValue();
        }

        return null;
    }

    /**
     * seconds, null included, goes straight to scaleUpWide, the counterpart of scaleDownWide in
     * getOrBoostTime.
     */
    @Override
    public void setOrBoostTime(Integer seconds) {
        orBoostTime.updateValue(settings.getParameterType().scaleUpWide(seconds));
    }

    @Override
    public void setCascadeAddress(Integer address) {
        cascadeAddress.updateValue(address);
    }

    @Override
    public void setCascadeBlockingTime(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        cascadeBlockingTime.updateValue(scaled);
    }

    @Override
    public Integer getCascadeAddress() {
        return cascadeAddress.getValue();
    }

    @Override
    public void setCascadeNumPumpsOn(Integer num) {
        cascadeNumPumpsOn.updateValue(num);
    }

    @Override
    public Integer getCascadeSetpointMaxCond() {
        return cascadeSetpointMaxCond.getValue();
    }

    @Override
    public Integer getCascadeSetpointMaxNonCond() {
        return cascadeSetpointMaxNonCond.getValue();
    }

    @Override
    public Integer getCascadeMinNextOnTime() {
        final Integer raw = cascadeMinNextOnTime.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 100);
    }

    @Override
    public Integer getCascadeNumPumpsOn() {
        return cascadeNumPumpsOn.getValue();
    }

    @Override
    public void setBmsEnable(Boolean value) {
        bmsEnable.updateValue(value);
    }

    @Override
    public void setCascadeRedundantLeader(Boolean value) {
        cascadeRedundantLeader.updateValue(value);
    }

    @Override
    public Integer getOutdoorLow(int id) {
        switch (id) {
            case 0:
                return or1OutdoorLow.getValue();
            case 1:
                return or2OutdoorLow.getValue();
            case 2:
                return or3OutdoorLow.getValue();
        }

        return null;
    }

    @Override
    public Integer getSetpointLow(int id) {
        switch (id) {
            case 0:
                return or1SetpointLow.getValue();
            case 1:
                return or2SetpointLow.getValue();
            case 2:
                return or3SetpointLow.getValue();
        }

        return null;
    }

    /**
     * Divides by 100, rounds to the nearest whole number and multiplies by 10, so the stored value
     * is a multiple of 10. For example, 1234 becomes 12.34, rounds to 12 and is stored as 120,
     * while 1250 rounds half up to 13 and is stored as 130.
     */
    @Override
    public void setBmsOnThreshold(Integer tenthsDegF) {
        if (tenthsDegF == null) {
            bmsOnThreshold.updateValue(null);
        } else {
            // Math.round on a float rounds halves toward positive infinity, so -1250 gives -12.5,
            // rounds to -12 and is stored as -120.
            final Integer scaled = Math.round(Float.valueOf(tenthsDegF) / 100f) * 10;
            bmsOnThreshold.updateValue(scaled);
        }
    }

    @Override
    public void setPumpDelayBoiler(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        pumpDelayBoiler.updateValue(scaled);
    }

    /**
     * Only 0 maps to SETPOINT. Every other non-null stored value, not just 1, reads as POWER.
     */
    @Override
    public SetpointSource getBmsMode() {
        Integer raw = bmsMode.getValue();

        if (raw == null) {
            return null;
        }

        return raw == 0 ? SetpointSource.SETPOINT : SetpointSource.POWER;
    }

    /**
     * Factor 10 read, paired with the round-to-multiple-of-10 write in setBmsOnThreshold.
     */
    @Override
    public Integer getBmsOnThreshold() {
        final Integer raw = bmsOnThreshold.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 10);
    }

    /**
     * day is expected to be 0 or more. A day of 7 or more is ignored without error.
     */
    @Override
    public void setPrimarySchedule(TimeWindow timeWindow, int day) {
        if (day < primarySchedules.length) {
            primarySchedules[day].updateValue(timeWindow);
        }
    }

    @Override
    public Integer getDiff(int id) {
        switch (id) {
            case 0:
                return or1Diff.getValue();
            case 1:
                return or2Diff.getValue();
            case 2:
                return or3Diff.getValue();
        }

        return null;
    }

    @Override
    public Integer getOutdoorHigh(int id) {
        switch (id) {
            case 0:
                return or1OutdoorHigh.getValue();
            case 1:
                return or2OutdoorHigh.getValue();
            case 2:
                return or3OutdoorHigh.getValue();
        }

        return null;
    }

    @Override
    public Integer getSetpointHigh(int id) {
        switch (id) {
            case 0:
                return or1SetpointHigh.getValue();
            case 1:
                return or2SetpointHigh.getValue();
            case 2:
                return or3SetpointHigh.getValue();
        }

        return null;
    }

    @Override
    public void setPumpAntiSeizeBoiler(Integer seconds) {
        final Integer scaled = (seconds == null) ? null : ScaleUtil.scaleUp(seconds, 100);
        pumpAntiSeizeBoiler.updateValue(scaled);
    }

    @Override
    public Integer getBmsHighVoltage() {
        final Integer raw = bmsHighVoltage.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 10);
    }

    @Override
    public void setPumpSetpointBoiler(Integer tenthsDegF) {
        pumpSetpointBoiler.updateValue(tenthsDegF);
    }

    @Override
    public TimeWindow getSecondarySchedule(int day) {
        if (day >= secondarySchedules.length) {
            return null;
        }

        return secondarySchedules[day].getValue();
    }

    /**
     * Same rounding as setBmsOnThreshold: 4567 becomes 45.67, rounds to 46 and is stored as 460.
     * getBmsHighVoltage reads it back with ScaleUtil factor 10.
     */
    @Override
    public void setBmsHighVoltage(Integer tenthsVoltage) {
        if (tenthsVoltage == null) {
            bmsHighVoltage.updateValue(null);
        } else {
            final Integer scaled = Math.round(Float.valueOf(tenthsVoltage) / 100f) * 10;

            bmsHighVoltage.updateValue(scaled);
        }
    }

    @Override
    public Integer getBmsHighSetpoint() {
        return bmsHighSetpoint.getValue();
    }

    /**
     * The cast truncates toward zero after multiplying by 1000. So 2.5 stores 2500, while 0.0019
     * gives about 1.9 and stores 1, losing precision below a thousandth.
     */
    @Override
    public void setBmsLowPower(Float power) {
        final Integer scaled = (power == null ? null : (int) (power * 1000));

        bmsLowPower.updateValue(scaled);
    }

    @Override
    public void setBmsHighSetpoint(Integer tenthsDegF) {
        bmsHighSetpoint.updateValue(tenthsDegF);
    }

    /**
     * Thousandths back to a Float, the inverse of the multiply by 1000 in setBmsHighPower.
     */
    @Override
    public Float getBmsHighPower() {
        Integer raw = bmsHighPower.getValue();
        return raw == null ? null : Float.valueOf(raw) / 1000f;
    }

    @Override
    public void setBmsLowSetpoint(Integer tenthsDegF) {
        bmsLowSetpoint.updateValue(tenthsDegF);
    }

    @Override
    public void setBmsLowVoltage(Integer tenthsVoltage) {
        if (tenthsVoltage == null) {
            bmsLowVoltage.updateValue(null);
        } else {
            final Integer scaled = Math.round(Float.valueOf(tenthsVoltage) / 100f) * 10;
            bmsLowVoltage.updateValue(scaled);
        }
    }

    @Override
    public Integer getBmsOnHysteresis() {
        final Integer raw = bmsOnHysteresis.getValue();
        return raw == null ? null : ScaleUtil.scale(raw, 10);
    }

    /**
     * Same truncating multiply by 1000 as setBmsLowPower. getBmsHighPower divides by 1000 to read
     * it back.
     */
    @Override
    public void setBmsHighPower(Float power) {
        final Integer scaled = (power == null ? null : (int)(power * 1000));
        bmsHighPower.updateValue(scaled);
    }

    /**
     * A raw 750 reads as 0.75. This is the inverse of the multiply by 1000 in setAntiCyclePower.
     */
    @Override
    public Float getAntiCyclePower() {
        final Integer raw = antiCyclePower.getValue();
        return raw == null ? null : Float.valueOf(raw) / 1000f;
    }

    @Override
    public void setDiff(Integer tenthsDegF, int id) {
        switch (id) {
            case 0:
                or1Diff.updateValue(tenthsDegF);
                break;
            case 1:
                or2Diff.updateValue(tenthsDegF);
                break;
            case 2:
                or3Diff.updateValue(tenthsDegF);
                break;
        }
    }

    @Override
    public void setBmsOnHysteresis(Integer tenthsDegF) {
        if (tenthsDegF == null) {
            bmsOnHysteresis.updateValue(null);
        } else {
            final Integer scaled = Math.round(Float.valueOf(tenthsDegF) / 100f) * 10;
            bmsOnHysteresis.updateValue(scaled);
        }
    }

    @Override
    public void setServiceManagerContact(Contact contact) {
        serviceManagerContact.updateValue(contact);
    }

    /**
     * Returns the live writer shared with toParameterMap, not a copy. A later toParameterMap call
     * clears it under any caller still holding it.
     */
    @Override
    public BatchPushWriter getTextParameter() {
        return textParameter;
    }

    @Override
    public void setPreHeatMode(Boolean value) {
        preHeatMode.updateValue(value);
    }

    @Override
    public void setBmsActive(Boolean value) {
        bmsActive.updateValue(value);
    }

    /**
     * An out-of-range stage is ignored. Otherwise power is stored in thousandths with the same
     * truncating cast as the bms power setters.
     */
    @Override
    public void setRampPower(Float power, int stage) {
        if (stage < 0 || stage >= 6) {
            return;
        }

        final Integer scaled = (power == null ? null : (int)(power * 1000f));
        rampPowers[stage].updateValue(scaled);
    }

    @Override
    public void setServiceContact(Contact contact, int id) {
        switch (id) {
            case 0:
                serviceContact1.updateValue(contact);
                break;
            case 1:
                serviceContact2.updateValue(contact);
                break;
            case 2:
                serviceContact3.updateValue(contact);
                break;
        }
    }

    /**
     * Unlike the ramp and outdoor-reset setters, a bad id throws IllegalArgumentException instead
     * of being ignored. id 0 writes boilerPumps[0], code 118; the code 117 pump is written only
     * through the one-argument overload.
     */
    @Override
    public void setBoilerPump(Measurement power, int id) {
        if (id >= 0 && id < boilerPumps.length) {
            boilerPumps[id].updateValue(power);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void setInstallationInfo(InstallationInfo independent) {
        timerSchedule.updateValue(independent);
    }

    @Override
    public void setSecondarySchedule(TimeWindow timeWindow, int day) {
        if (day < secondarySchedules.length) {
            secondarySchedules[day].updateValue(timeWindow);
        }
    }

    /**
     * Writes 0 for SETPOINT and 1 for POWER. Null, or any other constant, stores null.
     */
    @Override
    public void setBmsMode(SetpointSource mode) {
        Integer val = null;

        if (mode != null) {
            switch (mode) {
                case SETPOINT:
                    val = 0;
                    break;
                case POWER:
                    val = 1;
                    break;
                default:
                    break;
            }
        }

        bmsMode.updateValue(val);
    }

    @Override
    public void setMaintainerContact(Contact contact) {
        maintainerContact.updateValue(contact);
    }

    /**
     * Inverse of getRampDelayMode: NO_DELAY stores 0 and RAMP_UP stores 1, and null or any other
     * constant stores null.
     */
    @Override
    public void setRampDelayMode(RampMode value) {
        Integer val = null;

        if (value != null) {
            switch (value) {
                case NO_DELAY:
                    val = 0;
                    break;
                case RAMP_UP:
                    val = 1;
                    break;
                default:
                    break;
            }
        }

        rampDelayMode.updateValue(val);
    }

    /**
     * Null is stored directly without calling PumpModes. Otherwise the stored code depends on the
     * ALL_SYSTEM_PUMP_MODES flag, which is read on every call, even for null.
     */
    @Override
    public void setPumpModeSystem(OperatingMode pumpMode) {
        final boolean allModes = settings.supports(BoilerParameter.ALL_SYSTEM_PUMP_MODES);
        if (pumpMode == null) {
            pumpModeSystem.updateValue(null);
        } else {
            pumpModeSystem.updateValue(PumpModes.toCode(allModes, pumpMode));
        }
    }

    /**
     * FORCE_ON, SH_DEMAND_ONLY and FORCE_OFF store 0, 1 and 2, the codes getPumpModeDhwSystem
     * decodes. Null or any other constant stores null.
     */
    @Override
    public void setPumpModeDhwSystem(ForceMode forceMode) {
        Integer val = null;

        if (forceMode != null) {
            switch (forceMode) {
                case FORCE_ON:
                    val = 0;
                    break;
                case SH_DEMAND_ONLY:
                    val = 1;
                    break;
                case FORCE_OFF:
                    val = 2;
                    break;
                default:
                    break;
            }
        }

        pumpModeDhwSystem.updateValue(val);
    }

    /**
     * Same truncating multiply by 1000 as the bms power setters. For example, 0.75 stores 750.
     */
    @Override
    public void setAntiCyclePower(Float power) {
        final Integer scaled = (power == null ? null : (int)(power * 1000f));
        antiCyclePower.updateValue(scaled);
    }

    /**
     * Inverse of getControlSensor: InletSensor stores 0 and OutletSensor stores 1.
     */
    @Override
    public void setControlSensor(SensorLocation sensorPosition) {
        Integer val = null;

        if (sensorPosition != null) {
            switch (sensorPosition) {
                case OutletSensor:
                    val = 1;
                    break;
                case InletSensor:
                    val = 0;
                    break;
                default:
                    break;
            }
        }

        controlSensor.updateValue(val);
    }

    /**
     * Writes the standalone code 117 pump, which is not in boilerPumps.
     */
    @Override
    public void setBoilerPump(Measurement value) {
        boilerPump.updateValue(value);
    }

    /**
     * Throws for ids outside 0 to 6, where getRampTime and getShutdown return null for a bad
     * index.
     */
    @Override
    public Measurement getBoilerPump(int id) {
        if (id >= 0 && id < boilerPumps.length) {
            return boilerPumps[id].getValue();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The parameter shadows the cascadeType field, which is why the last line uses
     * this.cascadeType.
     */
    @Override
    public void setCascadeType(SequencingMode cascadeType) {
        Integer val = null;

        if (cascadeType != null) {
            switch (cascadeType) {
                case LEAD_LAG:
                    val = 0;
                    break;
                case EFFICIENCY_OPTIMIZED:
                    val = 1;
                    break;
                default:
                    break;
            }
        }

        this.cascadeType.updateValue(val);
    }

    /**
     * Keys by property.code. A second property with the same code throws IllegalStateException
     * naming that code, so a duplicate fails while the registry is being built rather than
     * silently replacing the earlier entry through SparseArray.put.
     */
    private void register(Property<?> property) {
        if (parametersById.get(property.code) != null) {
            throw new IllegalStateException(String.format("Already registered parameter %d", property.code));
        }

        parametersById.put(property.code, property);
    }
}
