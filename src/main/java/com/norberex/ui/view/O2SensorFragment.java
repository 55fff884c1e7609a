/*
 * Shows an O₂ sensor reading in an Android fragment: a gauge, a concentration label, an error
 * panel and four tables of rows. onViewCreated binds the views, computes the gauge's nonlinear
 * scale into static arrays and builds the table rows. refreshAll depends on that setup: it first
 * blanks every row, then fills in boiler status, modulation and sensor values from the boiler
 * controller's properties, stopping at the first missing value. onValuesChanged calls refreshAll
 * for each listed register address it receives. The gauge maps the O₂ fraction to 0–100 through an
 * error-function curve between the inner thresholds and straight-line segments outside them.
 */
package com.norberex.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.anastr.speedviewlib.DeluxeSpeedView;
import com.github.anastr.speedviewlib.components.Section;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.BlockReason;
import com.norberex.boiler.BurnerState;
import com.norberex.boiler.O2Status;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

import org.apache.commons.math3.special.Gamma;
import org.apache.commons.math3.util.FastMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import shared.lib.util.device.Analytics;
import app.log.O2SensorStatus;

/**
 * View O₂ Sensor fragment
 */

public class O2SensorFragment extends BaseViewFragment {

  /**
   * Boiler-level state chosen by the priority chain in refreshAll; it only selects the background
   * color of the boiler status row.
   */
  private enum SensorStatus {LoggedOff, Off, Normal, Setback, Blocking, Lockout, LowInlet, SetpointMet, FanRetry}

  // region Views
  private DeluxeSpeedView gauge;

  private TextView concentrationText;
  private TextView concentrationUnitText;

  private LinearLayout errorsLayout;
  private TextView errorsText;
  private TextView errorsHeader;

  private LinearLayout propaneTableLayout;
  private LinearLayout gasTableLayout;
  // endregion

  // region Table items
  private ArrayList<ViewTableItem> tableItems = new ArrayList<>();

  // region Readings table
  private ViewTableItem sensorConnectedItem;
  private ViewTableItem sensorStatusItem;
  private ViewTableItem correctedConcentrationItem;
  private ViewTableItem noncorrectedConcentrationItem;
  private ViewTableItem acResistanceItem;
  // endregion

  // region Propane table
  private ViewTableItem propaneDryO2Item;
  private ViewTableItem propaneDryCo2Item;
  private ViewTableItem propaneLambdaItem;
  // endregion

  // region Gas table
  private ViewTableItem gasDryO2Item;
  private ViewTableItem gasDryCo2Item;
  private ViewTableItem gasLambdaItem;
  // endregion

  // region Boiler table
  private ViewTableItem boilerStatusItem;
  private ViewTableItem totalModulationItem;
  // endregion
  // endregion

  private Context context;

  /**
   * O₂ fractions in strictly descending order. clampO2 uses the first entry as its upper limit and
   * the last as its lower limit, and indices 1 and 4 bound the range where the gauge follows
   * toPercent directly.
   */
  private static final float[] o2Thresholds = new float[]{
    0.2095f, 0.0595f, 0.0510f, 0.0340f, 0.0190f, 0.0000f, 
  };

  /**
   * These are static but filled in by every call to onViewCreated(), which always writes the same values.
   * refreshAll relies on onViewCreated() having run first. gaugeValues rises from 0 to 100 as the thresholds
   * fall.
   */
  private static float[] gaugeValues = new float[6];
  /**
   * Five linear segments, one per pair of neighboring thresholds; segment i maps O₂ in
   * [o2Thresholds[i+1], o2Thresholds[i]] onto gaugeValues[i+1]..gaugeValues[i].
   */
  private static float[] segmentSlopes = new float[gaugeValues.length - 1];
  private static float[] segmentIntercepts = new float[gaugeValues.length - 1];

  /**
   * True when the stored personality plug is missing or even; it decides whether the gas table or
   * the propane table is shown.
   */
  private Boolean gasMode;

  /**
   * Resolved once when the fragment is constructed, and written into every row that has no
   * reading.
   */
  private final String emptyValue = Strings.getString(R.string.empty_value);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Not attached to the container here; the returned view is handed back to the fragment
    // framework.
    return inflater.inflate(R.layout.view_o2_sensor_fragment, container, false);
  }

  @Override
  public String toString() {
    // Returns the localized screen name instead of the default object description.
    return Strings.getString(R.string.view_o2_sensor_name);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Analytics.getInstance().trackScreen(getActivity(), "View O₂ Sensor", O2SensorFragment.class);

    // Kept for the color lookups in refreshAll.
    context = view.getContext();

    gauge = view.findViewById(R.id.wet_o2_gauge);
    concentrationText = view.findViewById(R.id.wet_o2_concentration);
    concentrationUnitText = view.findViewById(R.id.wet_o2_concentration_unit);

    errorsLayout = view.findViewById(R.id.o2_sensor_errors_layout);
    errorsText = view.findViewById(R.id.o2_sensor_errors);
    // Stays hidden until refreshAll finds fault text.
    errorsLayout.setVisibility(View.GONE);
    errorsHeader = view.findViewById(R.id.o2_sensor_errors_header);

    propaneTableLayout = view.findViewById(R.id.o2SensorPropaneTableLayout);
    gasTableLayout = view.findViewById(R.id.o2SensorGasTableLayout);

    // region common settings
    // percent values corresponding to the thresholds
    gaugeValues[0] = 0;
    // The ends are fixed at 0 and 100 rather than computed with toPercent, so the clamped O₂
    // limits reach the exact ends of the gauge.
    gaugeValues[gaugeValues.length - 1] = 100;
    for (int i = 1; i < gaugeValues.length - 1; i++)
      gaugeValues[i] = toPercent(o2Thresholds[i]);
    // linear interpolation of percent values between thresholds
    for (int i = 0; i < gaugeValues.length - 1; i++) {
      // Each line passes through both of its endpoints. Because gaugeValues[1] and gaugeValues[4]
      // equal toPercent at those thresholds, the outer segments meet the inner curve without a
      // jump.
      segmentSlopes[i] = (gaugeValues[i + 1] - gaugeValues[i]) / (o2Thresholds[i + 1] - o2Thresholds[i]);
      segmentIntercepts[i] = gaugeValues[i] - segmentSlopes[i] * o2Thresholds[i];
    }

    // The gauge range is 0–100, the same scale that the target value is clamped to in refreshAll.
    gauge.setMinMaxSpeed(gaugeValues[0], gaugeValues[gaugeValues.length - 1]);
    gauge.clearSections();

    // Each section receives its gauge value divided by 100, a fraction of the 0–100 range, so the
    // section boundaries fall at the mapped thresholds.
    gauge.addSections(Arrays.asList(new Section[]{
        new Section(gaugeValues[1] / 100, ContextCompat.getColor(context, R.color.wet_o2_low_speed)),
        new Section(gaugeValues[2] / 100, ContextCompat.getColor(context, R.color.wet_o2_light_green_section)),
        new Section(gaugeValues[3] / 100, ContextCompat.getColor(context, R.color.wet_o2_medium_speed)),
        new Section(gaugeValues[4] / 100, ContextCompat.getColor(context, R.color.wet_o2_light_green_section)),
        new Section(gaugeValues[5] / 100, ContextCompat.getColor(context, R.color.wet_o2_high_speed)),
    }));
    // endregion

    // parse xml-sheme
    final TableLayout readingsTable = view.findViewById(R.id.o2SensorReadingsTable);
    final TableLayout propaneTable = view.findViewById(R.id.o2SensorPropaneTable);
    final TableLayout gasTable = view.findViewById(R.id.o2SensorGasTable);
    final TableLayout boilerTable = view.findViewById(R.id.o2SensorBoilerTable);

    // The list is reused for all four tables and cleared before each group, so each fillTable call
    // receives only the rows of its own table.
    tableItems.clear();
    {
      sensorConnectedItem = new ViewTableItem(getActivity(), R.string.view_o2_sensor_sensor_connected);
      tableItems.add(sensorConnectedItem);

      sensorStatusItem = new ViewTableItem(getActivity(), R.string.view_o2_sensor_sensor_status);
      tableItems.add(sensorStatusItem);

      correctedConcentrationItem = new ViewTableItem(getActivity(), R.string.view_o2_sensor_corrected_concentration);
      tableItems.add(correctedConcentrationItem);

      noncorrectedConcentrationItem = new ViewTableItem(getActivity(), R.string.view_o2_sensor_noncorrected_concentration);
      tableItems.add(noncorrectedConcentrationItem);

      acResistanceItem = new ViewTableItem(getActivity(), R.string.view_o2_sensor_ac_resistance);
      tableItems.add(acResistanceItem);

      fillTable(readingsTable, tableItems);
    }

    tableItems.clear();
    {
      propaneDryO2Item = new ViewTableItem(getActivity(), R.string.view_o2_sensor_dry_o2);
      tableItems.add(propaneDryO2Item);

      propaneDryCo2Item = new ViewTableItem(getActivity(), R.string.view_o2_sensor_dry_co2);
      tableItems.add(propaneDryCo2Item);

      propaneLambdaItem = new ViewTableItem(getActivity(), R.string.view_o2_sensor_lambda);
      tableItems.add(propaneLambdaItem);

      fillTable(propaneTable, tableItems);
    }

    tableItems.clear();
    {
      gasDryO2Item = new ViewTableItem(getActivity(), R.string.view_o2_sensor_dry_o2);
      tableItems.add(gasDryO2Item);

      gasDryCo2Item = new ViewTableItem(getActivity(), R.string.view_o2_sensor_dry_co2);
      tableItems.add(gasDryCo2Item);

      gasLambdaItem = new ViewTableItem(getActivity(), R.string.view_o2_sensor_lambda);
      tableItems.add(gasLambdaItem);

      fillTable(gasTable, tableItems);
    }

    tableItems.clear();
    {
      boilerStatusItem = new ViewTableItem(getActivity(), R.string.view_o2_sensor_boiler_status);
      tableItems.add(boilerStatusItem);

      totalModulationItem = new ViewTableItem(getActivity(), R.string.view_o2_sensor_total_modulation);
      tableItems.add(totalModulationItem);

      fillTable(boilerTable, tableItems);
    }
  }

  /**
   * Maps an O₂ fraction onto a falling error-function curve from 100 down to 0. At 0.0414, x is 0
   * and the result is 50. Larger fractions give smaller values: for example, 0.0595 gives x ≈
   * -0.55 and a result of about 22.
   */
  private static float toPercent(float o2) {
    final double x = -((o2 * 100.0 / 4.14 - 1.0) * 1.26);
    return ((float) erf(x) + 1f) * 50f;
  }

  @Override
  protected void refreshAll() {
    // Every row and the gauge are reset first, so an early return below leaves the rows it has not
    // reached showing the empty value.
    concentrationText.setText(R.string.empty_value);
    concentrationText.setTextColor(ContextCompat.getColor(context, R.color.wet_o2_concentration_color));

    concentrationUnitText.setTextColor(ContextCompat.getColor(context, R.color.wet_o2_concentration_color));

    // Animates back to the gauge minimum over 2000 ms; a READY reading later in this method
    // overrides this with a 500 ms animation.
    gauge.speedTo(gaugeValues[0], 2000);

    sensorConnectedItem.setValue(emptyValue);
    sensorStatusItem.setValue(emptyValue);
    correctedConcentrationItem.setValue(emptyValue);
    correctedConcentrationItem.setValueColor(ContextCompat.getColor(context, R.color.wet_o2_default_table_value_color));
    noncorrectedConcentrationItem.setValue(emptyValue);
    acResistanceItem.setValue(emptyValue);
    propaneDryO2Item.setValue(emptyValue);
    propaneDryCo2Item.setValue(emptyValue);
    propaneLambdaItem.setValue(emptyValue);
    gasDryO2Item.setValue(emptyValue);
    gasDryCo2Item.setValue(emptyValue);
    gasLambdaItem.setValue(emptyValue);
    boilerStatusItem.setValue(emptyValue);
    boilerStatusItem.setValueColor(ContextCompat.getColor(context, R.color.wet_o2_default_table_value_color));
    totalModulationItem.setValue(emptyValue);
    boilerStatusItem.setValueColor(ContextCompat.getColor(context, R.color.wet_o2_default_table_value_color));
    errorsLayout.setVisibility(View.GONE);

    // Without a controller or its property view, only the blank values remain on screen.
    if (boilerController == null)
      return;

    final Disposable disposable = boilerController.getView();
    if (disposable == null) return;

    // The view object is cast to AylaBoilerProperties; any other type would throw
    // ClassCastException.
    final AylaBoilerProperties properties = (AylaBoilerProperties) disposable;
    final String boilerStatusString;
    BurnerState state = properties.getBoilerStatus();
    if (state != null) {
      // mapped by BurnerState declaration order
      switch (state.ordinal()) {
        // Ordinals 0 and 4 both display as standby. An ordinal above 10 yields an empty string,
        // which is still non-null, so the status color is still set.
        case 0:
          boilerStatusString = Strings.getString(R.string.home_status_standby);
          break;
        case 1:
          boilerStatusString = Strings.getString(R.string.home_status_start);
          break;
        case 2:
          boilerStatusString = Strings.getString(R.string.home_status_mode_blocking);
          break;
        case 3:
          boilerStatusString = Strings.getString(R.string.home_status_mode_lockout);
          break;
        case 4:
          boilerStatusString = Strings.getString(R.string.home_status_standby);
          break;
        case 5:
          boilerStatusString = Strings.getString(R.string.home_status_louver);
          break;
        case 6:
          boilerStatusString = Strings.getString(R.string.home_status_prepurge);
          break;
        case 7:
          boilerStatusString = Strings.getString(R.string.home_status_trial);
          break;
        case 8:
          boilerStatusString = Strings.getString(R.string.home_status_interpurge);
          break;
        case 9:
          boilerStatusString = Strings.getString(R.string.home_status_run);
          break;
        case 10:
          boilerStatusString = Strings.getString(R.string.home_status_postpurge);
          break;
        default:
          boilerStatusString = "";
      }
    } else {
      // Null marks an unknown state: the status row keeps its empty value and default color.
      boilerStatusString = null;
    }

    if (boilerStatusString != null) {
      boilerStatusItem.setValue(boilerStatusString);

      final SensorStatus status;
      // Priority order: an explicit off flag wins, then lockout, blocked, any active setback, and
      // then the three block reasons. A null on flag is not treated as off.
      if (properties.getBoilerOn() != null && !properties.getBoilerOn())
        status = SensorStatus.Off;
      else if (state == BurnerState.LOCKOUT)
        status = SensorStatus.Lockout;
      else if (state == BurnerState.BLOCKED)
        status = SensorStatus.Blocking;
      else if (properties.getActiveSetback() != null && properties.getActiveSetback().isAnySet()) {
        status = SensorStatus.Setback;
      } else if (properties.getBlockReason() == BlockReason.LOW_INLET_TEMP)
        status = SensorStatus.LowInlet;
      else if (properties.getBlockReason() == BlockReason.SETPOINT_MET)
        status = SensorStatus.SetpointMet;
      else if (properties.getBlockReason() == BlockReason.FAN_RETRY)
        status = SensorStatus.FanRetry;
      else
        status = SensorStatus.Normal;

      final int color;
      switch (status) {
        // Any value not listed below, such as LoggedOff, uses the Off color.
        default:
        case Off:
          color = ContextCompat.getColor(context, R.color.home_status_off_back);
          break;

        case Normal:
          color = ContextCompat.getColor(context, R.color.home_status_normal_back);
          break;

        case Blocking:
          color = ContextCompat.getColor(context, R.color.home_status_block_back);
          break;

        case Lockout:
          color = ContextCompat.getColor(context, R.color.home_status_lockout_back);
          break;

        case LowInlet:
        case SetpointMet:
        case FanRetry:
          color = ContextCompat.getColor(context, R.color.home_pseudo_status_back);
          break;

        case Setback:
          color = ContextCompat.getColor(context, R.color.home_status_setback_back);
          break;
      }
      boilerStatusItem.setValueColor(color);
    }

    final Float modulation = properties.getPowerMaster();
    if (modulation != null) {
      // Converts the fraction to a whole percent; for example, 0.456 becomes "46 %".
      totalModulationItem.setValue(String.format(Locale.getDefault(), "%d %s", Math.round(modulation * 100), "%"));
      totalModulationItem.setValueColor(ContextCompat.getColor(context, R.color.cascade_full_percent));
    }

    final Boolean o2Connected = properties.getO2SensorConnected();
    // Each reading below is shown only if the ones before it exist; a null or not-connected result
    // ends the refresh with the remaining rows blank.
    if (o2Connected == null) return;
    if (!o2Connected) {
      sensorConnectedItem.setValue(Strings.getString(R.string.o2_sensor_is_not_connected));
      return;
    } else {
      final O2Status status = properties.getO2SensorStatus();
      if (status == null) return;
      sensorConnectedItem.setValue(Strings.getString(R.string.o2_sensor_is_connected));
      sensorStatusItem.setValue(getString(status.labelRes));
      // Concentrations, the gauge, errors and dry values are filled in only when the sensor
      // reports READY.
      if (status != O2Status.READY) return;
      final Float o2Corrected = properties.getO2ConcentrationCorrected();
      if (o2Corrected == null) return;

      // region concentration and gauge
      final float o2Value = clampO2(o2Corrected);

      correctedConcentrationItem.setValue(String.format("%.1f %s", o2Value * 100, "%"));

      concentrationText.setText(String.format(Locale.getDefault(), "%.1f", o2Value * 100));

      // region gauge nonlinear scaling
      float speedTo;
      // Outside the inner band, the first threshold that lies below the value picks the segment.
      // For example, 0.10 is not below index 0 but is above index 1, so segment 0 is used. At
      // exactly 0 no threshold lies below the value, so speedTo keeps its default of
      // gaugeValues[5], which is 100.
      if (o2Value > o2Thresholds[1] || o2Value < o2Thresholds[4]) {
        // piecewise linear outside the inner thresholds
        speedTo = gaugeValues[5];
        for (int i = 0; i < o2Thresholds.length - 1; i++) {
          if (o2Value > o2Thresholds[i + 1]) {
            speedTo = o2Value * segmentSlopes[i] + segmentIntercepts[i];
            break;
          }
        }
      } else {
        speedTo = toPercent(o2Value);
      }

      // Limits the target to the gauge range before animating to it over 500 ms.
      gauge.speedTo(speedTo < gaugeValues[0] ? gaugeValues[0]
          : speedTo > gaugeValues[5] ? gaugeValues[5]
          : speedTo, 500);
      // endregion

      final int colorId;
      // The color bands use the gauge's inner thresholds: above index 1, between index 4 and index
      // 1, and at or below index 4.
      if (o2Value > o2Thresholds[1])
        colorId = R.color.wet_o2_low_speed;
      else if (o2Value > o2Thresholds[4])
        colorId = R.color.wet_o2_medium_speed;
      else
        colorId = R.color.wet_o2_high_speed;

      final int color = ContextCompat.getColor(context, colorId);
      correctedConcentrationItem.setValueColor(color);
      concentrationText.setTextColor(color);
      concentrationUnitText.setTextColor(color);
      // endregion

      final Float o2Noncorrected = properties.getO2ConcentrationUncorrected();
      if (o2Noncorrected == null) return;
      // Clamped the same way as the corrected value before it is formatted as a percentage.
      noncorrectedConcentrationItem.setValue(String.format("%.1f %s", clampO2(o2Noncorrected) * 100, "%"));

      final Float acResistance = properties.getO2SensorAcResistance();
      if (acResistance == null) return;
      acResistanceItem.setValue(String.format(Locale.getDefault(), "%.1f %s", acResistance, "Ω"));

      // The panel shows the combined fault text. Its header reads "warnings" when getErrors is
      // empty and "errors" otherwise.
      final String error = O2SensorStatus.getAllFaults(disposable);
      if (!error.isEmpty()) {
        errorsLayout.setVisibility(View.VISIBLE);
        if (O2SensorStatus.getErrors(disposable).isEmpty())
          errorsHeader.setText(Strings.getString(R.string.view_o2_sensor_warnings));
        else
          errorsHeader.setText(Strings.getString(R.string.view_o2_sensor_errors));
      } else
        errorsLayout.setVisibility(View.GONE);
      errorsText.setText(error);

      final Integer personalityPlug = properties.getPersonalityPlugStored();
      // For example, plug 3 selects propane, while plug 4 or no stored plug selects gas.
      gasMode = personalityPlug == null || personalityPlug % 2 == 0;

      // dry readings are only shown for O₂ between 0 and 8 %
      final boolean curve = (0f < o2Value && o2Value < 0.08f);
      // Only the selected fuel's table is made visible; the other table keeps the empty values set
      // at the top.
      if (gasMode) {
        gasDryO2Item.setValue(curve ? String.format(Locale.getDefault(), "%.1f %s", 100 * O2SensorStatus.gasDryO2(o2Value), Strings.getString(R.string.unit_percent))
            : Strings.getString(R.string.empty_value));
        gasDryCo2Item.setValue(curve ? String.format(Locale.getDefault(), "%.1f %s", 100 * O2SensorStatus.gasDryCo2(o2Value), Strings.getString(R.string.unit_percent))
            : Strings.getString(R.string.empty_value));
        gasLambdaItem.setValue(curve ? String.format(Locale.getDefault(), "%.2f", O2SensorStatus.gasLambda(o2Value))
            : Strings.getString(R.string.empty_value));

        propaneTableLayout.setVisibility(View.GONE);
        gasTableLayout.setVisibility(View.VISIBLE);
      } else {
        propaneDryO2Item.setValue(curve ? String.format(Locale.getDefault(), "%.1f %s", 100 * O2SensorStatus.propaneDryO2(o2Value), Strings.getString(R.string.unit_percent))
            : Strings.getString(R.string.empty_value));
        propaneDryCo2Item.setValue(curve ? String.format(Locale.getDefault(), "%.1f %s", 100 * O2SensorStatus.propaneDryCo2(o2Value), Strings.getString(R.string.unit_percent))
            : Strings.getString(R.string.empty_value));
        propaneLambdaItem.setValue(curve ? String.format(Locale.getDefault(), "%.2f", O2SensorStatus.propaneLambda(o2Value))
            : Strings.getString(R.string.empty_value));

        propaneTableLayout.setVisibility(View.VISIBLE);
        gasTableLayout.setVisibility(View.GONE);
      }

    }
  }

  @Override
  protected void onStopView() {
  }

  @Override
  protected void onValuesChanged(int[] regAddresses) {
    if (boilerController == null) return;
    if (boilerController.getView() == null) return;

    // Each listed address causes a full refresh, so several listed addresses in one call refresh
    // the view several times. Unlisted addresses are skipped by the continue.
    for (int addr : regAddresses) {
      // registers shown in this view
      switch (addr) {
        case 264:
        case 303:
        case 360:
        case 361:
        case 362:
        case 363:
        case 364:
        case 365:
          break;
        default:
          continue;
      }

      refreshAll();
    }
  }

  /**
   * Computes the error function with erf(x) = P(1/2, x²) for x ≥ 0 and restores the sign for
   * negative x. Beyond |x| = 40 it returns ±1 without evaluating the gamma function.
   */
  private static double erf(double x) {
    if (FastMath.abs(x) > 40)
      return x > 0 ? 1 : -1;

    final double ret = Gamma.regularizedGammaP(0.5, x * x, 1e-15, 10000);
    return x < 0 ? -ret : ret;
  }

  /**
   * Limits a fraction to [o2Thresholds[5], o2Thresholds[0]]. The argument is unboxed, so callers
   * check it for null first. gaugeValues.length - 1 serves as the last threshold index, which
   * relies on both arrays having six entries.
   */
  private static Float clampO2(Float o2) {
    if (o2 > o2Thresholds[0])
      return o2Thresholds[0];

    if (o2 < o2Thresholds[gaugeValues.length - 1])
      return o2Thresholds[gaugeValues.length - 1];

    return o2;
  }
}
