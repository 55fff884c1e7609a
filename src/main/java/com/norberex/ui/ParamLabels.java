/*
 * Maps boiler parameter register numbers to display labels and lets the boiler model adjust some
 * of them. A static table is filled once, when the class loads, with strings fetched through
 * Strings.getString. labelFor looks a register up there and passes the result through
 * Strings.replaceUnit for the given model. It then swaps in model-specific strings for registers
 * 100, 38, 39, 40 and 136, and finally falls back to an unknown-parameter string. The table and
 * labelFor are static and need no instance, while the three describe methods are left for
 * subclasses.
 */
package com.norberex.ui;

import android.util.SparseArray;

import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;

public abstract class ParamLabels {

    // parameter register -> display label
    private static final SparseArray<String> labels = new SparseArray<>();

    static {
        // Entries are added in label order, not register order. SparseArray keeps its keys sorted,
        // so each put may shift existing entries and each get is a binary search. The strings are
        // fetched here and stored, so the table keeps the text returned at class load for as long
        // as the class is loaded.
        labels.put(164, Strings.getString(R.string.anti_cycle_power));
        labels.put(130, Strings.getString(R.string.boiler_pump_anti_seize_time));
        labels.put(134, Strings.getString(R.string.boiler_pump_delay));
        labels.put(142, Strings.getString(R.string.boiler_pump_setpoint));
        labels.put(187, Strings.getString(R.string.boiler_pump_mode));
        // The bms group covers every register from 79 to 88, plus 104 and 261.
        labels.put(104, Strings.getString(R.string.bms_active));
        labels.put(87, Strings.getString(R.string.bms_enabled));
        labels.put(84, Strings.getString(R.string.bms_high_power));
        labels.put(86, Strings.getString(R.string.bms_high_setpoint));
        labels.put(80, Strings.getString(R.string.bms_high_voltage));
        labels.put(82, Strings.getString(R.string.bms_hysteresis));
        labels.put(261, Strings.getString(R.string.bms_input_voltage));
        labels.put(83, Strings.getString(R.string.bms_low_power));
        labels.put(85, Strings.getString(R.string.bms_low_setpoint));
        labels.put(79, Strings.getString(R.string.bms_low_voltage));
        labels.put(88, Strings.getString(R.string.bms_mode));
        labels.put(81, Strings.getString(R.string.bms_threshold));
        // Cascade entries take registers 105 to 125 with gaps, since 108, 110, 111 and 114 have no
        // entry, plus 165. A lookup of a register with no entry returns null from the table.
        labels.put(105, Strings.getString(R.string.cascade_address));
        labels.put(107, Strings.getString(R.string.cascade_diff));
        labels.put(106, Strings.getString(R.string.cascade_blocking_time));
        labels.put(115, Strings.getString(R.string.cascade_max_cond_setpoint));
        labels.put(116, Strings.getString(R.string.cascade_max_noncond_setpoint));
        labels.put(109, Strings.getString(R.string.cascade_min_next_on_time));
        labels.put(112, Strings.getString(R.string.cascade_num_pumps_on));
        labels.put(113, Strings.getString(R.string.cascade_offset));
        labels.put(165, Strings.getString(R.string.cascade_redundant_leader));
        labels.put(117, Strings.getString(R.string.cascade_self_info));
        labels.put(118, Strings.getString(R.string.cascade_slave1_info));
        labels.put(119, Strings.getString(R.string.cascade_slave2_info));
        labels.put(120, Strings.getString(R.string.cascade_slave3_info));
        labels.put(121, Strings.getString(R.string.cascade_slave4_info));
        labels.put(122, Strings.getString(R.string.cascade_slave5_info));
        labels.put(123, Strings.getString(R.string.cascade_slave6_info));
        labels.put(124, Strings.getString(R.string.cascade_slave7_info));
        labels.put(125, Strings.getString(R.string.cascade_type));
        labels.put(126, Strings.getString(R.string.controlling_sensor));
        // Registers 1 and 3 to 7 hold dhw labels; 2 has no entry.
        labels.put(4, Strings.getString(R.string.dhw_anti_cycle_temp));
        labels.put(1, Strings.getString(R.string.dhw_anti_cycle_time));
        labels.put(5, Strings.getString(R.string.dhw_hw_switch_time));
        labels.put(7, Strings.getString(R.string.dhw_is_type_zone));
        labels.put(3, Strings.getString(R.string.dhw_max_fan_speed));
        labels.put(131, Strings.getString(R.string.dhw_pump_anti_seize_time));
        labels.put(135, Strings.getString(R.string.dhw_pump_delay));
        labels.put(139, Strings.getString(R.string.dhw_pump_mode_system));
        labels.put(132, Strings.getString(R.string.dhw_pump_recirc_anti_seize_time));
        // Register 136 keeps this label only when the model lacks DHW_PREHEAT_MODE; otherwise
        // labelFor replaces it.
        labels.put(136, Strings.getString(R.string.dhw_pump_recirc_delay));
        labels.put(138, Strings.getString(R.string.dhw_pump_recirc_diff));
        labels.put(141, Strings.getString(R.string.dhw_pump_recirc_offset));
        labels.put(6, Strings.getString(R.string.dhw_sh_switch_time));
        labels.put(128, Strings.getString(R.string.frost_burner_hysteresis));
        labels.put(127, Strings.getString(R.string.frost_burner_temp));
        labels.put(129, Strings.getString(R.string.frost_pump_temp));
        labels.put(184, Strings.getString(R.string.inlet_control_delay));
        labels.put(405, Strings.getString(R.string.installation_info));
        labels.put(403, Strings.getString(R.string.maintainer_contact));
        labels.put(570, Strings.getString(R.string.maintainer_name));
        labels.put(589, Strings.getString(R.string.boiler_rate_min));
        labels.put(189, Strings.getString(R.string.modulation_factor));
        labels.put(30, Strings.getString(R.string.or_boost_temp));
        labels.put(29, Strings.getString(R.string.or_boost_time));
        // The or1, or2 and or3 groups each take seven consecutive registers, 8–14, 15–21 and
        // 22–28, with fields in the same order: outdoor_low, setpoint_low, outdoor_high,
        // setpoint_high, shutdown, diff, shift. So or2_diff is or1_diff plus 7, that is 20.
        labels.put(13, Strings.getString(R.string.or1_diff));
        labels.put(10, Strings.getString(R.string.or1_outdoor_high));
        labels.put(8, Strings.getString(R.string.or1_outdoor_low));
        labels.put(11, Strings.getString(R.string.or1_setpoint_high));
        labels.put(9, Strings.getString(R.string.or1_setpoint_low));
        labels.put(14, Strings.getString(R.string.or1_shift));
        labels.put(12, Strings.getString(R.string.or1_shutdown));
        labels.put(20, Strings.getString(R.string.or2_diff));
        labels.put(17, Strings.getString(R.string.or2_outdoor_high));
        labels.put(15, Strings.getString(R.string.or2_outdoor_low));
        labels.put(18, Strings.getString(R.string.or2_setpoint_high));
        labels.put(16, Strings.getString(R.string.or2_setpoint_low));
        labels.put(21, Strings.getString(R.string.or2_shift));
        labels.put(19, Strings.getString(R.string.or2_shutdown));
        labels.put(27, Strings.getString(R.string.or3_diff));
        labels.put(24, Strings.getString(R.string.or3_outdoor_high));
        labels.put(22, Strings.getString(R.string.or3_outdoor_low));
        labels.put(25, Strings.getString(R.string.or3_setpoint_high));
        labels.put(23, Strings.getString(R.string.or3_setpoint_low));
        labels.put(28, Strings.getString(R.string.or3_shift));
        labels.put(26, Strings.getString(R.string.or3_shutdown));
        labels.put(145, Strings.getString(R.string.ramp_delay_mode));
        // Ramp powers sit at 95–100 and ramp times at 89–94, so ramp n power is n + 94 and its
        // time is n + 88; for example, ramp 3 power is 97. Register 100 is relabelled by labelFor
        // on models supporting SH_MAX_RATE_LIMIT.
        labels.put(95, Strings.getString(R.string.ramp1_power));
        labels.put(96, Strings.getString(R.string.ramp2_power));
        labels.put(97, Strings.getString(R.string.ramp3_power));
        labels.put(98, Strings.getString(R.string.ramp4_power));
        labels.put(99, Strings.getString(R.string.ramp5_power));
        labels.put(100, Strings.getString(R.string.ramp6_power));
        labels.put(89, Strings.getString(R.string.ramp1_time));
        labels.put(90, Strings.getString(R.string.ramp2_time));
        labels.put(91, Strings.getString(R.string.ramp3_time));
        labels.put(92, Strings.getString(R.string.ramp4_time));
        labels.put(93, Strings.getString(R.string.ramp5_time));
        labels.put(94, Strings.getString(R.string.ramp6_time));
        labels.put(400, Strings.getString(R.string.service_contact1));
        labels.put(401, Strings.getString(R.string.service_contact2));
        labels.put(402, Strings.getString(R.string.service_contact3));
        labels.put(407, Strings.getString(R.string.service_contact1_permissions));
        labels.put(408, Strings.getString(R.string.service_contact2_permissions));
        labels.put(409, Strings.getString(R.string.service_contact3_permissions));
        labels.put(146, Strings.getString(R.string.service_notice_cycles));
        labels.put(147, Strings.getString(R.string.service_notice_hours));
        labels.put(148, Strings.getString(R.string.service_notice_months));
        labels.put(406, Strings.getString(R.string.service_notifications));
        labels.put(50, Strings.getString(R.string.setback_hw_temp));
        // Setback times step by two, 149 to 161 for hw and 166 to 178 for sh, so registers in
        // between, such as 150 or 167, have no entry here.
        labels.put(149, Strings.getString(R.string.setback_hw_time1));
        labels.put(151, Strings.getString(R.string.setback_hw_time2));
        labels.put(153, Strings.getString(R.string.setback_hw_time3));
        labels.put(155, Strings.getString(R.string.setback_hw_time4));
        labels.put(157, Strings.getString(R.string.setback_hw_time5));
        labels.put(159, Strings.getString(R.string.setback_hw_time6));
        labels.put(161, Strings.getString(R.string.setback_hw_time7));
        labels.put(49, Strings.getString(R.string.setback_sh_temp));
        labels.put(166, Strings.getString(R.string.setback_sh_time1));
        labels.put(168, Strings.getString(R.string.setback_sh_time2));
        labels.put(170, Strings.getString(R.string.setback_sh_time3));
        labels.put(172, Strings.getString(R.string.setback_sh_time4));
        labels.put(174, Strings.getString(R.string.setback_sh_time5));
        labels.put(176, Strings.getString(R.string.setback_sh_time6));
        labels.put(178, Strings.getString(R.string.setback_sh_time7));
        labels.put(31, Strings.getString(R.string.setpoint_arhl));
        labels.put(32, Strings.getString(R.string.setpoint_hw));
        labels.put(33, Strings.getString(R.string.setpoint_hw_diff));
        labels.put(35, Strings.getString(R.string.setpoint_hw_max));
        labels.put(34, Strings.getString(R.string.setpoint_hw_min));
        labels.put(36, Strings.getString(R.string.setpoint_hw_offset));
        labels.put(103, Strings.getString(R.string.setpoint_hw_tank));
        labels.put(143, Strings.getString(R.string.setpoint_hw_tank_diff));
        labels.put(144, Strings.getString(R.string.setpoint_hw_tank_offset));
        labels.put(37, Strings.getString(R.string.setpoint_mrhl));
        // Registers 38, 39 and 40 keep these setpoint1 labels only on models that support
        // SH2_SETPOINT; otherwise labelFor swaps in single-setpoint labels.
        labels.put(38, Strings.getString(R.string.setpoint1_sh));
        labels.put(40, Strings.getString(R.string.setpoint1_sh_diff));
        labels.put(39, Strings.getString(R.string.setpoint1_sh_offset));
        labels.put(41, Strings.getString(R.string.setpoint2_sh));
        labels.put(43, Strings.getString(R.string.setpoint2_sh_diff));
        labels.put(42, Strings.getString(R.string.setpoint2_sh_offset));
        labels.put(44, Strings.getString(R.string.setpoint3_sh));
        labels.put(46, Strings.getString(R.string.setpoint3_sh_diff));
        labels.put(45, Strings.getString(R.string.setpoint3_sh_offset));
        labels.put(47, Strings.getString(R.string.setpoint_sh_max));
        labels.put(48, Strings.getString(R.string.setpoint_sh_min));
        labels.put(180, Strings.getString(R.string.sh_control));
        labels.put(404, Strings.getString(R.string.site_manager_contact));
        labels.put(133, Strings.getString(R.string.system_pump_anti_seize_time));
        labels.put(137, Strings.getString(R.string.system_pump_delay));
        labels.put(140, Strings.getString(R.string.system_pump_mode));
        // The bas group uses 186, 188, 257–260 and 594–603, with no entry for 596–599.
        labels.put(188, Strings.getString(R.string.bas_active));
        labels.put(260, Strings.getString(R.string.bas_protocol));
        labels.put(257, Strings.getString(R.string.bas_address));
        labels.put(258, Strings.getString(R.string.bas_parity));
        labels.put(259, Strings.getString(R.string.bas_baud_rate));
        labels.put(594, Strings.getString(R.string.bas_table_version));
        labels.put(595, Strings.getString(R.string.bas_name));
        labels.put(601, Strings.getString(R.string.bas_bacnet_ip));
        labels.put(600, Strings.getString(R.string.bas_bacnet_mstp));
        labels.put(602, Strings.getString(R.string.bas_bacnet_instance_base));
        labels.put(186, Strings.getString(R.string.bas_outoforder_timer));
        labels.put(603, Strings.getString(R.string.bas_temperature_units));
        labels.put(190, Strings.getString(R.string.pre_heat_mode));
        labels.put(191, Strings.getString(R.string.system_supply_alert_temp));
        labels.put(192, Strings.getString(R.string.hw_tank_alert_temp));
    }

    /**
     * Returns the label for a register as shown for the given model. The model must be non-null,
     * because supports is called on it for every register at the SH2_SETPOINT check. Example:
     * register 38 on a model without SH2_SETPOINT but with SH_SETPOINT_COLD_DAY yields the
     * cold-day setpoint label. On a model with neither flag it yields the plain sh setpoint label.
     */
    public static String labelFor(final int register, final BoilerModel model) {
        // The table lookup yields null for an unlisted register. The overrides below are fetched
        // with getString and do not go through replaceUnit. The only exception is register 136,
        // whose override uses getUnitString with the model.
        String result = Strings.replaceUnit(labels.get(register), model);

        // the model may override this string
        if (register == 100 && model.supports(BoilerParameter.SH_MAX_RATE_LIMIT)) {
            // This replaces the ramp6 power label. No later step touches register 100, so this
            // check can sit before the others.
            result = Strings.getString(R.string.sh_max_rate_limit);
        }
        // Models without a second sh setpoint show the first one under the generic setpoint names.
        // The setpoint2 and setpoint3 registers are not renamed.
        if (!model.supports(BoilerParameter.SH2_SETPOINT)) {
            if (register == 38) {
                if (model.supports(BoilerParameter.SH_SETPOINT_COLD_DAY)) {
                    result = Strings.getString(R.string.setpoint_sh_cold_day);
                } else {
                    result = Strings.getString(R.string.setpoint_sh);
                }
            } else if (register == 40) {
                result = Strings.getString(R.string.setpoint_sh_diff);
            } else if (register == 39) {
                result = Strings.getString(R.string.setpoint_sh_offset);
            }
        }
        if (register == 136 &&
            model.supports(BoilerParameter.DHW_PREHEAT_MODE)) {
            // getUnitString applies the model's units to this override, as replaceUnit did for the
            // table label.
            result = Strings.getUnitString(R.string.dhw_respond_time, model);
        }
        // result is null here only when no override matched and the lookup plus unit replacement
        // gave nothing, for example for an unlisted register such as 2. In that case the caller
        // gets the unknown-parameter string instead of null.
        if (result == null) {
            result = Strings.getString(R.string.update_dialog_unknown_param);
        }
        return result;
    }

    /**
     * Description of the specified parameter's value
     */
    public abstract String describeValue(final int register, final Object value);
    /**
     * Description of the parameter value, if it's a flag
     */
    public abstract String describeFlag(final int register, final boolean on);
    /**
     * Description for a param value from two flag values
     */
    public abstract String describeBoth(final boolean on, final boolean off);
}
