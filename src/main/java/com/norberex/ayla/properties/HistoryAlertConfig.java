/*
 * Builds, for a given boiler model, two ordered arrays of HistoryConfig entries: one for named
 * alert properties and one for history graph series. Each entry is added only when the model
 * supports its parameter, so contents and order vary by model. Many entries go into both lists,
 * while others belong to only one. Both arrays are built once in the constructor and returned
 * directly by the getters.
 */
package com.norberex.ayla.properties;

import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration values for different alerts depending on device model
 */
public class HistoryAlertConfig {
    /**
     * Every entry here has a property name; entries that appear only in this array have -1 as the
     * third argument.
     */
    private final HistoryConfig[] alerts;
    /**
     * Entries with a null name appear only in this array; every entry here has a non-negative
     * third argument.
     */
    private final HistoryConfig[] historyAlerts;

    public HistoryAlertConfig(BoilerModel boilerModel) {
        List<HistoryConfig> alertsList = new ArrayList<>();
        List<HistoryConfig> historyList = new ArrayList<>();
        if (boilerModel.supports(BoilerParameter.OUTDOOR_AIR_TEMP)) {
            // One instance is added to both lists, so both arrays refer to the same object.
            HistoryConfig alert = new HistoryConfig(330+4, "roHistoryAlertOutdoorTemp", 1, -1);
            alertsList.add(alert);
            historyList.add(alert);
        }
        if (boilerModel.supports(BoilerParameter.SYSTEM_SUPPLY_TEMP)) {
			HistoryConfig alert = new HistoryConfig(322+6, "roHistoryAlertSystemTemp", 0, -1);
			alertsList.add(alert);
			historyList.add(alert);
        }
        {
            HistoryConfig alert = new HistoryConfig(330+6, "roHistoryAlertHwgTemp", 6, -1);
            alertsList.add(alert);
            historyList.add(alert);
        }
        // History-only series with no alert property name.
        historyList.add(new HistoryConfig(32, null, 7, -1));
        if (boilerModel.supports(BoilerParameter.SYSTEM_TARGET_TEMP)) {
	        HistoryConfig alert = new HistoryConfig(321+6, "roHistoryAlertTargetTemp", 2, -1);
            alertsList.add(alert);
            historyList.add(alert);
        }
        {
            HistoryConfig alert = new HistoryConfig(330+5, "roHistoryAlertInletTemp", 3, -1);
            alertsList.add(alert);
            historyList.add(alert);
        }
        {
            HistoryConfig alert = new HistoryConfig(330+3, "roHistoryAlertOutletTemp", 4, -1);
            alertsList.add(alert);
            historyList.add(alert);
        }
        {
            HistoryConfig alert = new HistoryConfig(1024, "roHistoryAlertDeltaT", 5, -1);
            alertsList.add(alert);
            historyList.add(alert);
        }
        // Alert-only entries use -1 as the third argument, whereas every entry added to the
        // history list sets it to a non-negative number.
        alertsList.add(new HistoryConfig(330+7, "roHistoryAlertFlueTemp", -1, -1));
        if (boilerModel.supports(BoilerParameter.LOOP_TEMPS)) {
            alertsList.add(new HistoryConfig(298, "roHistoryAlertLoopTemp1", -1, -1));
            alertsList.add(new HistoryConfig(299, "roHistoryAlertLoopTemp2", -1, -1));
            alertsList.add(new HistoryConfig(300, "roHistoryAlertLoopTemp3", -1, -1));
        }
        // The roHistoryAlertBooleans entries share one property name and differ only by the fourth
        // argument, which is -1 for every other entry.
        alertsList.add(new HistoryConfig(315, "roHistoryAlertBooleans", -1, 0));
        if (boilerModel.supports(BoilerParameter.GAS_PRESSURE_SWITCH)) alertsList.add(new HistoryConfig(317, "roHistoryAlertBooleans", -1, 1));
        if (boilerModel.supports(BoilerParameter.FLOW_SWITCH)) alertsList.add(new HistoryConfig(319, "roHistoryAlertBooleans", -1, 2));
        alertsList.add(new HistoryConfig(313, "roHistoryAlertBooleans", -1, 3));
        alertsList.add(new HistoryConfig(314, "roHistoryAlertBooleans", -1, 4));
        if (boilerModel.supports(BoilerParameter.AIR_PRESSURE_SWITCH)) alertsList.add(new HistoryConfig(325, "roHistoryAlertBooleans", -1, 5));
        alertsList.add(new HistoryConfig(324, "roHistoryAlertBooleans", -1, 6));
        if (boilerModel.supports(BoilerParameter.SYSTEM_PUMP_STATUS)) alertsList.add(new HistoryConfig(308, "roHistoryAlertBooleans", -1, 7));
        if (boilerModel.supports(BoilerParameter.BOILER_PUMP_STATUS)) alertsList.add(new HistoryConfig(311, "roHistoryAlertBooleans", -1, 8));
        alertsList.add(new HistoryConfig(310, "roHistoryAlertBooleans", -1, 9));
        if (boilerModel.supports(BoilerParameter.DHW_RECIRC_PUMP)) alertsList.add(new HistoryConfig(309, "roHistoryAlertBooleans", -1, 10));
        if (boilerModel.supports(BoilerParameter.BMS_VOLTAGE)) { HistoryConfig alert = new HistoryConfig(261, "roHistoryAlertBmsInVoltage", 9, -1); alertsList.add(alert); historyList.add(alert); }
        if (boilerModel.supports(BoilerParameter.SYSTEM_PUMP_INPUT_VOLTAGE)) {
            HistoryConfig alert = new HistoryConfig(306, "roHistoryAlertPumpInVoltage", 8, -1);
            alertsList.add(alert);
            historyList.add(alert);
        }
        if (boilerModel.supports(BoilerParameter.BOILER_PUMP_OUTPUT_VOLTAGE)) {
            HistoryConfig alert = new HistoryConfig(307, "roHistoryAlertPumpOutVolts", 10, -1);
            alertsList.add(alert);
            historyList.add(alert);
        }
        alertsList.add(new HistoryConfig(338, "roHistoryAlertFlameCurrent", -1, -1));
        {
            HistoryConfig alert = new HistoryConfig(411, "roHistoryAlertModulation", 11, -1);
            alertsList.add(alert);
            historyList.add(alert);
        }
        // Quartile models get four series here, with third arguments 12 to 15 in code order 352,
        // 354, 356, 358. Other models get only 354 and 352, and 354 takes 12.
        if (boilerModel.supports(BoilerParameter.GRAPH_BY_QUARTILE)) {
            historyList.add(new HistoryConfig(352, null, 12, -1));
            historyList.add(new HistoryConfig(354, null, 13, -1));
            historyList.add(new HistoryConfig(356, null, 14, -1));
            historyList.add(new HistoryConfig(358, null, 15, -1));
        } else {
            historyList.add(new HistoryConfig(354, null, 12, -1));
            historyList.add(new HistoryConfig(352, null, 13, -1));
        }
        alertsList.add(new HistoryConfig(293, "roHistoryAlertFanActual", -1, -1));
        alertsList.add(new HistoryConfig(295, "roHistoryAlertFanTarget", -1, -1));
        // The same flag shifts the next three series: they take 16 to 18 with quartiles and 14 to
        // 16 without, so they follow on from the block above.
        if (boilerModel.supports(BoilerParameter.GRAPH_BY_QUARTILE)) {
            historyList.add(new HistoryConfig(345, null, 16, -1));
            historyList.add(new HistoryConfig(343, null, 17, -1));
            historyList.add(new HistoryConfig(1027, null, 18, -1));
        } else {
            historyList.add(new HistoryConfig(345, null, 14, -1));
            historyList.add(new HistoryConfig(343, null, 15, -1));
            historyList.add(new HistoryConfig(1027, null, 16, -1));
        }

        // Entries from here on are alert-only extras for specific models, so they always come
        // after every shared entry in the alerts array.
        if (boilerModel.supports(BoilerParameter.PREMIX_TEMP)) alertsList.add(new HistoryConfig(330, "roHistoryAlertPremix1", -1, -1));
        if (boilerModel.supports(BoilerParameter.PREMIX_TEMP_2)) alertsList.add(new HistoryConfig(331, "roHistoryAlertPremix2", -1, -1));
        if (boilerModel.supports(BoilerParameter.FLAME_CURRENT_2)) alertsList.add(new HistoryConfig(339, "roHistoryAlertFlameCurrent2", -1, -1));
        if (boilerModel.supports(BoilerParameter.SMALL_LARGE_VALVES)) {
            alertsList.add(new HistoryConfig(521, "roHistoryAlertBooleans", -1, 12));
            alertsList.add(new HistoryConfig(522, "roHistoryAlertBooleans", -1, 13));
        }
        if (boilerModel.supports(BoilerParameter.AIR_DAMPER)) alertsList.add(new HistoryConfig(322, "roHistoryAlertBooleans", -1, 11));
        if (boilerModel.supports(BoilerParameter.FAN_2)) {
            alertsList.add(new HistoryConfig(294, "roHistoryAlertFanActual2", -1, -1));
            alertsList.add(new HistoryConfig(296, "roHistoryAlertFanTarget2", -1, -1));
        }
        if (boilerModel.supports(BoilerParameter.PILOT_VALVE_STATUS)) alertsList.add(new HistoryConfig(312, "roHistoryAlertBooleans", -1, 10));
        // toArray with a zero-length array allocates a new array sized to the list.
        alerts = alertsList.toArray(new HistoryConfig[0]);
        historyAlerts = historyList.toArray(new HistoryConfig[0]);
    }

    /**
     * Returns the internal array itself, so a change made by a caller is seen by every later
     * caller.
     */
    public HistoryConfig[] getAlerts() { return alerts; }

    public HistoryConfig[] getHistoryAlerts() { return historyAlerts; }
}
