/*
 * Maps numeric boiler property IDs to a display label, a ReadingUnit and an enabled flag, serving
 * as the ReadingSource behind the graph parameter picker. Each answer comes from a switch over the
 * ID. Several labels and the enabled set also depend on which BoilerParameter features the
 * BoilerModel given to the constructor supports. getLabel and getUnit both log an unlisted ID and
 * fall back to a generic unknown label and to TEMPERATURE, so such an ID still yields a label and
 * a unit. The model is required at construction and is consulted on each call that needs it.
 */
package com.norberex.ui.view;

import app.log.AppLog;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

public class BoilerParameterLookup
    implements ReadingSource
{

    /**
     * Resolves the label with a switch over the ID. Most cases fetch a fixed string resource. The
     * getUnitString cases (32, 336, 310, 309) also pass the boiler, and a few cases choose between
     * two resources depending on a supported feature.
     */
    @Override
    public String getLabel(final int property)
    {
        switch (property)
        {
        case 284:
            return Strings.getString(R.string.ignitions_total);
        case 345:
            return Strings.getString(R.string.ignitions);
        case 282:
            return Strings.getString(R.string.ignition_attempts_total);
        case 343:
            return Strings.getString(R.string.ignition_attempts);
        case 303:
            return Strings.getString(R.string.modulation);
        // 303 and 411 share the modulation label, so the two can't be told apart by label alone.
        case 411:
            return Strings.getString(R.string.modulation);
        case 327:
            return Strings.getString(R.string.system_target);
        case 328:
            return Strings.getString(R.string.system_supply);
        case 32:
            return Strings.getUnitString(R.string.hw_setpoint, this.boiler);
        case 516:
            return Strings.getString(R.string.boiler_pump_status);
        case 298:
            return Strings.getString(R.string.loop_temp_1);
        case 299:
            return Strings.getString(R.string.loop_temp_2);
        case 300:
            return Strings.getString(R.string.loop_temp_3);
        case 319:
            return Strings.getString(R.string.flow_switch);
        case 1024:
            return Strings.getString(R.string.delta_t);
        case 1027:
            return Strings.getString(R.string.event_count);
        case 335:
            return Strings.getString(R.string.inlet);
        case 333:
            return Strings.getString(R.string.outlet);
        // 336 uses sensor_dhw_temp_tank when WATER_HEATER_HISTORY is supported and
        // history_waterheater_hw otherwise; isEnabled keys off the same feature.
        case 336:
            return Strings.getUnitString(this.boiler.supports(BoilerParameter.WATER_HEATER_HISTORY)
                                             ? R.string.sensor_dhw_temp_tank
                                             : R.string.history_waterheater_hw, this.boiler);
        case 334:
            return Strings.getString(R.string.outdoor_air);
        case 337:
            return Strings.getString(R.string.flue_temp);
        // premix_1 is used only when PREMIX_TEMP_2 is supported, so that 330 reads as the partner
        // of 331 (premix_2); otherwise 330 gets the plain premix label.
        case 330:
            return Strings.getString(this.boiler.supports(BoilerParameter.PREMIX_TEMP_2)
                                            ? R.string.premix_1
                                            : R.string.premix);
        // With quartile history the four runtime bands 352, 354, 356 and 358 read as under 25,
        // 25-50, 50-75 and 75 %+. Without it, only 352 and 354 are relabelled, as two halves.
        case 352:
            return Strings.getString(!this.boiler.supports(BoilerParameter.RUNTIME_HISTORY_BY_QUARTILE)
                                             ? R.string.modulation_0_50_
                                             : R.string.modulation_25_);
        case 354:
            return Strings.getString(!this.boiler.supports(BoilerParameter.RUNTIME_HISTORY_BY_QUARTILE)
                                             ? R.string.modulation_50_
                                             : R.string.modulation_50_25_);
        case 356:
            return Strings.getString(R.string.modulation_75_50_);
        case 358:
            return Strings.getString(R.string.modulation_75_);
        case 331:
            return Strings.getString(R.string.premix_2);
        case 312:
            return Strings.getString(R.string.pilot_valve);
        // Same numbering pattern as premix: with FAN_2 supported, 293 and 295 become fan 1 so they
        // pair with the fan 2 labels on 294 and 296.
        case 293:
            return Strings.getString(this.boiler.supports(BoilerParameter.FAN_2)
                                             ? R.string.fan_1_actual
                                             : R.string.fan_actual);
        case 295:
            return Strings.getString(this.boiler.supports(BoilerParameter.FAN_2)
                                             ? R.string.fan_1_target
                                             : R.string.fan_target);
        case 294:
            return Strings.getString(R.string.fan_2_actual);
        case 296:
            return Strings.getString(R.string.fan_2_target);
        // With FLAME_CURRENT_2 supported, 338 is labelled as the first of two flame currents,
        // matching 339.
        case 338:
            return Strings.getString(this.boiler.supports(BoilerParameter.FLAME_CURRENT_2)
                                             ? R.string.flame_current_1
                                             : R.string.flame_current);
        case 339:
            return Strings.getString(R.string.flame_current_2);
        case 521:
            return Strings.getString(R.string.small_valve);
        case 522:
            return Strings.getString(R.string.large_valve);
        // 321 and 322 fall through to one damper label.
        case 321:
        case 322:
            return Strings.getString(R.string.damper);
        case 324:
            return Strings.getString(R.string.blocked_drain);
        case 325:
            return Strings.getString(R.string.air_pressure_switch);
        case 310:
            return Strings.getUnitString(R.string.hw_pump, this.boiler);
        case 311:
            return Strings.getString(R.string.boiler_pump_status);
        case 309:
            return Strings.getUnitString(R.string.hw_recirc, this.boiler);
        case 317:
            return Strings.getString(R.string.gas_pressure_switch);
        case 315:
            return Strings.getString(R.string.gas_valve);
        case 316:
            return Strings.getString(R.string.gas_valve2);
        case 261:
            return Strings.getString(R.string.bms_input);
        case 306:
            return Strings.getString(R.string.system_pump_input);
        case 307:
            return Strings.getString(R.string.boiler_pump_output);
        case 308:
            return Strings.getString(R.string.system_pump_status);
        case 314:
            return Strings.getString(R.string.louver_switch);
        case 313:
            return Strings.getString(R.string.louver_relay);
        // An unlisted ID does not throw: it is logged through AppLog.errorAndRecord and shown with
        // the generic unknown label.
        default:
            AppLog.errorAndRecord("ParameterGraphingInfoLookupImpl", "getName(): Unimplemented property ID: " + property);
            return Strings.getString(R.string.unknown);
        }
    }

    /**
     * The unit returned here decides which heading the selection dialog files the parameter under.
     * Moving an ID to another case moves its check box to another group and changes how it counts
     * toward the dialog's limits.
     */
    @Override
    public ReadingUnit getUnit(final int parameterID)
    {
        switch (parameterID)
        {
        // 261 returns VOLTS, the same unit as 306, 307, 338 and 339 further down.
        case 261:
            return ReadingUnit.VOLTS;
        case 516:
        case 309:
        case 308:
        case 310:
        case 312:
        case 313:
        case 314:
        case 315:
        case 316:
        case 317:
        case 311:
        case 319:
        case 321:
        case 322:
        case 324:
        case 325:
        case 521:
        case 522:
            return ReadingUnit.ON_OFF;
        case 32:
        case 335:
        case 333:
        case 334:
        case 298:
        case 299:
        case 300:
        case 336:
        case 1024:
        case 337:
        case 327:
        case 328:
        case 330:
        case 331:
            return ReadingUnit.TEMPERATURE;
        case 306:
        case 307:
        case 338:
        case 339:
            return ReadingUnit.VOLTS;
        case 293:
        case 294:
        case 295:
        case 296:
            return ReadingUnit.RPM;
        // The selection dialog has no group of its own for PERCENT; these IDs are shown under the
        // VOLTS heading.
        case 303:
        case 352:
        case 354:
        case 356:
        case 358:
        case 411:
            return ReadingUnit.PERCENT;
        case 1027:
        case 282:
        case 284:
        case 343:
        case 345:
            return ReadingUnit.COUNTER;
        // An unknown ID defaults to TEMPERATURE, so it lands in the dialog's temperature group.
        default:
            AppLog.errorAndRecord("ParameterGraphingInfoLookupImpl", "getUnits(): Unimplemented property ID: " + parameterID);
            return ReadingUnit.TEMPERATURE;
        }
    }

    /**
     * Returns true for every ID unless the boiler supports WATER_HEATER_HISTORY. In that case the
     * seven listed IDs (system target and supply, outdoor air, and the system and boiler pump IDs)
     * report false. The dialog still creates check boxes for them but leaves those boxes out of
     * its layout.
     */
    @Override
    public Boolean isEnabled(int parameterID)
    {
        boolean enabled = true;
        if (this.boiler.supports(BoilerParameter.WATER_HEATER_HISTORY))
        {
            switch (parameterID)
            {
                case 327:
                case 334:
                case 306:
                case 307:
                case 308:
                case 311:
                case 328:
                    enabled = false;
                    break;
            }
        }
        return enabled;
    }

    /**
     * @throws IllegalArgumentException
     * If <code>boiler</code> is <code>null</code>
     */
    public BoilerParameterLookup(BoilerModel boiler)
    {
        // getLabel and isEnabled call supports() on the model, so a null here would otherwise fail
        // only later, on the first such call.
        if (boiler == null)
        {
            throw new IllegalArgumentException();
        }

        this.boiler = boiler;
    }

    /**
     * Never reassigned; its supported features decide the label variants and the enabled set.
     */
    private final BoilerModel boiler;

}
