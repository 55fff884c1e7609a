/*
 * Converts an O2 reading into lambda and dry O2 or CO2 values for natural gas and propane using
 * fixed quadratics, and turns a boiler's packed O2 sensor fault word into localized text.
 * getErrors, getWarnings and getAllFaults differ only in which bits describeFaults reports.
 * Descriptions are joined one per line. A missing fault word, or one with no reported bit set,
 * yields the empty_string resource.
 */
package app.log;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

import java.util.LinkedList;
import java.util.List;

public class O2SensorStatus {
  /**
   * Evaluates 0.6784*o2^2 - 0.6971*o2 + 0.1191; at o2 = 1 this gives 0.1004.
   */
  public static float gasDryCo2(float o2) {
    return evaluatePolynomial(o2, 0.6784f, -0.6971f, 0.1191f);
  }

  /**
   * ERRORS covers sensor open, over- and under-temperature, heater open and timeout, and
   * communication timeout. WARNINGS covers the remaining tested bits. ALL lists errors before
   * warnings.
   */
  private enum DecodeMode {
    DENSO_ERRORS,
    DENSO_WARNINGS,
    DENSO_ALL
  }

  public static String getErrors(Disposable props) {
    return describeFaults(props, DecodeMode.DENSO_ERRORS);
  }

  /**
   * Evaluates 46.153*o2^2 + 4.5979*o2 + 1. At o2 = 0.1 this gives 0.46153 + 0.45979 + 1 = 1.92132.
   */
  public static float propaneLambda(float o2) {
    return evaluatePolynomial(o2, 46.153f, 4.5979f, 1f);
  }

  /**
   * At o2 = 0.1 this gives 0.47134 + 0.46508 + 1 = 1.93642, slightly above the propane curve.
   */
  public static float gasLambda(float o2) {
    return evaluatePolynomial(o2, 47.134f, 4.6508f, 1f);
  }

  public static String getAllFaults(Disposable props) {
    return describeFaults(props, DecodeMode.DENSO_ALL);
  }

  /**
   * The constant term is zero, so o2 = 0 gives 0; at o2 = 1 this gives -1.1916 + 1.2242 = 0.0326.
   */
  public static float gasDryO2(float o2) {
    return evaluatePolynomial(o2, -1.1916f, 1.2242f, 0f);
  }

  private static String describeFaults(Disposable device, DecodeMode mode) {
    // An unchecked cast; any other Disposable type throws ClassCastException.
    AylaBoilerProperties boilerProps = (AylaBoilerProperties) device;
    Integer rawErrors = boilerProps.getO2SensorErrors();

    if (rawErrors != null) {
      // Bits 0-5: sensor, 6-8: heater, 9-11: communication, 12-15: data
      int sensorMask = rawErrors & 0x3F;
      // For raw 0x0241 (577), sensorMask = 577 & 63 = 1, heaterMask = 9 & 7 = 1, commMask = 1 and
      // dataMask = 0. The result lists sensor open, heater open and communication timeout.
      int heaterMask = (rawErrors >> 6) & 7;
      int commMask = (rawErrors >> 9) & 7;
      int dataMask = (rawErrors >> 12) & 0xF;

      List<String> descriptions = new LinkedList<>();

      if (mode == DecodeMode.DENSO_ERRORS || mode == DecodeMode.DENSO_ALL) {
        if ((sensorMask & 1) != 0) {
          descriptions.add(Strings.getString(R.string.view_o2_sensor_error_sensor_open));
        }

        if ((sensorMask & 2) != 0) {
          descriptions
              .add(Strings.getString(R.string.view_o2_sensor_error_sensor_temperature_over));
        }

        // Byte.SIZE is 8, so this tests bit 3 of the sensor field.
        if ((sensorMask & Byte.SIZE) != 0) {
          descriptions.add(Strings.getString(R.string.view_o2_sensor_error_sensor_temperature_low));
        }

        if ((heaterMask & 1) != 0) {
          descriptions.add(Strings.getString(R.string.view_o2_sensor_error_heater_open));
        }

        if ((heaterMask & 2) != 0) {
          descriptions.add(Strings.getString(R.string.view_o2_sensor_error_heater_timeout));
        }

        if ((commMask & 1) != 0) {
          descriptions
              .add(Strings.getString(R.string.view_o2_sensor_error_communication_timeout));
        }
      }

      if (mode == DecodeMode.DENSO_WARNINGS || mode == DecodeMode.DENSO_ALL) {
        if ((sensorMask & 4) != 0) {
          descriptions.add(
              Strings.getString(R.string.view_o2_sensor_error_sensor_temperature_warning));
        }

        if ((sensorMask & 16) != 0) {
          descriptions.add(
              Strings.getString(R.string.view_o2_sensor_error_sensor_temperature_low_warning));
        }

        if ((commMask & 2) != 0) {
          descriptions
              .add(Strings.getString(R.string.view_o2_sensor_error_communication_illegal_frame));
        }

        if ((dataMask & 1) != 0) {
          descriptions.add(Strings.getString(R.string.view_o2_sensor_error_gain_over));
        }

        if ((dataMask & 2) != 0) {
          descriptions.add(Strings.getString(R.string.view_o2_sensor_error_correction_out_of_range));
        }

        if ((dataMask & 4) != 0) {
          descriptions.add(Strings.getString(R.string.view_o2_sensor_error_out_of_gain_variation));
        }

        // Byte.SIZE again means 8, here bit 3 of the data field, which is bit 15 of the raw value.
        if ((dataMask & Byte.SIZE) != 0) {
          descriptions.add(Strings.getString(R.string.view_o2_sensor_error_zero_point_calibration));
        }
      }

      // The loop puts a newline only between entries, so there is no trailing newline.
      if (!descriptions.isEmpty()) {
        StringBuilder summary = new StringBuilder();

        boolean firstError = true;
        for (String description : descriptions) {
          if (firstError) {
            firstError = false;
          } else {
            summary.append("\n");
          }

          summary.append(description);
        }

        return summary.toString();
      } else {
        return Strings.getString(R.string.empty_string);
      }
    } else {
      return Strings.getString(R.string.empty_string);
    }
  }

  /**
   * At o2 = 0 this gives 0.1386; at o2 = 1 it gives 0.6063 - 0.7717 + 0.1386 = -0.0268.
   */
  public static float propaneDryCo2(float o2) {
    return evaluatePolynomial(o2, 0.6063f, -0.7717f, 0.1386f);
  }

  public static String getWarnings(Disposable props) {
    return describeFaults(props, DecodeMode.DENSO_WARNINGS);
  }

  // Coefficients run from the highest power down to the constant term.
  private static float evaluatePolynomial(float x_value, Float... coeffs) {
    float result = 0f;

    for (int index = 0; index < coeffs.length; index++) {
      int polyDegree = coeffs.length - 1 - index;
      float xTerm = 1f;

      if (polyDegree >= 1) {
        for (int repeat = 0; repeat < polyDegree; repeat++) {
          xTerm *= x_value;
        }
      }

      if (index != coeffs.length - 1) {
        result += coeffs[index] * xTerm;
      } else {
        result += coeffs[index];
      }
    }

    return result;
  }

  /**
   * The constant term is zero, so o2 = 0 gives 0; o2 = 1 gives -0.9402 + 1.1802 = 0.24.
   */
  public static float propaneDryO2(float o2) {
    return evaluatePolynomial(o2, -0.9402f, 1.1802f, 0f);
  }
}
